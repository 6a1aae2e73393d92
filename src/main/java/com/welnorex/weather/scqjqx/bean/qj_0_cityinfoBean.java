/*
 * Serializable city record in which name, station and id start empty, while longitude and latitude
 * start null.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_cityinfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name = "";
	public String station = "";
	public String id = "";
	public String longitude;
	public String latitude;

}
