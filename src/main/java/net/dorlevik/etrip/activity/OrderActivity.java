/*
 * Runs the passenger's screen for one ride order, from a dispatched car through boarding, payment
 * and rating. While the screen is resumed it polls the server for order tracking at a fixed
 * interval. Each reply's status is first written into OrderManager's shared order state, then the
 * matching panel is shown: map and driver info, the running fee, the pay panel with coupons, or
 * the finish panel with rating tags. Guardian setup, the alarm, the hot line and driver calls go
 * through dialogs and a popup menu that reuse this activity's click handler. Pay amounts are kept
 * as ints in hundredths of the fee unit and formatted with two decimals for display.
 */
package net.dorlevik.etrip.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.enums.AppStatus;
import net.dorlevik.etrip.enums.OrderStatus;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiException;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.ApplyOrderGuarderResponse;
import net.dorlevik.etrip.http.bean.response.EvaluateOrderResponse;
import net.dorlevik.etrip.http.bean.response.GetEvaluateTagsResponse;
import net.dorlevik.etrip.http.bean.response.GetOrderTrackingResponse;
import net.dorlevik.etrip.http.bean.response.UpdateCustomerInfoResponse;
import net.dorlevik.etrip.map.EasyMap;
import net.dorlevik.etrip.map.MapUtil;
import net.dorlevik.etrip.pay.OnlinePayManager;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.DateUtil;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.utils.LogUtils;
import net.dorlevik.etrip.utils.MathExtend;
import net.dorlevik.etrip.utils.RxUtils;
import net.dorlevik.etrip.utils.StringUtil;
import net.dorlevik.etrip.view.AlertDialog;
import net.dorlevik.etrip.view.MonitoringDialog;
import net.dorlevik.etrip.view.MyRatingBar;
import net.dorlevik.etrip.view.MyRatingBar.OnRatingChangeListener;
import net.dorlevik.etrip.view.evaluationtag.Tag;
import net.dorlevik.etrip.view.evaluationtag.TagListView;
import net.dorlevik.etrip.view.evaluationtag.TagListView.OnTagCheckedChangedListener;
import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.CouponInfo;
import net.dorlevik.etrip.vo.CustomerInfo;
import net.dorlevik.etrip.vo.DriverInfo;
import net.dorlevik.etrip.vo.FeeInfo;
import net.dorlevik.etrip.vo.Gps;
import net.dorlevik.etrip.vo.OrderStatusInfo;

/**
 * onClick dispatches on the clicked view's id. The popup menu items are wired to it in initMenu,
 * so one switch serves both the layout buttons and the menu.
 */
public class OrderActivity extends BaseActivity implements OnClickListener {
    /**
     * Assigned in init each time an OrderActivity is created, so getInstance returns the most
     * recently created screen.
     */
    private static OrderActivity instance;

    /**
     * 地图模块
     */
    private EasyMap map;
    /**
     * Holds the map fragment from MapUtil. initMap casts the same object to EasyMap, so it must be
     * both a Fragment and an EasyMap.
     */
    private Fragment currentFragment;

    /*--------------------------------------订单状态---------------------------------------*/
    @ViewInject(R.id.title_top)
    private TextView topTitle;
    @ViewInject(R.id.order_update_detail)
    private LinearLayout updateDetail;
    @ViewInject(R.id.order_update_cost)
    private TextView cost;
    @ViewInject(R.id.order_update_add)
    private TextView addCost;
    @ViewInject(R.id.order_update_mileage)
    private TextView mileage;
    @ViewInject(R.id.order_update_time)
    private TextView order_update_time;
    @ViewInject(R.id.order_state_tip)
    private TextView order_state_tip;
    /*--------------------------------------接驾状态-----------------------------------*/
    @ViewInject(R.id.order_easymap_all)
    private RelativeLayout order_easymap_all;

    /*--------------------------------------地图---------------------------------*/
    @ViewInject(R.id.bt_police)
    private ImageView bt_police;
    @ViewInject(R.id.bt_location)
    private ImageButton bt_location;
    @ViewInject(R.id.bt_traffic)
    private ImageButton bt_traffic;

    @ViewInject(R.id.location_distance)
    private TextView location_distance;

    @ViewInject(R.id.order_driver_info_company)
    private TextView driverCompany;
    @ViewInject(R.id.order_driver_info_name)
    private TextView driverName;
    @ViewInject(R.id.order_driver_info_number)
    private TextView carNumber;
    @ViewInject(R.id.order_driver_info_jobnumber)
    private TextView driverNumber;

    @ViewInject(R.id.order_drive_star)
    private RatingBar drive_star;

    /*--------------------------------------支付状态-----------------------------------*/
    @ViewInject(R.id.startId)
    private TextView start_text;
    @ViewInject(R.id.endId)
    private TextView end_text;
    @ViewInject(R.id.costId)
    private TextView cost_text;

    @ViewInject(R.id.order_pay_all)
    private View order_pay_all;
    @ViewInject(R.id.order_pay_alipay)
    private View order_pay_alipay;
    @ViewInject(R.id.order_pay_weixinpay)
    private View order_pay_weixinpay;
    @ViewInject(R.id.order_pay_num)
    private TextView order_pay_num;
    @ViewInject(R.id.real_pay)
    private TextView real_pay;
    @ViewInject(R.id.yspay_tips)
    private View yspay_tips;

    @ViewInject(R.id.evaluate_rating_bar)
    private MyRatingBar evaluate_rating_bar;
    @ViewInject(R.id.feed_back)
    private EditText feed_back;

    /**
     * The pay panel's amounts, all in hundredths. amount is the fee total times 100. discountPay
     * is the coupon reduction, which getRealPay clamps so it never exceeds amount. realPay is
     * amount minus discountPay, floored at zero.
     */
    private int amount;
    private int discountPay;
    private int realPay;

    /*--------------------------------------完成订单-----------------------------------*/
    @ViewInject(R.id.under_driver_information)
    private View under_driver_information;
    @ViewInject(R.id.order_service_cost_layout)
    private View order_service_cost_layout;
    @ViewInject(R.id.order_service_cost)
    private TextView order_service_cost;

    @ViewInject(R.id.order_tips_cost_layout)
    private View order_tips_cost_layout;
    @ViewInject(R.id.order_tips_cost)
    private TextView order_tips_cost;

    @ViewInject(R.id.order_update_cost_after1)
    private TextView order_update_cost_after1;
    @ViewInject(R.id.order_update_cost_before1)
    private TextView order_update_cost_before1;
    @ViewInject(R.id.address_cost)
    private View address_cost;
    @ViewInject(R.id.driving_time)
    private View driving_time;

