/*
 * Sends GetAliPayInfo.do to fetch the Alipay order string and, on a success code, hands that
 * string straight to AlipayManager.pay. After the progress indicator is dismissed, a failed
 * request toasts a local string and an error code toasts the server's errMsg.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.GetAliPayInfoResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.pay.alipay.AlipayManager;
import net.dorlevik.etrip.service.UiManager;

/**
 * 获取支付宝config信息
 */
public class GetAliPayInfoAction extends HttpAction<GetAliPayInfoResponse>{

	@Override
	public String getUrl() {
		return "GetAliPayInfo.do";
	}

	@Override
	public void onFail(Exception e) {
		UiManager.getInstance().cancelProgress();
		String txt = CustomAppllication.getInstance().getString(R.string.tip_weixin_preid_fail);
		UiManager.getInstance().showShortToast(txt);
	}

	@Override
	public void onSucc(GetAliPayInfoResponse data) {
		UiManager.getInstance().cancelProgress();
		if(data.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			// The aliPayInfo text is passed on unchanged and is not checked for null or empty
			// here, so whatever the server sent reaches pay.
			String orderInfo = data.getAliPayInfo();
			AlipayManager.getInstance().pay(orderInfo); 
		} else {
			UiManager.getInstance().showShortToast(data.getErrMsg());
		}
	}

	@Override
	public GetAliPayInfoResponse decode(String respJson) {
		return new Gson().fromJson(respJson, GetAliPayInfoResponse.class);
	}

}
