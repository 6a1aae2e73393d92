/*
 * Serializable holder of five string fields (time, nongli_year, issue_time, montor_festival and
 * week), all empty by default.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_timeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String time = "";
	public String nongli_year = "";
	public String issue_time = "";
	public String montor_festival = "";
	public String week = "";
}
