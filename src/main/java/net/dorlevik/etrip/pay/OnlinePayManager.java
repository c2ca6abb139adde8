package net.dorlevik.etrip.pay;

import android.app.Activity;

import net.dorlevik.etrip.http.interaction.HttpService;
import net.dorlevik.etrip.pay.alipay.AlipayManager;
import net.dorlevik.etrip.pay.weixinpay.WeiXinPayManager;

/**
 * Pays an order online: pay type 1 by Alipay, 2 by WeChat Pay.
 */
public class OnlinePayManager {
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WEIXIN = 2;
    private static OnlinePayManager instance;

    public static OnlinePayManager getInstance() {
        if (instance == null) {
            instance = new OnlinePayManager();
        }
        return instance;
    }

    /**
     * amount is the fare in yuan. The coupon goes with Alipay only; the WeChat prepay request has
     * no field for it.
     */
    public void pay(Activity context, int payType, double amount, long orderId, String couponId) {
        switch (payType) {
            case PAY_TYPE_ALIPAY:
                AlipayManager.getInstance().alipay(context, amount, orderId, couponId);
                break;
            case PAY_TYPE_WEIXIN:
                // The prepay id comes back to GetWeiXinPrePayIdAction, which sends the payment
                // request; the order and amount wait for its answer in WeiXinPayManager.
                WeiXinPayManager.getInstance().setPendingPay(orderId, amount);
                try {
                    HttpService.getInstance().getWeiXinPrePayId(context, orderId, amount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
