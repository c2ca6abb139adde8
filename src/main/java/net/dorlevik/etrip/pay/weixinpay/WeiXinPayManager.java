package net.dorlevik.etrip.pay.weixinpay;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.service.UiManager;

/**
 * Sends WeChat Pay requests. WeChat answers in wxapi.WXPayEntryActivity, which reads the order and
 * amount of the payment from here.
 */
public class WeiXinPayManager {
    /** The app's WeChat app id, merchant id and API key, as registered with WeChat Pay. */
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String PARTNER_ID = "YOUR_WEIXIN_PARTNER_ID";
    private static final String API_KEY = "YOUR_WEIXIN_API_KEY";
    private static final String PACKAGE_VALUE = "Sign=WXPay";
    private static WeiXinPayManager instance;
    private long orderId;
    private double amount;

    public static WeiXinPayManager getInstance() {
        if (instance == null) {
            instance = new WeiXinPayManager();
        }
        return instance;
    }

    /**
     * The order and amount (yuan) of the payment about to be requested.
     */
    public void setPendingPay(long orderId, double amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public long getOrderId() {
        return orderId;
    }

    public double getAmount() {
        return amount;
    }

    public void sendPayReq(String prePayId) {
        IWXAPI api = WXAPIFactory.createWXAPI(CustomAppllication.getInstance(), APP_ID);
        if (!api.isWXAppInstalled()) {
            UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.order_install_weixin));
            return;
        }
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = prePayId;
        req.packageValue = PACKAGE_VALUE;
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat's sign: the fields in name order, then the API key, MD5 in upper case.
        req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + API_KEY).toUpperCase(Locale.US);
        api.sendReq(req);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
