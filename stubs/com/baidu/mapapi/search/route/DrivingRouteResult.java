// Stand-in for the Baidu SDK class DrivingRouteResult: the route lines found (one here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    final List<DrivingRouteLine> routeLines = new ArrayList<>();

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }

    /** Suggestions for an ambiguous address: never given here, no address is ambiguous. */
    public Object getSuggestAddrInfo() {
        return null;
    }
}
