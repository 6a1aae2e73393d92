package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PolylineOptions (com.baidu.mapapi.map.PolylineOptions). The app
 * does not use it itself; the stand-in DrivingRouteOverlay draws its route with it.
 */
public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<LatLng>();

    /**
     * This stub takes any number of points, while Baidu's PolylineOptions throws for fewer than
     * two.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(points);
    }
}
