/*
 * Wraps the Baidu map SDK in a support-library Fragment behind the EasyMap interface: it shows the
 * map, follows the device position and heading, runs geocoding, POI and driving-route searches,
 * and draws car markers, route or track overlays and a police marker. The constructor creates the
 * three search clients and makes this fragment their result listener, so each search method only
 * sends a request and the matching onGet… callback turns the SDK result into Origin, SerchAddress
 * or distance values for whatever listener a caller set through the setters. onCreateView builds
 * the map and heading sensor, and starts the location client only when setLocate(true) was called
 * before it. The latest fix in location is shared by centering, zoom, heading updates and
 * getCurrentLocation, while routeOverlay holds the one route overlay that showTripRoute and
 * hideTripRoute act on. The lifecycle overrides forward pause, resume and destroy to the MapView
 * and the location client.
 */
package net.dorlevik.etrip.map.baidu;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.map.EasyMap;
import net.dorlevik.etrip.map.OrientationListener;
import net.dorlevik.etrip.map.baidu.overlayutil.DrivingRouteOverlay;
import net.dorlevik.etrip.map.baidu.overlayutil.MonitoringRouteOverlay;
import net.dorlevik.etrip.map.baidu.overlayutil.OverlayManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.utils.LogUtils;
import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.Gps;
import net.dorlevik.etrip.vo.Origin;
import net.dorlevik.etrip.vo.SerchAddress;
import net.dorlevik.etrip.vo.TrackInfo;

/**
 * The fragment is itself the listener for geocoder, POI and route-plan results, so all SDK answers
 * come back through the onGet… methods below, which then forward to the EasyMap listeners.
 */
