// Stand-in for the Baidu SDK class MassTransitRouteResult: never produced here (no mass transit routes).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
