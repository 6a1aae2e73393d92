package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's DrivingRouteLine (com.baidu.mapapi.search.route): one route,
 * made of steps; each step lists its way points from its start to its end.
 */
public final class DrivingRouteLine {
    private final List<DrivingStep> steps;

    DrivingRouteLine(List<DrivingStep> steps) {
        this.steps = steps;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public static final class DrivingStep {
        private final List<LatLng> wayPoints;

        DrivingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
