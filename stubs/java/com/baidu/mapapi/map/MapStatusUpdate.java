package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map.MapStatusUpdate): a
 * camera change handed to BaiduMap.setMapStatus / animateMapStatus.
 */
public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
