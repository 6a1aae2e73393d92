/*
 * Success response with info and datas lists of _4_SjspDatasBean, a customized string and paging
 * data.
 */
package com.welnorex.weather.scqjqx.bean;

import java.util.List;

public class _4_SjspBean extends __BaseSuccBean {
	private static final long serialVersionUID = 1L;
	public String customized = "";
	public List<_4_SjspDatasBean> info;
	public List<_4_SjspDatasBean> datas;
	public _1_MtPageBean pageBean;
}
