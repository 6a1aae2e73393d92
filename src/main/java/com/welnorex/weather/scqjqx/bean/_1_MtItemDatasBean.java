/*
 * Serializable entry of three text fields, name, content and time, each empty by default.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _1_MtItemDatasBean implements Serializable{

	private static final long serialVersionUID = 1L;

	public String name = "";
	public String content = "";
	public String time = "";
}
