/*
 * Lets the user choose an address and hands it back to the caller through setResult, or saves a
 * home or company address to the passenger profile. Typed text is debounced into a city POI search
 * on EasyMap, whose results replace originList, the list shown by TerminalAdapter. Empty text
 * instead shows saved history for the current mode, or a fixed airport list. A list tap does one
 * of three things: it returns the pick and saves it to history, it geocodes an airport name first,
 * or, when TYPE is 1 or 2, it writes the pick into PassengerConst.customerInfo and sends it to the
 * server. The home and company shortcuts return stored profile addresses directly, or switch TYPE
 * into edit mode when none is stored, and back leaves edit mode before it closes the screen.
 */
package net.dorlevik.etrip.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.lidroid.xutils.ViewUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.TerminalAdapter;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.dao.bean.HistoryAddress;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.UpdateCustomerInfoResponse;
import net.dorlevik.etrip.map.EasyMap;
import net.dorlevik.etrip.map.MapUtil;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.vo.CustomerInfo;
import net.dorlevik.etrip.vo.Origin;

/**
 * Address picker. The "code" extra (ORIGIN..AIRPORT) sets the mode. Every pick is returned with
 * result code ORIGIN and the chosen Origin under the "dorlevik" extra, whatever the mode.
 */
public class TerminalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mode codes read from the "code" extra; ORIGIN doubles as the result code for every returned
     * pick. They also serve as history types, since saveAddress stores REQUEST_CODE and initDate
     * reads history by it.
     */
    public static final int NONE = 0;
    public static final int ORIGIN = 1;
    public static final int TERMINAL = 2;
    public static final int HOME = 3;
    public static final int COMPANY = 4;
    public static final int AIRPORT = 5;
    private ImageView back;
    private TextView sure;
    private EditText terminal;
    private TerminalAdapter adapter;
    private ListView terminalList;
    /**
     * Backing list of the adapter; it is cleared and refilled in place, each change followed by
     * notifyDataSetChanged, and list taps index into it by position.
     */
    private List<Origin> originList = new ArrayList<Origin>();
    /**
     * Cache of the fixed airport entries, filled once on first use by getAirportList.
     */
    private List<Origin> airportList = new ArrayList<Origin>();
    private LinearLayout homeAndCom;
    private TextView home_address;
    private TextView company_address;
    private View progress;
    private View home;
    private View company;
    private int REQUEST_CODE = 0;
    private EasyMap map;
    /**
     * Starts with the coordinates from the caller's extras and is reused as the result object when
     * a home or company shortcut returns a stored address.
     */
    private Origin origin;
    // 0: normal search, 1: editing the home address, 2: editing the company address
    private int TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal);
        ViewUtils.inject(this);
        origin = new Origin();
        Bundle extras = getIntent().getExtras();
        origin.setPointLat(extras.getDouble("pointLat"));
        origin.setPointLon(extras.getDouble("pointLon"));
        // A missing "code" gives 0 (NONE), which leaves the default hint and keeps the shortcut
        // row visible.
        REQUEST_CODE = extras.getInt("code");//返回结果编码
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.TERMINAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        map.destroy();
    }

    private void init() {
        map = MapUtil.getEasyMap(this);
        // POI results replace the whole list rather than append to it, so the list shows the
        // latest search that answered.
        map.setOnGetPoiResultListener(new EasyMap.OnGetPoiResultListener() {

            @Override
            public void onGetPoiResult(List<Origin> list) {
                progress.setVisibility(View.GONE);
                originList.clear();
                originList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
        // Only airport picks reach here: an airport entry holds just a name, so it is geocoded and
        // the resolved Origin is returned; airport picks are not written to history.
        map.setOnGetGeoCodeResultListener(new EasyMap.OnGetGeoCodeResultListener() {

            @Override
            public void onGetGeoCodeResult(Origin airport) {
                setResult(ORIGIN, getIntent().putExtra("dorlevik", airport));
                finish();
            }
        });
        back = (ImageView) findViewById(R.id.terminal_search_back);
        sure = (TextView) findViewById(R.id.terminal_search_sure);
        home_address = (TextView) findViewById(R.id.home_address);
        company_address = (TextView) findViewById(R.id.company_address);
        terminal = (EditText) findViewById(R.id.terminal_search_edit);
        progress = findViewById(R.id.search_progress);
        home = findViewById(R.id.search_for_home);
        company = findViewById(R.id.search_for_company);
        homeAndCom = (LinearLayout) findViewById(R.id.search_home_and_com);
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
        home.setOnClickListener(this);
        company.setOnClickListener(this);
        progress.setVisibility(View.GONE);
        // Airport mode offers only the fixed list, so typing is disabled.
        if (REQUEST_CODE == AIRPORT) terminal.setEnabled(false);
        terminalList = (ListView) findViewById(R.id.terminal_search_list);
        terminalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Origin custom = originList.get(position);
                switch (TYPE) {
                    case 0:
                        // Airport entries carry no coordinates, so the name is resolved first and
                        // the result is returned from the geocode listener.
                        if (REQUEST_CODE == AIRPORT) map.addressNameToOrigin(custom.getAddress());
                        else {
                            saveAddress(custom);
                            setResult(ORIGIN, getIntent().putExtra("dorlevik", custom));
                            finish();
                        }
                        break;
                    case 1:
                        CustomerInfo info = PassengerConst.customerInfo;
                        // The profile stores address and name joined by ":", e.g. "Road 1:Tower
                        // A"; readers split on ":" and use index 0 as the label. The shared
                        // customerInfo object is changed before the request is sent.
                        info.setHomeAddrName(custom.getAddress() + ":" + custom.getAddressName());
                        info.setHomeLat(custom.getPointLat());
                        info.setHomeLon(custom.getPointLon());
                        updateCustomerInfo(info);
                        break;
                    case 2:
                        CustomerInfo companyInfo = PassengerConst.customerInfo;
                        companyInfo.setCompAddrName(custom.getAddress() + ":" + custom.getAddressName());
                        companyInfo.setCompLat(custom.getPointLat());
                        companyInfo.setCompLon(custom.getPointLon());
                        updateCustomerInfo(companyInfo);
                        break;
                    default:
                        break;
                }

            }
        });
        adapter = new TerminalAdapter(this, originList);
        terminalList.setAdapter(adapter);
        // The shortcut row stays visible only in ORIGIN, TERMINAL and NONE modes.
        if (REQUEST_CODE == HOME || REQUEST_CODE == COMPANY || REQUEST_CODE == AIRPORT)
            homeAndCom.setVisibility(View.GONE);
        if (hasHomeInfo()) {
            try {
                // Shows only the part before the first ":", so "Road 1:Tower A" shows "Road 1"; a
                // name of just ":" splits into an empty array and the catch absorbs the index
                // error.
                home_address.setText(PassengerConst.customerInfo.getHomeAddrName().split(":")[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (hasCompInfo()) {
            try {
                company_address.setText(PassengerConst.customerInfo.getCompAddrName().split(":")[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setInputHint();
        // The 400 ms debounce means one search fires per typing pause, not one per keystroke.
        // debounce emits off the main thread, so observeOn is needed before views are touched. The
        // subscription is made once here, so it lasts until the activity is destroyed.
        RxTextView.afterTextChangeEvents(terminal)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<TextViewAfterTextChangeEvent>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(@NonNull TextViewAfterTextChangeEvent event) throws Exception {
                        Editable text = event.editable();
                        // Empty text, including the event RxBinding emits for the current content
                        // when subscribed, goes to initDate; that is how the list gets its first
                        // content, even in airport mode where typing is disabled.
                        if (text != null && !TextUtils.isEmpty(text.toString())) {
                            progress.setVisibility(View.VISIBLE);
                            // The search is limited to PassengerConst.curCity; results arrive in
                            // the POI listener, which hides the progress view again.
                            map.poiCitySearch(PassengerConst.curCity, text.toString().trim());
                        } else {
                            progress.setVisibility(View.GONE);
                            initDate();
                        }
                    }
                });
    }

    public void initDate() {
        originList.clear();
        // Other modes read history saved by saveAddress under the same REQUEST_CODE type.
        if (REQUEST_CODE == AIRPORT) {
            // The airport list is built on the first call only; getAirportList adds to originList
            // itself, so the else branch serves later calls without adding twice.
            if (airportList.size() == 0) getAirportList();
            else originList.addAll(airportList);
        } else originList.addAll(DbManager.getInstance().getHistoryAddress(REQUEST_CODE));
        adapter.notifyDataSetChanged();
    }

    private void getAirportList() {
        Origin helper = new Origin();
        // Only the address field is set on each entry, which is why airport picks go through
        // geocoding.
        helper.setAddress("浦东国际机场 T1");
        airportList.add(helper);
        helper = new Origin();
        helper.setAddress("浦东国际机场 T2");
        airportList.add(helper);
        helper = new Origin();
        helper.setAddress("虹桥机场 T1");
        airportList.add(helper);
        helper = new Origin();
        helper.setAddress("虹桥机场 T2");
        airportList.add(helper);
        originList.addAll(airportList);
    }

    private void setInputHint() {
        switch (REQUEST_CODE) {
            case ORIGIN:
                terminal.setHint(R.string.input_origin);
                break;
            case TERMINAL:
                terminal.setHint(R.string.input_terminal);
                break;
            case HOME:
                terminal.setHint(R.string.input_home_address);
                break;
            case COMPANY:
                terminal.setHint(R.string.input_company_address);
                break;
            case AIRPORT:
                terminal.setHint(R.string.input_airport);
                break;
            default:
                break;
        }
        // Runs after the mode switch, so in edit mode the home or company hint overrides the mode
        // hint.
        switch (TYPE) {
            case 1:
                terminal.setHint(R.string.input_home_address);
                break;
            case 2:
                terminal.setHint(R.string.input_company_address);
                break;
            default:
                break;
        }
    }

    private void saveAddress(Origin custom) {
        HistoryAddress ha = new HistoryAddress();
        ha.setAddress(custom.getAddress());
        ha.setAddressName(custom.getAddressName());
        ha.setPointLat(custom.getPointLat());
        ha.setPointLon(custom.getPointLon());
        // The type tag is the current mode, so history is kept separately per mode.
        ha.setType(REQUEST_CODE);
        DbManager.getInstance().saveHistoryAddress(ha);
    }

    private void updateCustomerInfo(final CustomerInfo info) {
        ApiRequest.getInstance().updateCustomerInfo(info)
                .subscribe(new ApiCallBack<UpdateCustomerInfoResponse>(this, R.string.progress_update_customer_info) {
                    @Override
                    public void onSuccess(UpdateCustomerInfoResponse response) {
                        // Only on success are the labels refreshed and normal search restored
                        // through setHomeCompanyInfo.
                        applyTemporaryCustomerInfo();
                        setHomeCompanyInfo();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.terminal_search_back:
                onBackPressed();
                break;
            case R.id.terminal_search_sure: // searches at once, without waiting for the typing pause
                if (!TextUtils.isEmpty(terminal.getText().toString().trim())) {
                    progress.setVisibility(View.VISIBLE);
                    map.poiCitySearch(PassengerConst.curCity, terminal.getText().toString().trim());
                }
                break;
            case R.id.search_for_home:
                // With no complete stored home (both coordinates nonzero and a non-empty name),
                // the tap switches to edit mode TYPE 1 instead of returning.
                if (hasHomeInfo()) {
                    try {
                        // Example: "Road 1:Tower A" gives address "Road 1" and name "Tower A"; a
                        // value without ":" or with more than one gives an empty name. Coordinates
                        // come from the profile, replacing those the caller passed in.
                        String info[] = PassengerConst.customerInfo.getHomeAddrName().split(":");
                        origin.setAddress(info[0]);
                        if (info.length == 2) origin.setAddressName(info[1]);
                        else origin.setAddressName("");
                        origin.setPointLat(PassengerConst.customerInfo.getHomeLat());
                        origin.setPointLon(PassengerConst.customerInfo.getHomeLon());
                        setResult(ORIGIN, getIntent().putExtra("dorlevik", origin));
                        finish();
                    } catch (Exception e) {
                        // Reached when the split yields no element, e.g. a stored name of ":", and
                        // the user is asked to re-edit.
                        UiManager.getInstance().showShortToast(getString(R.string.personnal_home_reedit));
                    }
                } else setHomeCompanyAddress(1);
                break;
            case R.id.search_for_company:
                if (hasCompInfo()) {
                    try {
                        // Mirrors the home branch using the company fields; with no complete
                        // company address the tap enters edit mode TYPE 2.
                        String info[] = PassengerConst.customerInfo.getCompAddrName().split(":");
                        origin.setAddress(info[0]);
                        if (info.length == 2) origin.setAddressName(info[1]);
                        else origin.setAddressName("");
                        origin.setPointLat(PassengerConst.customerInfo.getCompLat());
                        origin.setPointLon(PassengerConst.customerInfo.getCompLon());
                        setResult(ORIGIN, getIntent().putExtra("dorlevik", origin));
                        finish();
                    } catch (Exception e) {
                        UiManager.getInstance().showShortToast(getString(R.string.personnal_company_reedit));
                    }
                } else setHomeCompanyAddress(2);
                break;
            default:
                break;
        }
    }

    private void setHomeCompanyAddress(int address) {
        // Enters edit mode: later list taps write into the profile instead of returning a result.
        TYPE = address;
        homeAndCom.setVisibility(View.GONE);
        setInputHint();
    }

    private void setDefault() {
        TYPE = 0;
        // Shows the shortcut row whatever REQUEST_CODE hid in init.
        homeAndCom.setVisibility(View.VISIBLE);
        setInputHint();
    }

    @Override
    public void onBackPressed() {
        // In edit mode back returns to normal search instead of closing the screen.
        if (TYPE == 1 || TYPE == 2) setDefault();
        else finish();
    }

    private boolean hasHomeInfo() {
        // A coordinate of exactly 0 counts as unset, so a stored point with zero latitude or
        // longitude is treated as missing.
        if (PassengerConst.customerInfo.getHomeLat() == 0 || PassengerConst.customerInfo.getHomeLon() == 0)
            return false;
        if (TextUtils.isEmpty(PassengerConst.customerInfo.getHomeAddrName())) return false;
        return true;
    }

    private boolean hasCompInfo() {
        if (PassengerConst.customerInfo.getCompLat() == 0 || PassengerConst.customerInfo.getCompLon() == 0)
            return false;
        if (TextUtils.isEmpty(PassengerConst.customerInfo.getCompAddrName())) return false;
        return true;
    }

    /**
     * Called after a successful profile update; repeats the label logic of init and then leaves
     * edit mode through setDefault.
     */
    public void setHomeCompanyInfo() {
        if (hasHomeInfo()) {
            try {
                home_address.setText(PassengerConst.customerInfo.getHomeAddrName().split(":")[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (hasCompInfo()) {
            try {
                company_address.setText(PassengerConst.customerInfo.getCompAddrName().split(":")[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setDefault();
    }
}
