/*
 * Adds a url, message, update flag and error text to the success flag inherited from
 * __BaseSuccBean.
 */
package com.welnorex.weather.scqjqx.bean;

public class qj_0_citybg extends __BaseSuccBean {

	private static final long serialVersionUID = 1L;

	public String url = "";// 链接地址
	public String msg = "";
	public boolean update = false;

	public String error = "";
}
