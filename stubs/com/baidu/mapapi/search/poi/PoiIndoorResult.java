// Stand-in for the Baidu SDK class PoiIndoorResult: never produced here (no indoor search).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
