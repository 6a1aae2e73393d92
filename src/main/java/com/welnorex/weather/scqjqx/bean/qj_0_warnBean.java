/*
 * Serializable warning item with nine string fields, including longitude and latitude, each
 * starting empty so that none reads as null before it is assigned.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_warnBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String state = "";
	public String type = "";
	public String time = "";
	public String url = "";
	public String title = "";
	public String file_type = "";
	public String content = "";
	public String longitude="";
	public String latitude="";

}
