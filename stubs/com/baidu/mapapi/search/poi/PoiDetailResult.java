// Stand-in for the Baidu SDK class PoiDetailResult: never produced here (no detail search).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
