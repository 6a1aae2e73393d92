/*
 * Serializable response that gathers nested beans: time, info, doc, cityinfo and zdsk objects,
 * plus lists of images, forecasts, sk readings, life indexes and warnings.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class qj_0_tqqsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean success = false;
	public boolean update = false;
	public String status = "";
	/**
	 * None of the nested object or list fields has an initialiser, so each one is null until
	 * assigned.
	 */
	public qj_0_timeBean time;

	public String bofang = "";
	public String fenxiang = "";
	public qj_0_infoBean info;
	public qj_0_docBean doc;
	public ArrayList<qj_0_imageBean> image;
	public qj_0_cityinfoBean cityinfo;
	public qj_0_zdskBean zdsk;
	public ArrayList<qj_0_forecastBean> forecast;
	public ArrayList<qj_0_skBean> sk;
	public String cityName = "";
	public String cityId = "";
	public ArrayList<qj_0_lifeindexBean> lifeindex;
	/**
	 * The isLocCity field is a string that defaults to "n", not a boolean.
	 */
	public String isLocCity = "n";
	public ArrayList<qj_0_warnBean> warn;

}
