package com.poqop.document.events;

/**
 * Stand-in for the VuDroid (poqop fork) ZoomListener (com.poqop.document.events).
 */
public interface ZoomListener {
    void zoomChanged(float newZoom, float oldZoom);

    void commitZoom();
}
