package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map.Overlay): something drawn on a
 * BaiduMap, returned by BaiduMap.addOverlay.
 */
public abstract class Overlay {
    BaiduMap map;

    /** Takes the overlay off its map; a second call, or a call after BaiduMap.clear, does nothing. */
    public void remove() {
        BaiduMap owner = map;
        if (owner != null) {
            owner.removeOverlay(this);
        }
    }
}
