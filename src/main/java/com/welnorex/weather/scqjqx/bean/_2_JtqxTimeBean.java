/*
 * Serializable time record. time, nongli_year and issue_time start empty, while week and
 * montor_festival start as null.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _2_JtqxTimeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String time = "";
	public String nongli_year = "";
	public String issue_time = "";
	public String week;
	public String montor_festival;
}
