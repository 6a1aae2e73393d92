/*
 * Serializable record of twenty-one text fields covering codes, statuses, temperatures, humidity,
 * rain, pressure, wind and sunset values. Each field starts as an empty string rather than null.
 * It shares many field names with _1_LyqxZdskBean but is a separate type.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _2_JtqxZdskBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String one_code = "";
	public String two_code = "";
	public String one_status = "";
	public String two_status = "";
	public String three_status = "";
	public String four_status = "";
	public String forecastTemp = "";
	public String temperature = "";
	public String sory_temp = "";
	public String humidity = "";
	public String rain = "";
	public String day_rain = "";
	public String press = "";
	public String wind = "";
	public String wind_speed = "";
	public String wind_direction = "";
	public String wind_direction_cn = "";
	public String sunset_one = "";
	public String sunset_two = "";
	public String max_forecastTemp = "";
	public String min_forecastTemp = "";
	
}
