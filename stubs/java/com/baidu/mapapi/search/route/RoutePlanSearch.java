package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.PlaceTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's RoutePlanSearch (com.baidu.mapapi.search.route), which asks
 * Baidu's servers. This one plans locally: a driving route is the straight line from the start to
 * the end, cut into steps of about STEP_KM kilometres, each with WAY_POINTS_PER_STEP way points
 * from its start to its end, and a last step, the arrival, whose only way point is the end. A start
 * and an end less than MIN_KM apart (one place) have no route: the answer is RESULT_NOT_FOUND. The
 * answer comes once per request, later, on the main thread.
 */
public class RoutePlanSearch {
    private static final double STEP_KM = 10;
    private static final int WAY_POINTS_PER_STEP = 5;
    private static final double MIN_KM = 0.1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public synchronized void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Returns false (and answers nothing) when the start or the end is missing. */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option.from == null || option.from.location == null || option.to == null || option.to.location == null) {
            return false;
        }
        LatLng from = option.from.location, to = option.to.location;
        final DrivingRouteResult result;
        if (PlaceTable.distanceKm(from.latitude, from.longitude, to.latitude, to.longitude) < MIN_KM) {
            result = new DrivingRouteResult(Collections.<DrivingRouteLine>emptyList());
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result = new DrivingRouteResult(Collections.singletonList(straightLine(from, to)));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener l;
                synchronized (RoutePlanSearch.this) {
                    l = destroyed ? null : listener;
                }
                if (l != null) {
                    l.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** After this no answer is delivered. */
    public synchronized void destroy() {
        destroyed = true;
    }

    private static DrivingRouteLine straightLine(LatLng start, LatLng end) {
        int stepCount = Math.max(1, (int) Math.ceil(PlaceTable.distanceKm(start.latitude, start.longitude,
                end.latitude, end.longitude) / STEP_KM));
        int pointCount = stepCount * (WAY_POINTS_PER_STEP - 1);
        List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
        for (int s = 0; s < stepCount; s++) {
            List<LatLng> wayPoints = new ArrayList<LatLng>();
            for (int p = 0; p < WAY_POINTS_PER_STEP; p++) {
                double f = (double) (s * (WAY_POINTS_PER_STEP - 1) + p) / pointCount;
                wayPoints.add(new LatLng(start.latitude + (end.latitude - start.latitude) * f,
                        start.longitude + (end.longitude - start.longitude) * f));
            }
            steps.add(new DrivingRouteLine.DrivingStep(wayPoints));
        }
        steps.add(new DrivingRouteLine.DrivingStep(Collections.singletonList(end)));
        return new DrivingRouteLine(steps);
    }
}
