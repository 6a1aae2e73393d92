/*
 * Success response holding two lists of _1_LyqxDataBean items, a rollTime defaulting to 3, and
 * paging data.
 */
package com.welnorex.weather.scqjqx.bean;

import java.util.List;

public class _1_LyqxBean extends __BaseSuccBean {

	private static final long serialVersionUID = 1L;
	public List<_1_LyqxDataBean> data;
	public List<_1_LyqxDataBean> info;
	public int rollTime = 3;
	public _1_MtPageBean pageBean;
}
