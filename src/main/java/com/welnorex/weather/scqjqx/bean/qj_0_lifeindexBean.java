/*
 * Serializable entry with five string fields (id, type, title, suggest and attracted), each
 * starting as an empty string.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_lifeindexBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String type = "";
	public String title = "";
	public String suggest = "";
	public String attracted = "";

}
