// Stand-in for the Baidu SDK class PlanNode: a route end, as a point or as a place name resolved through the place list.
package com.baidu.mapapi.search.route;

import com.baidu.Places;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PlanNode {
    private final LatLng location;
    private final String city;
    private final String placeName;

    private PlanNode(LatLng location, String city, String placeName) {
        this.location = location;
        this.city = city;
        this.placeName = placeName;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location, null, null);
    }

    public static PlanNode withCityNameAndPlaceName(String city, String placeName) {
        return new PlanNode(null, city, placeName);
    }

    /** The point, or null when the name matches no place. */
    LatLng resolve() {
        if (location != null)
            return location;
        List<PoiInfo> hits = Places.find(placeName, city);
        return hits.isEmpty() ? null : hits.get(0).location;
    }
}
