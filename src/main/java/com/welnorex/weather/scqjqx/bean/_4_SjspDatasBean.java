/*
 * Serializable group record with text fields, a voide list of _4_SjspVideoBean items, and a
 * roll_time defaulting to 3.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;
import java.util.List;

public class _4_SjspDatasBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int roll_time = 3;//滚动间隔
	public String id = "";
	public String type = "";
	public String title = "";
	public String name = "";
	/**
	 * on_line, off_line and altogether hold numbers as strings that start at "0".
	 */
	public String on_line = "0";
	public String off_line = "0";
	public String altogether = "0";
	public List<_4_SjspVideoBean> voide;
}
