/*
 * Success response with a list of _2_JtqxDatasBean items and a customized string.
 */
package com.welnorex.weather.scqjqx.bean;

import java.util.List;

public class _2_JtqxBean extends __BaseSuccBean {
	private static final long serialVersionUID = 1L;
	public List<_2_JtqxDatasBean> datas;
	public String customized = "";
}
