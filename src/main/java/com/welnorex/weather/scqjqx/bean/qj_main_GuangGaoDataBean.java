/*
 * Serializable entry with time, url and image strings, each empty by default.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_main_GuangGaoDataBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String time = "";
	public String url = "";
	public String image = "";
}
