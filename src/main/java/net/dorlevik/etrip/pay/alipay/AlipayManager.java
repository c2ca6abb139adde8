/*
 * Runs an Alipay payment for the current order. alipay stores the context and price, asks the
 * backend for a payment string, and hands it to pay, which calls the SDK PayTask on a new thread.
 * The SDK's result string comes back through mHandler to handlerDeal, which shows a toast and, on
 * status "9000", reports the payment to the backend with the stored price. One shared instance
 * comes from getInstance, and its context and price always hold the values of the latest alipay
 * call.
 */
package net.dorlevik.etrip.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.GetAliPayInfoResponse;
import net.dorlevik.etrip.pay.OnlinePayManager;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.LogUtils;
import net.dorlevik.etrip.vo.PayResult;

public class AlipayManager {
    /**
     * Set by alipay; pay and getSDKVersion cast it to Activity, so it must be an Activity and
     * alipay must have run before either is called.
     */
    private Context context;
    private static AlipayManager instance;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private double price;
    /**
     * Built with no Looper argument, so it is tied to the looper of the thread that creates the
     * instance; the pay thread posts its result here so the toasts run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            handlerDeal(msg);
        }
    };

    /**
     * Dispatches on msg.what: SDK_PAY_FLAG carries the SDK result string, SDK_CHECK_FLAG carries a
     * Boolean, and any other value is ignored.
     */
    private void handlerDeal(Message msg) {
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                // Only the status code parsed from the raw SDK string decides the branch below;
                // "8000" shows the paying message and any other status than "9000" or "8000" is
                // logged and shown as a failure.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.order_pay_success));
                    // Uses the order currently held by OrderManager and the price stored by
                    // alipay; subscribe() with no callback discards the server's answer.
                    ApiRequest.getInstance().paySuccess(OrderManager.getInstance().getCurrentOrder().getOrderId(), price, OnlinePayManager.PAY_TYPE_ALIPAY).subscribe();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.order_paying));
                } else {
                    LogUtils.logE("resultStatus" + resultStatus);
                    UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.order_pay_fail));
                }
                break;
            }
            case SDK_CHECK_FLAG: {
                //检查支付宝安全支付服务插件
                if (msg.obj.equals(true)) {
                    Log.i("info", "--true--" + msg.obj);
                } else {
                    UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.order_install_alipay));
                }
                break;
            }
            default:
                break;
        }
    }

    public void pay(final String payInfo) {
        LogUtils.logE("payInfo" + payInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay does not return until the SDK has a result, which is why this runs
                // on its own thread.
                PayTask alipay = new PayTask((Activity) context);
                String result = alipay.pay(payInfo, true);
                Log.i("支付结果", result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void alipay(Context context, final double price, long orderId, String couponId) {
        // Stored before the request because pay and handlerDeal read them later, when the server
        // answer and the SDK result arrive.
        this.context = context;
        this.price = price;
        ApiRequest.getInstance().getAliPayInfo(orderId, price, couponId)
                .subscribe(new ApiCallBack<GetAliPayInfoResponse>(context, R.string.progress_default) {
                    @Override
                    public void onSuccess(GetAliPayInfoResponse response) {
                        String payInfo = response.getAliPayInfo();
                        LogUtils.logE(payInfo);
                        pay(payInfo);
                    }
                });
    }

    public void getSDKVersion() {
        PayTask payTask = new PayTask((Activity) context);
        String version = payTask.getVersion();
        UiManager.getInstance().showShortToast(version);
    }

    /**
     * Builds a 15-character trade number from ten digits of month, day, hour, minute and second,
     * followed by the first five characters of a random int's decimal form, which may start with a
     * minus sign.
     */
    public String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static AlipayManager getInstance() {
        if (instance == null) {
            instance = new AlipayManager();

        }
        return instance;
    }
}
