/*
 * Shows one guarded trip order passed in the intent under "guanrderOrders": customer and route
 * details, the car's track on an embedded map, alarm photos in a pager and a video surface.
 * onCreate fills the views, sends the track request and then hooks the map-loaded listener. The
 * track response and the map load can arrive in either order; the mapLoaded flag and the stored
 * trackInfo let whichever comes second draw the track. While the order counts as 进行中, a
 * chronometer re-requests the track and the order details every 15 seconds. Order details are
 * written back into the shared guarderOrders, which later track queries and the photo toggle read.
 */
package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.MonitoringPhotoAdapter;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.ApplyOrderGuarderResponse;
import net.dorlevik.etrip.http.bean.response.GetCarInFoResponse;
import net.dorlevik.etrip.http.bean.response.GetHistoryOrderDetailsResponse;
import net.dorlevik.etrip.http.bean.response.GetTrackInfoResponse;
import net.dorlevik.etrip.map.EasyMap;
import net.dorlevik.etrip.map.MapUtil;
import net.dorlevik.etrip.service.MediaCodecThread;
import net.dorlevik.etrip.service.MediaCodecUtil;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.CommonUtils;
import net.dorlevik.etrip.vo.GuarderOrders;
import net.dorlevik.etrip.vo.HistoryOrder;
import net.dorlevik.etrip.vo.TrackInfo;

