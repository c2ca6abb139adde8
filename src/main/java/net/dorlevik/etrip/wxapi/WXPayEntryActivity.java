/*
 * Receives the payment result that the WeChat SDK sends back by intent. onCreate creates the API
 * handle and passes it the launching intent, and onNewIntent does the same for an intent that
 * arrives while the screen is open. The SDK then calls onResp, which reads the order id and amount
 * from the shared WeiXinPayManager instance, so that manager must still describe the order being
 * paid.
 */
package net.dorlevik.etrip.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.pay.OnlinePayManager;
import net.dorlevik.etrip.pay.weixinpay.WeiXinPayManager;
import net.dorlevik.etrip.service.UiManager;

/**
 * Where WeChat returns the outcome of a payment. A paid order is reported to the server as paid
 * by WeChat; either way the outcome is shown and this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeiXinPayManager.APP_ID);
        // When the SDK does not take the intent, no callback follows, so the screen closes at once
        // instead of staying open blank.
        if (!api.handleIntent(getIntent(), this))
            finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent rather than the one that first
        // opened the screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.order_pay_success));
                WeiXinPayManager manager = WeiXinPayManager.getInstance();
                // subscribe() with no handlers starts the report without waiting for it or
                // reacting to its result.
                ApiRequest.getInstance().paySuccess(manager.getOrderId(), manager.getAmount(), OnlinePayManager.PAY_TYPE_WEIXIN).subscribe();
            } else {
                UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.order_pay_fail));
            }
        }
        finish();
    }
}
