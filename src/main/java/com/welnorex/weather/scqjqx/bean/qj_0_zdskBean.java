/*
 * Serializable record of 24 string fields covering readings, air values, status codes and forecast
 * temperatures. Each field starts as an empty string, so none reads as null until assigned.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_zdskBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String press = "";
	public String rain = "";
	public String humidity = "";
	public String wind = "";
	public String temperature = "";
	public String three_status = "";
	public String four_status = "";
	public String wind_direction = "";

	public String pm = "";
	public String title = "";
	public String air_aqi = "";
	public String air_qality = "";

	public String one_code = "";
	public String two_code = "";
	public String one_status = "";
	public String two_status = "";
	public String forecastTemp = "";

	public String sory_temp = "";

	public String wind_speed = "";
	public String wind_direction_cn = "";
	public String sunset_one = "";
	public String sunset_two = "";

	/**
	 * These are plain strings kept apart from forecastTemp, and nothing in this class keeps the
	 * three consistent.
	 */
	public String max_forecastTemp = "";
	public String min_forecastTemp = "";

}
