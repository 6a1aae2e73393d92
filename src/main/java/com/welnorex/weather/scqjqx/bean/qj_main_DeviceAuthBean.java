/*
 * Serializable response with success and update flags, both false by default, and customized and
 * prompt strings.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_main_DeviceAuthBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean success = false;
	public boolean update = false;
	public String customized = "";
	public String prompt = "";
}