    @ViewInject(R.id.title_right)
    private TextView cancelOrder;

    @ViewInject(R.id.title_right_2)
    private TextView complain;

    /**
     * Request code for the coupon chooser, checked in onActivityResult. GETON, PAYING and FINISH
     * are compared with the intent's "state" extra in recovery.
     */
    private static final int INTENT_CHOOSE_COUPON = 1000;
    private static final int GETON = 2;
    private static final int PAYING = 3;
    private static final int FINISH = 4;
    @ViewInject(R.id.coupon_view)
    private View coupon_view;
    @ViewInject(R.id.coupon_num)
    private TextView coupon_num;
    @ViewInject(R.id.use_coupon)
    private View use_coupon;
    /**
     * Coupon whose number is sent with a payment; null means no coupon is used. availableCoupons
     * stays null until getCouponsSuccess runs, and setPayInfo only fills the fee fields while it
     * is null.
     */
    private CouponInfo coupon;
    List<CouponInfo> availableCoupons;

    private CarInfo carInfo;
    private DriverInfo driverInfo;

    private Handler handler;
    @ViewInject(R.id.menu_View)
    private ImageView menu_View;

    private View menuGuarder, menuHotLine, menuCancel;
    private PopupWindow popupWindow;
    @ViewInject(R.id.gray_layout)
    private View gray_layout;

	/*-------------设置标签数据和校验-----------------*/
    private ArrayList<Tag> mTags = new ArrayList<Tag>();// 创建数据
    @ViewInject(R.id.tag_view)
    private TagListView tag_view;// 获取TagListView引用

