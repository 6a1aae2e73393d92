/*
 * Success response whose error field starts with a fixed Chinese message instead of empty.
 */
package com.welnorex.weather.scqjqx.bean;

public class _1_MtItemZanOrSeeBean extends __BaseSuccBean{
	private static final long serialVersionUID = 1L;
	public String error = "点赞成功";
}
