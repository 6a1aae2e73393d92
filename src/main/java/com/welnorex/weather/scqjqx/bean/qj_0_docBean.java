/*
 * Serializable text item with content, time, url, title and file_type, each starting as an empty
 * string.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_docBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content = "";
	public String time = "";
	public String url = "";
	public String title = "";
	public String file_type = "";
}
