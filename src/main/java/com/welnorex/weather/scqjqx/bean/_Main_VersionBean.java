/*
 * Serializable update record: message and URL strings, a component version defaulting to 1000, and
 * a size in bytes as a long.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _Main_VersionBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String msg = "";//更新信息
	public String url = "";//更新Url
	public int live_component_version = 1000;//在线zip 版本号
	public long live_component_size = 2768241L;//在线zip大小 Byte
}
