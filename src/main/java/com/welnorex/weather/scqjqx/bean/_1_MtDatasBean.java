/*
 * Serializable item of text fields plus a width, a height and RelativeLayout layout params stored
 * on the item itself.
 */
package com.welnorex.weather.scqjqx.bean;

import android.widget.RelativeLayout;

import java.io.Serializable;

public class _1_MtDatasBean implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Width and height are ints that start at 0, while the string fields start empty.
	 */
	public int width;
	public int height;

	public String address = "";
	public String id = "";
	public String content = "";
	public String time = "";
	public String image = "";
	public String thnum_image = "";
	public String longitude = "";
	public String latitude = "";
	public RelativeLayout.LayoutParams layoutParams;
}
