/*
 * Pairs a qj_0_cityinfoBean and a qj_0_zdskBean, both null by default, with an int level.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_jiamizhanBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public qj_0_cityinfoBean cityinfo;
	public qj_0_zdskBean zdsk;
	public int level;
}
