/*
 * Serializable record of fifteen text fields, such as press, rain, wind, humidity and temperature.
 * Each field starts as an empty string rather than null.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _1_LyqxZdskBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String press = "";
	public String rain = "";
	public String wind = "";
	public String humidity = "";
	public String temperature = "";
	public String three_status = "";
	public String wind_direction = "";
	public String one_code = "";
	public String two_code = "";
	public String wind_speed = "";
	public String forecastTemp = "";
	public String one_status = "";
	public String two_status = "";
	public String fine_forecast = "";
	public String content = "";
}
