// Stand-in for the Baidu SDK class PoiInfo: a named place (an entry of the stand-in's place list).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
