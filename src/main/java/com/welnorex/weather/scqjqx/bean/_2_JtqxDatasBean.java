/*
 * Extends BDMapZoomData with city, temperature and weather strings, plus nested time, city-info
 * and _2_JtqxZdskBean objects that start as null.
 */
package com.welnorex.weather.scqjqx.bean;

import welnorex.api.baidu.map.BDMapZoomData;

public class _2_JtqxDatasBean extends BDMapZoomData {
	
	private static final long serialVersionUID = 1L;
	public String cityName = "";
	public String cityCode = "";
	public String temp = "";
	public String weather = "";
	public String max_forecastTemp = "";
	public String min_forecastTemp = "";
	public _2_JtqxTimeBean time;
	public _2_JtqxCityinfoBean cityinfo;
	public _2_JtqxZdskBean zdsk;
}
