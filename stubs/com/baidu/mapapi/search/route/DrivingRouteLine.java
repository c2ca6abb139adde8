// Stand-in for the Baidu SDK class DrivingRouteLine: a straight drive from start to end, one step, at 30 km/h.
package com.baidu.mapapi.search.route;

import com.baidu.Places;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
    DrivingRouteLine(LatLng start, LatLng end, int metres) {
        super(start, end, Collections.singletonList(new DrivingStep(Arrays.asList(start, end))), metres,
                (int) Math.round(metres / (30000.0 / 3600)));
    }

    DrivingRouteLine(LatLng start, LatLng end) {
        this(start, end, (int) Math.round(Places.distance(start, end)));
    }

    public static class DrivingStep {
        private final List<LatLng> wayPoints;

        DrivingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
