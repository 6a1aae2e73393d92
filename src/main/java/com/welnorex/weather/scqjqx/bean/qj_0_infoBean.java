/*
 * Serializable item with url, title, file_type and content, all starting as empty strings.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_infoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url = "";
	public String title = "";
	public String file_type = "";
	public String content = "";
}
