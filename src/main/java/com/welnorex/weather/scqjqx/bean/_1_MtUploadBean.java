/*
 * Serializable upload request of text fields and a list of _1_MtUploadImageBean, with coordinates
 * that default to "0" instead of empty.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;
import java.util.List;

public class _1_MtUploadBean implements Serializable{

	private static final long serialVersionUID = 1L;

	public String address = "";//上传位置
	public String content = "";//心情内容
	public String title = "";
	public String cityId = "";
	public List<_1_MtUploadImageBean> image;//上传图片信息
	public String longitude = "0";//经度
	public String latitude = "0";//纬度
}
