/*
 * Sends EvaluateOrder.do. On a success code it tells OrderManager through evaluateSuccess and
 * toasts a local success string; any other code shows the server's errMsg. The progress indicator
 * is dismissed first on every outcome, including a failed request.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.EvaluateOrderResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;

public class EvaluateOrderAction extends HttpAction<EvaluateOrderResponse>{

	@Override
	public String getUrl() {
		return "EvaluateOrder.do";
	}

	@Override
	public void onFail(Exception e) {
		UiManager.getInstance().cancelProgress();
		String txt = CustomAppllication.getInstance().getString(R.string.tip_evaluate_order_fail);
		UiManager.getInstance().showShortToast(txt);
	}

	@Override
	public void onSucc(EvaluateOrderResponse data) {
		UiManager.getInstance().cancelProgress();
		if(data.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			// Only a SUCCESS_CODE reply reaches evaluateSuccess; any other code leaves
			// OrderManager untouched.
			OrderManager.getInstance().evaluateSuccess();
			String txt = CustomAppllication.getInstance().getString(R.string.tip_evaluate_order_succ);
			UiManager.getInstance().showShortToast(txt);
		} else {
			UiManager.getInstance().showShortToast(data.getErrMsg());
		}
	}

	@Override
	public EvaluateOrderResponse decode(String respJson) {
		return new Gson().fromJson(respJson, EvaluateOrderResponse.class);
	}

}
