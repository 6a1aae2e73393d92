/*
 * Serializable wrapper around one id string, empty by default.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _1_MtUploadReturnIdBean implements Serializable{

	private static final long serialVersionUID = 1L;

	public String id = "";//上传成功返回的数据
}
