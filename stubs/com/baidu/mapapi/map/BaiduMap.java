// Stand-in for the Baidu SDK class BaiduMap: keeps the map status, overlays, my-location data and traffic flag; fires the loaded and status-change callbacks on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    /** Opens on Lanzhou city centre at zoom 12. */
    private MapStatus status = new MapStatus(new LatLng(36.0611, 103.8343), 12, null);
    private boolean loaded;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;
    private OnMapStatusChangeListener statusListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored: nothing in this stub draws a my-location layer, unlike the SDK, which shows the
     * dot from the configuration and data set below.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        change(update);
    }

    /** No animation here: the status changes at once, the listener hears of it on the main thread. */
    public void animateMapStatus(MapStatusUpdate update) {
        change(update);
    }

    private void change(MapStatusUpdate update) {
        MapStatus old = status;
        final MapStatus now = update.apply(old, view.getWidth(), view.getHeight());
        status = now;
        if (now.target.latitude == old.target.latitude && now.target.longitude == old.target.longitude
                && now.zoom == old.zoom)
            return;
        main.post(() -> {
            OnMapStatusChangeListener l = statusListener;
            if (l == null)
                return;
            l.onMapStatusChangeStart(now);
            l.onMapStatusChange(now);
            l.onMapStatusChangeFinish(now);
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    /**
     * Stored but never called, since the plain view takes no taps on markers, unlike the SDK,
     * which calls it when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The first attach to a window loads the map, once. */
    void attached() {
        if (loaded)
            return;
        loaded = true;
        main.post(() -> {
            if (loadedCallback != null)
                loadedCallback.onMapLoaded();
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
    }

    public void clear() {
        for (Overlay overlay : overlays)
            overlay.map = null;
        overlays.clear();
        infoWindow = null;
    }

    /**
     * Only remembered until clear(); no view is shown, unlike the SDK, which draws the window
     * above its point.
     */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    /**
     * Only a flag in this stub; the SDK draws its traffic layer when it is set.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
