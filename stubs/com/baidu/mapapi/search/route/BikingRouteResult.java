// Stand-in for the Baidu SDK class BikingRouteResult: never produced here (no biking routes).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
