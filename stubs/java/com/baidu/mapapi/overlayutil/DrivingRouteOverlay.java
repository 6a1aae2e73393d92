package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DrivingRouteOverlay of the Baidu map SDK's overlay utilities
 * (com.baidu.mapapi.overlayutil): draws a driving route on a map as one line through the way
 * points of all its steps.
 */
public class DrivingRouteOverlay {
    private final BaiduMap map;
    private DrivingRouteLine routeLine;
    private Overlay line;

    public DrivingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    /** Draws the route given to setData, replacing the one this overlay drew before. */
    public void addToMap() {
        removeFromMap();
        if (routeLine == null) {
            return;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        line = map.addOverlay(new PolylineOptions().points(points));
    }

    public void removeFromMap() {
        if (line != null) {
            line.remove();
            line = null;
        }
    }
}
