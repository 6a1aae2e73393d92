/*
 * Map point that extends BDMapZoomData with weather text fields, all starting as empty strings,
 * and adds a method that reads one field by its name.
 */
package com.welnorex.weather.scqjqx.bean;

import welnorex.api.baidu.map.BDMapZoomData;

public class qj_0_MapData extends BDMapZoomData {
	private static final long serialVersionUID = 1L;
	

	public String name = "";
	public String city = "";
	public String country = "";
	public String station = "";
	public String rain = "";
	public String temp = "";

	public String humidity = "";
	public String wind = "";
	public String wind_direction = "";
	
	/**
	 * Compares the key against each field name in turn and returns the first match. Level,
	 * latitude and longitude come from the superclass and are turned into text by concatenation
	 * with "". An unknown key, for example get("pressure"), returns "". A null key throws
	 * NullPointerException, because key.equals is called on it.
	 */
	public String get(String key){
		return key.equals("rain") ? rain : key.equals("temp") ? temp : key
				.equals("humidity") ? humidity : key.equals("wind") ? wind
				: key.equals("name") ? name : key.equals("country") ? country
						: key.equals("city") ? city : key
								.equals("wind_direction") ? wind_direction : key
								.equals("station") ? station : key
								.equals("level") ? level + "" : key
								.equals("latitude") ? latitude + "" : key
								.equals("longitude") ? longitude + "" : "";
	}

}
