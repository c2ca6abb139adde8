// Stand-in for the Baidu SDK class IndoorRouteResult: never produced here (no indoor routes).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
