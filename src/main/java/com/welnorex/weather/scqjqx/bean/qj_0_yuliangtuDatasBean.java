/*
 * Serializable entry with time and url strings and an int id that defaults to 1 rather than 0.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_yuliangtuDatasBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id = 1;
	public String time = "";
	public String url = "";

}
