/*
 * Serializable record of four string fields, each starting as an empty string rather than null.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_HotCityDatasBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name = "";
	public String id = "";
	public String status = "";
	public String station = "";
}
