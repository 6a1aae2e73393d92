package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.PlaceTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location.LocationClient), which
 * reads the phone's position. Here the position comes from the Java system properties
 * baidu.location.lat and baidu.location.lng (read at every fix), by default 30.6574, 104.0658
 * (Chengdu); the address comes from the place table of the stand-in reverse geocoder (nearest
 * place).
 * Once started, a fix goes to the registered listeners on the main thread soon after start,
 * requestLocation or registerLocationListener, and then every scan span of the option (if above
 * 0) until stop. It may be driven from a thread without a Looper, in any order, and stopped from
 * inside the listener.
 */
public final class LocationClient {
    private static final double DEFAULT_LATITUDE = 30.6574;
    private static final double DEFAULT_LONGITUDE = 104.0658;
    private static final float RADIUS_METRES = 30f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;
    private boolean fixPending;
    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            deliverFix();
        }
    };

    /**
     * The context is ignored here. The real LocationClient needs it to start the SDK's location
     * service.
     */
    public LocationClient(Context context) {
    }

    public synchronized void start() {
        started = true;
        scheduleFix(0);
    }

    public synchronized void requestLocation() {
        if (started) {
            scheduleFix(0);
        }
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
        if (started) {
            scheduleFix(0);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started && !fixPending && option.scanSpan > 0) {
            scheduleFix(option.scanSpan);
        }
    }

    public synchronized void stop() {
        started = false;
        fixPending = false;
        mainHandler.removeCallbacks(fix);
    }

    private void scheduleFix(long delayMillis) {
        mainHandler.removeCallbacks(fix);
        mainHandler.postDelayed(fix, delayMillis);
        fixPending = true;
    }

    private void deliverFix() {
        List<BDLocationListener> targets;
        synchronized (this) {
            fixPending = false;
            if (!started || listeners.isEmpty()) {
                return;
            }
            targets = new ArrayList<BDLocationListener>(listeners);
            if (option != null && option.scanSpan > 0) {
                scheduleFix(option.scanSpan);
            }
        }
        double latitude = property("baidu.location.lat", DEFAULT_LATITUDE);
        double longitude = property("baidu.location.lng", DEFAULT_LONGITUDE);
        PlaceTable.Place place = PlaceTable.nearest(latitude, longitude);
        // Here the radius is always 30 m and the direction always 0. The real SDK reports both for
        // each fix.
        BDLocation location = new BDLocation(latitude, longitude, RADIUS_METRES, 0f,
                place.province, place.city, place.district);
        for (BDLocationListener listener : targets) {
            listener.onReceiveLocation(location);
        }
    }

    private static double property(String name, double defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Double.parseDouble(value.trim());
    }
}
