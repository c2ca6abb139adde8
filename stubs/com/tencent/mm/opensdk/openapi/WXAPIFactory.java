// Stand-in for the WeChat open SDK's WXAPIFactory, a billing service: payments answer unpaid.
// sendReq(PayReq) starts <package>.wxapi.WXPayEntryActivity with the outcome in its extras (errCode ERR_COMM,
// "unpaid"), and handleIntent there hands it to the handler as a PayResp.
// testErrCode is a hook for tests alone: only code under src/test may set it (e.g. to ERR_OK); nothing else
// sets it, so outside tests every payment stays unpaid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    /** Null except while a test has set it; then payments answer with this errCode. */
    public static volatile Integer testErrCode;

    private static final String EXTRA_ERR_CODE = "wxpay.errCode";
    private static final String EXTRA_ERR_STR = "wxpay.errStr";
    private static final String EXTRA_PREPAY_ID = "wxpay.prepayId";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Integer errCode = testErrCode;
                String packageName = context.getPackageName();
                Intent intent = new Intent()
                        .setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, errCode == null ? BaseResp.ErrCode.ERR_COMM : errCode)
                        .putExtra(EXTRA_ERR_STR, errCode == null ? "unpaid" : null)
                        .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }
        };
    }
}
