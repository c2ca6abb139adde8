/*
 * The home screen of a ride and rental ordering app. A map whose centre sets the trip start, a
 * service and vehicle-class chooser, and an order form with end point, time, passenger, tip or
 * flight lead to an order created through ApiRequest. The fields carType, orderType and
 * orderConfirming decide which panels show and which branch the confirm, tab and back handlers
 * take. Map callbacks feed startOrigin and endOrigin into calculateRoute, whose route result sets
 * distance and needTime for the cost texts. Once an order exists, two Rx interval polls, started
 * in onResume and stopped on pause, refresh nearby cars and follow the order status, which updates
 * the waiting panel, resets the screen or opens OrderActivity.
 */
package net.dorlevik.etrip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.CharterLineAdapter;
import net.dorlevik.etrip.adapter.DrawAdapter;
import net.dorlevik.etrip.adapter.RollPagerAdapter;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.enums.AppStatus;
import net.dorlevik.etrip.enums.OrderStatus;
import net.dorlevik.etrip.enums.ServiceType;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiException;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.CancelOrderResponse;
import net.dorlevik.etrip.http.bean.response.CreateOrderResponse;
import net.dorlevik.etrip.http.bean.response.GetLineResponse;
import net.dorlevik.etrip.http.bean.response.GetOrderTrackingResponse;
import net.dorlevik.etrip.http.bean.response.GetUsableCarsResponse;
import net.dorlevik.etrip.map.EasyMap;
import net.dorlevik.etrip.map.MapUtil;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.BgUtils;
import net.dorlevik.etrip.utils.DateUtil;
import net.dorlevik.etrip.utils.FeeUtil;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.utils.LogUtils;
import net.dorlevik.etrip.utils.RxUtils;
import net.dorlevik.etrip.utils.SPUtil;
import net.dorlevik.etrip.view.ActionSheetDialog;
import net.dorlevik.etrip.view.AlertDialog;
import net.dorlevik.etrip.vo.Banner;
import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.CharterLine;
import net.dorlevik.etrip.vo.CurrentOrder;
import net.dorlevik.etrip.vo.DispatchInfo;
import net.dorlevik.etrip.vo.FlightInfo;
import net.dorlevik.etrip.vo.FutureOrder;
import net.dorlevik.etrip.vo.Gps;
import net.dorlevik.etrip.vo.HistoryPassengerInfo;
import net.dorlevik.etrip.vo.LineInfo;
import net.dorlevik.etrip.vo.OrderStatusInfo;
import net.dorlevik.etrip.vo.Origin;
import net.dorlevik.etrip.vo.SerchAddress;

/**
 * Acts as the select listener for every picker built by initPicker and as the onClick target for
 * the view ids handled in onClick. The static instance lets other classes call the public update
 * methods such as dispatchInfoUpdate, recoveryFindingCars and the recovery and to… methods near
 * the end.
 */
