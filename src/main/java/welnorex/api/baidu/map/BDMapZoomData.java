/*
 * Serializable base for map items kept in marker bundles; a latitude or longitude left at 0 keeps
 * the item off the map.
 */
package welnorex.api.baidu.map;

import java.io.Serializable;

/**
 * 
 * 摘要：百度地图显示数据
 */
public abstract class BDMapZoomData implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int level = 0;//当前等级
	public double longitude = 0;//经度
	public double latitude = 0;//纬度
	
}