public class BaiduMapView extends Fragment implements OnGetGeoCoderResultListener,
        OnGetPoiSearchResultListener, OnGetRoutePlanResultListener, EasyMap {
    /**
     * Zoom level used when the map opens without a known fix and as the target level of
     * setMapZoom.
     */
    private static final int ZOOMCOUNT = 18;
    /**
     * Remembers whether a route should be on screen, so a driving-route result that arrives later
     * is drawn at once only when showTripRoute (or hideTripRoute(true)) came before it.
     */
    boolean tripRouteVisible;
    /**
     * Marker added by addMarker; the previous one is removed first, so at most one such marker is
     * tracked.
     */
    Overlay policeOverlay;
    /**
     * Read only in onCreateView, so it must be set before the view is created to have any effect.
     */
    private boolean isLocate;
    /**
     * Reused for every POI result: it is cleared and refilled each time, and the listener receives
     * this same instance, so a listener that keeps the list sees it change on the next search.
     */
    private List<Origin> originList = new ArrayList<>();
    private EasyMap.OnGetPoiResultListener onGetPoiResultListener;
    private FirstLocationListener firstLocationListener;
    private EasyMap.OnGetGeoCodeResultListener onGetGeoCodeResultListener;
    private EasyMap.OnGetDrivingRouteResultListener onGetDrivingRouteResultListener;
    private EasyMap.OnGetReverseGeoCodeResultListener onGetReverseGeoCodeResultListener;
    private EasyMap.OnMapLoadedListener onMapLoadedListener;
    private EasyMap.OnMapChangeListener onMapChangeListener;

    /**
     * Null until initBaiduMap runs from onCreateView; setTrafficEnabled, getTrafficEnabled and the
     * location callback check for that.
     */
    private BaiduMap map;
    private GeoCoder geoCoder = null;
    private RoutePlanSearch mSearch = null;
    private PoiSearch poiSearch;
    /**
     * One object created in initBaiduMap and overwritten by each reverse-geocode result; the
     * listener always gets this same instance.
     */
    private SerchAddress serchAddress;
    /**
     * The single route or track overlay currently owned by this view; each new route, history or
     * monitoring track removes the old one from the map before replacing it.
     */
    private OverlayManager routeOverlay = null;
    private MapView mapView;
    // 定位相关
    public LocationClient mLocationClient = null;
    /**
     * Registered with the location client in initBaiduLocation; receives a fix about once a second
     * while the client is started.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Last fix from the location client, null until the first fix is stored; it lives on the
     * fragment, so it survives a view being destroyed and recreated.
     */
    public BDLocation location;
    /**
     * Cleared after the first fix is handled; being public, it can be set back to true to make the
     * next fix run the first-fix branch again.
     */
    public boolean isFirstLoc = true; // 是否首次定位
    public boolean useDefaultIcon = false;
    private View view;
    /**
     * Heading from the orientation sensor, truncated to whole degrees, put into every
     * MyLocationData built here.
     */
    private float direction;
    /**
     * Makes only the first addCarUserOverlay call zoom to level 15.
     */
    public boolean isFirstUserShow = true;
    /**
     * Holds only the icon created for the last car drawn by loadNearEmpty; that one is recycled in
     * onDestroy.
     */
    private BitmapDescriptor carBitmap;
    /**
     * Markers created by loadNearEmpty, kept so cleanCarMarker can remove exactly these and leave
     * other overlays alone.
     */
    ArrayList<Marker> carMarkers = new ArrayList<>();
    /**
     * Track passed to showMonitoringTrack, read by MonitoringRoute when it builds its end marker.
     */
    private List<TrackInfo> monitoringTrack;
    /**
     * Set by showPolice; addMarker shows its info window only when this is 1, while
     * MonitoringRoute shows one for any value other than 0, so a value of 2 shows it on a
     * monitoring track but not in addMarker.
     */
    private int isAlarms;
    private OrientationListener myOrientationListener;

    /**
     * Search clients are created with the fragment, before any view exists, and are released only
     * by destroy(), which onDestroy calls.
     */
    public BaiduMapView() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(BaiduMapView.this);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(BaiduMapView.this);
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(BaiduMapView.this);
    }

    @Override
    public EasyMap init(Context applicationContext) {
        return this;
    }

    /**
     * Must be called before the fragment's view is created, because only onCreateView reads the
     * flag.
     */
    public EasyMap setLocate(boolean locate) {
        isLocate = locate;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view itself.
        view = inflater.inflate(R.layout.baidumap_fragment, container, false);

        // The heading sensor and the map are set up on every new view; the location client only
        // when setLocate(true) came first, otherwise mLocationClient stays null and
        // onPause/onResume skip it.
        initOritationListener(getActivity().getApplicationContext());
        initBaiduMap(getActivity().getApplicationContext());
        if (isLocate)
            initBaiduLocation(getActivity().getApplicationContext());
        return view;
    }

    /**
     * 初始化百度地图定位
     */
    private void initBaiduLocation(Context applicationContext) {
        // 定位初始化
        mLocationClient = new LocationClient(applicationContext);
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);
        // 地图位置更新
        initLocation();
    }

    /**
     * Each fix moves the location dot; the first fix also builds an Origin, stores the position in
     * PassengerConst, notifies the first-location listener, pans the map and may start a reverse
     * geocode.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix arriving with no map is dropped and not stored in location.
            if (location == null || map == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(direction)
                    .latitude(location.getLatitude()).longitude(location.getLongitude()).build();

            map.setMyLocationData(locData);
            // Runs once until isFirstLoc is set back to true; isFirstLoc is cleared before the
            // pan, so a failure after this point does not repeat the branch.
            if (isFirstLoc) {
                Origin origin = new Origin();
                origin.setPointLat(location.getLatitude());
                origin.setPointLon(location.getLongitude());
                origin.setAddress(location.getLocationDescribe());
                origin.setAddressName(location.getAddrStr());
                LogUtils.logE(location.getAddrStr() + location.getBuildingName() + location.getCity() + location.getStreet());
                PassengerConst.lat = location.getLatitude();
                PassengerConst.lon = location.getLongitude();
                if (firstLocationListener != null)
                    firstLocationListener.onFirstReceiveLocation(origin);
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                map.animateMapStatus(u);
                // Away from the home page this return also skips storing the fix and the city
                // below, so after the first fix location stays null until the next fix, about one
                // second later.
                if (UiManager.getInstance().getCurActivityName() != ActName.HOMEPAGE)
                    return;
                // The reply arrives in onGetReverseGeoCodeResult; note the argument order is
                // longitude first.
                wgs84ToAddressName(location.getLongitude(), location.getLatitude());
            }
            // Qualified with BaiduMapView.this because the parameter shadows the field.
            BaiduMapView.this.location = location;
            // The city is later used by addressNameToOrigin and the name-based getDriverRoute.
            PassengerConst.curCity = location.getCity();
        }
    }

    /**
     * 初始化百度地图
     */
    private void initBaiduMap(Context applicationContext) {
        // Needs view to be inflated already, which is why onCreateView inflates before calling
        // this.
        mapView = (MapView) view.findViewById(R.id.map);
        mapView.showZoomControls(false);// 隐藏放大缩小按钮
        mapView.showScaleControl(false);// 隐藏比例尺控件
        map = mapView.getMap();
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setCompassEnabled(false);// 不显示指南针
        uiSettings.setOverlookingGesturesEnabled(false);// 不允许地图倾斜
        uiSettings.setRotateGesturesEnabled(false);// 不允许地图旋转
        // 开启定位图层
        map.setMyLocationEnabled(true);
        // NORMAL mode with direction shown and a null icon, so the SDK default dot is drawn and
        // rotated by direction.
        map.setMyLocationConfigeration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // A fix kept from an earlier view restores the dot and centers on it; with no fix the map
        // only zooms to ZOOMCOUNT.
        if (location != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(direction)
                    .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            map.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            map.animateMapStatus(u);
        } else {
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(ZOOMCOUNT);
            map.animateMapStatus(u);
        }
        serchAddress = new SerchAddress();
        mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Only the end of a pan or zoom is reported, with the new center passed longitude
                // first.
                if (onMapChangeListener != null)
                    onMapChangeListener.onMapChange(mapStatus.target.longitude, mapStatus.target.latitude);
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }
        });
        map.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The load callback is forwarded only if a listener was set before the map
                // finished loading.
                if (onMapLoadedListener != null)
                    onMapLoadedListener.onMapLoaded();
            }
        });
    }

    @Override
    public void setMapViewGone() {
        // Hides the map and removes the MapView's child views; nothing here makes it visible
        // again.
        mapView.setVisibility(View.GONE);
        mapView.removeAllViews();
    }

    /**
     * Moves the location dot as well as the camera, so centerTo(longitude, latitude) also places
     * the dot at that point.
     */
    public void centerTo(MyLocationData locData) {
        map.setMyLocationData(locData);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(locData.latitude, locData.longitude));
        map.animateMapStatus(u);
    }

    @Override
    public void centerToLocation() {
        // Re-enables the location layer even when there is no fix or no view, in which case
        // nothing else happens.
        map.setMyLocationEnabled(true);
        if (location != null && mapView != null) {
            centerTo(new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(direction)
                    .latitude(location.getLatitude()).longitude(location.getLongitude()).build());
        }
    }

    @Override
    public void centerTo(double longitude, double latitude) {
        map.setMyLocationEnabled(true);
        // No accuracy is given, so the dot gets the builder's default accuracy.
        centerTo(new MyLocationData.Builder()
                .direction(direction).latitude(latitude).longitude(longitude).build());
    }

    @Override
    public void wgs84ToAddressName(double longitude, double latitude) {
        // LatLng takes latitude first while this interface takes longitude first; the result comes
        // back in onGetReverseGeoCodeResult.
        LatLng ll = new LatLng(latitude, longitude);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
    }

    @Override
    public void addressNameToOrigin(String address) {
        // Before any fix curCity is null, and the search is sent with an empty city.
        String city = PassengerConst.curCity;
        if (city == null)
            city = "";
        geoCoder.geocode(new GeoCodeOption()
                .city(city).address(address));
    }

    @Override
    public void poiCitySearch(String city, String key) {
        if (city == null)
            city = "";
        // cityLimit(false) lets results outside the named city through; only the first page of up
        // to 20 results is requested.
        poiSearch.searchInCity(
                new PoiCitySearchOption().city(city).cityLimit(false)
                        .keyword(key).pageCapacity(20)
                        .pageNum(0));
    }

    @Override
    public void getDriverRoute(String startAddressName, String endAddressName) {
        String city = PassengerConst.curCity;
        if (city == null)
            city = "";
        // Both places are looked up by name in the current city, so before the first fix both use
        // an empty city.
        PlanNode stNode = PlanNode.withCityNameAndPlaceName(city,
                startAddressName);
        PlanNode enNode = PlanNode.withCityNameAndPlaceName(city,
                endAddressName);
        mSearch.drivingSearch(new DrivingRoutePlanOption()
                .from(stNode).to(enNode));
    }

    @Override
    public void getDriverRoute(Origin startPoint, Origin endPoint) {
        // Uses the given coordinates directly and does not depend on curCity.
        PlanNode stNode = PlanNode.withLocation(new LatLng(startPoint.getPointLat(), startPoint.getPointLon()));
        PlanNode enNode = PlanNode.withLocation(new LatLng(endPoint.getPointLat(), endPoint.getPointLon()));
        mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
    }

    @Override
    public void setOnMapLoadedListener(EasyMap.OnMapLoadedListener onMapLoadedListener) {
        this.onMapLoadedListener = onMapLoadedListener;
    }

    @Override
    public void setOnMapChangeListener(EasyMap.OnMapChangeListener onMapChangeListener) {
        this.onMapChangeListener = onMapChangeListener;
    }

    @Override
    public void setOnGetPoiResultListener(EasyMap.OnGetPoiResultListener onGetPoiResultListener) {
        this.onGetPoiResultListener = onGetPoiResultListener;
    }

    @Override
    public void setOnGetReverseGeoCodeResultListener(EasyMap.OnGetReverseGeoCodeResultListener onGetReverseGeoCodeResultListener) {
        this.onGetReverseGeoCodeResultListener = onGetReverseGeoCodeResultListener;
    }

    @Override
    public void setOnGetGeoCodeResultListener(EasyMap.OnGetGeoCodeResultListener onGetGeoCodeResultListener) {
        this.onGetGeoCodeResultListener = onGetGeoCodeResultListener;
    }

    @Override
    public void setOnGetDrivingRouteResultListener(EasyMap.OnGetDrivingRouteResultListener onGetDrivingRouteResultListener) {
        this.onGetDrivingRouteResultListener = onGetDrivingRouteResultListener;
    }

    @Override
    public void setFirstLocationListener(FirstLocationListener firstLocationListener) {
        this.firstLocationListener = firstLocationListener;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A failed geocode is dropped without calling the listener, unlike the driving route,
        // which reports failure.
        if (onGetGeoCodeResultListener == null || result == null ||
                result.error != SearchResult.ERRORNO.NO_ERROR)
            return;
        Origin origin = new Origin();
        origin.setAddress(result.getAddress());
        origin.setPointLat(result.getLocation().latitude);
        origin.setPointLon(result.getLocation().longitude);
        LogUtils.logE(origin.toString());
        onGetGeoCodeResultListener.onGetGeoCodeResult(origin);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (onGetReverseGeoCodeResultListener == null || result == null ||
                result.error != SearchResult.ERRORNO.NO_ERROR)
            return;
        List<PoiInfo> poiList = result.getPoiList();
        // An answer without POIs gives the listener no callback at all.
        if (poiList == null || poiList.size() == 0)
            return;
        String address;
        String addressName;
        // Up to six POIs: the formatted address plus street and street number, e.g. three POIs
        // give address = result.getAddress() and addressName = street + streetNumber; more than
        // six take the first POI's name and address. Spaces are stripped in both branches.
        if (poiList.size() <= 6) {////////////////////////////一般是直接点地址，返回地址比较杂（作为起点）
            address = result.getAddress();
            address = address.replace(" ", "");
            addressName = result.getAddressDetail().street
                    + result.getAddressDetail().streetNumber;
            addressName = addressName.replace(" ", "");
            serchAddress.setAddress(address);
            serchAddress.setAddressName(addressName);
        } else if (poiList.size() > 6) {/////////////////////////兴趣点，一般是点兴趣列表（作为终点）
            PoiInfo info = poiList.get(0);
            address = info.name;
            address = address.replace(" ", "");
            addressName = info.address;
            addressName = addressName.replace(" ", "");
            serchAddress.setAddress(address);
            serchAddress.setAddressName(addressName);
        }
        // Passes the shared serchAddress object, not a copy.
        onGetReverseGeoCodeResultListener.onGetReverseGeoCodeResult(serchAddress);
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // With no listener the list is not even cleared.
        if (onGetPoiResultListener == null)
            return;
        // An error, a null result or zero POIs leaves the list empty, and the listener still
        // receives that empty list.
        originList.clear();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR ||
                result.getTotalPoiNum() <= 0) {

        } else {
            Origin origin;
            for (PoiInfo info : result.getAllPoi()) {
                origin = new Origin();
                String address = info.name;
                address = address.replace(" ", "");
                String addressName = info.address;
                addressName = addressName.replace(" ", "");
                origin.setAddress(address);
                origin.setAddressName(addressName);
                // A POI without a location keeps the Origin's default coordinates.
                if (info.location != null) {
                    origin.setPointLat(info.location.latitude);
                    origin.setPointLon(info.location.longitude);
                }
                originList.add(origin);
            }
        }
        onGetPoiResultListener.onGetPoiResult(originList);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * 设置定位参数
     */
    private void initLocation() {
        // The options apply when the client is started in onResume; the 1000 ms scan span makes
        // MyLocationListener receive a fix about once a second, each requesting address,
        // description and POI data.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                option.setCoorType("bd09ll");//设置坐标类型
                option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
                option.setIsNeedAddress(true);
                option.setOpenGps(true);
                option.setLocationNotify(true);
                option.setIsNeedLocationDescribe(true);
                option.setIsNeedLocationPoiList(true);
                option.setIgnoreKillProcess(false);
                option.SetIgnoreCacheException(false);
                option.setEnableSimulateGps(false);
                option.setNeedDeviceDirect(true);
        // Applied before the client starts, since initBaiduLocation runs from onCreateView and
        // start only in onResume.
        mLocationClient.setLocOption(option);//设置定位参数
    }

    private void initOritationListener(Context applicationContext) {
        // 初始化方向传感器
        myOrientationListener = new OrientationListener(applicationContext);
        myOrientationListener.setOnOrientationListener(new OrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float heading) {
                // Truncated to whole degrees, e.g. a heading of 123.7 becomes 123.
                direction = (int) heading;
                // Without a fix there is nothing to redraw; the heading is only stored for the
                // next fix.
                if (location != null) {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(direction)
                            .latitude(location.getLatitude()).longitude(location.getLongitude()).build();

                    map.setMyLocationData(locData);
                }
            }
        });
        // Started with each view and stopped in onDestroyView, so it keeps running while the
        // fragment is paused.
        myOrientationListener.start();
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // With no listener the result is ignored entirely and the current route overlay is left as
        // it is.
        if (onGetDrivingRouteResultListener == null)
            return;
        // A failure reports (0, 0, 1) and calls hideTripRoute(true), which removes the current
        // overlay and sets tripRouteVisible true, so the next successful route is drawn right
        // away.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            onGetDrivingRouteResultListener.onGetDrivingRouteResultListener(0, 0, 1);
            hideTripRoute(true);
        }
        // The ambiguous-address case was already reported as a failure above.
        if (result == null) {
        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            result.getSuggestAddrInfo();
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Only the first suggested route line is used, for both the overlay and the reported
            // numbers.
            RouteLine<DrivingRouteLine.DrivingStep> route = result.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(map);
            // Marker clicks on the map go to this overlay from now on.
            map.setOnMarkerClickListener(overlay);
            overlay.setData((DrivingRouteLine) route);
            // The old overlay is removed from the map before the reference is replaced, otherwise
            // it would stay drawn with no way to remove it.
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
            }
            routeOverlay = overlay;
            // When no route is meant to be visible the overlay is only stored until showTripRoute
            // is called.
            if (tripRouteVisible)
                showTripRoute();
            // Success reports the first route's distance and duration with status 0.
            onGetDrivingRouteResultListener.onGetDrivingRouteResultListener(result.getRouteLines().get(0).getDistance(),
                    result.getRouteLines().get(0).getDuration(), 0);
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    @Override
    public void loadNearEmpty(List<CarInfo> carInfoList, int carType) {
        // Previous car markers are removed first, so a null list clears the cars from the map.
        cleanCarMarker();
        if (carInfoList == null)
            return;
        // Cars of other types are skipped, so only one type is drawn per call.
        for (CarInfo carInfo : carInfoList)
            if (carInfo.getCarType() == carType) {
                LatLng ll = FunUtils.getBaiduLatLng(carInfo.getLat(), carInfo.getLon());
                int icon;
                // Types 2 to 10 each pick their own icon; any other type gets taskcar0.
                switch (carInfo.getCarType()) {
                    case 2:
                        icon = R.drawable.comfortable0;
                        break;
                    case 3:
                        icon = R.drawable.business0;
                        break;
                    case 4:
                        icon = R.drawable.luxury0;
                        break;
                    case 5:
                        icon = R.drawable.trucka0;
                        break;
                    case 6:
                        icon = R.drawable.truckb0;
                        break;
                    case 7:
                        icon = R.drawable.truckc0;
                        break;
                    case 8:
                        icon = R.drawable.intercitya0;
                        break;
                    case 9:
                        icon = R.drawable.intercityb0;
                        break;
                    case 10:
                        icon = R.drawable.intercityc0;
                        break;
                    default:
                        icon = R.drawable.taskcar0;
                        break;
                }
                // Overwritten for each car, so only the last car's icon stays in this field.
                carBitmap = BitmapDescriptorFactory
                        .fromResource(icon);
                MarkerOptions options = new MarkerOptions().position(ll)
                        .icon(carBitmap).anchor(.5f, .5f);
                Marker marker = (Marker) map.addOverlay(options);
                carMarkers.add(marker);
                // The sign of the car's direction is flipped, e.g. a direction of 90 rotates the
                // marker by -90.
                marker.setRotate(-(float) carInfo.getDirection());
            }
    }

    @Override
    public void addCarUserOverlay(CarInfo carInfo) {
        // addUserOverlay clears every overlay on the map, including routes, car markers and the
        // police marker, then recenters, so this car marker is drawn on an otherwise empty map.
        addUserOverlay();
        int icon;
        // Same type mapping as loadNearEmpty but with the icons ending in 1.
        switch (carInfo.getCarType()) {
            case 2:
                icon = R.drawable.comfortable1;
                break;
            case 3:
                icon = R.drawable.business1;
                break;
            case 4:
                icon = R.drawable.luxury1;
                break;
            case 5:
                icon = R.drawable.trucka1;
                break;
            case 6:
                icon = R.drawable.truckb1;
                break;
            case 7:
                icon = R.drawable.truckc1;
                break;
            case 8:
                icon = R.drawable.intercitya1;
                break;
            case 9:
                icon = R.drawable.intercityb1;
                break;
            case 10:
                icon = R.drawable.intercityc1;
                break;
            default:
                icon = R.drawable.taskcar1;
                break;
        }
        // 构造图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(icon);
        LatLng ll = FunUtils.getBaiduLatLng(carInfo.getLat(), carInfo.getLon());
        // 构造标记图层选项
        MarkerOptions option = new MarkerOptions().position(ll).icon(bitmap)
                .zIndex(9).draggable(true).rotate(-(float) carInfo.getDirection())
                .anchor(.5f, .5f);
        // 图层添加到地图中
        map.addOverlay(option);
        if (isFirstUserShow) {
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15);
            map.animateMapStatus(u);
            isFirstUserShow = false;
        }
    }

    @Override
    public void addUserOverlay() {
        map.clear();
        centerToLocation();
    }

    @Override
    public Gps getCurrentLocation() {
        // Null until a fix has been stored.
        if (location == null)
            return null;
        return new Gps(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when location was never enabled with setLocate(true).
        if (mLocationClient != null)
            mLocationClient.stop();
        // The MapView has to receive the fragment's pause and resume itself.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLocationClient != null)
            mLocationClient.start();
        mapView.onResume();
    }

    /**
     * The heading listener and the map view belong to this view; a new view starts its own.
     */
    @Override
    public void onDestroyView() {
        myOrientationListener.stop();
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Search clients are released first, then the last car icon; the map view went with its view.
        destroy();
        // 及时回收车辆图标
        if (carBitmap != null)
            carBitmap.recycle();
        super.onDestroy();
    }

    @Override
    public void destroy() {
        // Releases the three clients made in the constructor; as they are created nowhere else,
        // searches cannot be run after this.
        geoCoder.destroy();
        poiSearch.destroy();
        mSearch.destroy();
    }

    @Override
    public void setMapZoom() {
        // No-op until there is a fix.
        if (location == null)
            return;
        LatLng ll = new LatLng(location.getLatitude(),
                location.getLongitude());
        // 缩放级别在 18 与 17.9 之间切换，保证每次都会触发地图刷新
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
                ll, map.getMapStatus().zoom == ZOOMCOUNT ? ZOOMCOUNT - .1f : ZOOMCOUNT);
        map.animateMapStatus(u);
    }

    @Override
    public void showTripRoute() {
        // The flag is set even without an overlay, so a route that arrives later is drawn at once.
        tripRouteVisible = true;
        if (routeOverlay != null) {
            // Removing before adding keeps repeated calls from drawing the route twice; zoomToSpan
            // then fits the route into the map view.
            routeOverlay.removeFromMap();
            routeOverlay.addToMap();
            routeOverlay.zoomToSpan(mapView);
        }
    }

    @Override
    public void hideTripRoute(boolean visible) {
        // The overlay is dropped either way; false also stops later routes from showing on
        // arrival, true lets the next route show at once.
        tripRouteVisible = visible;
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
            routeOverlay = null;
        }
    }

    @Override
    public void cleanCarMarker() {
        // Each marker is removed from the map before the list is emptied.
        for (Marker aCarMarkers : carMarkers)
            aCarMarkers.remove();
        carMarkers.clear();
    }

    @Override
    public void setTargetScreen(Point point) {
        // Copies the current status and changes only the target screen point, then applies it
        // without animation.
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(mapView.getMap().getMapStatus())
                .targetScreen(point).build());
        mapView.getMap().setMapStatus(u);
    }

    @Override
    public void setMapPadding(int pLeft, int pTop, int pRight, int pBottom) {
        mapView.setPadding(pLeft, pTop, pRight, pBottom);
    }

    @Override
    public boolean setTrafficEnabled(boolean trafficEnabled) {
        // Returns the requested value when the map exists and false before the map is created.
        if (map != null) {
            map.setTrafficEnabled(trafficEnabled);
            return trafficEnabled;
        }
        return false;
    }

    @Override
    public boolean getTrafficEnabled() {
        if (map != null) {
            return map.isTrafficEnabled();
        }
        return false;
    }

    @Override
    public Gps getMapLocation(Gps gps) {
        // (0, 0) is returned unchanged as the same object instead of being converted.
        if (gps.getLat() == 0 && gps.getLon() == 0)
            return gps;
        return FunUtils.wgs84_To_bd09(gps.getLat(), gps.getLon());
    }

    @Override
    public Gps getWgsLocation(Gps gps) {
        if (gps.getLat() == 0 && gps.getLon() == 0)
            return gps;
        return FunUtils.bd09_To_wgs84(gps.getLat(), gps.getLon());
    }

    @Override
    public void showHistoryTrack(List<TrackInfo> trackInfoList) {
        // A history track is drawn with the driving overlay fed the track points; it replaces the
        // current overlay and showTripRoute makes routes visible from then on.
        DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(map);
        overlay.setData(trackInfoList);
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        routeOverlay = overlay;
        showTripRoute();
    }

    @Override
    public void showMonitoringTrack(List<TrackInfo> trackInfoList) {
        // monitoringTrack must be set before setData and showTripRoute, because
        // MonitoringRoute.getTerminalMarker reads its last point while the overlay is built.
        this.monitoringTrack = trackInfoList;
        MonitoringRouteOverlay overlay = new MonitoringRoute(map);
        overlay.setData(trackInfoList);
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        routeOverlay = overlay;
        showTripRoute();
    }

    @Override
    public void showPolice(int isAlarm) {
        // Only stored; it takes effect on the next addMarker or monitoring track.
        this.isAlarms = isAlarm;
    }

    @Override
    public void addMarker(CarInfo policeInfo) {
        // Only the previous marker is removed here.
        if (policeOverlay != null) {
            policeOverlay.remove();
        }
        LatLng ll = FunUtils.getBaiduLatLng(policeInfo.getLat(), policeInfo.getLon());
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.intercityb1);
        View policeView = new ImageView(getContext());
        policeView.setBackgroundResource(R.drawable.monitoring_police);
        InfoWindow mInfoWindow = new InfoWindow(policeView, ll, -47);
        // The info window at the marker's position is shown only when isAlarms is 1.
        if (isAlarms == 1){
            map.showInfoWindow(mInfoWindow);
        }
        MarkerOptions option = new MarkerOptions().position(ll).icon(bitmap)
                .anchor(.5f, .5f);
        policeOverlay = map.addOverlay(option);
        // Centers on the marker at zoom 18 with animation.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(18);
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    private class MonitoringRoute extends MonitoringRouteOverlay {

        /**
         * Start uses marker_start; the end marker may also open the police info window at the last
         * track point.
         */
        public MonitoringRoute(BaiduMap mBaiduMap) {
            super(mBaiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
            }
            return BitmapDescriptorFactory
                    .fromResource(R.drawable.marker_start);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
            }
            View policeView = new ImageView(BaiduMapView.this.getContext());
            policeView.setBackgroundResource(R.drawable.monitoring_police);
            // Reads the last entry of monitoringTrack, so the list given to showMonitoringTrack must be
            // non-empty.
            InfoWindow mInfoWindow = new InfoWindow(policeView, monitoringTrack.get(monitoringTrack.size()-1).latLng, -47);
            // With isAlarms 0 only the icon is returned; any other value also shows the info
            // window before returning the same icon.
            if (isAlarms == 0){
                return BitmapDescriptorFactory
                        .fromResource(R.drawable.intercityb1);
            }
            BaiduMapView.this.map.showInfoWindow(mInfoWindow);
            return BitmapDescriptorFactory
                    .fromResource(R.drawable.intercityb1);
        }

    }

    /**
     * 驾车路线显示自定义
     *
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        /**
         * Start and end of driving routes and history tracks use marker_start and marker_end.
         */
        public MyDrivingRouteOverlay(BaiduMap mBaiduMap) {
            super(mBaiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
            }
            return BitmapDescriptorFactory
                    .fromResource(R.drawable.marker_start);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
            }
            return BitmapDescriptorFactory
                    .fromResource(R.drawable.marker_end);
        }

    }
}