public class MonitoringDetailActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.title_top)
    private TextView topTitle;

    @ViewInject(R.id.title_back)
    private ImageView title_back;
    
    @ViewInject(R.id.monitoring_refresh)
    private TextView monitoring_refresh;
    
    @ViewInject(R.id.monitoring_price)
    private TextView monitoring_price;
    
    @ViewInject(R.id.monitoring_appointment)
    private TextView monitoring_appointment;

    @ViewInject(R.id.monitoring_name)
    private TextView monitoring_name;

    @ViewInject(R.id.monitoring_phone)
    private TextView monitoring_phone;

    @ViewInject(R.id.plate_number_detail)
    private TextView plate_number_detail;

    @ViewInject(R.id.monitoring_origin)
    private TextView monitoring_origin;

    @ViewInject(R.id.monitoring_terminal)
    private TextView monitoring_terminal;
    
    @ViewInject(R.id.video)
    private CheckBox video;

    @ViewInject(R.id.camera)
    private CheckBox camera;

    @ViewInject(R.id.picture)
    private CheckBox picture;

    @ViewInject(R.id.view_pager_photo)
    private ViewPager view_pager_photo;

    @ViewInject(R.id.chronometer2)
    private Chronometer chronometer2;

    /**
     * Same object as currentFragment once initMap has run; init creates the fragment through
     * MapUtil.getEasyMap and initMap casts it to this map type.
     */
    private EasyMap map;
    private Fragment currentFragment;
    private GuarderOrders guarderOrders;
    /**
     * Last non-empty track from getTrackInfo, kept so onMapLoaded can draw it if the response came
     * before the map finished loading.
     */
    private List<TrackInfo> trackInfo;
    private SurfaceView mSurfaceView;
    /**
     * Created and released by the surface callbacks in initSurface; being null when no surface
     * exists is what lets surfaceChanged create them once per surface.
     */
    private MediaCodecThread thread;
    private MediaCodecUtil codecUtil;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_monitoringdetail);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // Without the order there is nothing to show, so the screen closes before init reads any
        // order data.
        if (intent == null) {
            finish();
            return;
        }
        guarderOrders = (GuarderOrders)intent.getSerializableExtra("guanrderOrders");
        if(guarderOrders == null){
            finish();
            return;
        }
        // init must run before initMap, because it creates currentFragment, which initMap casts to
        // EasyMap.
        init();
        getTrackInfo();
        initMap();
    }

    private void getTrackInfo(){
        // The plate is upper-cased for the track query, while the fallback car lookup below passes
        // getCarNo() unchanged.
        String carNo = guarderOrders.getCarNo().toUpperCase();
        String startTime = guarderOrders.getGetOnTime();
        String endTime = guarderOrders.getFinishTime();
        // With no finish time, the query window ends at the current moment, formatted as
        // yyyy-MM-dd HH:mm:ss.
        if(TextUtils.isEmpty(endTime)){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            endTime = format.format(new Date());
        }
        // After the substitution above endTime is never empty, so in practice only a missing
        // get-on time stops the request here.
        if(TextUtils.isEmpty(startTime)||TextUtils.isEmpty(endTime)){
            UiManager.getInstance().showShortToast(getString(R.string.track_not_found));
            return ;
        }
        ApiRequest.getInstance().getTrackInfo(carNo,startTime,endTime).subscribe(new ApiCallBack<GetTrackInfoResponse>(this){
            @Override
            public void onSuccess(GetTrackInfoResponse response) {
                // With no track points, the car's current info from GetCarInfo is shown as a
                // single marker together with the alarm state.
                if(response.trackInfo == null || response.trackInfo.size() == 0){
                    ApiRequest.getInstance().GetCarInfo(guarderOrders.getCarNo()).subscribe(new ApiCallBack<GetCarInFoResponse>(MonitoringDetailActivity.this) {
                        @Override
                        public void onSuccess(GetCarInFoResponse response) {
                            map.showPolice(guarderOrders.getIsAlarm());
                            map.addMarker(response.getCarInfo());
                        }
                    });
                }else{
                    // Stored first so that if the map is not loaded yet, onMapLoaded draws it
                    // later; if it is already loaded, it is drawn now.
                    MonitoringDetailActivity.this.trackInfo = response.trackInfo;
                    if(mapLoaded){
                        map.showPolice(guarderOrders.getIsAlarm());
                        map.showMonitoringTrack(trackInfo);
                    }
                }
            }
        });
    }

    private void init() {
        // monitoring_price shows the get-on time and monitoring_appointment the finish time;
        // getOrderDetails rewrites both after each refresh.
        topTitle.setText(R.string.guanrdin_string);
        monitoring_name.setText(guarderOrders.getCustomerName());
        monitoring_phone.setText(guarderOrders.getCustomerPhone());
        plate_number_detail.setText(guarderOrders.getCarNo());
        monitoring_origin.setText(guarderOrders.getPickupPlace());
        monitoring_terminal.setText(guarderOrders.getDestPlace());
        monitoring_price.setText(guarderOrders.getGetOnTime());
        monitoring_appointment.setText(guarderOrders.getFinishTime());
        // All three checkboxes share onCheckedChanged, which tells them apart by view id.
        video.setOnCheckedChangeListener(this);
        camera.setOnCheckedChangeListener(this);
        picture.setOnCheckedChangeListener(this);

        // The map fragment is created and added once; re-adding an already added fragment is
        // skipped. replace drops a map restored with the saved state, which has no listener.
        if (currentFragment == null) {
            currentFragment = (Fragment) MapUtil.getEasyMap(false);
        }
        if (!currentFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.easymap, currentFragment).commit();
        }
        chronometer2.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Once more than 15000 ms have passed since the base, the base is reset to now and
                // both requests are sent. For example, with base 100000 and a tick at 115500,
                // 15500 > 15000, so a refresh runs and the next one waits until elapsed time
                // passes 130500.
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) > 15 * 1000) {
                    chronometer2.setBase(SystemClock.elapsedRealtime());
                    getTrackInfo();
                    getOrderDetails();
                }
            }
        });
        // getOrderStatus assigns a label in every branch, so equals always has a string. Only
        // in-progress orders start the periodic refresh and show the camera button; the others
        // show the finish time instead.
        if (getOrderStatus(guarderOrders.getOrderStatus()).equals("进行中")) {
            chronometer2.start();
            monitoring_appointment.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            camera.setVisibility(View.VISIBLE);
        } else {
            monitoring_appointment.setVisibility(View.VISIBLE);
            video.setVisibility(View.GONE);
            camera.setVisibility(View.GONE);
        }
        // The surface is hidden here and made visible only from the video branch of
        // onCheckedChanged; initSurface hooks the callbacks that start and stop decoding with the
        // surface.
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mSurfaceView.setVisibility(View.GONE);
        initSurface();
    }

    /**
     * Set once the map fragment reports it has loaded; read by the track callback to decide
     * whether to draw at once.
     */
    boolean mapLoaded = false;
    private void initMap() {
        map = (EasyMap) currentFragment;
        map.setOnMapLoadedListener(new EasyMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mapLoaded = true;
                // Covers the case where the track response came first and was stored in trackInfo;
                // if it has not come yet, the track callback draws it itself.
                if (trackInfo != null) {
                    map.showPolice(guarderOrders.getIsAlarm());
                    map.showMonitoringTrack(trackInfo);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.MONITORING_DETAIL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.monitoring_refresh:
                // Runs the same pair of requests as the 15-second chronometer tick, on demand.
                getTrackInfo();
                getOrderDetails();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the chronometer so no further ticks send track and order requests once the screen
        // is gone.
        chronometer2.stop();
    }

    private void getOrderDetails() {
        // Copies the alarm flag, times, alarm photos and customer name into the shared
        // guarderOrders. The next getTrackInfo then uses the new finish time, the next map draw
        // the new alarm state, and the picture toggle any newly taken photos.
        ApiRequest.getInstance().getOrderDetails(guarderOrders.getOrderId()).subscribe(new ApiCallBack<GetHistoryOrderDetailsResponse>(this) {
            @Override
            public void onSuccess(GetHistoryOrderDetailsResponse response) {
                if (response.getOrder() != null) {
                    HistoryOrder order = response.getOrder();
                    guarderOrders.setIsAlarm(order.getIsAlarm());
                    guarderOrders.setGetOnTime(order.getGetOnTime());
                    guarderOrders.setFinishTime(order.getFinishTime());
                    guarderOrders.setAlarmPhoto(order.getAlarmPhoto());
                    guarderOrders.setCustomerName(order.getCustomerName());
                    monitoring_price.setText(guarderOrders.getGetOnTime());
                    monitoring_appointment.setText(guarderOrders.getFinishTime());
                }
            }

            // Overrides onFail without calling super, so a failed refresh runs none of
            // ApiCallBack's own failure handling.
            @Override
            public void onFail(String msg) {
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.camera:
                // The camera box acts as a push button: each check sends a photo request and
                // setChecked(false) below resets it at once. That reset calls back here with
                // isChecked false, which this branch ignores.
                if (isChecked) {
                    ApiRequest.getInstance().TakeAlarmPhoto(guarderOrders.getOrderId()).subscribe(new ApiCallBack<ApplyOrderGuarderResponse>(this, R.string.instruction_string) {
                        @Override
                        public void onSuccess(ApplyOrderGuarderResponse response) {
                            UiManager.getInstance().showShortToast(getString(R.string.photograph_string));
                            // Reloads the order details so the new photo joins the alarm photo
                            // list that the picture toggle reads.
                            getOrderDetails();
                        }
                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                        }
                    });
                    buttonView.setChecked(false);
                }
                break;
            case R.id.video:
                if(isChecked){
                    // Video and photos exclude each other: unchecking picture re-enters this
                    // method and hides the pager.
                    picture.setChecked(false);
                    mSurfaceView.setVisibility(View.VISIBLE);
                }else{
                    mSurfaceView.setVisibility(View.GONE);
                }

                break;
            case R.id.picture:
                if(isChecked){
                    // Alarm photos come as one comma-separated string, so "a.jpg,b.jpg" gives two
                    // pages. With no photos a toast is shown and the box is unchecked, which
                    // re-enters with isChecked false and hides the pager.
                    if(!TextUtils.isEmpty(guarderOrders.getAlarmPhoto())){
                        video.setChecked(false);
                        List<String> listPhotoUrl = new ArrayList<String>();
                        view_pager_photo.setVisibility(View.VISIBLE);
                        String[] list = guarderOrders.getAlarmPhoto().split(",");
                        for (int i = 0; i < list.length; i++) {
                            Log.e("photo",list[i]);
                            listPhotoUrl.add(list[i]);
                        }
                        final MonitoringPhotoAdapter albumPhotoAdapter = new MonitoringPhotoAdapter(this,listPhotoUrl);
                        view_pager_photo.setAdapter(albumPhotoAdapter);
                        // Leaves 12 dp between pages and keeps up to 3 pages alive on each side of
                        // the current one.
                        view_pager_photo.setPageMargin(CommonUtils.dpToPx(12,this));
                        view_pager_photo.setOffscreenPageLimit(3);
                    }else{
                        UiManager.getInstance().showShortToast(getString(R.string.photoinfo_string));
                        picture.setChecked(false);
                    }
                }else{
                    view_pager_photo.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void initSurface() {
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // surfaceChanged can fire more than once per surface, for example on a size
                // change; the null checks keep it to one codec and one thread. The codec is built
                // first because the thread is constructed with it.
                if(codecUtil == null){
                    codecUtil = new MediaCodecUtil(holder);
                    codecUtil.startCodec();
                }
                if (thread == null) {
                    // Host and port come from the video.host and video.port system properties,
                    // with localhost and 60011 used when they are not set.
                    thread = new MediaCodecThread(codecUtil,System.getProperty("video.host", "localhost"),Integer.getInteger("video.port", 60011),"HU0001",1004365336L);
                    thread.start();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Both are stopped and nulled when the surface goes away, so the next
                // surfaceChanged builds a fresh codec bound to the new holder.
                if (codecUtil != null) {
                    codecUtil.stopCodec();
                    codecUtil = null;
                }

                if (thread != null) {
                    thread.stopThread();
                    thread = null;
                }

            }

        });
    }

    /**
     * Maps a numeric order status to one of three labels, and every branch, including default,
     * assigns one. For example, 7 or an unlisted code such as 30 gives 进行中 and starts the refresh,
     * 9 or 22 gives 已完成, and 10, 11, 12 or 15 give 已取消.
     */
    private String getOrderStatus(int code) {
        String str = null;
        switch (code) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                str = "进行中";
                break;

            case 9:
               str = "已完成";
               break;
            case 10:
            case 11:
            case 12:
                str = "已取消";
                break;
            case 13:
            case 14:
                str = "进行中";
                break;
            case 15:
                str = "已取消";
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                str = "进行中";
                break;
            case 21:
            case 22:
                str = "已完成";
                break;
            case 23:
                str = "进行中";
                break;
            default:
                str = "进行中";
                break;
        }
        return str;
    }
}
