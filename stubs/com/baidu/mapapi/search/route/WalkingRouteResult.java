// Stand-in for the Baidu SDK class WalkingRouteResult: never produced here (no walking routes).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
