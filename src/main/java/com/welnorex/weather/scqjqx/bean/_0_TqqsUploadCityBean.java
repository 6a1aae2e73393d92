/*
 * Success response that wraps one _0_TqqsUploadCityInfoBean in its key field.
 */
package com.welnorex.weather.scqjqx.bean;

public class _0_TqqsUploadCityBean extends __BaseSuccBean {

	private static final long serialVersionUID = 1L;

	public _0_TqqsUploadCityInfoBean key;
}