public class HomepageActivity extends BaseActivity implements View.OnClickListener,
        OptionsPickerView.OnOptionsSelectListener {

    @ViewInject(R.id.homepage_progressBar)
    private ProgressBar bar;

    @ViewInject(R.id.homepage_webview)
    private WebView webView;

    @ViewInject(R.id.homepage_charter_content)
    private View homepage_charter_content;

    @ViewInject(R.id.homepage_rental_content)
    private View homepage_rental_content;

    @ViewInject(R.id.homepage_bus_content)
    private LinearLayout homepage_bus_content;

    @ViewInject(R.id.line)
    private TextView line;

    @ViewInject(R.id.item_charter_bus)
    private View item_charter_bus;

    @ViewInject(R.id.contact_info)
    private TextView contact_info;

    @ViewInject(R.id.take_car_address_title)
    private TextView take_car_address_title;

    @ViewInject(R.id.take_car_address)
    private TextView take_car_address;

    @ViewInject(R.id.bus_chooser)
    private TextView bus_chooser;

    /* 车辆指派部分 */
    @ViewInject(R.id.car_chooser)
    private TextView car_chooser;

    /**
     * Hidden at the end of init. car_chooser holds either a plate picked from cars or the
     * unspecified label, and showSureDialog turns that label into a null carNo.
     */
    @ViewInject(R.id.car_chooser_view)
    private View car_chooser_view;

    @ViewInject(R.id.take_car_day)
    private TextView take_car_day;

    @ViewInject(R.id.take_car_hour)
    private TextView take_car_hour;

    @ViewInject(R.id.return_car_address_title)
    private TextView return_car_address_title;

    @ViewInject(R.id.return_car_address)
    private TextView return_car_address;

    @ViewInject(R.id.return_car_day)
    private TextView return_car_day;

    @ViewInject(R.id.return_car_hour)
    private TextView return_car_hour;

    @ViewInject(R.id.rental_car_day)
    private TextView rental_car_day;

    /**
     * ActionBar部分
     */
    @ViewInject(R.id.title_top_id)
    private TextView title_top_id;
    @ViewInject(R.id.administrator)
    private ImageView admin;
    @ViewInject(R.id.message)
    private View message;

    /**
     * drawerLayout侧滑部分
     */
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawlayout;
    @ViewInject(R.id.left_drawer)
    private ListView listVie;
    private DrawAdapter adapter;

    /**
     * mapView部分
     */
    private Fragment currentFragment;

    private EasyMap map;

    @ViewInject(R.id.location_marker)
    private ImageView location_marker;

    @ViewInject(R.id.bt_location)
    private ImageButton bt_location;

    @ViewInject(R.id.bt_traffic)
    private ImageButton bt_traffic;

    /**
     * 机场接机还是送机相关信息
     */
    @ViewInject(R.id.pick_up)
    private TextView pick_up;
    @ViewInject(R.id.drop_off)
    private TextView drop_off;
    @ViewInject(R.id.flight_number)
    private TextView flight_number;
    @ViewInject(R.id.pick_up_delay)
    private TextView pick_up_delay;

    @ViewInject(R.id.tab_switch)
    private TabLayout tab_switch;

    @ViewInject(R.id.airport_transfer_switch)
    private View airport_transfer_switch;

    /**
     * 当前订单预约部分
     */
    @ViewInject(R.id.now_appointment_choose)
    private View now_appointment_choose;

    @ViewInject(R.id.now_choose)
    private TextView now_choose;

    @ViewInject(R.id.appointment_choose)
    private TextView appointment_choose;

    @ViewInject(R.id.address_time_choose)
    private LinearLayout address_time_choose;

    @ViewInject(R.id.address_time_detail)
    private TextView address_time_detail;

    @ViewInject(R.id.charter_time)
    private TextView charter_time;

    /**
     * 机场接机还是送机 右边选择方式
     */
    @ViewInject(R.id.airport_transfer)
    private TextView airport_transfer;

    /**
     * 底部包含抢单等待部分
     */
    @ViewInject(R.id.info_before_order)
    private View info_before_order;

    // 订单成功后的提示文字
    @ViewInject(R.id.dispatch_info)
    private TextView dispatch_info;

    // 时间信息
    @ViewInject(R.id.wait_time)
    private TextView wait_time;
    /**
     * Seconds shown in the waiting panel. Each setWaitTimer tick adds one, and recoveryDefault
     * sets it back to zero for the next search.
     */
    int waitSeconds;

    // 取消订单的关键字
    @ViewInject(R.id.order_cancel)
    private TextView order_cancel;
    // 乘客部分
    @ViewInject(R.id.passenger)
    private TextView passenger;
    // 乘客信息
    @ViewInject(R.id.title_passenger)
    private TextView title_passenger;
    // 现在上车底部按钮
    @ViewInject(R.id.confirm)
    private Button confirm;
    @ViewInject(R.id.choose_car)
    private Button choose_car;
    // 缺省内容显示
    @ViewInject(R.id.order_more_info)
    private View order_more_info;
    // 显示乘车人数
    @ViewInject(R.id.passenger_number)
    private EditText passenger_number;
    // 价格
    @ViewInject(R.id.price)
    private TextView price;
    // 起点与终点
    @ViewInject(R.id.address_start)
    private TextView address_start;

    @ViewInject(R.id.address_end)
    private TextView address_end;

    @ViewInject(R.id.address_end_view)
    private View address_end_view;

    // 底部费用
    @ViewInject(R.id.trip_cost)
    private TextView trip_cost;

    @ViewInject(R.id.baidumap_origin_name_address)
    private TextView baidumap_origin_name_address;

    @ViewInject(R.id.baidumap_origin_terminal_distance)
    private TextView baidumap_origin_terminal_distance;

    @ViewInject(R.id.baidumap_terminal_name_address)
    private TextView baidumap_terminal_name_address;

    // 出租车部分
    @ViewInject(R.id.type_chooser)
    private TextView type_chooser;
    // 出租车部分选择相乘轿车类型view
    @ViewInject(R.id.type_chooser_view)
    private View type_chooser_view;
    @ViewInject(R.id.car_type)
    private TextView car_type;
    @ViewInject(R.id.line_list)
    private ExpandableListView line_list;

    /**
     * Intent extra key under which the terminal picker returns the chosen Origin, read by every
     * terminal branch of onActivityResult.
     */
    private static final String CODE = "dorlevik";

    /**
     * Set in init to the most recently created activity and returned by getInstance. Nothing here
     * clears it.
     */
    private static HomepageActivity instance;
    private FlightInfo flightInfo;

    // 车辆类型
    public static final int CAR_TYPE_TAXI = 1;
    /**
     * Codes 1 to 15 are sent as carType and grouped by service in onFuncSelected: 2–4 for
     * chauffeured cars, 5–7 truck, 8–10 intercity, 11 designated driver, 12 charter, 13–15 rental.
     * setTypeChooser reads the label at allCarType[carType - 1], or at carType - 3 for the rental
     * codes, so code 13 reads entry 10.
     */
    public static final int CAR_TYPE_COMFORTABLE = 2;
    public static final int CAR_TYPE_BUSINESS = 3;
    public static final int CAR_TYPE_LUXURY = 4;
    public static final int CAR_TYPE_POINT_SIX_TONS = 5;
    public static final int CAR_TYPE_POINT_NINE_TONS = 6;
    public static final int CAR_TYPE_MOVE_FIELD = 7;
    public static final int CAR_TYPE_FOUR_SEAT = 8;
    public static final int CAR_TYPE_SEVEN_SEAT = 9;
    public static final int CAR_TYPE_MEDIUM_SIZED = 10;
    public static final int CAR_TYPE_DESIGNATED = 11;
    public static final int CAR_TYPE_CHARTER = 12;

    public static final int CAR_TYPE_RENTAL_A = 13;
    public static final int CAR_TYPE_RENTAL_B = 14;
    public static final int CAR_TYPE_RENTAL_C = 15;

    /**
     * Vehicle code of the current service. It drives the tip, the cost text, the car filter in
     * getUsableCarNo and the carType sent with the order.
     */
    private int carType = CAR_TYPE_TAXI;

    /**
     * Last class chosen in each service, so returning to that service restores it.
     * showChooseCarDialog writes these from the 1-based sheet index: which 2 gives recordCarType 3
     * and which 1 gives truckType 5.
     */
    private int recordCarType = CAR_TYPE_COMFORTABLE;
    private int truckType = CAR_TYPE_POINT_SIX_TONS;
    private int intercity = CAR_TYPE_FOUR_SEAT;
    private int rental = CAR_TYPE_RENTAL_A;
    /**
     * Labels of the vehicle classes from resources, loaded in init before initTab so that the
     * first tab selection can already read them.
     */
    private String[] allCarType = null;

    /**
     * Labels of the last built time list. onOptionsSelect adds the index of the picked day in
     * dayItems as a day offset, so these must be the lists the shown picker was built from.
     */
    ArrayList<String> dayItems;
    ArrayList<String> hourItems;
    ArrayList<String> minuteItems;
    // The first day of the order time list: today, or tomorrow when the earliest slot is past midnight.
    Calendar orderFirstDay;
    /**
     * Values 1 to 4 are passed to OrderActivity as its state extra. ORDER_PAYING and ORDER_FINISH
     * also serve as orderType for the airport pick-up and drop-off modes.
     */
    private static final int ORDER_DISPATCHED = 1;
    private static final int ORDER_GET_ON = 2;
    private static final int ORDER_PAYING = 3;
    private static final int ORDER_FINISH = 4;

    /**
     * Minutes shown in the pick-up delay label. Opening airport mode resets it to 10, and picker
     * type 5 changes it.
     */
    private int pickUpDelayMinute = 10;
    /**
     * Which picker is open, set in showWheelPicker and read in onOptionsSelect, since all pickers
     * share one callback.
     */
    private int pickerType;
    /**
     * Time of the last back press that showed the exit toast, in milliseconds; exit compares
     * against it.
     */
    private long exitTime = 0;
    private Origin startOrigin;
    private Origin endOrigin;
    /**
     * Set from the first location fix together with startOrigin, both pointing to the same Origin
     * object.
     */
    private Origin centerOrigin;
    /**
     * Trip length in kilometres and time in minutes, from the route listener. Both are zero until
     * a route result arrives and are used by all cost texts.
     */
    private double distance;
    private double needTime;
    /**
     * Becomes true once the user accepts a start point far from the current location. After that
     * the distance prompt no longer appears, and only the dialog's cancel button sets it back.
     */
    private boolean isFar = false;
    /**
     * True while an order is being searched for. It blocks map-driven start changes and keeps the
     * wait timer ticking.
     */
    private boolean isFindingCar = false;
    /**
     * True while the confirm panel for a trip with an end point is showing. It changes what back,
     * the title icon, map moves and tab selection do.
     */
    private boolean orderConfirming;
    /**
     * Set after an order is created and cleared once tracking handles an accepted appointment, so
     * only a fresh appointment gets the accepted toast instead of the order screen.
     */
    private boolean orderCreated;
    /**
     * When true, the next map centre change skips reverse geocoding once, so an address picked in
     * the terminal screen is not overwritten by a geocoded name.
     */
    private boolean isNoChangeRecorder = false;
    /**
     * 0 means now, 1 appointment, ORDER_PAYING airport pick-up and ORDER_FINISH drop-off. The
     * confirm handler in showSureDialog maps the two airport values to 0 and 1 before sending.
     */
    private int orderType;
    /**
     * Display strings of nearby cars of the current class, with the unspecified label at index 0
     * whenever the poll has filled it. resetChooseCar empties it until the next poll.
     */
    private List<String> cars = new ArrayList<>();

    /**
     * Wheel data shared by all pickers and rebuilt each time one opens. options2Items and
     * options3Items are indexed by the first and then the second wheel.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Ids from the preferences list under the guide key. init makes sure it holds the BUS and
     * TRUCK ids.
     */
    private List<Integer> guides;
    /**
     * Carpool count for taxis, where 0 means no carpool. showSureDialog sets it to 0 for any other
     * class before sending.
     */
    private int isShared;

    /**
     * The passenger sent with trip orders and the contact sent with charter orders. Both start as
     * the user's own mobile with the default passenger label.
     */
    private HistoryPassengerInfo passengerInfo;
    private HistoryPassengerInfo contactInfo;
    /**
     * True only in airport pick-up mode. In that mode map moves no longer change the start point
     * and the route starts from the flight's origin.
     */
    private boolean isPickUp;
    /**
     * Rental take and return times. They start as tomorrow and the day after at 08:00, and picker
     * types 3 and 4 change them.
     */
    Calendar takeCarTime;
    Calendar returnCarTime;

    /**
     * Created in init. It runs the posted recovery and the wait timer ticks on the main thread.
     */
    private Handler handler;
    /**
     * Tip amount sent as extraCosts with normal orders. It is copied into OrderManager whenever it
     * changes so the cost texts can include it.
     */
    private int tipNum = 0;

    /**
     * Charter lines and their price entries, kept index-aligned: linePriceList.get(i) holds the
     * entries whose line id matches lineList.get(i). The child click handler depends on that
     * alignment.
     */
    private List<LineInfo> lineList = new ArrayList<>();
    private List<List<CharterLine>> linePriceList = new ArrayList<>();
    /**
     * The charter entry to order. Null means none is chosen yet, which setCharterInfo shows and
     * charter_confirm refuses.
     */
    private CharterLine currentCharterLine;
    private CharterLineAdapter mCharterLineAdapter;

    /**
     * Day, hour and minute labels last picked in each time picker. setDefault uses them to open
     * the picker on the previous choice.
     */
    private String takeCarDay;
    private String takeCarHour;
    private String takeCarMinute;
    private String returnCarDay;
    private String returnCarHour;
    private String returnCarMinute;
    private String charterDay;
    private String charterHour;
    private String charterMinute;
    private String orderDay;
    private String orderHour;
    private String orderMinute;
    /**
     * Rental places picked in the terminal screen. Both stay null until chosen, and orderDirectly
     * requires both.
     */
    private Origin takeCarOrigin;
    private Origin returnCarOrigin;
    /**
     * Preselected wheel positions computed by setDefault for the three-wheel time pickers.
     */
    private int def1;
    private int def2;
    private int def3;
    @ViewInject(R.id.main_tip_choose)
    private LinearLayout main_tip_choose;
    @ViewInject(R.id.main_tip_choose_num)
    private TextView main_tip_choose_num;

    @ViewInject(R.id.order_list)
    private View order_list;
    @ViewInject(R.id.line_select_title)
    private View line_select_title;

    /**
     * init needs the injected views, and the map callbacks need startOrigin and endOrigin to
     * exist. When OrderManager restores a search in progress, the recovery is posted to the
     * handler created in init, so it runs on the main thread after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        startOrigin = new Origin();
        endOrigin = new Origin();
        init();
        if (OrderManager.getInstance().recovery() == AppStatus.COMMON_SEARCHING_FOR_CAR) {
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    recoveryFindingCars();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Both polls are bound to stop on PAUSE, so they are started again here on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.HOMEPAGE);
        adapter.forceUpdate();
        getUsableCars();
        getOrderTracking();
    }

    /**
     * initMap must run before initTab. Adding the first tab selects it, which calls onFuncSelected
     * and through it map.cleanCarMarker and the view setup. A restored map fragment stays in
     * currentFragment when init runs again.
     */
    public void init() {
        instance = this;
        handler = new Handler();
        message.setVisibility(View.GONE);
        allCarType = getResources().getStringArray(R.array.allCarType);
        if (currentFragment == null) {
            currentFragment = (Fragment) MapUtil.getEasyMap(true);
        }
        // Adds the map fragment only once, even if init runs again; replace drops a map restored
        // with the saved state.
        if (!currentFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.easymap, currentFragment).commit();
        }
        // Missing BUS and TRUCK string ids are added to the in-memory list only; nothing here
        // writes it back.
        guides = SPUtil.getListData(HomepageActivity.this, "guide");
        if (!guides.contains(ServiceType.BUS.getStringId())) {
            guides.add(ServiceType.BUS.getStringId());
        }
        if (!guides.contains(ServiceType.TRUCK.getStringId())) {
            guides.add(ServiceType.TRUCK.getStringId());
        }
        initMap();
        initTab();
        initRentalTime();

        // Both start with the user's own mobile. setPassenger shows the name, or the mobile in
        // parentheses when the name is empty.
        passengerInfo = new HistoryPassengerInfo(PassengerConst.mobile, getString(R.string.main_passenger));
        contactInfo = new HistoryPassengerInfo(PassengerConst.mobile, getString(R.string.main_passenger));
        setPassenger();

        // The same three banners feed the rental and the charter pagers.
        ArrayList<Banner> list = new ArrayList<>();
        list.add(new Banner(R.drawable.banner_1));
        list.add(new Banner(R.drawable.banner_2));
        list.add(new Banner(R.drawable.banner_3));
        rentalBanner.setHintView(new IconHintView(this, R.drawable.point_focus, R.drawable.point_normal, 0));
        rentalBanner.setAdapter(new RollPagerAdapter(this, rentalBanner, list));
        charterBanner.setHintView(new IconHintView(this, R.drawable.point_focus, R.drawable.point_normal, 0));
        charterBanner.setAdapter(new RollPagerAdapter(this, charterBanner, list));
        // 初始化适配
        adapter = new DrawAdapter(HomepageActivity.this);
        listVie.setAdapter(adapter);
        // A child click hides the list and takes the price entry at the same group and child
        // positions. This works because linePriceList is built index-aligned with lineList in
        // getCharterLine.
        line_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                line_list.setVisibility(View.GONE);
                currentCharterLine = linePriceList.get(groupPosition).get(childPosition);
                setCharterInfo();
                return true;
            }
        });
        mCharterLineAdapter = new CharterLineAdapter(lineList, linePriceList, this);
        line_list.setAdapter(mCharterLineAdapter);
        // 车辆指派部分
        car_chooser_view.setVisibility(View.GONE);
    }

    /**
     * The tabs stay hidden here. A click calls onFuncSelected, or calls recoveryDefault when the
     * screen must first leave a confirm or rental state.
     */
    private void initTab() {
        tab_switch.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab with no text gets no action.
                if (tab.getText() == null) {
                    return;
                } else if (orderType == ORDER_PAYING || orderType == ORDER_FINISH) {
                    if (orderConfirming) {
                        recoveryDefault(tab.getPosition());
                        return;
                    }
                }
                // Leaving a rental class goes through recoveryDefault, which clears the confirm
                // state before onFuncSelected runs for the new tab.
                if (carType == CAR_TYPE_RENTAL_A || carType == CAR_TYPE_RENTAL_B || carType == CAR_TYPE_RENTAL_C) {
                    recoveryDefault(tab.getPosition());
                } else if (orderConfirming && (tab.getTag() == ServiceType.RENTAL || tab.getTag() == ServiceType.CHARTER_BUS)) {
                    recoveryDefault(tab.getPosition());
                } else {
                    onFuncSelected((ServiceType) tab.getTag());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Each ServiceType gets a tab except BUS, CHARTER_BUS and RENTAL, with the enum value as
        // the tag that onFuncSelected receives.
        for (ServiceType type : ServiceType.values()) {
            if (type != ServiceType.BUS && type != ServiceType.CHARTER_BUS && type != ServiceType.RENTAL) {
                tab_switch.addTab(tab_switch.newTab().setText(type.getStringId()).setTag(type));
            }
        }
        tab_switch.setVisibility(View.GONE);
    }

    /**
     * Also clears the nearby car list, so the car chooser refuses to open until the next
     * usable-cars poll refills it.
     */
    private void resetChooseCar() {
        car_chooser.setText(getString(R.string.car_chooser_unspecified));
        cars.clear();
    }

    /**
     * Resets all service panels to the plain trip form, then sets carType and the extra panels for
     * the chosen service. Services with several classes restore the last class chosen in them.
     */
    private void onFuncSelected(ServiceType type) {
        resetChooseCar();
        homepage_bus_content.setVisibility(View.GONE);
        homepage_rental_content.setVisibility(View.GONE);
        homepage_charter_content.setVisibility(View.GONE);
        type_chooser_view.setVisibility(View.VISIBLE);
        address_end_view.setVisibility(View.VISIBLE);
        now_appointment_choose.setVisibility(View.VISIBLE);

        airport_transfer.setVisibility(View.GONE);

        // Leaving a service while in airport mode returns to ordering now.
        if (orderType == ORDER_PAYING || orderType == ORDER_FINISH) {
            showAppointView(0);
        }
        // 乘客显示
        title_passenger.setText(R.string.main_passenger_title);
        // Each service with a class chooser sets the tip and the chooser after carType, since both
        // read carType.
        switch (type) {
            case TAXI: // 出租车
                carType = CAR_TYPE_TAXI;
                setDefaultTip();
                setTypeChooser();
                break;
            case CHAUFFEURED_CAR:
                carType = recordCarType;
                setDefaultTip();
                setTypeChooser();
                break;
            case BUS:
                initWebView();
                homepage_bus_content.setVisibility(View.VISIBLE);
                break;
            case TRUCK:
                carType = truckType;
                // 收货人显示
                title_passenger.setText(R.string.main_receiver_title);
                setDefaultTip();
                setTypeChooser();
                break;
            case INTERCITY:
                carType = intercity;
                setDefaultTip();
                setTypeChooser();
                break;
            case INSTEAD:
                carType = CAR_TYPE_DESIGNATED;
                setDefaultTip();
                type_chooser_view.setVisibility(View.GONE);
                break;
            case RENTAL:
                carType = rental;
                homepage_rental_content.setVisibility(View.VISIBLE);
                setDefaultTip();
                setTypeChooser();
                address_end_view.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);
                order_more_info.setVisibility(View.VISIBLE);
                showAppointView(1);
                // 隐藏现在用车部分
                now_appointment_choose.setVisibility(View.GONE);
                break;
            case CHARTER_BUS:
                carType = CAR_TYPE_CHARTER;
                homepage_charter_content.setVisibility(View.VISIBLE);
                setCharterInfo();
                break;
            default:
                break;
        }
        // Car markers of the previous class are removed. The next usable-cars poll draws the new
        // ones.
        map.cleanCarMarker(); // 清除地图覆盖物
    }

    /**
     * Tip support and the default come from FeeUtil for the current carType. Without support the
     * tip is 0, and the value is pushed to OrderManager for the cost texts.
     */
    public void setDefaultTip() {
        boolean isSupportTip = FeeUtil.getInstance().isSupportTip(carType);
        String defaultTip = FeeUtil.getInstance().getDefaultTip(carType);
        main_tip_choose.setVisibility(isSupportTip ? View.VISIBLE : View.GONE);
        main_tip_choose_num.setText(defaultTip);
        if (isSupportTip) {
            tipNum = Integer.valueOf(defaultTip);
        } else {
            tipNum = 0;
        }
        OrderManager.getInstance().setTipNum(tipNum);
    }

    /**
     * With no line chosen, only the select-line title shows. Otherwise the route, car type and
     * amount are filled in, the amount followed by the yuan sign.
     */
    private void setCharterInfo() {
        if (currentCharterLine == null) {
            item_charter_bus.setVisibility(View.GONE);
            line_select_title.setVisibility(View.VISIBLE);
        } else {
            item_charter_bus.setVisibility(View.VISIBLE);
            line_select_title.setVisibility(View.GONE);
            line.setText(currentCharterLine.getLineInfo().getOriginAddress() + " - " + currentCharterLine.getLineInfo().getTerminalAddress());
            car_type.setText(currentCharterLine.getCarType());
            price.setText(currentCharterLine.getAmount() + "元");
        }
    }

    /**
     * 地图事件处理
     */
    // 初始化地图并添加一些地图相关监听
    private void initMap() {
        // The fragment from MapUtil is used as the EasyMap. The first location fix sets both the
        // centre and the start origin.
        map = (EasyMap) currentFragment;
        map.setFirstLocationListener(new EasyMap.FirstLocationListener() {

            @Override
            public void onFirstReceiveLocation(Origin origin) {
                setCenterOrigin(origin);
                setStartOrigin(origin);
            }
        });
        // 地图中心变化的监听
        map.setOnMapChangeListener(new EasyMap.OnMapChangeListener() {

            @Override
            public void onMapChange(double lon, double lat) {
                // The start point follows the map centre only while not searching, not confirming
                // and not in pick-up mode. Otherwise the skip-geocode flag is just cleared.
                if (!isFindingCar && !orderConfirming && !isPickUp) {
                    if (!isFar && map.getCurrentLocation() != null) {
                        Gps gps = new Gps(lat, lon);
                        double distance = FunUtils.getDistance(map.getCurrentLocation(), gps);
                        // Moving the centre more than 200 away from the current location asks
                        // first. The distance is in metres, as the same helper's result is divided
                        // by 1000 for kilometres elsewhere. Accepting uses the new centre, and
                        // cancelling recentres on the user.
                        if (distance > 200) {
                            new AlertDialog(HomepageActivity.this).builder().setCanceledOnTouchOutside(false)
                                    .setCancelable(false).setMsg(getString(R.string.homepage_far_tip))
                                    .setPositiveButton(getString(R.string.origin_sure), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Accepting stops the prompt for any later move.
                                            isFar = true;
                                            selectedStartOrigin(lon, lat);
                                        }
                                    }).setNegativeButton(getString(R.string.personal_exit_cancel), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    isFar = false;
                                    isNoChangeRecorder = false;
                                    map.centerToLocation();
                                }
                            }).show();
                        } else {
                            selectedStartOrigin(lon, lat);
                        }
                    } else {
                        selectedStartOrigin(lon, lat);
                    }
                } else {
                    isNoChangeRecorder = false;
                }
            }

            // Reverse geocoding is skipped once when an address was just picked. The coordinates
            // are still stored, both in startOrigin and in PassengerConst, which the usable-cars
            // poll reads.
            private void selectedStartOrigin(double lon, double lat) {
                if (isNoChangeRecorder) {
                    isNoChangeRecorder = false;
                } else {
                    map.wgs84ToAddressName(lon, lat);
                }
                PassengerConst.lat = lat;
                PassengerConst.lon = lon;

                startOrigin.setPointLat(lat);
                startOrigin.setPointLon(lon);
            }
        });
        // 定位到当前位置
        bt_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isNoChangeRecorder = false;
                map.centerToLocation();
            }
        });
        bt_traffic.setVisibility(View.VISIBLE);
        // 切换实时路况
        bt_traffic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setTrafficEnabled returns the resulting state, and the button icon follows that
                // value rather than the requested one.
                boolean isTraffic = map.getTrafficEnabled();
                isTraffic = map.setTrafficEnabled(!isTraffic);
                bt_traffic.setImageDrawable(
                        ContextCompat.getDrawable(HomepageActivity.this, isTraffic ? (R.drawable.bt_traffic_open)
                                : R.drawable.bt_traffic_close));
            }
        });
        // The geocoded address becomes the start address and label, and the route is recalculated
        // for the new start.
        map.setOnGetReverseGeoCodeResultListener(new EasyMap.OnGetReverseGeoCodeResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(SerchAddress serchAddress) {
                startOrigin.setAddress(serchAddress.getAddress());
                startOrigin.setAddressName(serchAddress.getAddressName());

                address_start.setText(serchAddress.getAddress());

                calculateRoute();

            }
        });
        // On success, metres are turned into kilometres and seconds into minutes. On error the
        // straight-line distance is used, with time at 30 km/h: 6 km gives 6 / 0.5 = 12 minutes.
        map.setOnGetDrivingRouteResultListener(new EasyMap.OnGetDrivingRouteResultListener() {

            @Override
            public void onGetDrivingRouteResultListener(double mileage, double timeneed, int error) {
                if (error == 0) {
                    distance = mileage / 1000;
                    needTime = timeneed / 60;
                } else {
                    Gps startGps = new Gps(startOrigin.getPointLat(), startOrigin.getPointLon());
                    Gps endGps = new Gps(endOrigin.getPointLat(), endOrigin.getPointLon());
                    distance = FunUtils.getDistance(startGps, endGps) / 1000;
                    needTime = distance / (30.0 / 60.0);
                }
                // One text gives the cost for the current carType. The other gives distance and
                // time in the waiting panel.
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                baidumap_origin_terminal_distance
                        .setText(OrderManager.getInstance().buildCostInfo(distance, needTime).toString());
            }
        });
        // After the map loads, a background thread waits one second and then sets the map target
        // on the UI thread. The marker's position values stay zero until it is laid out.
        map.setOnMapLoadedListener(new EasyMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setMapCenter();
                            }
                        });
                    }
                }).start();

            }
        });

    }

    /**
     * The target is the bottom centre of the marker image, its pin tip. A marker at left 500,
     * width 40, top 300, height 60 gives the point (520, 360).
     */
    private void setMapCenter() {
        int x = location_marker.getLeft() + location_marker.getWidth() / 2;
        int y = location_marker.getTop() + location_marker.getHeight();
        Point point = new Point(x, y);
        map.setTargetScreen(point);
    }

    /**
     * 显示地图上附近空车
     *
     * @param cars 车辆集合
     */
    public void loadNearEmpty(List<CarInfo> cars) {
        map.loadNearEmpty(cars, carType);
    }

    /**
     * Switches the bottom area from the order form to the waiting panel with a cancel option.
     * isFindingCar must be true when the posted tick runs, or the counter stops after one step.
     */
    public void findingCarsUpdate() {

        baidumap_origin_name_address.setText(startOrigin.getAddress());
        baidumap_terminal_name_address.setText(endOrigin.getAddress());

        admin.setVisibility(View.GONE);
        info_before_order.setVisibility(View.GONE);
        tab_switch.setVisibility(View.GONE);
        order_cancel.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);
        homepage_wait_info_content.setVisibility(View.VISIBLE);
        isFindingCar = true;
        orderConfirming = false;
        setWaitTimer();

    }

    /**
     * Each tick adds one second and shows the label with the number enlarged 1.2 times in red. It
     * reposts itself every 1000 ms only while isFindingCar is true.
     */
    private void setWaitTimer() {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                waitSeconds++;
                String label = getString(R.string.homepage_search_wait) + "\n";
                SpannableString span = new SpannableString(label + waitSeconds + "s");

                RelativeSizeSpan rSpan = new RelativeSizeSpan(1.2f);
                ForegroundColorSpan fSpan = new ForegroundColorSpan(ContextCompat.getColor(HomepageActivity.this,
                        R.color.text_red));
                // The span starts right after the label and covers the digits: 12 seconds colours
                // two characters.
                int numberStart = label.length();
                int numberEnd = numberStart + String.valueOf(waitSeconds).length();
                span.setSpan(rSpan, numberStart, numberEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(fSpan, numberStart, numberEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                wait_time.setText(span);
                if (isFindingCar) {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * Called when tracking reports a cancel. The order itself is already deleted by then.
     */
    public void cancelOrderSuccess() {
        UiManager.getInstance().showLongToast(getString(R.string.homepage_order_canceled));
        recoveryDefault(tab_switch.getSelectedTabPosition());
    }

    public void forOrderNo() {
        UiManager.getInstance().showLongToast(getString(R.string.homepage_orderno));
        recoveryDefault(tab_switch.getSelectedTabPosition());
    }

    /**
     * Charter and rental orders get a fixed text. Immediate orders show the number of cars found,
     * enlarged and in red, plus the search radius. Appointment orders show two notice lines.
     */
    public void dispatchInfoUpdate(DispatchInfo info) {
        if (OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_CHARTER) {
            dispatch_info.setText(R.string.charter_order_dispatch);
        } else if (OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_RENTAL_A
                || OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_RENTAL_B
                || OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_RENTAL_C) {
            dispatch_info.setText(R.string.rental_order_dispatch);
        } else {
            switch (OrderManager.getInstance().getCurrentOrder().getOrderType()) {
                case 0:// 即时
                    SpannableString span = new SpannableString(getString(R.string.homepage_notice)
                            + info.getCarsFound() + getString(R.string.homepage_car) + "\n"
                            + getString(R.string.homepage_search_radius) + info.getSearchRadius()
                            + getString(R.string.homepage_search_m));
                    RelativeSizeSpan rSpan = new RelativeSizeSpan(1.4f);
                    ForegroundColorSpan fSpan = new ForegroundColorSpan(ContextCompat.getColor(HomepageActivity.this,
                            R.color.text_red));
                    // The highlighted part begins after the notice text and spans the digits of
                    // the count, so 3 cars colours one character.
                    int numberStart = getString(R.string.homepage_notice).length();
                    int numberEnd = numberStart + String.valueOf(info.getCarsFound()).length();
                    span.setSpan(rSpan, numberStart, numberEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(fSpan, numberStart, numberEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    dispatch_info.setText(span);
                    break;
                case 1:// 预约
                    dispatch_info.setText(getResources().getString(R.string.homepage_notice_appointa) + "\n"
                            + getResources().getString(R.string.homepage_notice_appointb));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Opens the order screen under request code 107 and resets the home form behind it.
     */
    public void HomepageAToOrderA() {
        startActivityForResult(new Intent(HomepageActivity.this, OrderActivity.class), 107);
        recoveryDefault(tab_switch.getSelectedTabPosition());
    }

    /**
     * Ends any search, clears the confirm panel and returns to ordering now. It then shows the
     * given tab's service.
     */
    private void recoveryDefault(int tab) {
        waitSeconds = 0;
        isFindingCar = false;
        map.setMapZoom();
        admin.setVisibility(View.VISIBLE);
        order_cancel.setVisibility(View.GONE);
        bt_location.setVisibility(View.VISIBLE);
        tab_switch.setVisibility(View.GONE);
        info_before_order.setVisibility(View.VISIBLE);
        homepage_wait_info_content.setVisibility(View.GONE);
        showMoreOrderInfo(false);
        showAppointView(0);
        // Selecting a different tab fires onTabSelected, which reaches onFuncSelected. An already
        // selected tab fires nothing, so onFuncSelected is called directly.
        if (tab_switch.getSelectedTabPosition() != tab) {
            tab_switch.getTabAt(tab).select();
        } else {
            onFuncSelected((ServiceType) tab_switch.getTabAt(tab_switch.getSelectedTabPosition()).getTag());
        }
    }

    /**
     * Copies the stored order's pickup and destination coordinates and names into startOrigin and
     * endOrigin, and returns that order.
     */
    private CurrentOrder setStartEndAddress() {
        CurrentOrder order = OrderManager.getInstance().getCurrentOrder();
        startOrigin.setPointLat(order.getOrderLat());
        startOrigin.setPointLon(order.getOrderLon());
        startOrigin.setAddress(order.getPickupPlace());
        endOrigin.setPointLat(order.getDestLat());
        endOrigin.setPointLon(order.getDestLon());
        endOrigin.setAddress(order.getDestPlace());
        return order;
    }

    /**
     * Rebuilds the waiting screen from the stored order. Charter shows the destination without
     * distance, rental shows neither, and other orders also recalculate the route for the distance
     * line.
     */
    public void recoveryFindingCars() {
        setStartEndAddress();
        address_end.setText(endOrigin.getAddress());
        title_top_id.setText(R.string.homepage_notice_find_car);
        findingCarsUpdate();
        if (OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_CHARTER) {// 包车
            baidumap_origin_terminal_distance.setVisibility(View.GONE);
            baidumap_terminal_name_address.setVisibility(View.VISIBLE);
        } else if (OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_RENTAL_A
                || OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_RENTAL_B
                || OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_RENTAL_C) {// 租车
            baidumap_origin_terminal_distance.setVisibility(View.GONE);
            baidumap_terminal_name_address.setVisibility(View.GONE);
        } else {
            baidumap_origin_terminal_distance.setVisibility(View.VISIBLE);
            baidumap_terminal_name_address.setVisibility(View.VISIBLE);
            calculateRoute();
        }
    }

    /**
     * Shows the icon, label and cost for the current carType. Every class except taxi also clears
     * the chosen plate. Rental classes use the rental cost instead of distance and time.
     */
    private void setTypeChooser() {
        switch (carType) {
            case CAR_TYPE_TAXI:
                BgUtils.setDrawableTop(this, type_chooser, 0);
                // isShared 0 means no carpool. Otherwise the count is shown between the two person
                // strings.
                if (isShared == 0) {
                    type_chooser.setText(R.string.carpool_chooser_no);
                } else {
                    type_chooser.setText(getString(R.string.homepage_person_before) + isShared
                            + getString(R.string.homepage_person_after));
                }
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                break;
            case CAR_TYPE_COMFORTABLE:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.car_comfortable_default);
                type_chooser.setText(allCarType[carType - 1]);
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                resetChooseCar();
                break;
            case CAR_TYPE_BUSINESS:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.car_business_default);
                type_chooser.setText(allCarType[carType - 1]);
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                resetChooseCar();
                break;
            case CAR_TYPE_LUXURY:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.car_luxury_default);
                type_chooser.setText(allCarType[carType - 1]);
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                resetChooseCar();
                break;
            case CAR_TYPE_POINT_SIX_TONS:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.truck_a);
                type_chooser.setText(allCarType[carType - 1]);
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                resetChooseCar();
                break;
            case CAR_TYPE_POINT_NINE_TONS:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.truck_b);
                type_chooser.setText(allCarType[carType - 1]);
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                resetChooseCar();
                break;
            case CAR_TYPE_MOVE_FIELD:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.truck_c);
                type_chooser.setText(allCarType[carType - 1]);
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                resetChooseCar();
                break;
            case CAR_TYPE_FOUR_SEAT:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.intercity_a);
                type_chooser.setText(allCarType[carType - 1]);
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                resetChooseCar();
                break;
            case CAR_TYPE_SEVEN_SEAT:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.intercity_b);
                type_chooser.setText(allCarType[carType - 1]);
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                resetChooseCar();
                break;
            case CAR_TYPE_MEDIUM_SIZED:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.intercity_c);
                type_chooser.setText(allCarType[carType - 1]);
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                resetChooseCar();
                break;

            // The rental codes 13–15 read allCarType entries 10–12.
            case CAR_TYPE_RENTAL_A:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.car_comfortable_default);
                type_chooser.setText(allCarType[carType - 3]);
                trip_cost.setText(OrderManager.getInstance().buildRentalCost(carType).toString());
                resetChooseCar();
                break;
            case CAR_TYPE_RENTAL_B:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.car_business_default);
                type_chooser.setText(allCarType[carType - 3]);
                trip_cost.setText(OrderManager.getInstance().buildRentalCost(carType).toString());
                resetChooseCar();
                break;
            case CAR_TYPE_RENTAL_C:
                BgUtils.setDrawableTop(this, type_chooser, R.drawable.car_luxury_default);
                type_chooser.setText(allCarType[carType - 3]);
                trip_cost.setText(OrderManager.getInstance().buildRentalCost(carType).toString());
                resetChooseCar();
                break;
        }
    }

    /**
     * One handler serves all clickable views. Several branches open other screens for a result,
     * which onActivityResult tells apart by request code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charter_time_select:
                showWheelPicker(6);
                break;

            case R.id.administrator: // 点击侧滑标题进行侧滑菜单事件
                // While confirming, the title icon acts as back and resets the form. Otherwise it
                // opens the side drawer.
                if (orderConfirming) {
                    recoveryDefault(tab_switch.getSelectedTabPosition());
                } else {
                    drawlayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.message: // 点击消息进入消息界面
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.order_list: // 历史订单
                startActivity(new Intent(this, HistoryOrderActivity.class));
                break;
            case R.id.address_start: // 起始地点位置跳转
                toTerminalActivity(TerminalActivity.ORIGIN, 101);
                break;
            case R.id.address_end: // 终点目的地位置跳转
                // In drop-off mode the end point picker opens in airport mode.
                if (orderType == ORDER_FINISH) {
                    toTerminalActivity(TerminalActivity.AIRPORT, 102);
                } else {
                    toTerminalActivity(TerminalActivity.TERMINAL, 102);
                }
                break;

            case R.id.change_passenger: // 更换乘客
                Intent passengerIntent = new Intent(this, ChangePassengerActivity.class);
                // Truck classes tell the passenger screen to pick a receiver.
                if (carType == CAR_TYPE_POINT_SIX_TONS || carType == CAR_TYPE_POINT_NINE_TONS
                        || carType == CAR_TYPE_MOVE_FIELD) {
                    passengerIntent.putExtra("isTruck", true);
                }
                startActivityForResult(passengerIntent, 103);
                break;
            case R.id.contact_select:// 更换联系人
                Intent contactIntent = new Intent(this, ChangePassengerActivity.class);
                contactIntent.putExtra("isCharter", true);
                startActivityForResult(contactIntent, 109);
                break;
            case R.id.order_cancel: // 取消订单
                showCancelOrderDialog();
                break;
            case R.id.confirm: // 现在上车
                orderDirectly();
                break;

            case R.id.pick_up: // 接机
                setAirportTransferView(ORDER_PAYING);
                break;
            case R.id.drop_off: // 送机
                setAirportTransferView(ORDER_FINISH);
                break;
            case R.id.flight_number: // 航班信息
                startActivityForResult(new Intent(this, FlightInfoActivity.class), 108);
                break;
            case R.id.pick_up_delay: // 预调延时
                showWheelPicker(5);
                break;

            case R.id.main_tip_choose: // 打赏金额选择
                showWheelPicker(1);
                break;
            case R.id.now_choose: // 当前用车
                showAppointView(0);
                break;
            case R.id.appointment_choose: // 预约用车
                showAppointView(1);
                break;
            case R.id.airport_transfer: // 机场接送机
                showAppointView(ORDER_PAYING);
                break;
            case R.id.address_time_detail: // 选择预约时间
                showWheelPicker(2);
                break;
            case R.id.car_chooser_view:
                // cars always holds the unspecified entry once filled, so a size of 1 or less
                // means no real car is near.
                if (cars.size() <= 1) {
                    UiManager.getInstance().showShortToast(getString(R.string.main_no_car_around));
                    return;
                }
                showChooseCarNoDialog();
                break;
            case R.id.type_chooser_view: // 选择车辆类型
                showChooseCarDialog();
                break;
            case R.id.take_car_address: // 取车地点
                toTerminalActivity(TerminalActivity.ORIGIN, 104);
                break;
            case R.id.return_car_address: // 还车地点
                toTerminalActivity(TerminalActivity.TERMINAL, 105);
                break;
            case R.id.take_car_time:
                showWheelPicker(3);
                break;
            case R.id.return_car_time:
                showWheelPicker(4);
                break;
            case R.id.bus_chooser:
                showChooseBusDialog();
                break;
            // The first open of the line list fetches lines from the server, and getCharterLine
            // shows the list itself. Later clicks only toggle it.
            case R.id.line_select:
                if (line_list.getVisibility() == View.VISIBLE) {
                    line_list.setVisibility(View.GONE);
                } else {
                    if (lineList.size() == 0) {
                        getCharterLine();
                    } else {
                        line_list.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // A charter order needs a line, a non-empty time and a time after now, checked in that
            // order, before the confirm dialog.
            case R.id.charter_confirm:// 包车预约下单
                if (currentCharterLine == null) {
                    UiManager.getInstance().showShortToast(getString(R.string.charter_line_select));
                } else if (TextUtils.isEmpty(charter_time.getText().toString().trim())) {
                    UiManager.getInstance().showShortToast(getString(R.string.homepage_time_tip));
                } else if (!DateUtil.compareToCurTime(charter_time.getText().toString())) {
                    UiManager.getInstance().showShortToast(getString(R.string.main_greater_curtime));
                } else {
                    showSureDialog(true);
                }
                break;
        }
    }

    private void orderDirectly() {
        // A rental is confirmed on the rental screen with its take and return places and times.
        if (carType == CAR_TYPE_RENTAL_A || carType == CAR_TYPE_RENTAL_B || carType == CAR_TYPE_RENTAL_C) {
            if (takeCarOrigin == null || returnCarOrigin == null) {
                UiManager.getInstance().showShortToast(getString(R.string.main_choose_address));
                return;
            }
            Intent intent = new Intent(this, RentalCarActivity.class);
            intent.putExtra("take_address", takeCarOrigin);
            intent.putExtra("return_address", returnCarOrigin);
            intent.putExtra("take_time", takeCarTime);
            intent.putExtra("return_time", returnCarTime);
            startActivityForResult(intent, 106);
            return;
        }
        // Appointment and drop-off orders need a picked time later than now. A label still equal
        // to the placeholder means no time was picked. Now and pick-up orders go straight to the
        // dialog.
        switch (orderType) {
            case 1:
            case ORDER_FINISH:
                if (getString(R.string.homepage_time_choose).equals(address_time_detail.getText().toString().trim())) {
                    UiManager.getInstance().showShortToast(getString(R.string.homepage_time_tip));
                } else if (!DateUtil.compareToCurTime(address_time_detail.getText().toString())) {
                    UiManager.getInstance().showShortToast(getString(R.string.main_greater_curtime));
                } else {
                    showSureDialog();
                }
                break;
            default:
                showSureDialog();
                break;
        }
    }

    /**
     * Marks the chosen mode pill and stores the mode in orderType. Now clears any picked time.
     * Appointment shows the time row. Airport mode also clears the flight and resets the delay to
     * 10 minutes.
     */
    private void showAppointView(int type) {
        orderType = type;
        switch (type) {
            case 0:
                now_choose.setTextColor(ContextCompat.getColor(this, R.color.text_black));
                now_choose.setBackgroundResource(R.drawable.bg_white_circle);
                appointment_choose.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                appointment_choose.setBackgroundResource(0);
                airport_transfer.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                airport_transfer.setBackgroundResource(0);
                address_time_choose.setVisibility(View.GONE);
                resetOrderTime();

                airport_transfer_switch.setVisibility(View.GONE);
                setAirportTransferView(type);
                break;
            case 1:
                now_choose.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                now_choose.setBackgroundResource(0);
                appointment_choose.setTextColor(ContextCompat.getColor(this, R.color.text_black));
                appointment_choose.setBackgroundResource(R.drawable.bg_white_circle);
                airport_transfer.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                airport_transfer.setBackgroundResource(0);
                address_time_choose.setVisibility(View.VISIBLE);
                pick_up_delay.setVisibility(View.GONE);
                address_time_detail.setVisibility(View.VISIBLE);

                airport_transfer_switch.setVisibility(View.GONE);
                setAirportTransferView(type);
                break;
            case ORDER_PAYING:
                now_choose.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                now_choose.setBackgroundResource(0);
                appointment_choose.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                appointment_choose.setBackgroundResource(0);
                airport_transfer.setTextColor(ContextCompat.getColor(this, R.color.text_black));
                airport_transfer.setBackgroundResource(R.drawable.bg_white_circle);
                address_time_choose.setVisibility(View.GONE);

                airport_transfer_switch.setVisibility(View.VISIBLE);
                resetOrderTime();

                setFlightInfo(null);
                pickUpDelayMinute = 10;
                setAirportTransferView(type);
                break;
        }
    }

    /**
     * Clearing the stored labels makes setDefault open the next picker on its first entries.
     */
    private void resetOrderTime() {
        address_time_detail.setText(getString(R.string.homepage_time_choose));
        orderMinute = null;
        orderHour = null;
        orderDay = null;
    }

    /**
     * Any type other than ORDER_PAYING leaves pick-up mode: the start address shows and the flight
     * number hides. Only the two airport values also restyle the pick-up and drop-off buttons.
     */
    private void setAirportTransferView(int type) {
        orderType = type;
        address_start.setVisibility(View.VISIBLE);
        flight_number.setVisibility(View.GONE);
        isPickUp = false;
        switch (type) {
            case ORDER_PAYING: // 接机
                isPickUp = true;
                address_start.setVisibility(View.GONE);
                flight_number.setVisibility(View.VISIBLE);
                pick_up.setTextColor(ContextCompat.getColor(this, R.color.text_black));
                pick_up.setBackgroundResource(R.drawable.bt_white_corner_left_top);
                drop_off.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                drop_off.setBackgroundResource(R.drawable.bt_gray_corner_right_top);
                break;
            case ORDER_FINISH: // 送机

                pick_up.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                pick_up.setBackgroundResource(R.drawable.bt_gray_corner_left_top);
                drop_off.setTextColor(ContextCompat.getColor(this, R.color.text_black));
                drop_off.setBackgroundResource(R.drawable.bt_white_corner_right_top);
                break;
        }
    }

    /**
     * The label holds the flight number, then the date reformatted from yyyy-MM-dd with the
     * arrival time and place. A null flight empties it.
     */
    private void setFlightInfo(FlightInfo flightInfo) {
        this.flightInfo = flightInfo;
        if (flightInfo != null) {
            flight_number.setText(flightInfo.flightNumber + "\n"
                    + DateUtil.formatDate(flightInfo.date, "yyyy-MM-dd", "MM月dd日 ") + flightInfo.toTime
                    + " 到达" + flightInfo.to);
        } else {
            flight_number.setText("");
        }
    }

    /**
     * An info dialog with the charging rule for the current carType. Its button does nothing
     * beyond closing.
     */
    private void showChargingRule() {

        new AlertDialog(this).builder().setCanceledOnTouchOutside(true).setCancelable(true)
                .setMsg(OrderManager.getInstance().getChargingRuleText(carType))
                .setPositiveButton(getString(R.string.order_cancel_dialog_positive_button), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Cancelling is only sent while searching or bidded, with cause -1. In any other status a
     * toast says it is not allowed.
     */
    private void showCancelOrderDialog() {
        new AlertDialog(this).builder().setCanceledOnTouchOutside(false).setCancelable(false)
                .setMsg(getString(R.string.order_cancel_dialog_message))
                .setPositiveButton(getString(R.string.order_cancel_dialog_positive_button), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (OrderManager.getInstance().getAppStatus() == AppStatus.COMMON_SEARCHING_FOR_CAR
                                || OrderManager.getInstance().getAppStatus() == AppStatus.CAR_BIDDED) {
                            cancelOrder(-1);
                        } else {
                            UiManager.getInstance().showShortToast(CustomAppllication.getInstance()
                                    .getString(R.string.cancle_order_forhibited));
                        }

                    }

                }).setNegativeButton(getString(R.string.personal_exit_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * The code extra tells the terminal screen which point to pick. The result comes back under
     * the given request code.
     */
    private void toTerminalActivity(int code, int requestCode) {
        Intent terminalIntent = new Intent(this, TerminalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        terminalIntent.putExtras(bundle);
        startActivityForResult(terminalIntent, requestCode);
    }

    private void showSureDialog() {
        showSureDialog(false);
    }

    /**
     * Builds the confirm message for the carType. Charter orders are sent from the chosen line,
     * all others from the current form, and nothing is sent unless the dialog is accepted.
     */
    public void showSureDialog(final boolean isCharterBus) {

        String mag;
        switch (carType) {
            case CAR_TYPE_CHARTER:
                mag = "- " + getString(R.string.homepage_confirm) + "?";
                break;
            case CAR_TYPE_RENTAL_A:
            case CAR_TYPE_RENTAL_B:
            case CAR_TYPE_RENTAL_C:
                // A rental sends the start as its end too, as the same Origin object.
                endOrigin = startOrigin;
                mag = "- " + getString(R.string.homepage_confirm) + "?";
                break;

            default:
                // Other classes show distance, time and cost from OrderManager for the confirm
                // text.
                mag = OrderManager.getInstance().buildConfirmDialogInfo(distance, needTime, carType).toString();
                break;
        }

        // The charter origins carry only the line's addresses. The order goes out with orderType 1
        // and userType 3, the line's amount and id in the two slots after the time, and the
        // contact's mobile.
        if (isCharterBus) {
            final Origin fromOrigin = new Origin();
            fromOrigin.setAddress(currentCharterLine.getLineInfo().getOriginAddress());
            final Origin toOrigin = new Origin();
            toOrigin.setAddress(currentCharterLine.getLineInfo().getTerminalAddress());
            new AlertDialog(this).builder().setCanceledOnTouchOutside(false).setCancelable(false).setMsg(mag)
                    .setMsgLeft().setPositiveButton(getString(R.string.origin_sure), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createOrder(fromOrigin, toOrigin, carType, 1, 3, charter_time.getText().toString().trim(),
                            currentCharterLine.getAmount(), currentCharterLine.getId(), contactInfo.getMobile(), null);
                }

            }).setNegativeButton(getString(R.string.personal_exit_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            }).show();
        } else {
            // The tip is pushed again so OrderManager holds the value the order is sent with.
            OrderManager.getInstance().setTipNum(tipNum);
            new AlertDialog(this).builder().setCanceledOnTouchOutside(false).setCancelable(false).setMsg(mag)
                    .setMsgLeft().setPositiveButton(getString(R.string.origin_sure), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String orderTime = null;
                    if (orderType == 0) {
                        orderTime = DateUtil.getTimeLong();
                    } else if (orderType == 1) {
                        orderTime = address_time_detail.getText().toString();
                    } else if (orderType == ORDER_PAYING || orderType == ORDER_FINISH) {
                        // An airport pick-up goes out as an immediate order stamped with the current
                        // time, a drop-off as an appointment (1) at its picked time. The orderType
                        // field takes the type sent here too.
                        orderTime = orderType == ORDER_FINISH ? address_time_detail.getText().toString() : DateUtil.getTimeLong();
                        orderType = orderType == ORDER_FINISH ? 1 : 0;
                    }
                    // The carpool count only applies to taxis, so other classes send 0.
                    if (carType != CAR_TYPE_TAXI) {
                        isShared = 0;
                    }
                    // The unspecified label means no plate, sent as null.
                    String carNo = car_chooser.getText().toString().trim();
                    carNo = getString(R.string.car_chooser_unspecified).equals(carNo) ? null : carNo;

                    if (carType == CAR_TYPE_RENTAL_A || carType == CAR_TYPE_RENTAL_B || carType == CAR_TYPE_RENTAL_C) {
                        createOrder(startOrigin, endOrigin, carType, orderType, 2, orderTime, tipNum, isShared,
                                passengerInfo.getMobile(), null);
                    } else {
                        createOrder(startOrigin, endOrigin, carType, orderType, 0, orderTime, tipNum, isShared,
                                passengerInfo.getMobile(), carNo);
                    }
                }

            }).setNegativeButton(getString(R.string.personal_exit_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    /**
     * Terminal results come back with TerminalActivity.ORIGIN as result code and are matched by
     * request code. The other screens answer with RESULT_OK, handled below. The two blocks are
     * independent checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == TerminalActivity.ORIGIN) {// 起点选择结果
            // Set before the map moves so the resulting centre change keeps the chosen address
            // instead of geocoding over it.
            isNoChangeRecorder = true;
            startOrigin = (Origin) data.getSerializableExtra(CODE);

            // 地图移到起点
            map.centerTo(startOrigin.getPointLon(), startOrigin.getPointLat());
            address_start.setText(startOrigin.getAddress());
            // 重新计算路线
            calculateRoute();
        } else if (requestCode == 102 && resultCode == TerminalActivity.ORIGIN) {// 终点选择结果

            // Choosing an end point marks the app ready and opens the confirm panel with a fresh
            // route.
            OrderManager.getInstance().setAppStatus(AppStatus.NORMAL_READY);
            endOrigin = (Origin) data.getSerializableExtra(CODE);
            address_end.setText(endOrigin.getAddress());
            // 显示订单确认信息
            showMoreOrderInfo(true);
            calculateRoute();// 重新计算路线
        } else if (requestCode == 107 && resultCode == 1) {
            map.setMapZoom();
        } else if (requestCode == 104 && resultCode == TerminalActivity.ORIGIN) {
            takeCarOrigin = (Origin) data.getSerializableExtra(CODE);
            take_car_address.setText(takeCarOrigin.getAddress());
        } else if (requestCode == 105 && resultCode == TerminalActivity.ORIGIN) {
            returnCarOrigin = (Origin) data.getSerializableExtra(CODE);
            return_car_address.setText(returnCarOrigin.getAddress());
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 103: // ChangePassenger选择相关
                    passengerInfo = (HistoryPassengerInfo) data.getSerializableExtra("passenger_info");
                    setPassenger();
                    break;
                // The flight's origin replaces the start point, the flight label is shown, and the
                // confirm panel opens if an end point is set.
                case 108:
                    if (data != null) {
                        FlightInfo flightInfo = (FlightInfo) data.getSerializableExtra("flight_info");
                        startOrigin = flightInfo.origin;
                        setFlightInfo(flightInfo);
                        showMoreOrderInfo(true);
                        calculateRoute();
                    }
                    break;
                case 109:
                    contactInfo = (HistoryPassengerInfo) data.getSerializableExtra("passenger_info");
                    setContact();
                    break;
                case 106:
                    // Confirmed on the rental screen: a rental (userType 2) from the take place at the take time.
                    createOrder(takeCarOrigin, returnCarOrigin, carType, 1, 2,
                            DateUtil.getDate(takeCarTime.getTime(), "yyyy-MM-dd HH:mm:ss"), 0, 0, passengerInfo.getMobile(), null);
                    // After sending a rental order, the form returns to the first tab.
                    recoveryDefault(0);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setPassenger() {
        if (passengerInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(passengerInfo.getName())) {
            passenger.setText("(" + passengerInfo.getMobile() + ")");
        } else {
            passenger.setText(passengerInfo.getName());
        }
    }

    private void setContact() {
        if (contactInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(contactInfo.getName())) {
            contact_info.setText("(" + contactInfo.getMobile() + ")");
        } else {
            contact_info.setText(contactInfo.getName());
        }
    }

    // 获取handler
    public Handler getHandler() {
        // Null until init has run.
        return handler;
    }

    // 获取单例，用于其他activity引用
    public static HomepageActivity getInstance() {
        return instance;
    }

    /**
     * Back first leaves the confirm panel. Otherwise it goes through the double-press exit.
     */
    @Override
    public void onBackPressed() {
        if (orderConfirming) {
            recoveryDefault(tab_switch.getSelectedTabPosition());
        } else {
            exit();
        }
    }

    /**
     * A second press within 2000 ms exits the app. A press after 1.5 s exits, one after 2.5 s
     * shows the toast again. An open drawer is closed instead, without starting the two-second
     * window.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            if (drawlayout.isDrawerOpen(Gravity.LEFT)) {
                drawlayout.closeDrawer(Gravity.LEFT);
            } else {
                UiManager.getInstance().showShortToast(getString(R.string.exit_second_tip));
                exitTime = System.currentTimeMillis();
            }
        } else {
            CustomAppllication.getInstance().exit();
        }
    }

    public EasyMap getMap() {
        return map;
    }

    public void setMap(EasyMap map) {
        this.map = map;
    }

    public Origin getCenterOrigin() {
        return centerOrigin;
    }

    public void setCenterOrigin(Origin centerOrigin) {
        this.centerOrigin = centerOrigin;
    }

    public Origin getStartOrigin() {
        return startOrigin;
    }

    public void setStartOrigin(Origin startOrigin) {
        this.startOrigin = startOrigin;
    }

    /**
     * Nothing is computed while the end point's coordinates are both zero, as after
     * showMoreOrderInfo(false). Pick-up mode routes from the flight's origin and waits for flight
     * info.
     */
    private void calculateRoute() {
        if (endOrigin.getPointLat() != 0 || endOrigin.getPointLon() != 0) {
            if (orderType != ORDER_PAYING) {
                map.getDriverRoute(startOrigin, endOrigin);
            } else if (flightInfo != null) {
                map.getDriverRoute(flightInfo.origin, endOrigin);
            }
        }
    }

    /**
     * Types: 1 tip, 2 appointment time, 3 take time, 4 return time, 5 pick-up delay, 6 charter
     * time, 7 car. Each rebuilds the shared wheel lists before showing, so onOptionsSelect reads
     * the lists of the picker that is open.
     */
    private void showWheelPicker(int type) {
        pickerType = type;
        switch (type) {
            case 1:// 打赏
                options1Items.clear();
                options1Items.addAll(FeeUtil.getInstance().getTipList(carType));
                String tip = main_tip_choose_num.getText().toString().trim();
                // The wheel opens on the current tip label's position in the list.
                OptionsPickerView tipPicker = initPicker().setTitleText(getString(R.string.scroll_tip_text))
                        .setSelectOptions(TextUtils.isEmpty(tip) ? 0 : options1Items.indexOf(tip)).build();
                tipPicker.setPicker(options1Items);
                tipPicker.show();
                break;
            case 2:// 预约
                initOrderTimeList();
                setDefault(type);
                OptionsPickerView orderPicker = initPicker().setTitleText(getString(R.string.homepage_time_tip))
                        .setLabels("", getText(R.string.Hour).toString(), getText(R.string.Minute).toString())
                        .setSelectOptions(def1, def2, def3).build();
                orderPicker.setPicker(options1Items, options2Items, options3Items);
                orderPicker.show();
                break;
            case 3:// 用车
            case 4:// 还车
                // Type 3 builds the take list (1) from tomorrow, and type 4 builds the return list
                // (2) from the day after the take date.
                initRentalTimeList(type - 2);
                setDefault(type);
                OptionsPickerView rentalPicker = initPicker().setTitleText(getString(R.string.homepage_time_tip))
                        .setLabels("", getText(R.string.Hour).toString(), getText(R.string.Minute).toString())
                        .setSelectOptions(def1, def2, def3).build();
                rentalPicker.setPicker(options1Items, options2Items, options3Items);
                rentalPicker.show();
                break;
            case 5:// 预调延时
                options1Items.clear();
                options1Items.addAll(Arrays.asList(getResources().getStringArray(R.array.pickUpDelay)));
                String pickUpDelay = String.valueOf(pickUpDelayMinute);
                // Only the first wheel loops. It opens on the current delay's position in the
                // array.
                OptionsPickerView delayPicker = initPicker().setCyclic(true, false, false)
                        .setTitleText(getString(R.string.homepage_time_tip))
                        .setSelectOptions(TextUtils.isEmpty(pickUpDelay) ? 0 : options1Items.indexOf(pickUpDelay))
                        .build();
                delayPicker.setPicker(options1Items);
                delayPicker.show();
                break;
            case 6:// 包车预约
                initOrderTimeList();
                setDefault(type);
                OptionsPickerView charterPicker = initPicker().setTitleText(getString(R.string.homepage_time_tip))
                        .setLabels("", getText(R.string.Hour).toString(), getText(R.string.Minute).toString())
                        .setSelectOptions(def1, def2, def3).build();
                charterPicker.setPicker(options1Items, options2Items, options3Items);
                charterPicker.show();
                break;
            case 7:// 选择车辆
                options1Items.clear();
                // The car picker lists the same strings as cars. Its current position is found
                // from the shown plate.
                options1Items.addAll(cars);
                String carNo = car_chooser.getText().toString().trim();
                OptionsPickerView carPicker = initPicker().setTitleText(getString(R.string.car_chooser_title2))
                        .setSelectOptions(TextUtils.isEmpty(carNo) ? 0 : options1Items.indexOf(carNo)).build();
                carPicker.setPicker(options1Items);
                carPicker.show();
                break;
        }
    }

    /**
     * The activity is both the context and the select listener, so every picker built here reports
     * to onOptionsSelect.
     */
    private OptionsPickerView.Builder initPicker() {
        return new OptionsPickerView.Builder(this, this).setTitleSize(14).setSubCalSize(12)
                .setContentTextSize(15).setDividerColor(ContextCompat.getColor(this, R.color.line_gray))
                .setBgColor(ContextCompat.getColor(this, R.color.bg_gray))
                .setTitleBgColor(ContextCompat.getColor(this, R.color.bg_bar_gray))
                .setTitleColor(ContextCompat.getColor(this, R.color.text_black))
                .setCancelColor(ContextCompat.getColor(this, R.color.text_gray))
                .setSubmitColor(ContextCompat.getColor(this, R.color.text_green))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.text_black))
                .setBackgroundId(ContextCompat.getColor(this, R.color.bg_gray_trans));
    }

    /**
     * Builds three days of appointment slots starting at least 20 minutes from now. The first
     * day's hours and its first hour's minutes are cut to that earliest slot, while later days get
     * the full lists.
     */
    private void initOrderTimeList() {
        dayItems = new ArrayList<>();
        hourItems = new ArrayList<>();
        minuteItems = new ArrayList<>();
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();

        Calendar calendar = Calendar.getInstance();
        // Calendar rolls the minute over into the hour and day, so 23:45 plus 20 becomes 00:05 of
        // the next day.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 20);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        // 处理分钟偏移到下一个小时
        int addMinute = m;
        // Past minute 50 the earliest slot moves to the next hour at minute 0. From 23:35, 23:55
        // gives h 24, so h becomes 0 and the day moves on: the list starts tomorrow at its first
        // hour.
        if (m > 50) {
            if (++h > 23) {
                h = 0;
                addMinute = 0;
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            } else {
                addMinute = 0;
            }
        }
        orderFirstDay = (Calendar) calendar.clone();
        dayItems.add(
                DateUtil.get2DigitString(calendar.get(Calendar.MONTH) + 1) + "-"
                        + DateUtil.get2DigitString(calendar.get(Calendar.DAY_OF_MONTH)));
        // The second and third days follow the first day. orderFirstDay keeps the first one for
        // onOptionsSelect.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        dayItems.add(
                DateUtil.get2DigitString(calendar.get(Calendar.MONTH) + 1) + "-"
                        + DateUtil.get2DigitString(calendar.get(Calendar.DAY_OF_MONTH)));
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        dayItems.add(
                DateUtil.get2DigitString(calendar.get(Calendar.MONTH) + 1) + "-"
                        + DateUtil.get2DigitString(calendar.get(Calendar.DAY_OF_MONTH)));

        hourItems.addAll(Arrays.asList(getResources().getStringArray(R.array.orderTimeHour)));
        minuteItems.addAll(Arrays.asList(getResources().getStringArray(R.array.orderTimeMinute)));
        options1Items.addAll(dayItems);

        for (int i = 0; i < dayItems.size(); i++) {
            ArrayList<ArrayList<String>> options3 = new ArrayList<>();
            ArrayList<String> options2 = new ArrayList<>();
            if (i == 0) {
                // The first day offers hours from index h onward in the hour array.
                for (int j = h % 24; j < hourItems.size(); j++) {
                    options2.add(hourItems.get(j));
                }
                options2Items.add(options2);
                for (int j = h % 24; j < hourItems.size(); j++) {
                    if (j == h % 24) {
                        // The first minute index rounds up to the next 10: minute 32 gives 3 + 1 =
                        // 4, minute 30 gives 3, and 0 gives 0.
                        int startIndex = addMinute / 10 + (addMinute % 10 == 0 ? 0 : 1);
                        ArrayList<String> options = new ArrayList<>();
                        for (int k = startIndex; k < minuteItems.size(); k++) {
                            options.add(minuteItems.get(k));
                        }
                        options3.add(options);
                    } else {
                        options3.add(minuteItems);
                    }
                }
                options3Items.add(options3);
            } else {
                // The later days share the same hour and minute list objects.
                options2Items.add(hourItems);
                for (int j = 0; j < hourItems.size(); j++) {
                    options3.add(minuteItems);
                }
                options3Items.add(options3);
            }
        }

    }

    /**
     * Seven days, each with the full rental hour and minute lists. Type 2, the return list, counts
     * from the take date rather than today.
     */
    private void initRentalTimeList(int type) {
        dayItems = new ArrayList<>();
        hourItems = new ArrayList<>();
        minuteItems = new ArrayList<>();
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
        Calendar calendar = Calendar.getInstance();
        if (type == 2) {
            calendar.setTime(takeCarTime.getTime());
        }
        // The date is moved before each label, so the first entry is the day after the base date.
        for (int i = 0; i < 7; i++) {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            dayItems.add(String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MONTH) + 1) + "-"
                    + DateUtil.get2DigitString(calendar.get(Calendar.DAY_OF_MONTH)));
        }

        hourItems.addAll(Arrays.asList(getResources().getStringArray(R.array.rentalTimeHour)));
        minuteItems.addAll(Arrays.asList(getResources().getStringArray(R.array.rentalTimeMinute)));
        options1Items.addAll(dayItems);

        for (int i = 0; i < dayItems.size(); i++) {
            ArrayList<ArrayList<String>> options3 = new ArrayList<>();
            options2Items.add(hourItems);
            for (int j = 0; j < hourItems.size(); j++) {
                options3.add(minuteItems);
            }
            options3Items.add(options3);
        }
    }

    /**
     * Turns the stored labels of the given picker into wheel positions. A missing label means
     * position 0. A label no longer in the list sets that wheel and the ones after it back to 0.
     */
    private void setDefault(int index) {
        String day = null;
        String hour = null;
        String min = null;
        switch (index) {
            case 2:
                day = orderDay;
                hour = orderHour;
                min = orderMinute;
                break;
            case 3:
                day = takeCarDay;
                hour = takeCarHour;
                min = takeCarMinute;
                break;
            case 4:
                day = returnCarDay;
                hour = returnCarHour;
                min = returnCarMinute;
                break;
            case 6:
                day = charterDay;
                hour = charterHour;
                min = charterMinute;
                break;
        }
        def1 = TextUtils.isEmpty(day) ? 0 : options1Items.indexOf(day);
        if (def1 == -1) {
            def1 = def2 = def3 = 0;
            return;
        }
        def2 = TextUtils.isEmpty(hour) ? 0 : options2Items.get(def1).indexOf(hour);
        if (def2 == -1) {
            def2 = def3 = 0;
            return;
        }
        def3 = TextUtils.isEmpty(min) ? 0 : options3Items.get(def1).get(def2).indexOf(min);
        if (def3 == -1) {
            def3 = 0;
        }
    }

    /**
     * Defaults: take tomorrow and return the day after, both at 08:00 sharp, so the shown duration
     * starts at 1 day 0 hours.
     */
    private void initRentalTime() {
        takeCarTime = Calendar.getInstance();
        takeCarTime.set(Calendar.DATE, takeCarTime.get(Calendar.DATE) + 1);
        takeCarTime.set(Calendar.HOUR_OF_DAY, 8);
        takeCarTime.set(Calendar.MINUTE, 0);
        takeCarTime.set(Calendar.SECOND, 0);
        takeCarTime.set(Calendar.MILLISECOND, 0);

        returnCarTime = Calendar.getInstance();
        returnCarTime.set(Calendar.DATE, returnCarTime.get(Calendar.DATE) + 2);
        returnCarTime.set(Calendar.HOUR_OF_DAY, 8);
        returnCarTime.set(Calendar.MINUTE, 0);
        returnCarTime.set(Calendar.SECOND, 0);
        returnCarTime.set(Calendar.MILLISECOND, 0);

        setRentalTime();
    }

    /**
     * Shows month-day and weekday with time for both ends. The duration is whole days plus whole
     * hours of the remainder, so minutes are dropped.
     */
    private void setRentalTime() {
        take_car_day.setText(DateUtil.get2DigitString(takeCarTime.get(Calendar.MONTH) + 1) + "-"
                + DateUtil.get2DigitString(takeCarTime.get(Calendar.DATE)));
        take_car_hour.setText(DateUtil.getDayOfWeek(this, takeCarTime) + " "
                + DateUtil.get2DigitString(takeCarTime.get(Calendar.HOUR_OF_DAY)) + ":"
                + DateUtil.get2DigitString(takeCarTime.get(Calendar.MINUTE)));
        return_car_day.setText(DateUtil.get2DigitString(returnCarTime.get(Calendar.MONTH) + 1) + "-"
                + DateUtil.get2DigitString(returnCarTime.get(Calendar.DATE)));
        return_car_hour.setText(DateUtil.getDayOfWeek(this, returnCarTime) + " "
                + DateUtil.get2DigitString(returnCarTime.get(Calendar.HOUR_OF_DAY)) + ":"
                + DateUtil.get2DigitString(returnCarTime.get(Calendar.MINUTE)));
        // Take at 08:00 and return at 20:30 the next day is 36.5 hours, shown as 1 day 12 hours.
        int rental_day = (int) ((returnCarTime.getTimeInMillis() - takeCarTime.getTimeInMillis()) / (1000 * 60 * 60 * 24));
        int rental_hour = (int) ((returnCarTime.getTimeInMillis() - takeCarTime.getTimeInMillis()) % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
        rental_car_day.setText(rental_day + getString(R.string.day_unit) + rental_hour + getString(R.string.hour_unit));
    }

    /**
     * The sheet's which index is 1-based. The chosen bus name is shown with an icon, where the
     * third and fourth names share one icon, and the current name is listed in green.
     */
    private void showChooseBusDialog() {
        final String[] busName = getResources().getStringArray(R.array.charterBus);
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true).isAutoDismiss(true);
        ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                bus_chooser.setText(busName[which - 1]);
                switch (which) {
                    case 1:
                        BgUtils.setDrawableTop(HomepageActivity.this, bus_chooser, R.drawable.intercity_a);
                        break;
                    case 2:
                        BgUtils.setDrawableTop(HomepageActivity.this, bus_chooser, R.drawable.intercity_b);
                        break;
                    case 3:
                    case 4:
                        BgUtils.setDrawableTop(HomepageActivity.this, bus_chooser, R.drawable.intercity_c);
                        break;
                }
            }
        };
        for (String name : busName) {
            ActionSheetDialog.SheetItemColor textColor = ActionSheetDialog.SheetItemColor.BLACK;
            if (name.equals(bus_chooser.getText().toString())) {
                textColor = ActionSheetDialog.SheetItemColor.GREEN;
            }
            dialog.addSheetItem(name, textColor, listener);
        }
        dialog.show();
    }

    /**
     * Lists the classes of the current service group. Codes without a group, such as designated
     * driver or charter, show nothing.
     */
    private void showChooseCarDialog() {
        String[] items = null;
        switch (carType) {
            case CAR_TYPE_TAXI:
                items = getResources().getStringArray(R.array.carpoolNum);
                break;
            case CAR_TYPE_COMFORTABLE:
            case CAR_TYPE_BUSINESS:
            case CAR_TYPE_LUXURY:
                items = getResources().getStringArray(R.array.recordCarType);
                break;
            case CAR_TYPE_POINT_SIX_TONS:
            case CAR_TYPE_POINT_NINE_TONS:
            case CAR_TYPE_MOVE_FIELD:
                items = getResources().getStringArray(R.array.truckType);
                break;
            case CAR_TYPE_FOUR_SEAT:
            case CAR_TYPE_SEVEN_SEAT:
            case CAR_TYPE_MEDIUM_SIZED:
                items = getResources().getStringArray(R.array.intercity);
                break;
            case CAR_TYPE_RENTAL_A:
            case CAR_TYPE_RENTAL_B:
            case CAR_TYPE_RENTAL_C:
                items = getResources().getStringArray(R.array.rental);
                break;
        }
        if (items == null) {
            return;
        }
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true).isAutoDismiss(true);
        ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                // Turns the 1-based which into a code: taxi carpool which - 1, chauffeured which +
                // 1, truck which + 4, intercity which + 7, rental which + 12. The last choice is
                // kept per service, and the tip and chooser are refreshed.
                switch (carType) {
                    case CAR_TYPE_TAXI:
                        isShared = which - 1;
                        carType = CAR_TYPE_TAXI;
                        break;
                    case CAR_TYPE_COMFORTABLE:
                    case CAR_TYPE_BUSINESS:
                    case CAR_TYPE_LUXURY:
                        recordCarType = which + 1;
                        carType = recordCarType;
                        break;
                    case CAR_TYPE_POINT_SIX_TONS:
                    case CAR_TYPE_POINT_NINE_TONS:
                    case CAR_TYPE_MOVE_FIELD:
                        truckType = which + 4;
                        carType = truckType;
                        break;
                    case CAR_TYPE_FOUR_SEAT:
                    case CAR_TYPE_SEVEN_SEAT:
                    case CAR_TYPE_MEDIUM_SIZED:
                        intercity = which + 7;
                        carType = intercity;
                        break;
                    case CAR_TYPE_RENTAL_A:
                    case CAR_TYPE_RENTAL_B:
                    case CAR_TYPE_RENTAL_C:
                        rental = which + 12;
                        carType = rental;
                        break;
                }
                setDefaultTip();
                setTypeChooser();
            }
        };
        // The current class is listed in green, at index carType minus the group's first code:
        // business 3 - 2 = 1.
        for (int i = 0; i < items.length; i++) {
            ActionSheetDialog.SheetItemColor textColor = ActionSheetDialog.SheetItemColor.BLACK;
            switch (carType) {
                case CAR_TYPE_TAXI:
                    if (isShared == i) {
                        textColor = ActionSheetDialog.SheetItemColor.GREEN;
                    }
                    break;
                case CAR_TYPE_COMFORTABLE:
                case CAR_TYPE_BUSINESS:
                case CAR_TYPE_LUXURY:
                    if ((carType - 2) == i) {
                        textColor = ActionSheetDialog.SheetItemColor.GREEN;
                    }
                    break;
                case CAR_TYPE_POINT_SIX_TONS:
                case CAR_TYPE_POINT_NINE_TONS:
                case CAR_TYPE_MOVE_FIELD:
                    if ((carType - 5) == i) {
                        textColor = ActionSheetDialog.SheetItemColor.GREEN;
                    }
                    break;
                case CAR_TYPE_FOUR_SEAT:
                case CAR_TYPE_SEVEN_SEAT:
                case CAR_TYPE_MEDIUM_SIZED:
                    if ((carType - 8) == i) {
                        textColor = ActionSheetDialog.SheetItemColor.GREEN;
                    }
                    break;
                case CAR_TYPE_RENTAL_A:
                case CAR_TYPE_RENTAL_B:
                case CAR_TYPE_RENTAL_C:
                    if ((carType - 13) == i) {
                        textColor = ActionSheetDialog.SheetItemColor.GREEN;
                    }
                    break;
            }
            dialog.addSheetItem(items[i], textColor, listener);
        }
        dialog.show();
    }

    /**
     * Lists the full car strings. Picking one shows only the part before the first comma, the
     * plate, and the current plate is listed in green.
     */
    private void showChooseCarNoDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true).isAutoDismiss(true);
        ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                String name = cars.get(which - 1).split(",")[0];
                car_chooser.setText(name);
            }
        };
        for (String name : cars) {
            ActionSheetDialog.SheetItemColor textColor = ActionSheetDialog.SheetItemColor.BLACK;
            if ((name.split(",")[0]).equals(car_chooser.getText().toString())) {
                textColor = ActionSheetDialog.SheetItemColor.GREEN;
            }
            dialog.addSheetItem(name, textColor, listener);
        }
        dialog.show();
    }

    /**
     * In pick-up mode the panel only opens once both a flight and an end point are set. Opening
     * hides the centre marker, shows the route and confirm button and turns the title icon into
     * back.
     */
    private void showMoreOrderInfo(boolean show) {
        if (show && orderType == ORDER_PAYING) {
            if (flightInfo == null || TextUtils.isEmpty(address_end.getText().toString().trim())) {
                return;
            }
        }
        orderConfirming = show;
        if (show) {
            location_marker.setVisibility(View.GONE);
            confirm.setVisibility(View.VISIBLE);
            order_more_info.setVisibility(View.VISIBLE);
            map.showTripRoute();
            admin.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.title_back));
            title_top_id.setText(R.string.homepage_confirm);

            // Airport modes show the time row: pick-up shows the delay, drop-off the time picker.
            // Other modes hide the airport pill.
            if (orderType == ORDER_PAYING || orderType == ORDER_FINISH) {
                now_appointment_choose.setVisibility(View.GONE);
                airport_transfer_switch.setVisibility(View.GONE);
                address_time_choose.setVisibility(View.VISIBLE);
                if (orderType == ORDER_PAYING) {
                    pick_up_delay.setVisibility(View.VISIBLE);
                    pick_up_delay.setText(String.format(Locale.getDefault(), getString(R.string.homepage_time_pick_up_delay), pickUpDelayMinute));
                    address_time_detail.setVisibility(View.GONE);
                } else {
                    pick_up_delay.setVisibility(View.GONE);
                    address_time_detail.setVisibility(View.VISIBLE);
                }
            } else {
                airport_transfer.setVisibility(View.GONE);
            }
        } else {
            // Closing clears the end point to a new Origin, so calculateRoute stops until a new
            // end point is picked.
            location_marker.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.GONE);
            order_more_info.setVisibility(View.GONE);
            address_end.setText("");
            endOrigin = new Origin();
            map.hideTripRoute(false);
            admin.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_my));
            title_top_id.setText(R.string.app_name);
        }
    }

    /**
     * Sends the order with a progress text. On success the order is recorded and the screen
     * switches to the waiting state with tracking restarted. Failures are left to ApiCallBack.
     */
    private void createOrder(Origin start, Origin end, int carType, int orderType, int userType, String orderTime,
                             int extraCosts, int isShared, String usePhoneNo, String carNo) {
        ApiRequest.getInstance()
                .createOrder(start, end, carType, orderType, userType, orderTime, extraCosts, isShared, usePhoneNo, carNo)
                .subscribe(new ApiCallBack<CreateOrderResponse>(HomepageActivity.this,
                        R.string.progress_create_order) {

                    @Override
                    public void onSuccess(CreateOrderResponse response) {
                        Long orderId = response.getOrderId();
                        UiManager.getInstance().showShortToast(CustomAppllication.getInstance()
                                .getString(R.string.homepage_order_success));
                        // The returned id is stored on OrderManager's current order, which the
                        // next steps and tracking read.
                        OrderManager.getInstance().getCurrentOrder().setOrderId(orderId);
                        FutureOrder futureOrder = new FutureOrder();
                        futureOrder.setOrderInfo(OrderManager.getInstance().getCurrentOrder());
                        OrderManager.getInstance().addOrder(futureOrder);
                        OrderManager.getInstance().lookingCarDeal();
                        // The waiting screen is built from the stored order, and orderCreated
                        // marks it as new for the tracking handler.
                        recoveryFindingCars();
                        orderCreated = true;
                        if (OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_CHARTER) {// 包车
                            homepage_charter_content.setVisibility(View.GONE);
                        }
                        // Tracking is started again because the running poll may have stopped
                        // earlier, when there was no order to follow.
                        getOrderTracking();

                        map.setTrafficEnabled(false);
                        bt_traffic.setImageDrawable(
                                ContextCompat.getDrawable(HomepageActivity.this, R.drawable.bt_traffic_close));
                    }
                });
    }

    private void cancelOrder(int cause) {
        // The id is kept, as the tracking poll may see the cancel and clear the order first.
        final Long orderId = OrderManager.getInstance().getCurrentOrder().getOrderId();
        // On success only the stored order is deleted. The screen resets when tracking reports the
        // cancel status.
        ApiRequest.getInstance().cancelOrder(orderId, cause)
                .subscribe(new ApiCallBack<CancelOrderResponse>(HomepageActivity.this) {

                    @Override
                    public void onSuccess(CancelOrderResponse response) {

                        OrderManager.getInstance().deleteOrder(orderId);

                    }
                });
    }

    /**
     * Polls the order status every ORDER_TRACKING_INTERVAL ms, starting at once, until pause. Each
     * status either updates the waiting text, deletes the order and resets, or opens the order
     * screen.
     */
    private void getOrderTracking() {
        Observable.interval(0, Constants.ORDER_TRACKING_INTERVAL, TimeUnit.MILLISECONDS).compose(RxUtils.switchThread())
                .compose(this.<Long>bindUntilEvent(ActivityEvent.PAUSE))
                .flatMap(new Function<Long, ObservableSource<GetOrderTrackingResponse>>() {

                    @Override
                    public ObservableSource<GetOrderTrackingResponse> apply(@NonNull Long number) throws Exception {
                        // Only these four statuses are tracked. In any other status the mapper
                        // throws, and an error from a flatMap mapper ends the whole interval
                        // stream.
                        if (OrderManager.getInstance().getAppStatus() == AppStatus.CAR_BIDDED
                                || OrderManager.getInstance().getAppStatus() == AppStatus.COMMON_SEARCHING_FOR_CAR
                                || OrderManager.getInstance().getAppStatus() == AppStatus.GET_ON
                                || OrderManager.getInstance().getAppStatus() == AppStatus.PAYING) {
                            return ApiRequest.getInstance()
                                    .getOrderTracking(OrderManager.getInstance().getCurrentOrder().getOrderId());
                        }
                        throw new ApiException("无需跟踪订单");
                    }
                }).subscribe(new ApiCallBack<GetOrderTrackingResponse>(HomepageActivity.this) {

            @Override
            public void onSuccess(GetOrderTrackingResponse response) {
                OrderStatusInfo orderStatusInfo = response.getOrderStatus();
                DispatchInfo dispatchInfo = response.getDispatchInfo();
                OrderStatus orderStatus = OrderStatus.valueOf(orderStatusInfo.getOrderStatus());
                // Cancelled or freed orders and orders with no car found are deleted, and the
                // screen resets with a toast. A waiting order updates the dispatch text.
                if (orderStatus == OrderStatus.CANCEL_CONFIRMED || orderStatus == OrderStatus.CANCELLING
                        || orderStatus == OrderStatus.FREEED) {
                    OrderManager.getInstance().deleteOrder();
                    // 取消成功
                    cancelOrderSuccess();
                } else if (orderStatus == OrderStatus.WAITINGCARS) {
                    dispatchInfoUpdate(dispatchInfo);
                } else if (orderStatus == OrderStatus.NOCAR_FOUND) {
                    OrderManager.getInstance().deleteOrder();
                    // 无车者司机响应
                    forOrderNo();
                } else if (orderStatus == OrderStatus.DISPATCHED || orderStatus == OrderStatus.CUSTOMER_GOTON
                        || orderStatus == OrderStatus.PAYING || orderStatus == OrderStatus.COMPLATED) {
                    // A freshly created appointment that is not charter or rental is only
                    // acknowledged: toast, order reset to the dispatched state and form reset.
                    // Every other accepted order opens the order screen.
                    if (orderCreated && OrderManager.getInstance().getCurrentOrder().getOrderType() == 1
                            && !isCharterOrRental()) {
                        UiManager.getInstance().showShortToast(getString(R.string.homepage_appoint_accept));
                        OrderManager.getInstance().resetOrder(ORDER_DISPATCHED);
                        recoveryDefault(tab_switch.getSelectedTabPosition());
                        orderCreated = false;
                    } else {
                        HomepageAToOrderA();
                    }
                }
            }

            @Override
            public void onFail(String message) {
                // Only the request-error message restarts the poll. Any other failure, including
                // the end thrown in the mapper, leaves tracking stopped until it is started again.
                if (getString(R.string.tip_request_error).equals(message)) {
                    getOrderTracking();
                }
            }
        });
    }

    /**
     * True for the charter code 12 and the rental codes 13 to 15.
     */
    private boolean isCharterOrRental() {
        return OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_CHARTER
                || OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_RENTAL_A
                || OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_RENTAL_B
                || OrderManager.getInstance().getCurrentOrder().getCarType() == CAR_TYPE_RENTAL_C;
    }

    /**
     * Polls nearby free cars every USABLE_CARS_INTERVAL ms around the last map centre in
     * PassengerConst, converted by the map before the request. The same request-error restart
     * applies.
     */
    private void getUsableCars() {
        Observable.interval(0, Constants.USABLE_CARS_INTERVAL, TimeUnit.MILLISECONDS).compose(RxUtils.switchThread())
                .compose(this.<Long>bindUntilEvent(ActivityEvent.PAUSE))
                .flatMap(new Function<Long, ObservableSource<GetUsableCarsResponse>>() {

                    @Override
                    public ObservableSource<GetUsableCarsResponse> apply(@NonNull Long number) throws Exception {
                        Gps point = new Gps(PassengerConst.lat, PassengerConst.lon);
                        point = map.getWgsLocation(point);
                        return ApiRequest.getInstance().getUsableCars(point);
                    }
                }).subscribe(new ApiCallBack<GetUsableCarsResponse>(HomepageActivity.this) {

            @Override
            public void onSuccess(GetUsableCarsResponse response) {
                // Markers show the whole returned list. The chooser list keeps only cars of the
                // current carType.
                loadNearEmpty(response.getCars());
                cars.clear();
                cars.addAll(getUsableCarNo(response.getCars()));
            }

            @Override
            public void onFail(String message) {
                if (getString(R.string.tip_request_error).equals(message)) {
                    getUsableCars();
                }
            }
        });
    }

    /**
     * One decimal place: a car 1234 m away shows 1.2.
     */
    DecimalFormat distanceFormat = new DecimalFormat("0.0");

    /**
     * Each car of the current carType becomes "plate, model, company, distance" plus the mileage
     * unit, measured from the start point. The unspecified label is put first, so an empty or null
     * list still yields one entry.
     */
    private List<String> getUsableCarNo(List<CarInfo> list) {
        List<String> carNo = new ArrayList<String>();
        if (list == null) {
            return carNo;
        }
        for (CarInfo carInfo : list) {
            if (carInfo.getCarType() == carType) {
                Gps point = new Gps(carInfo.getLat(), carInfo.getLon());
                double distance = FunUtils.getDistance(point,
                        map.getWgsLocation(new Gps(startOrigin.getPointLat(), startOrigin.getPointLon()))) / 1000;
                carNo.add(carInfo.getCarNo() + ", " + carInfo.getCarModel() + ", " + carInfo.getCompanyName() + ", "
                        + distanceFormat.format(distance) + getString(R.string.order_mileage_after));
            }
        }
        carNo.add(0, getString(R.string.car_chooser_unspecified));
        return carNo;
    }

    private void getCharterLine() {
        ApiRequest.getInstance().getLine().subscribe(new ApiCallBack<GetLineResponse>(this) {

            @Override
            public void onSuccess(GetLineResponse response) {
                lineList.clear();
                linePriceList.clear();
                List<LineInfo> lineInfo = response.getLineInfo();
                List<CharterLine> lines = response.getLines();
                if (lineInfo == null || lineInfo.size() == 0) {
                    UiManager.getInstance().showShortToast(getString(R.string.charter_no_line));
                } else {
                    lineList.addAll(lineInfo);
                }
                // Each line gets a list of its price entries, matched by line id, in the same
                // order as lineList.
                for (LineInfo info : lineList) {
                    List<CharterLine> list = new ArrayList<CharterLine>();
                    for (CharterLine line : lines) {
                        if (info.getId() == line.getLineInfo().getId()) {
                            list.add(line);
                        }
                    }
                    linePriceList.add(list);
                }
                // The list is shown even when no lines came back, after the toast.
                mCharterLineAdapter.notifyDataSetChanged();
                line_list.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Handles the result of whichever picker pickerType names, reading positions from the shared
     * wheel lists built for it.
     */
    @Override
    public void onOptionsSelect(int options1, int options2, int options3, View v) {
        // 返回的分别是三个级别的选中位置
        Calendar calendar;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        switch (pickerType) {
            case 1:// 打赏
                String tip = options1Items.get(options1);
                // The tip label is parsed as an integer, stored and sent to OrderManager. The cost
                // text is then redrawn with the new tip.
                tipNum = Integer.valueOf(tip);
                main_tip_choose_num.setText(tip);
                OrderManager.getInstance().setTipNum(tipNum);
                trip_cost.setText(OrderManager.getInstance().buildCostInfo(distance, needTime, carType).toString());
                break;
            case 2:// 预约
                // The labels are stored so the picker reopens on this choice. The date is built
                // from orderFirstDay, not today.
                orderDay = options1Items.get(options1);
                orderHour = options2Items.get(options1).get(options2);
                orderMinute = options3Items.get(options1).get(options2).get(options3);
                calendar = (Calendar) orderFirstDay.clone();
                // The date is the list's first day plus the picked day's index in dayItems. It is written as
                // yyyy-MM-dd HH:mm:ss, the text that orderDirectly passes to
                // DateUtil.compareToCurTime and sends as the order time.
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + dayItems.indexOf(orderDay));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(orderHour));
                calendar.set(Calendar.MINUTE, Integer.valueOf(orderMinute));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                address_time_detail.setText(format.format(calendar.getTime()));
                break;
            case 3:// 用车
                // The take date is today plus the day index plus one, matching the list that
                // starts tomorrow: index 0 is tomorrow.
                takeCarDay = options1Items.get(options1);
                takeCarHour = options2Items.get(options1).get(options2);
                takeCarMinute = options3Items.get(options1).get(options2).get(options3);
                calendar = Calendar.getInstance();
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + dayItems.indexOf(takeCarDay) + 1);
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(takeCarHour));
                calendar.set(Calendar.MINUTE, Integer.valueOf(takeCarMinute));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                takeCarTime.setTime(calendar.getTime());
                // A take time at or after the return time pushes the return to one day after the
                // take time: take in three days at 10:00 against a return in two days moves the
                // return to four days at 10:00.
                if (takeCarTime.getTimeInMillis() >= returnCarTime.getTimeInMillis()) {
                    returnCarTime.setTime(takeCarTime.getTime());
                    returnCarTime.set(Calendar.DATE, returnCarTime.get(Calendar.DATE) + 1);
                }
                setRentalTime();
                break;
            case 4:// 还车
                // The return date counts from the take date plus index plus one, the same base
                // initRentalTimeList(2) used.
                returnCarDay = options1Items.get(options1);
                LogUtils.logE(returnCarDay);
                returnCarHour = options2Items.get(options1).get(options2);
                returnCarMinute = options3Items.get(options1).get(options2).get(options3);
                calendar = Calendar.getInstance();
                calendar.setTime(takeCarTime.getTime());
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + dayItems.indexOf(returnCarDay) + 1);
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(returnCarHour));
                calendar.set(Calendar.MINUTE, Integer.valueOf(returnCarMinute));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                returnCarTime.setTime(calendar.getTime());
                setRentalTime();
                break;
            case 5:// 预调延时
                // The delay label is parsed as minutes and shown through the delay format string.
                pickUpDelayMinute = Integer.valueOf(options1Items.get(options1));
                pick_up_delay.setText(String.format(Locale.getDefault(), getString(R.string.homepage_time_pick_up_delay), pickUpDelayMinute));
                break;
            case 6:// 包车预约
                // Charter time is built like the appointment time, from orderFirstDay plus the day
                // index.
                charterDay = options1Items.get(options1);
                charterHour = options2Items.get(options1).get(options2);
                charterMinute = options3Items.get(options1).get(options2).get(options3);
                calendar = (Calendar) orderFirstDay.clone();
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + dayItems.indexOf(charterDay));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(charterHour));
                calendar.set(Calendar.MINUTE, Integer.valueOf(charterMinute));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                charter_time.setText(format.format(calendar.getTime()));
                break;
            case 7:// 选择车辆
                String carNo = options1Items.get(options1);
                // Only the plate, the text before the first comma, is kept in the chooser.
                car_chooser.setText(carNo.split(",")[0]);
                break;
        }
    }

	/**
	 * Loads the bus page in the web view with JavaScript on and no cache. The progress bar tracks
	 * loading and hides at 100.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar becomes visible again if hidden, so a new page load shows
                // progress again.
                if (newProgress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new BusWebViewClient());
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(getString(R.string.homepage_bus_url));
	}

    /**
     * The recovery methods open the order screen in the given state under request code 107. The
     * to… variants reset the home form first.
     */
    public void recoverydispatched() {
        // 跳转订单界面
        Intent intentMap = new Intent(this, OrderActivity.class);
        intentMap.putExtra("state", ORDER_DISPATCHED);
        startActivityForResult(intentMap, 107);

    }

    public void recoveryCustomerGoton() {
        Intent intentMap = new Intent(this, OrderActivity.class);
        intentMap.putExtra("state", ORDER_GET_ON);
        startActivityForResult(intentMap, 107);

    }

    public void toGotonUpdate() {
        recoveryDefault(tab_switch.getSelectedTabPosition());
        Intent intentMap = new Intent(this, OrderActivity.class);
        intentMap.putExtra("state", ORDER_GET_ON);
        startActivityForResult(intentMap, 107);
    }

    public void recoveryPayingUpdate() {
        Intent intentMap = new Intent(this, OrderActivity.class);
        intentMap.putExtra("state", ORDER_PAYING);
        startActivityForResult(intentMap, 107);
    }

    public void toPayingUpdate() {
        recoveryDefault(tab_switch.getSelectedTabPosition());
        Intent intentMap = new Intent(this, OrderActivity.class);
        intentMap.putExtra("state", ORDER_PAYING);
        startActivityForResult(intentMap, 107);
    }

    public void toOrderFinish() {
        recoveryDefault(tab_switch.getSelectedTabPosition());
        Intent intentMap = new Intent(this, OrderActivity.class);
        intentMap.putExtra("state", ORDER_FINISH);
        startActivityForResult(intentMap, 107);
    }

    /**
     * Link clicks load in the same web view, and returning true stops the system from handling
     * them. Page start and finish only call the superclass.
     */
    private class BusWebViewClient extends WebViewClient {
        // 页面内的链接继续在本webview中打开
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }


    /**
     * Waiting panel, charter info and banner views. ViewUtils.inject fills them in onCreate like
     * the fields at the top.
     */
    @ViewInject(R.id.homepage_wait_info_content)
    private View homepage_wait_info_content;

    @ViewInject(R.id.charter_bus_info)
    private View charter_bus_info;

    @ViewInject(R.id.roll_pager_view_rental)
    private RollPagerView rentalBanner;

    @ViewInject(R.id.roll_pager_view_charter)
    private RollPagerView charterBanner;
}
