/*
 * Serializable per-day forecast entry whose date, week, code and label strings start empty.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_forecastBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String date = "";
	public String tree_code_cn = "";
	public String week = "";
	public String one_code = "";
	public String two_code = "";
	public String one_code_cn = "";
	public String two_code_cn = "";
	/**
	 * Highest and lowest have no initialiser, so they stay null rather than empty until set.
	 */
	public String highest;
	public String lowest;

}
