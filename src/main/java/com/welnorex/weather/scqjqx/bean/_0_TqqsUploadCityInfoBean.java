/*
 * Success-response bean with an id string and a type that defaults to "2".
 */
package com.welnorex.weather.scqjqx.bean;

public class _0_TqqsUploadCityInfoBean extends __BaseSuccBean {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String type = "2";
	
}
