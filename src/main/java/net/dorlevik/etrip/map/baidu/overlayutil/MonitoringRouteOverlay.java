package net.dorlevik.etrip.map.baidu.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

import java.util.List;

import net.dorlevik.etrip.vo.TrackInfo;

/**
 * The track of a guarded trip so far: from its first point to where the car is now.
 */
public class MonitoringRouteOverlay extends OverlayManager {

    public MonitoringRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(List<TrackInfo> trackInfoList) {
        points.clear();
        for (TrackInfo trackInfo : trackInfoList)
            points.add(trackInfo.latLng);
    }
}
