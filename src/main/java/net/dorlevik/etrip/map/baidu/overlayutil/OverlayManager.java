package net.dorlevik.etrip.map.baidu.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import net.dorlevik.etrip.R;

/**
 * A route drawn on a BaiduMap: a line through the points its subclass sets, a start marker at the
 * first and a terminal marker at the last. The markers are asked for each time the route is added,
 * so subclasses may override getStartMarker and getTerminalMarker.
 */
public abstract class OverlayManager {
    private static final int LINE_WIDTH = 10;
    private static final int LINE_COLOR = 0xFF2E8B57;

    protected final BaiduMap baiduMap;
    protected final List<LatLng> points = new ArrayList<>();
    private final List<Overlay> overlays = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public BitmapDescriptor getStartMarker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_start);
    }

    public BitmapDescriptor getTerminalMarker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_end);
    }

    private List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (points.isEmpty())
            return options;
        if (points.size() > 1)
            options.add(new PolylineOptions().points(points).width(LINE_WIDTH).color(LINE_COLOR));
        options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
        options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()));
        return options;
    }

    public void addToMap() {
        for (OverlayOptions option : getOverlayOptions())
            overlays.add(baiduMap.addOverlay(option));
    }

    public void removeFromMap() {
        for (Overlay overlay : overlays)
            overlay.remove();
        overlays.clear();
    }

    /**
     * Centres the map on the route and zooms so that all of it fits the map view.
     */
    public void zoomToSpan(MapView mapView) {
        if (points.isEmpty())
            return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points)
            builder.include(point);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(),
                mapView.getWidth(), mapView.getHeight()));
    }
}
