package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response wrapper for a list of qj_0_jiamizhanBean; datas stays null until assigned.
 */
public class qj_0_jiamizhanDatasBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean success = false;
	public boolean update = false;
	public String customized = "";
	public List<qj_0_jiamizhanBean> datas;
}
