// Stand-in for the Baidu SDK class TransitRouteResult: never produced here (no transit routes).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
