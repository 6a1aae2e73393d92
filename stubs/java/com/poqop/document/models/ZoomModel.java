package com.poqop.document.models;

import com.poqop.document.events.EventDispatcher;
import com.poqop.document.events.ZoomListener;

/**
 * Stand-in for the VuDroid (poqop fork) ZoomModel (com.poqop.document.models): the zoom of a
 * document view, 1 at first. A change is told to the ZoomListeners as (newZoom, oldZoom).
 */
public class ZoomModel extends EventDispatcher {
    private float zoom = 1f;

    public void setZoom(float zoom) {
        if (this.zoom == zoom) {
            return;
        }
        float oldZoom = this.zoom;
        this.zoom = zoom;
        for (ZoomListener listener : listenersOf(ZoomListener.class)) {
            listener.zoomChanged(zoom, oldZoom);
        }
    }
}
