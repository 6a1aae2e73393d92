/*
 * Serializable per-image details: position text, time, and coordinates that default to "0".
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _1_MtUploadImageBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String address = "";//位置
	public String time = "";//时间
	public String longitude = "0";//经度
	public String latitude = "0";//纬度
}
