/*
 * Serializable media item of nine text fields, including url, image, file_type and video_type,
 * each starting empty, plus an images list of _4_SjspVideoImageBean.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;
import java.util.List;

public class _4_SjspVideoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String url = "";
	public String station = "";
	public String name = "";
	public String image = "";
	public String status = "";
	public String file_type = "";
	public String time = "";
	public String title = "";
	public String video_type = "";
	public List<_4_SjspVideoImageBean> images;
}
