// Stand-in for the Baidu SDK class RoutePlanSearch: plans a straight driving route and answers on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** RESULT_NOT_FOUND when an end names no place of the list. */
    public void drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng start = option.from.resolve();
        LatLng end = option.to.resolve();
        if (start == null || end == null)
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        else
            result.routeLines.add(new DrivingRouteLine(start, end));
        main.post(() -> {
            if (listener != null)
                listener.onGetDrivingRouteResult(result);
        });
    }

    /** Later searches are still answered, but to no one. */
    public void destroy() {
        listener = null;
    }
}
