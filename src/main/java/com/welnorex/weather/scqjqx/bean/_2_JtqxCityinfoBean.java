/*
 * Serializable city details. Latitude and longitude start as null, while the other three fields
 * start empty.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _2_JtqxCityinfoBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String name = "";
	public String id = "";
	public String latitude;
	public String longitude;
	public String station = "";
	
}
