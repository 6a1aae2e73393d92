/*
 * Map point that extends BDMapZoomData and adds id, stationName, temp, weatherStatus, station and
 * forecast max/min as strings, each empty by default.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

import welnorex.api.baidu.map.BDMapZoomData;

public class qj_0_mapDataBean extends BDMapZoomData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String stationName = "";
	public String temp = "";
	public String weatherStatus = "";
	public String station = "";// 站点id

	public String max_forecastTemp = "";
	public String min_forecastTemp = "";

}
