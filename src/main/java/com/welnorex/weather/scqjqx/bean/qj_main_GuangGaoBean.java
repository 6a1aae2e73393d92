/*
 * Extends __BaseSuccBean with an update flag, a message, an int roll_time that defaults to 0, and
 * a datas list that starts null.
 */
package com.welnorex.weather.scqjqx.bean;

import java.util.List;

public class qj_main_GuangGaoBean extends __BaseSuccBean {
	private static final long serialVersionUID = 1L;

	public boolean update = false;
	public String msg = "";
	public int roll_time = 0;
	public List<qj_main_GuangGaoDataBean> datas;
}
