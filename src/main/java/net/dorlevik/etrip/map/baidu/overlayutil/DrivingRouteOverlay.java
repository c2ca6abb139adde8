package net.dorlevik.etrip.map.baidu.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

import net.dorlevik.etrip.vo.TrackInfo;

/**
 * A planned driving route, or a past trip's track, from its start to its end.
 */
public class DrivingRouteOverlay extends OverlayManager implements BaiduMap.OnMarkerClickListener {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * The route's start, the way points of each step, then its end.
     */
    public void setData(DrivingRouteLine routeLine) {
        points.clear();
        points.add(routeLine.getStarting().getLocation());
        for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep())
            points.addAll(step.getWayPoints());
        points.add(routeLine.getTerminal().getLocation());
    }

    public void setData(List<TrackInfo> trackInfoList) {
        points.clear();
        for (TrackInfo trackInfo : trackInfoList)
            points.add(trackInfo.latLng);
    }

    /**
     * The route's markers do nothing on a click; the map handles it as usual.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
