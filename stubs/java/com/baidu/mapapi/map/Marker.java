package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map.Marker): an icon placed at a
 * coordinate, carrying the caller's extra-info Bundle.
 */
public final class Marker extends Overlay {
    final LatLng position;
    final BitmapDescriptor icon;
    final float anchorX;
    final float anchorY;
    final int zIndex;
    private Bundle extraInfo;

    Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
        this.anchorX = options.anchorX;
        this.anchorY = options.anchorY;
        this.zIndex = options.zIndex;
    }

    public synchronized void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public synchronized Bundle getExtraInfo() {
        return extraInfo;
    }

    /** Test hook (not used by the app): the marker's image. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Test hook (not used by the app): where the marker stands. */
    public LatLng getPosition() {
        return position;
    }
}
