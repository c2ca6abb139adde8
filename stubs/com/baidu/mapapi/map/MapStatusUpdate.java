// Stand-in for the Baidu SDK class MapStatusUpdate: a change of centre, zoom, target screen point or a box to fit, applied by BaiduMap.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.Places;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    LatLng target;
    float zoom = Float.NaN;
    Point targetScreen;
    LatLngBounds bounds;
    int width;
    int height;

    MapStatusUpdate() {
    }

    /** What is unset keeps the current value. A box is centred and fitted: at zoom z a pixel spans 2^(18-z) m. */
    MapStatus apply(MapStatus current, int viewWidth, int viewHeight) {
        LatLng t = target != null ? target : current.target;
        float z = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null) {
            t = bounds.getCenter();
            int w = width > 0 ? width : viewWidth;
            int h = height > 0 ? height : viewHeight;
            double dx = Places.distance(new LatLng(t.latitude, bounds.southwest.longitude),
                    new LatLng(t.latitude, bounds.northeast.longitude));
            double dy = Places.distance(new LatLng(bounds.southwest.latitude, t.longitude),
                    new LatLng(bounds.northeast.latitude, t.longitude));
            double metresPerPixel = w > 0 && h > 0 ? Math.max(dx / w, dy / h) : 0;
            if (metresPerPixel > 0)
                z = (float) (18 - Math.log(metresPerPixel) / Math.log(2));
        }
        return new MapStatus(t, Math.max(4f, Math.min(21f, z)), targetScreen != null ? targetScreen : current.targetScreen);
    }
}
