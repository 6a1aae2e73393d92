/*
 * Success response with a list of _1_MtDatasBean items and _1_MtPageBean paging data.
 */
package com.welnorex.weather.scqjqx.bean;

import java.util.List;

public class _1_MtBean extends __BaseSuccBean {
	private static final long serialVersionUID = 1L;
	public List<_1_MtDatasBean> datas;
	public _1_MtPageBean pageBean;
}
