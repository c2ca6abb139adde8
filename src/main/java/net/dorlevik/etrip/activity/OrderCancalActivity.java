/*
 * Lets the user pick one of three cancel reasons for the current order and, after confirming, asks
 * the server to cancel it. The request is sent only while the app status is searching for a car or
 * car bidded, and a successful response removes the order from OrderManager by id. Separately,
 * each onResume starts polling the order's tracking until onPause. When the server reports the
 * order as cancel confirmed, cancelling or freed, the order is dropped and the user is sent to the
 * home page.
 */
package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.enums.AppStatus;
import net.dorlevik.etrip.enums.OrderStatus;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiException;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.CancelOrderResponse;
import net.dorlevik.etrip.http.bean.response.GetOrderTrackingResponse;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.RxUtils;
import net.dorlevik.etrip.view.AlertDialog;

public class OrderCancalActivity extends BaseActivity {
    @ViewInject(R.id.title_top)
    private TextView topTitle;
    @ViewInject(R.id.title_back)
    private ImageView back;
    @ViewInject(R.id.cancle_reason_content1)
    private TextView reason_content1;
    @ViewInject(R.id.cancle_reason_content2)
    private TextView reason_content2;
    @ViewInject(R.id.cancle_reason_content3)
    private TextView reason_content3;

    private Handler handler;

    /**
     * Set in init on each create, so getInstance returns the most recently created screen, or null
     * before any exists.
     */
    private static OrderCancalActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_reason);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        handler = new Handler();
        instance = this;
        topTitle.setText(R.string.cancel_title_name);
    }

    public void cancelOrderSuccess() {
        UiManager.getInstance().showLongToast(getString(R.string.homepage_order_canceled));
        Intent intent = new Intent(OrderCancalActivity.this, HomepageActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, a HomepageActivity already in the task comes forward and
        // the screens above it close, rather than another copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The three reason rows pass 1, 2 and 3 to showSureDialog; the close button and the back arrow
     * just finish.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_close_sure:
                finish();
                break;
            case R.id.cancle_reason_one:
                showSureDialog(1);
                break;
            case R.id.cancle_reason_two:
                showSureDialog(2);
                break;
            case R.id.cancle_reason_three:
                showSureDialog(3);
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void showSureDialog(final int reason) {
        new AlertDialog(this).builder().setCanceledOnTouchOutside(false).setCancelable(false).setTitle(getString(R.string.cancel_dialog_title))
                .setMsg(getString(R.string.cancle_dialog_a) + "\n" + getString(R.string.cancle_dialog_c) + "\n" + getString(R.string.cancle_dialog_d))
                .setPositiveButton(getString(R.string.cancle_dialog_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Maps the reason to the server cancel type: 1 gives 2, 2 gives 0, 3 gives
                        // 1 and anything else 2. The initial 1 is overwritten in every branch.
                        int cancelType = 1;
                        if (reason == 1) {
                            cancelType = 2;
                        } else if (reason == 2) {
                            cancelType = 0;
                        } else if (reason == 3) {
                            cancelType = 1;
                        } else {
                            cancelType = 2;
                        }
                        // The cancel request goes out only while searching for a car or after a
                        // car has bid; in any other status a toast refuses it.
                        if (OrderManager.getInstance().getAppStatus() != AppStatus.COMMON_SEARCHING_FOR_CAR
                                && OrderManager.getInstance().getAppStatus() != AppStatus.CAR_BIDDED) {
                            UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.cancle_order_forhibited));
                        } else {
                            cancelOrder(cancelType);
                        }

                    }
                }).setNegativeButton(getString(R.string.cancle_dialog_close), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void cancelOrder(int cancelType) {
        // The id is kept, as the tracking poll may see the cancel and clear the order first.
        final Long orderId = OrderManager.getInstance().getCurrentOrder().getOrderId();
        ApiRequest.getInstance().cancelOrder(orderId, cancelType)
                .subscribe(new ApiCallBack<CancelOrderResponse>(OrderCancalActivity.this) {
                    @Override
                    public void onSuccess(CancelOrderResponse response) {
                        // Success only removes the order locally; in this class, the move to the
                        // home page comes from the tracking poll when it sees a cancel status.
                        OrderManager.getInstance().deleteOrder(orderId);
                    }
                });
    }

    public Handler getHandler() {
        return handler;
    }

    public static OrderCancalActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new poll starts on each resume because bindUntilEvent ends the previous one at pause.
        getOrderTracking();
        UiManager.getInstance().setCurActivityName(ActName.CANCELREASON);
    }

    /**
     * 轮询行程信息
     */
    private void getOrderTracking() {
        // Ticks start at once and repeat every Constants.ORDER_TRACKING_INTERVAL ms, and flatMap
        // turns each tick into one tracking request. The chain ends when the screen pauses.
        Observable.interval(0, Constants.ORDER_TRACKING_INTERVAL, TimeUnit.MILLISECONDS).compose(RxUtils.<Long>switchThread())
                .compose(bindUntilEvent(ActivityEvent.PAUSE)).flatMap(new Function<Long, ObservableSource<GetOrderTrackingResponse>>() {
            @Override
            public ObservableSource<GetOrderTrackingResponse> apply(@NonNull Long aLong) throws Exception {
                // Only these four statuses are tracked. For any other status, the thrown exception
                // ends the Rx stream with an error, so no later ticks are processed.
                if (OrderManager.getInstance().getAppStatus() == AppStatus.CAR_BIDDED || OrderManager.getInstance().getAppStatus() == AppStatus.COMMON_SEARCHING_FOR_CAR
                        || OrderManager.getInstance().getAppStatus() == AppStatus.GET_ON || OrderManager.getInstance().getAppStatus() == AppStatus.PAYING) {
                    // 未完成的订单判断,发送请求
                    return ApiRequest.getInstance().getOrderTracking(OrderManager.getInstance().getCurrentOrder().getOrderId());
                } else {
                    throw new ApiException("无需跟踪订单");
                }
            }
        }).subscribe(new ApiCallBack<GetOrderTrackingResponse>(this) {
            @Override
            public void onSuccess(GetOrderTrackingResponse response) {
                int status = response.getOrderStatus().getOrderStatus();
                OrderStatus orderStatus = OrderStatus.valueOf(status);
                // Any of the three cancel states means the order is over: it is removed, and
                // cancelOrderSuccess shows the toast and goes home.
                if(orderStatus == OrderStatus.CANCEL_CONFIRMED ||orderStatus == OrderStatus.CANCELLING|| orderStatus == OrderStatus.FREEED){
                    OrderManager.getInstance().deleteOrder();
                    cancelOrderSuccess();
                }
            }

            @Override
            public void onFail(String msg) {
                // Only a failure whose message equals the tip_request_error text restarts polling
                // with a fresh subscription; any other failure leaves polling stopped until the
                // next onResume.
                if (getString(R.string.tip_request_error).equals(msg)) {
                    getOrderTracking();
                }
            }
        });
    }
}
