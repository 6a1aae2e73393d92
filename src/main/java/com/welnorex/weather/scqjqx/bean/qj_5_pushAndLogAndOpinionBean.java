/*
 * Serializable result with success and update flags plus message and error text, all starting at
 * false or empty.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_5_pushAndLogAndOpinionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean success = false;
	public String msg = "";

	public boolean update = false;
	public String error = "";
}
