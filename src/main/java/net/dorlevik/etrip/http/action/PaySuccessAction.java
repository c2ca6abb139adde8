/*
 * Reports a completed payment to the server and shows a toast for the result. The toast carries a
 * success string, the server's error message, or a failure string when the request itself fails,
 * and no other state changes here.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.PaySuccessResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.UiManager;

public class PaySuccessAction extends HttpAction<PaySuccessResponse> {

	@Override
	public PaySuccessResponse decode(String content) {
		return new Gson().fromJson(content, PaySuccessResponse.class);
	}

	@Override
	public String getUrl() {
		return "PaySuccess.do";
	}

	@Override
	public void onSucc(PaySuccessResponse res) {
		// Success only shows a toast and touches no order or payment state in this class.
		if (res.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			String succStr = CustomAppllication.getInstance().getString(R.string.tip_pay_success_succ);
			UiManager.getInstance().showShortToast(succStr);
		} else {
			// 错误信息
			String errorMsg = res.getErrMsg();
			UiManager.getInstance().showShortToast(errorMsg);
		}
	}

	@Override
	public void onFail(Exception e) {
		String failStr = CustomAppllication.getInstance().getString(R.string.tip_pay_success_fail);
		UiManager.getInstance().showShortToast(failStr);
	}
	
}
