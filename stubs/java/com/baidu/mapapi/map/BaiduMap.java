package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map.BaiduMap), written from this
 * project's callers: it keeps the map status (target, zoom), the overlays and the markers, and
 * draws them through its MapView.
 * Every change of status (setMapStatus, animateMapStatus) takes effect at once; the status
 * listener (start, change, finish) and then the draw-frame callback hear of it afterwards on the
 * main thread. Methods may be called from any thread.
 */
public class BaiduMap {

    public interface OnMapDrawFrameCallback {
        void onMapDrawFrame(GL10 gl, MapStatus drawingMapStatus);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    /** Until the app sets one, the map is centred on Chengdu at province scale. */
    private MapStatus status = new MapStatus(7f, new LatLng(30.6574, 104.0658));
    private OnMapDrawFrameCallback drawFrameCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private boolean destroyed;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public synchronized void setOnMapDrawFrameCallback(OnMapDrawFrameCallback callback) {
        drawFrameCallback = callback;
    }

    public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public synchronized void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /**
     * The change is applied at once, with a single start, change and finish round, as in
     * setMapStatus. The real map animates and keeps calling onMapStatusChange while it moves.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update.status);
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update.status);
    }

    public synchronized MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        MapStatus now = getMapStatus();
        return new Projection(now, mapView.viewWidth(), mapView.viewHeight(), mapView.density());
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        synchronized (this) {
            overlay.map = this;
            overlays.add(overlay);
        }
        mapView.postInvalidate();
        return overlay;
    }

    /** Removes every overlay and marker. */
    public void clear() {
        synchronized (this) {
            for (Overlay overlay : overlays) {
                overlay.map = null;
            }
            overlays.clear();
        }
        mapView.postInvalidate();
    }

    public synchronized void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.postInvalidate();
    }

    public synchronized void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.postInvalidate();
    }

    /**
     * Test hook (not part of the app's calls): a tap on the marker. The marker click listener gets
     * it when the marker is on this map; returns the listener's answer, false otherwise. Call on
     * the main thread.
     */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener;
        synchronized (this) {
            if (marker.map != this) {
                return false;
            }
            listener = markerClickListener;
        }
        return listener != null && listener.onMarkerClick(marker);
    }

    /** Test hook (not part of the app's calls): the markers now on the map, in the order added. */
    public synchronized List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** Test hook (not part of the app's calls): every overlay now on the map (markers, route lines). */
    public synchronized List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    synchronized void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            mapView.postInvalidate();
        }
    }

    synchronized MyLocationData shownLocation() {
        return myLocationEnabled ? myLocationData : null;
    }

    synchronized void destroy() {
        destroyed = true;
    }

    private void changeStatus(MapStatus wanted) {
        final MapStatus now;
        synchronized (this) {
            float zoom = Float.isNaN(wanted.zoom) ? status.zoom : wanted.zoom;
            LatLng target = wanted.target == null ? status.target : wanted.target;
            status = new MapStatus(zoom, target);
            now = status;
        }
        mapView.postInvalidate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener;
                OnMapDrawFrameCallback frameCallback;
                synchronized (BaiduMap.this) {
                    if (destroyed) {
                        return;
                    }
                    listener = statusChangeListener;
                    frameCallback = drawFrameCallback;
                }
                if (listener != null) {
                    listener.onMapStatusChangeStart(now);
                    listener.onMapStatusChange(now);
                    listener.onMapStatusChangeFinish(now);
                }
                if (frameCallback != null) {
                    // The GL argument is always null here. The real map passes the GL10 of its
                    // render thread.
                    frameCallback.onMapDrawFrame(null, now);
                }
            }
        });
    }
}
