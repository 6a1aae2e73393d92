package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's Polyline (com.baidu.mapapi.map.Polyline): a line through points,
 * here the route drawn by the stand-in DrivingRouteOverlay.
 */
public final class Polyline extends Overlay {
    final List<LatLng> points;

    Polyline(List<LatLng> points) {
        this.points = points;
    }

    /** Test hook (not used by the app): the points of the line. */
    public List<LatLng> getPoints() {
        return points;
    }
}
