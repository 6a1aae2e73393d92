package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode), which asks Baidu's
 * servers. This one answers a reverse geocode from the stand-in's own PlaceTable: the province,
 * city and district of the nearest place. The answer comes once per request, later, on the main
 * thread; a destroyed one answers nothing more.
 */
public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public synchronized void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false (and answers nothing) when the option has no location. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option.location == null) {
            return false;
        }
        PlaceTable.Place place = PlaceTable.nearest(option.location.latitude, option.location.longitude);
        ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
        address.province = place.province;
        address.city = place.city;
        address.district = place.district;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l;
                synchronized (GeoCoder.this) {
                    l = listener;
                }
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public synchronized void destroy() {
        listener = null;
    }
}
