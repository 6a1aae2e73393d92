/*
 * Serializable record of ten string readings, including time, press, rain, humidity, temperature
 * and four wind fields. Each starts as an empty string, so an unset field reads as "" rather than
 * null.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_skBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String time = "";
	public String press = "";
	public String rain = "";
	public String humidity = "";
	public String wind = "";
	public String station = "";
	public String temperature = "";
	public String wind_direction = "";
	public String wind_speed = "";
	public String wind_direction_cn = "";
}
