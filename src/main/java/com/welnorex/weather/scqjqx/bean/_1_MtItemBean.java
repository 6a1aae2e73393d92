/*
 * Success response with a status defaulting to 1, info and datas lists, and paging data.
 */
package com.welnorex.weather.scqjqx.bean;

import java.util.List;

public class _1_MtItemBean extends __BaseSuccBean {
	private static final long serialVersionUID = 1L;
	public int status = 1;
	public List<_1_MtItemInfoBean> info;
	public List<_1_MtItemDatasBean> datas;
	public _1_MtPageBean pageBean;
}
