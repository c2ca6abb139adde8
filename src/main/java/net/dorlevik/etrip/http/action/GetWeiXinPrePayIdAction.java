/*
 * Asks the server for a WeiXin prepay id and, on success, passes it to WeiXinPayManager.sendPayReq
 * to start the payment request. The progress dialog is dismissed before either outcome is handled,
 * and errors end in a short toast.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.GetWeiXinPrePayIdResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.pay.weixinpay.WeiXinPayManager;
import net.dorlevik.etrip.service.UiManager;

public class GetWeiXinPrePayIdAction extends HttpAction<GetWeiXinPrePayIdResponse> {

	@Override
	public GetWeiXinPrePayIdResponse decode(String content) {
		return new Gson().fromJson(content, GetWeiXinPrePayIdResponse.class);
	}

	@Override
	public String getUrl() {
		return "GetWeiXinPrePayId.do";
	}

	@Override
	public void onSucc(GetWeiXinPrePayIdResponse res) {
		//取消对话框
		UiManager.getInstance().cancelProgress();
		
		if (res.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			String prePayId = res.getPrePayId();
			// The prepay id is forwarded as returned, without a null or empty check here.
			WeiXinPayManager.getInstance().sendPayReq(prePayId);
		} else {
			// 错误信息
			String errorMsg = res.getErrMsg();
			UiManager.getInstance().showShortToast(errorMsg);
		}
	}

	@Override
	public void onFail(Exception e) {
		//取消对话框
		UiManager.getInstance().cancelProgress();
		
		// No server message exists on a transport failure, so a fixed string resource is shown.
		String failStr = CustomAppllication.getInstance().getString(R.string.tip_weixin_preid_fail);
		UiManager.getInstance().showShortToast(failStr);
	}

}
