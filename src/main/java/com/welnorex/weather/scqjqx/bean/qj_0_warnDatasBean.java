/*
 * Serializable response with success and update flags and a list of qj_0_warnBean entries that is
 * null until assigned.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class qj_0_warnDatasBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean success = false;
	public boolean update = false;
	public ArrayList<qj_0_warnBean> datas;
}
