/*
 * Adds an update flag, a message and a list of qj_3_DataBean entries, which is null until
 * assigned, to the inherited success flag.
 */
package com.welnorex.weather.scqjqx.bean;

import java.util.List;

public class qj_3_ShqxBean extends __BaseSuccBean {

	private static final long serialVersionUID = 1L;

	public boolean update = false;
	public String msg = "";
	public List<qj_3_DataBean> datas;
}
