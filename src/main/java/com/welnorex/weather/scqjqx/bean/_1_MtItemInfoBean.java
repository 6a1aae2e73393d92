/*
 * Serializable record of five text fields plus two int counts, prainse and browse, both starting
 * at 0.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _1_MtItemInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String address = "";
	public String name = "";
	public String time = "";
	public String weather = "";
	public String thnum_image = "";
	public int prainse; // 点赞数
	public int browse;
}