    /**
     * Titles of the checked tags, in the order they were checked. setTagView clears it whenever
     * the tag set is replaced, and getTagTitle joins it for submission.
     */
    private ArrayList<String> checkedTags = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must come before init, because init touches injected views. initTab must
        // create the fragment before initMap casts it. initMenu must run before orderFinish, which
        // hides the popup's cancel item.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ViewUtils.inject(this);
        init();
        initTab();
        initMap();
        initMenu();
        // Polling never tracks a finished order, since getOrderTracking only follows four
        // in-progress statuses. A screen opened in the FINISH state therefore shows the finish
        // panel right away.
        if (OrderManager.getInstance().getAppStatus() == AppStatus.FINISH) {
            orderFinish();
        }
    }

    /**
     * Snapshot of the shared customer profile taken in init. modifyUserInformation copies its
     * fields into the update request.
     */
    private CustomerInfo customerInfo;

    private void init() {
        instance = this;
        handler = new Handler();
        customerInfo = PassengerConst.customerInfo;
        topTitle.setText(getString(R.string.order_title_top));

        menu_View.setVisibility(View.VISIBLE);
        complain.setText(getString(R.string.order_complaint));
        coupon_view.setVisibility(View.GONE);
        // Each new rating fetches the tag set for that score, which replaces the shown tags and
        // clears any checked ones.
        evaluate_rating_bar.setOnRatingChangeListener(new OnRatingChangeListener() {
            @Override
            public void onChange(int number) {
                getEvaluateTags(number);
            }
        });
        // The alarm button only makes sense once a guardian is bound to the order.
        // ApplyOrderGuarder also reveals it after a successful bind.
        if (!TextUtils.isEmpty(OrderManager.getInstance().getCurrentOrder().getGuarderPhone())) {
            bt_police.setVisibility(View.VISIBLE);
        }
    }

    public void initTab() {
        // The map fragment is created once and added only if it is not already attached, so
        // repeated calls do not add it twice; replace drops a map restored with the saved state.
        if (currentFragment == null) {
            currentFragment = (Fragment) MapUtil.getEasyMap(true);
        }

        // The fragment is only added when not yet attached, and replace swaps out whatever map the
        // container already holds.
        if (!currentFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.order_easymap, currentFragment).commit();
        }
    }

    public void initMap() {
        map = (EasyMap) currentFragment;
        // The listener is empty, so map moves trigger no action on this screen.
        map.setOnMapChangeListener(new EasyMap.OnMapChangeListener() {
            @Override
            public void onMapChange(double lon, double lat) {
            }
        });
        bt_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.centerToLocation();
            }
        });
        bt_traffic.setVisibility(View.VISIBLE);
        bt_traffic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTrafficEnabled returns the state the map actually ended in. The icon is
                // chosen from that return value rather than the requested value, so it matches the
                // map even if the toggle did not take.
                boolean isTrafficEnabled = map.getTrafficEnabled();
                isTrafficEnabled = map.setTrafficEnabled(!isTrafficEnabled);
                bt_traffic.setImageDrawable(ContextCompat.getDrawable(OrderActivity.this,
                        isTrafficEnabled ? R.drawable.bt_traffic_open : R.drawable.bt_traffic_close));
            }
        });
    }


    /**
     * 添加标签数据
     * 设置标签点击盛况，获取选中和非选中
     */
    private void setTagView(List<String> tags) {
        // 添加数据
        mTags.clear();
        checkedTags.clear();
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = new Tag();
            // The tag id is its index in the server list. For example, the third title becomes id
            // 2.
            tag.setId(i);
            tag.setChecked(false);
            tag.setTitle(tags.get(i));
            mTags.add(tag);
        }
        tag_view.setTags(mTags, true);
        tag_view.setOnTagCheckedChangedListener(new OnTagCheckedChangedListener() {
            @Override
            public void onTagCheckedChanged(CheckBox checkBox, Tag tag) {
                // Selections are tracked by title, so remove drops the first matching title. If
                // two tags share a title, unchecking one of them removes one entry.
                if (checkBox.isChecked()) {
                    // 保存选中的标签title
                    checkedTags.add(tag.getTitle());
                } else {
                    checkedTags.remove(tag.getTitle());
                }
            }
        });
    }

    /**
     * 将选中总传标签，转换为字符串，以“&”分隔
     */
    private String getTagTitle() {
        // Joins the checked titles with "&" and no trailing separator, so ["a","b","c"] gives
        // "a&b&c", one tag gives "a", and none gives an empty string.
        String titles = "";
        for (int i = 0; i < checkedTags.size(); i++) {
            titles += checkedTags.get(i);
            if (i != checkedTags.size() - 1) {
                titles += "&";
            }
        }
        return titles;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:// 后退
                closeAct();
                break;
            case R.id.bt_police:
                //报 警
                if (OrderManager.getInstance().getCurrentOrder().getIsAlarm() == 0) {
                    customerAlarm();
                } else {
                    UiManager.getInstance().showShortToast(getString(R.string.police_success));
                }
                break;
            case R.id.menu_View:// 右侧监护
                //菜单
                openMenu();
                break;
            case R.id.menu_guarder:
                //监护人
                popupWindow.dismiss();
                // With no guardian on the order, a confirm dialog opens. After confirming, a
                // guardian phone already saved in the profile is offered for selection; otherwise
                // the user is asked to enter a new number.
                if (TextUtils.isEmpty(OrderManager.getInstance().getCurrentOrder().getGuarderPhone())) {
                    new AlertDialog(this).builder().setCanceledOnTouchOutside(false).setCancelable(false)
                            .setMsg(getString(R.string.dialog_monitoring))
                            .setPositiveButton(getString(R.string.update_tip_yes), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(PassengerConst.customerInfo.getGuarderPhone())) {
                                        showGuardianPhone(PassengerConst.customerInfo.getGuarderPhone());
                                    } else {
                                        monitoringDialog();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.update_tip_no), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                } else {
                    // A guardian is already bound, so the screen only reports that phone and makes
                    // no request.
                    UiManager.getInstance().showShortToast(getString(R.string.guarder_selected)
                            + OrderManager.getInstance().getCurrentOrder().getGuarderPhone());
                }
                break;
            case R.id.menu_hot_line:

                //热线电话
                popupWindow.dismiss();

                // The same resource string is both the dialog text and the number passed to
                // callPhone, so it must hold a dialable number.
                final String phoneInfo = getString(R.string.about_phone_info);
                final MonitoringDialog dialog = new MonitoringDialog(OrderActivity.this).builder();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setMsg(phoneInfo);
                dialog.setTitle(getString(R.string.airlines_phone));
                dialog.setPositiveButton(getString(R.string.personal_choose_sure), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callPhone(phoneInfo);
                    }
                });
                dialog.setNegativeButton(getString(R.string.personal_exit_cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                        .show();
                break;
            case R.id.menu_cancel:
                popupWindow.dismiss();
                //取消订单、
                startActivity(new Intent(OrderActivity.this, OrderCancalActivity.class));

                break;
            case R.id.order_driver_call:

                //呼叫司机
                if (driverInfo != null) {

                    String phone = driverInfo.getMdtMobile();
                    // When PassengerConst.replaceMdtPhone is set, the driver's own mobile is
                    // dialed instead of the mdt mobile.
                    if (PassengerConst.replaceMdtPhone) {
                        phone = driverInfo.getDriverMobile();
                    }
                    callPhone(phone);
                } else {
                    UiManager.getInstance().showShortToast(getString(R.string.order_driverphone_no));

                }
                break;

            // Payment method code 1 is used here and 2 for the next button. The amount passed is
            // the fee info amount, not realPay. The selected coupon's number travels separately,
            // or null when no coupon is chosen.
            case R.id.order_pay_alipay:
                //支付宝支付
                OnlinePayManager.getInstance().pay(this, 1, OrderManager.getInstance().getMyFeeInfo().getAmount(),
                        OrderManager.getInstance().getCurrentOrder().getOrderId(), coupon != null ? String.valueOf(coupon.getCouponNumber()) : null);

                break;
            case R.id.order_pay_weixinpay:
                //微信支付
                OnlinePayManager.getInstance().pay(this, 2, OrderManager.getInstance().getMyFeeInfo().getAmount(),
                        OrderManager.getInstance().getCurrentOrder().getOrderId(), coupon != null ? String.valueOf(coupon.getCouponNumber()) : null);

                break;

            case R.id.use_coupon:
                // The chooser receives filteredCoupons, the list built by filterCoupons, and
                // returns its pick through onActivityResult.
                Intent intent = new Intent(this, CouponActivity.class);
                intent.putExtra("for_use", true);
                intent.putExtra("coupons", (Serializable) filteredCoupons);
                startActivityForResult(intent, INTENT_CHOOSE_COUPON);

                break;

            case R.id.do_evaluation:
                //评价
                showSureDialog(evaluate_rating_bar.getCountSelected());
                break;
        }
    }


    /**
     * 调用手机拨号界面
     * 检测权限
     *
     * @param phone
     */
    private void callPhone(final String phone) {
        //检测权限
        AndPermission.with(this)
                .runtime()
                .permission(android.Manifest.permission.CALL_PHONE)
                .onGranted(new Action<List<String>>() {
                    // ACTION_CALL dials without showing the dialer and needs CALL_PHONE. It only
                    // runs inside onGranted, which is why the lint check is suppressed here.
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // When the permission is permanently denied, the runtime prompt will not
                        // appear again, so the user is sent to the permission settings instead.
                        if (AndPermission.hasAlwaysDeniedPermission(OrderActivity.this, permissions)) {
                            // 这些权限被用户总是拒绝。
                            // 用户彻底拒绝
                            UiManager.getInstance().showShortToast(getString(R.string.phone_permission_denied_with_ask_never_again));
                            openPermissionSetting();
                        } else {
                            UiManager.getInstance().showShortToast(getString(R.string.phone_permission_denied));
                        }
                    }
                })
                .start();
    }

    /*
     * 乘客报警
     */
    private void customerAlarm() {
        // Raises the alarm for the current order on the server. Only a successful reply marks the
        // local order as alarmed.
        ApiRequest.getInstance().CustomerAlarm(OrderManager.getInstance().getCurrentOrder().getOrderId()).subscribe(new ApiCallBack<ApplyOrderGuarderResponse>(this, R.string.being_police_string) {
            /**
             * 请求成功回调，运行在主线程
             *
             * @param response 请求成功后，data解析成的对应的实体对象
             */
            @Override
            public void onSuccess(ApplyOrderGuarderResponse response) {
                UiManager.getInstance().showShortToast(getString(R.string.police_success));
                // Setting the local flag makes later taps on the alarm button show the toast
                // instead of sending another request.
                OrderManager.getInstance().getCurrentOrder().setIsAlarm(1);
            }

            /**
             * 请求失败回调，运行在主线程，可在其中进行toast提示等
             *
             * @param errMsg 服务器返回的错误信息
             */
            @Override
            public void onFail(String errMsg) {
                super.onFail(errMsg);
            }
        });
    }

    /**
     * 显示监护人手机
     *
     * @param phone
     */
    private void showGuardianPhone(String phone) {
        final MonitoringDialog dialog = new MonitoringDialog(OrderActivity.this).builder();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMsg(getString(R.string.monitoring_mes_string));
        // Lists the profile's guardian phone as the only choice in the dialog.
        dialog.setShowPhonelist(R.drawable.monitoring_guardian, phone);
        dialog.setPositiveButton(getString(R.string.personal_choose_sure), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until a phone is selected. Once one is selected, it is bound to
                // the order and the dialog closes.
                if (!TextUtils.isEmpty(dialog.getRaidButtonString())) {
                    ApplyOrderGuarder(dialog.getRaidButtonString());
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.personal_exit_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    private void ApplyOrderGuarder(final String guarderPhone) {
        // Binds the given phone as guardian of the current order. The local order is only updated
        // after the server accepts it.
        ApiRequest.getInstance().ApplyOrderGuarder(guarderPhone, OrderManager.getInstance().getCurrentOrder().getOrderId()).subscribe(new ApiCallBack<ApplyOrderGuarderResponse>(this, R.string.being_guardian) {
            /**
             * 请求成功回调，运行在主线程
             *
             * @param response 请求成功后，data解析成的对应的实体对象
             */
            @Override
            public void onSuccess(ApplyOrderGuarderResponse response) {
                UiManager.getInstance().showShortToast(getString(R.string.guardian_success));
                //成功了回写order
                OrderManager.getInstance().getCurrentOrder().setGuarderPhone(guarderPhone);
                // A guardian now exists, so the alarm button becomes available without reopening
                // the screen.
                bt_police.setVisibility(View.VISIBLE);

            }

            /**
             * 请求失败回调，运行在主线程，可在其中进行toast提示等
             *
             * @param errMsg 服务器返回的错误信息
             */
            @Override
            public void onFail(String errMsg) {
                super.onFail(errMsg);
            }
        });
    }

    /**
     * 选择监护人
     */
    private void monitoringDialog() {
        final MonitoringDialog dialog = new MonitoringDialog(OrderActivity.this).builder();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Auto-dismiss is off so the dialog stays open after invalid input. It is only closed by
        // hand once a valid number has been submitted.
        dialog.setAutoDismiss(false);
        dialog.setPicture(R.drawable.monitoring_import);
        dialog.setPositiveButton(getString(R.string.personal_choose_sure), new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText phoneText = dialog.getPhoneText();
                if (!TextUtils.isEmpty(phoneText.getText())) {
                    // Only a length of exactly 11 characters is accepted. For example, a 10-digit
                    // entry shows the phone-error toast and keeps the dialog open.
                    if (phoneText.getText().length() == 11) {
                        modifyUserInformation(phoneText);
                        dialog.dismiss();
                    } else {
                        UiManager.getInstance().showShortToast(getString(R.string.register_phone_error));
                    }
                } else {
                    UiManager.getInstance().showShortToast(getString(R.string.register_phone_null));
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.personal_exit_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    private void modifyUserInformation(EditText phone) {
        // Builds a fresh profile copying the snapshot's fields and adding the new guardian phone,
        // so the update does not blank the other profile fields it sends.
        CustomerInfo customerInfo = new CustomerInfo();
        customerInfo.setAge(this.customerInfo.getAge());
        customerInfo.setCompAddrName(this.customerInfo.getCompAddrName());
        customerInfo.setCompLat(this.customerInfo.getCompLat());
        customerInfo.setCompLon(this.customerInfo.getCompLon());
        customerInfo.setCompName(this.customerInfo.getCompName());
        customerInfo.setGender(this.customerInfo.getGender());
        customerInfo.setHomeAddrName(this.customerInfo.getHomeAddrName());
        customerInfo.setHomeLat(this.customerInfo.getHomeLat());
        customerInfo.setHomeLon(this.customerInfo.getHomeLon());
        customerInfo.setLevel(this.customerInfo.getLevel());
        customerInfo.setNickName(this.customerInfo.getNickName());
        customerInfo.setOccupation(this.customerInfo.getOccupation());
        customerInfo.setTrade(this.customerInfo.getTrade());

        customerInfo.setGuarderPhone(String.valueOf(phone.getText()));
        updateCustomerInfo(customerInfo);
    }

    private void updateCustomerInfo(CustomerInfo info) {
        ApiRequest.getInstance().updateCustomerInfo(info).subscribe(new ApiCallBack<UpdateCustomerInfoResponse>(this, R.string.progress_update_customer_info) {
            @Override
            public void onSuccess(UpdateCustomerInfoResponse response) {
                // The guardian phone is read from PassengerConst.customerInfo after
                // applyTemporaryCustomerInfo, so these two calls must stay in this order. Saving
                // the profile and then binding the order's guardian is a two-step chain; the bind
                // only starts after the profile update succeeds.
                applyTemporaryCustomerInfo();
                ApplyOrderGuarder(PassengerConst.customerInfo.getGuarderPhone());
            }
        });
    }


    private void initMenu() {
        // The menu content is inflated once here and reused each time openMenu shows the popup.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.monitoring_menu_itme, null);
        menuGuarder = view.findViewById(R.id.menu_guarder);
        menuHotLine = view.findViewById(R.id.menu_hot_line);
        menuCancel = view.findViewById(R.id.menu_cancel);
        menuGuarder.setOnClickListener(this);
        menuHotLine.setOnClickListener(this);
        menuCancel.setOnClickListener(this);


        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        // PopupWindow on older platform versions only handles outside touches and the back key
        // when it has a background, so an empty BitmapDrawable is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hiding the overlay here covers every way the popup closes, including back and
                // the item clicks that dismiss it.
                gray_layout.setVisibility(View.GONE);

            }
        });
    }

    private void openMenu() {
        gray_layout.setVisibility(View.VISIBLE);
        // The gray overlay is shown before the popup, which drops down below the menu icon,
        // shifted 20 pixels further down.
        popupWindow.showAsDropDown(menu_View, 0, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the coupon chooser is handled. A result without a "coupon" extra
        // passes null, which clears the discount.
        if (Activity.RESULT_OK == resultCode && INTENT_CHOOSE_COUPON == requestCode) {
            if (data != null) {
                setCouponInfo((CouponInfo) data.getSerializableExtra("coupon"));
            }
        }
    }

    private void showSureDialog(final int score) {
        //有分数才提交
        if (score == 0) {
            UiManager.getInstance().showShortToast("还未打分");
            return;
        }
        new AlertDialog(OrderActivity.this).builder().setCanceledOnTouchOutside(false).setCancelable(false)
                .setMsg(getString(R.string.evaluate_text))
                .setPositiveButton(getString(R.string.evaluate_sure), new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag string and trimmed feedback are read when the user confirms, not
                        // when the dialog opens, so late edits are included.
                        evaluateOrder(score, getTagTitle(), feed_back.getText().toString().trim());
                    }
                }).setNegativeButton(getString(R.string.evaluate_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /*--------------------------------------对外业务接口-----------------------------------*/
    public void haveDriver() {
        // Shown once a driver is dispatched. It also fills driver and car fields and reveals the
        // distance label.
        order_state_tip.setText(getString(R.string.order_dispatched_tip));
        setDriverInfo();
        topTitle.setText(getString(R.string.order_title_top));
        location_distance.setVisibility(View.VISIBLE);
    }

    public void distanceInfoUpdate(CarInfo info) {
        // The car position is converted with getMapLocation into the map's coordinate system
        // before being compared with the user's position.
        Gps carLocation = map.getMapLocation(new Gps(info.getLat(), info.getLon()));
        Gps currentLocation = map.getCurrentLocation();
        // Without a current fix no distance is shown, and the label keeps its previous text.
        if (currentLocation == null) {
            LogUtils.logE("未获取当前位置");
            return;
        }
        // The distance is divided by 1000 and kept to two decimals, so 2340 becomes 2.34 between
        // the two label strings.
        double distance = FunUtils.getDistance(currentLocation, carLocation);
        location_distance.setText(getString(R.string.order_distance_before)
                + StringUtil.keepTwoDecimalPlaces(distance / 1000) + getString(R.string.order_distance_after));
    }

    private void setDriverInfo() {
        // Each block only overwrites the fields when OrderManager has data, so a missing driver or
        // car keeps whatever was shown before.
        if (OrderManager.getInstance().getMyDriverInfo() != null) {
            driverInfo = OrderManager.getInstance().getMyDriverInfo();
            driverName.setText(driverInfo.getDriverName());
            driverNumber.setText(getString(R.string.order_driver_jobnumber) + driverInfo.getDriverNo());
            driverCompany.setText(driverInfo.getCompName());
            // intValue truncates the level, so 4.7 shows as 4 stars.
            drive_star.setRating(driverInfo.getDriverLevel().intValue());
        }
        if (OrderManager.getInstance().getMyCarInfo() != null) {
            carInfo = OrderManager.getInstance().getMyCarInfo();
            carNumber.setText(carInfo.getCarNo());
        }
    }

    /**
     * Fee info may not have arrived when the pay screen opens. In that case this retries every 500
     * ms on a new Timer until OrderManager has it or the screen finishes; each Timer is cancelled
     * once it has fired, which ends its thread. The retry hops back to the UI thread because
     * TimerTask runs on the timer's own thread and the views below may only be touched from the UI
     * thread.
     */
    private void setPayInfo() {
        if (OrderManager.getInstance().getMyFeeInfo() == null) {
            // 费用信息未到，稍后重试
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    OrderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                setPayInfo();
                            }
                        }
                    });
                }
            }, 500);
            LogUtils.logE("feeInfo显示待支付金额null");
            return;
        }
        // Fee fields are only filled while no coupon list has arrived. Once getCouponsSuccess has
        // set availableCoupons, later calls leave amount and the discount alone.
        if (availableCoupons == null) {
            // Converts the fee to hundredths, for example 25.5 becomes 2550.
            amount = MathExtend.multiply(OrderManager.getInstance().getMyFeeInfo().getAmount(), 100);

            int tip = 0;
            // The tip only counts when present and non-zero; a null or 0 tip hides its row and
            // leaves tip at 0.
            if (OrderManager.getInstance().getMyFeeInfo().getTips() != null
                    && OrderManager.getInstance().getMyFeeInfo().getTips() != 0) {
                tip = OrderManager.getInstance().getMyFeeInfo().getTips();
                order_tips_cost_layout.setVisibility(View.VISIBLE);
                // The tip is a whole unit, so it is scaled by 100 before formatting. For example,
                // a tip of 5 becomes 500 and shows "5.00".
                order_tips_cost.setText(getFeeAmount(tip * 100));

            } else {
                order_tips_cost_layout.setVisibility(View.GONE);
            }

            int serviceCost = 0;
            if (OrderManager.getInstance().getMyFeeInfo().getServiceCost() != null
                    && OrderManager.getInstance().getMyFeeInfo().getServiceCost() != 0) {
                serviceCost = OrderManager.getInstance().getMyFeeInfo().getServiceCost();
                order_service_cost_layout.setVisibility(View.VISIBLE);
                order_service_cost.setText(getFeeAmount(serviceCost * 100));
            } else {
                order_service_cost_layout.setVisibility(View.GONE);
            }

            // The discount is reset before the real pay text is computed, so a fresh fee starts
            // from the full amount.
            discountPay = 0;
            // Shows the fare without tip and service cost. For example, amount 2550 with tip 5 and
            // service cost 3 gives 2550-500-300=1750, shown as "17.50". The real-pay line still
            // uses the full 2550.
            order_pay_num.setText(getFeeAmount(amount - tip * 100 - serviceCost * 100));
            real_pay.setText(getRealPay());
        }
    }

    public void passengersGetOn() {
        // Boarding removes every way to cancel the order: the popup item and the title button are
        // both hidden.
        topTitle.setText(getString(R.string.order_title_top_start));
        order_state_tip.setText(getString(R.string.order_geton_tip));
        updateDetail.setVisibility(View.GONE);
        //隐藏菜单中的取消订单
        menuCancel.setVisibility(View.GONE);
        cancelOrder.setVisibility(View.GONE);
        location_distance.setVisibility(View.GONE);
    }


    public void needPay(FeeInfo info) {
        // Driver info and pay info are filled before the panels switch. setPayInfo may keep
        // retrying until the fee info arrives.
        setDriverInfo();
        setPayInfo();
        topTitle.setText(getString(R.string.order_title_top_end));
        order_state_tip.setText("");
        order_easymap_all.setVisibility(View.GONE);
        order_pay_all.setVisibility(View.VISIBLE);
        updateDetail.setVisibility(View.GONE);
        cancelOrder.setVisibility(View.GONE);
        menuCancel.setVisibility(View.GONE);
        location_distance.setVisibility(View.GONE);
    }

    private CharSequence getRealPay() {
        // Derives the amount due and floors it at zero. For example, amount 2550 with discount
        // 3000 gives -450, so realPay becomes 0 and discountPay is reset to 2550. The coupon line
        // therefore never shows more than the fare.
        realPay = amount - discountPay;
        if (realPay < 0) {
            realPay = 0;
        }
        DecimalFormat format = new DecimalFormat("0.00");
        String realStr = format.format((double) realPay / 100);
        discountPay = amount - realPay;
        String textString = getString(R.string.order_need_pay) + realStr
                + getString(R.string.order_unit_name);

        SpannableString spannableString = new SpannableString(textString);
        RelativeSizeSpan relativeSpan = new RelativeSizeSpan(1.4f);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(
                OrderActivity.this, R.color.text_red));
        // The enlarged red span covers only the number: it starts right after the order_need_pay
        // prefix and spans realStr's length. For example, a prefix of 4 characters and "17.50"
        // gives characters 4 to 9.
        int startRealPay = getString(R.string.order_need_pay).length();
        int endRealPay = startRealPay + realStr.length();
        spannableString.setSpan(relativeSpan, startRealPay, endRealPay,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan, startRealPay, endRealPay,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private String getCouponDiscount() {
        final DecimalFormat format = new DecimalFormat("0.00");
        // Shows the discount as a negative amount, so 500 gives "-5.00".
        return "-" + format.format(discountPay / 100d);
    }

    private String getFeeAmount(int fee) {
        final DecimalFormat format = new DecimalFormat("0.00");
        // Formats hundredths as a two-decimal amount, so 1750 gives "17.50".
        return format.format(fee / 100d);
    }

    private void setCouponInfo(CouponInfo coupon) {
        // The coupon is stored before the type check, so a coupon of any other type is still sent
        // with payment but leaves the shown discount unchanged.
        this.coupon = coupon;
        if (coupon != null) {
            if (coupon.getType() == 1) {
                // Type 1 takes a fixed amount off. For example, a coupon amount of 5 becomes 500
                // hundredths.
                discountPay = coupon.getAmount() * 100;
                real_pay.setText(getRealPay());
                coupon_num.setText(getCouponDiscount());
            } else if (coupon.getType() == 2) {
                // Type 2 multiplies the fare by the coupon's discount factor and takes the rest
                // off. For example, amount 2000 with discount 0.8 gives 2000-1600=400 off.
                discountPay = amount - MathExtend.multiply(amount, coupon.getDiscount());
                real_pay.setText(getRealPay());
                coupon_num.setText(getCouponDiscount());
            }
        } else {
            discountPay = 0;
            coupon_num.setText("");
            real_pay.setText(getRealPay());
        }
    }

    public void getCouponsSuccess(List<CouponInfo> cs) {
        // availableCoupons becomes the same list object as filteredCoupons, so a later filter also
        // changes it.
        availableCoupons = filterCoupons(cs);
        if (availableCoupons.size() > 0) {
            coupon_num.setHint("选择优惠券");
            use_coupon.setClickable(true);
            // With at least one usable coupon, the first one is applied automatically; the user
            // can change it through the chooser.
            setCouponInfo(getCouponForUse(availableCoupons));
        } else {
            coupon_num.setHint("无可用优惠券");
            use_coupon.setClickable(false);
        }
    }

    /**
     * A reused list that filterCoupons clears and refills on each call. It is also what the coupon
     * chooser receives.
     */
    List<CouponInfo> filteredCoupons = new ArrayList<CouponInfo>();

    /**
     * Keeps coupons whose state is 1 and whose order type matches the current car type. The
     * current time must fall between validFrom and validUntil, parsed as "yyyy-MM-dd HH:mm:ss"; an
     * empty bound counts as open. The fee amount must also reach the coupon's minimum. This needs
     * fee info in OrderManager.
     */
    private List<CouponInfo> filterCoupons(List<CouponInfo> cs) {
        filteredCoupons.clear();
        if (cs == null) {
            return filteredCoupons;
        }

        for (CouponInfo c : cs) {
            if (c.getState() == 1 && isAvailableOrderType(c)
                    && (TextUtils.isEmpty(c.getValidUntil()) || DateUtil.getTime(c.getValidUntil(),
                    "yyyy-MM-dd HH:mm:ss") > System.currentTimeMillis())
                    && (TextUtils.isEmpty(c.getValidFrom()) || DateUtil.getTime(c.getValidFrom(),
                    "yyyy-MM-dd HH:mm:ss") < System.currentTimeMillis())
                    && OrderManager.getInstance().getMyFeeInfo().getAmount() >= c.getMinOrderAmount()) {
                filteredCoupons.add(c);
            }
        }
        return filteredCoupons;
    }

    private boolean isAvailableOrderType(CouponInfo c) {
        int couponOrderType = c.getAvailableOrderType();
        // The car type is an Integer and is unboxed in every comparison below.
        Integer currentOrderCarType = OrderManager.getInstance().getCurrentOrder().getCarType();

        // Coupon order type 1 applies only to taxis, and type 2 only to the comfortable, business
        // and luxury car types. Any other value matches no order.
        return (couponOrderType == 1 && currentOrderCarType.intValue() == HomepageActivity.CAR_TYPE_TAXI)
                || (couponOrderType == 2 && (currentOrderCarType.intValue() == HomepageActivity.CAR_TYPE_COMFORTABLE
                || currentOrderCarType.intValue() == HomepageActivity.CAR_TYPE_BUSINESS || currentOrderCarType
                .intValue() == HomepageActivity.CAR_TYPE_LUXURY));
    }

    private CouponInfo getCouponForUse(List<CouponInfo> cs) {
        // Takes the first usable coupon in the order the server returned, and needs a non-empty
        // list; getCouponsSuccess checks this before calling.
        return cs.get(0);
    }

    public void orderFinish() {
        // Shows the finish panel with the rating tags, pickup and destination. Without fee info it
        // returns early and leaves the cost text as it was.
        tag_view.setVisibility(View.VISIBLE);
        setDriverInfo();
        topTitle.setText(getString(R.string.order_title_top_end));
        order_state_tip.setText("");
        order_easymap_all.setVisibility(View.GONE);
        under_driver_information.setVisibility(View.VISIBLE);
        order_pay_all.setVisibility(View.GONE);
        updateDetail.setVisibility(View.GONE);
        location_distance.setVisibility(View.GONE);
        cancelOrder.setVisibility(View.GONE);
        //隐藏取消
        menuCancel.setVisibility(View.GONE);
        start_text.setText(OrderManager.getInstance().getCurrentOrder().getPickupPlace());
        end_text.setText(OrderManager.getInstance().getCurrentOrder().getDestPlace());
        if (OrderManager.getInstance().getMyFeeInfo() == null) {
            return;
        }
        // A negative amount is shown as "0.0". Other amounts are shown as the raw number, without
        // the two-decimal formatting used on the pay panel.
        if (OrderManager.getInstance().getMyFeeInfo().getAmount() < 0) {
            cost_text.setText("0.0");
        } else {
            cost_text.setText("" + OrderManager.getInstance().getMyFeeInfo().getAmount());
        }
    }

    /**
     * 判断订单类型是否有驾驶时间
     */
    private boolean isCharterOrRental() {
        // These four car types are the ones that show a driving time and skip the retainer fee
        // line in feeInfoUpdate.
        return OrderManager.getInstance().getCurrentOrder().getCarType() == HomepageActivity.CAR_TYPE_CHARTER
                || OrderManager.getInstance().getCurrentOrder().getCarType() == HomepageActivity.CAR_TYPE_RENTAL_A
                || OrderManager.getInstance().getCurrentOrder().getCarType() == HomepageActivity.CAR_TYPE_RENTAL_B
                || OrderManager.getInstance().getCurrentOrder().getCarType() == HomepageActivity.CAR_TYPE_RENTAL_C;
    }

    public void feeInfoUpdate(FeeInfo info) {
        if (isCharterOrRental()) {
            driving_time.setVisibility(View.VISIBLE);
            DecimalFormat decimalFormat = new DecimalFormat("0");

            // feeTime is divided by 60 and rounded to a whole number, so 185 shows as "3".
            order_update_time.setText(decimalFormat.format(info.getFeeTime() / 60d));
        } else {
            driving_time.setVisibility(View.GONE);
        }

        // Mileage is only updated when positive, so a zero reading keeps the last shown value.
        if (info.getFeeMile() > 0) {
            mileage.setText("" + info.getFeeMile());
        }
        if (info.getAmount() > 0) {
            updateDetail.setVisibility(View.VISIBLE);
            cost.setText("" + info.getAmount());
            // The retainer fee line appears only when the fee is known and the order is not a
            // charter or rental.
            if (OrderManager.getInstance().getCurrentOrderRetainerFee() != null && !isCharterOrRental()) {
                if (OrderManager.getInstance().getCurrentOrderRetainerFee() > 0) {
                    order_update_cost_after1.setVisibility(View.VISIBLE);
                    order_update_cost_before1.setText(getString(R.string.order_cost_after));
                    // A zero remainder modulo 1 marks a whole number, so 10.0 shows "10" while
                    // 10.5 shows "10.5".
                    if (OrderManager.getInstance().getCurrentOrderRetainerFee() % 1 == 0) {
                        addCost.setText("" + OrderManager.getInstance().getCurrentOrderRetainerFee().intValue());
                    } else {
                        addCost.setText("" + OrderManager.getInstance().getCurrentOrderRetainerFee());
                    }
                } else {
                    order_update_cost_after1.setVisibility(View.GONE);
                    order_update_cost_before1.setText(getString(R.string.order_cost_after2));
                    addCost.setText("");

                }
            } else {
                order_update_cost_after1.setVisibility(View.GONE);
                order_update_cost_before1.setText(getString(R.string.order_cost_after2));
                addCost.setText("");
            }

        } else {
            updateDetail.setVisibility(View.GONE);
        }

    }

    public void orderCanceledUpdate() {
        UiManager.getInstance().showLongToast(getString(R.string.homepage_order_canceled));
        // Result code 1 is returned to the calling screen, as in every other path that closes this
        // screen.
        setResult(1);
        finish();
    }

    public void evaluateSuccess() {
        // The order is already cleared here (deleteOrder or resetOrder), so closeAct, which reads
        // it, is not used.
        setResult(1);
        finish();
    }

    public void addCarUserOverlay(CarInfo info) {
        // Delegates car and user markers to the map fragment held in map.
        map.addCarUserOverlay(info);
    }

    public void addUserOverlay() {
        map.addUserOverlay();
    }

    public Handler getHandler() {
        // The Handler is created in init on the main thread, so work posted to it by other code
        // runs on the UI thread.
        return handler;
    }

    public static OrderActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.ORDER);
        // Polling is bound to the PAUSE event, so it stops when the screen pauses and a new stream
        // starts on each resume.
        getOrderTracking();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through closeAct, which also resets the shared order, instead of the
                // default finish.
                closeAct();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void closeAct() {
        setResult(1);
        finish();
        // finish does not end this method, so the order reset below still runs. A completed order
        // uses resetOrder(); any other status uses resetOrder(1).
        if (OrderStatus.valueOf(OrderManager.getInstance().getCurrentOrder().getOrderStatus()) == OrderStatus.COMPLATED) {
            OrderManager.getInstance().resetOrder();
        } else {
            OrderManager.getInstance().resetOrder(1);
        }
    }

    /**
     * 评价
     *
     * @param rate    评分
     * @param comment 选中的标签
     * @param content 评价内容
     */
    private void evaluateOrder(int rate, String comment, String content) {
        // Reverses the score on a 1 to 5 scale before submission, so 5 stars is sent as 1 and 1
        // star as 5.
        rate = 6 - rate; // 分数反转后提交
        // Unknown car or driver numbers are sent as empty strings. On success the order is deleted
        // before evaluateSuccess closes the screen.
        ApiRequest.getInstance().evaluateOrder(OrderManager.getInstance().getCurrentOrder().getOrderId(),
                carInfo != null ? carInfo.getCarNo() : "", driverInfo != null ? driverInfo.getDriverNo() : "", rate, comment, content).subscribe(new ApiCallBack<EvaluateOrderResponse>(OrderActivity.this) {
            @Override
            public void onSuccess(EvaluateOrderResponse response) {
                UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.tip_evaluate_order_succ));
                OrderManager.getInstance().deleteOrder();
                evaluateSuccess();
            }
        });
    }

    /**
     * @param rate 评价等级.
     */
    private void getEvaluateTags(int rate) {
        // The tag set depends on the chosen score. Failures are ignored, and an empty tag list
        // keeps the tags already shown.
        ApiRequest.getInstance().getEvaluateTags(rate).subscribe(new ApiCallBack<GetEvaluateTagsResponse>(this) {
            @Override
            public void onSuccess(GetEvaluateTagsResponse response) {
                //把数据设置到标签视图
                if (response.tags != null && response.tags.size() > 0) {
                    setTagView(response.tags);
                }
            }

            @Override
            public void onFail(String errMsg) {

            }
        });
    }

    /**
     * 获取订单状态.
     */
    private void getOrderTracking() {
        // Emits immediately and then every ORDER_TRACKING_INTERVAL milliseconds. Each tick fetches
        // tracking only while the app status is car bidded, searching, on board or paying. Any
        // other status throws, which ends the stream until the next onResume.
        Observable<GetOrderTrackingResponse> tracking = Observable
                .interval(0, Constants.ORDER_TRACKING_INTERVAL, TimeUnit.MILLISECONDS)
                .compose(RxUtils.<Long>switchThread())
                .compose(this.<Long>bindUntilEvent(ActivityEvent.PAUSE))
                .flatMap(new Function<Long, ObservableSource<GetOrderTrackingResponse>>() {
                    @Override
                    public ObservableSource<GetOrderTrackingResponse> apply(@NonNull Long aLong) throws Exception {
                        if (OrderManager.getInstance().getAppStatus() == AppStatus.CAR_BIDDED
                                || OrderManager.getInstance().getAppStatus() == AppStatus.COMMON_SEARCHING_FOR_CAR
                                || OrderManager.getInstance().getAppStatus() == AppStatus.GET_ON
                                || OrderManager.getInstance().getAppStatus() == AppStatus.PAYING) {
                            return ApiRequest.getInstance().getOrderTracking(
                                    OrderManager.getInstance().getCurrentOrder().getOrderId());
                        } else {
                            throw new ApiException("无需跟踪订单");
                        }
                    }
                });

        tracking.subscribe(new ApiCallBack<GetOrderTrackingResponse>(this) {
            @Override
            public void onSuccess(GetOrderTrackingResponse response) {
                OrderStatusInfo orderStatus = response.getOrderStatus();
                CarInfo carInfo = response.getCarInfo();
                DriverInfo driverInfo = response.getDriverInfo();
                FeeInfo feeInfo = response.getFeeInfo();
                // The reply's status decides both the OrderManager update and which panel is
                // shown. Statuses not listed below change nothing.
                OrderStatus serverOrderStatus = OrderStatus.valueOf(orderStatus.getOrderStatus());
                // A cancelled, cancelling or freed order is dropped locally and the screen closes.
                if (serverOrderStatus == OrderStatus.CANCEL_CONFIRMED
                        || serverOrderStatus == OrderStatus.CANCELLING
                        || serverOrderStatus == OrderStatus.FREEED) {
                    OrderManager.getInstance().deleteOrder();
                    orderCanceledUpdate();
                } else if (serverOrderStatus == OrderStatus.DISPATCHED) {
                    // Every branch stores the reply in OrderManager first, because the UI methods
                    // that follow read car, driver and fee data back from it.
                    OrderManager.getInstance().dispatchedDeal(carInfo, driverInfo);
                    haveDriver();
                    addCarUserOverlay(carInfo);
                    distanceInfoUpdate(carInfo);
                } else if (serverOrderStatus == OrderStatus.CUSTOMER_GOTON) {
                    OrderManager.getInstance().customerGotonDeal(carInfo, driverInfo, feeInfo);
                    haveDriver();
                    passengersGetOn();
                    feeInfoUpdate(feeInfo);
                    addUserOverlay();
                } else if (serverOrderStatus == OrderStatus.PAYING) {
                    LogUtils.logE("进入待支付");
                    OrderManager.getInstance().payingDeal(carInfo, driverInfo, feeInfo);
                    needPay(feeInfo);
                } else if (serverOrderStatus == OrderStatus.COMPLATED) {
                    OrderManager.getInstance().finishDeal(carInfo, driverInfo, feeInfo);
                    orderFinish();
                }
            }

            @Override
            public void onFail(String errMsg) {
                LogUtils.logE("message->" + errMsg);
                // Only a failure whose message equals tip_request_error restarts polling. Any
                // other failure, including the no-tracking case, leaves it stopped until the next
                // onResume.
                if (getString(R.string.tip_request_error).equals(errMsg)) {
                    getOrderTracking();
                    LogUtils.logE("getOrderTracking");
                }
            }
        });
    }

    public void recovery() {
        // The "state" extra picks the panel to restore. A missing extra (default 0) or any unknown
        // value falls back to the dispatched view.
        int type = getIntent().getIntExtra("state", 0);
        if (type == GETON) {
            passengersGetOnRecovery();
        } else if (type == PAYING) {
            needPayRecovery();
        } else if (type == FINISH) {
            recoveryOrderFinish();
        } else {
            haveDriver();
        }
    }

    public void passengersGetOnRecovery() {
        // Restoring the on-board state first shows the driver view, then hides the cancel options
        // and the distance label.
        haveDriver();
        passengersGetOn();
    }

    public void needPayRecovery() {
        // Same panels as needPay, but set before the driver and pay info; setPayInfo may keep
        // retrying until fee info arrives.
        order_state_tip.setText("");
        topTitle.setText(getString(R.string.order_title_top_end));
        order_easymap_all.setVisibility(View.GONE);
        order_pay_all.setVisibility(View.VISIBLE);
        updateDetail.setVisibility(View.GONE);
        cancelOrder.setVisibility(View.GONE);
        menuCancel.setVisibility(View.GONE);
        location_distance.setVisibility(View.GONE);
        setDriverInfo();
        setPayInfo();
    }

    public void recoveryOrderFinish() {

        // Same result as orderFinish, with the driver info filled in the middle of the panel
        // changes. Without fee info it returns early and leaves the cost text unchanged.
        tag_view.setVisibility(View.VISIBLE);
        topTitle.setText(getString(R.string.order_title_top_end));
        order_state_tip.setText("");
        order_easymap_all.setVisibility(View.GONE);
        under_driver_information.setVisibility(View.VISIBLE);
        order_pay_all.setVisibility(View.GONE);
        updateDetail.setVisibility(View.GONE);
        cancelOrder.setVisibility(View.GONE);
        location_distance.setVisibility(View.GONE);
        setDriverInfo();
        menuCancel.setVisibility(View.GONE);
        start_text.setText(OrderManager.getInstance().getCurrentOrder().getPickupPlace());
        end_text.setText(OrderManager.getInstance().getCurrentOrder().getDestPlace());
        if (OrderManager.getInstance().getMyFeeInfo() == null) {
            return;
        }
        // A negative amount shows "0.0"; other amounts are shown unformatted.
        if (OrderManager.getInstance().getMyFeeInfo().getAmount() < 0) {
            cost_text.setText("0.0");
        } else {
            cost_text.setText("" + OrderManager.getInstance().getMyFeeInfo().getAmount());
        }
    }

}
