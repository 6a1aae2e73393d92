/*
 * Plain holder of seven string fields, each empty by default; unlike the other beans here, it does
 * not implement Serializable.
 */
package com.welnorex.weather.scqjqx.bean;

public class qj_3_DataBean {

	public String content = "";
	public String time = "";
	public String url = "";
	public String thumImg = "";
	public String image = "";
	public String title = "";
	public String file_type = "";
}
