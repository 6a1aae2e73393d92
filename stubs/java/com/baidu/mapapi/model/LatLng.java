package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK's LatLng (com.baidu.mapapi.model.LatLng), written from this
 * project's callers: a point in degrees with public latitude and longitude.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
