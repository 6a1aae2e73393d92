/*
 * Serializable pair of image strings, thum_image and image, both empty by default.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _1_LyqxImageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String thum_image = "";
	public String image = "";
}
