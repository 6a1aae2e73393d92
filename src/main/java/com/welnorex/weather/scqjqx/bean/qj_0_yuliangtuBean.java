/*
 * Serializable response with two flags, customized and prompt text, and a list of
 * qj_0_yuliangtuDatasBean entries that starts as null.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class qj_0_yuliangtuBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean success = false;
	public boolean update = false;
	public String customized = "";
	public String prompt = "";
	public ArrayList<qj_0_yuliangtuDatasBean> datas;
}
