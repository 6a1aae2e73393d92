/*
 * Serializable item of seven text fields, including url, image, thum_image and file_type, each
 * starting as an empty string.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _1_LyqxNearBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String content = "";
	public String time = "";
	public String url = "";
	public String image = "";
	public String title = "";
	public String file_type = "";
	public String thum_image = "";
}
