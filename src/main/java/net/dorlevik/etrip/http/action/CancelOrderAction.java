/*
 * Sends CancelOrder.do and, when the server reports success, removes the current order from
 * OrderManager. Otherwise, or when the request fails, it dismisses the progress indicator and
 * toasts a message. On success nothing is shown beyond closing the progress indicator.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.CancelOrderResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;

public class CancelOrderAction extends HttpAction<CancelOrderResponse>{

	@Override
	public String getUrl() {
		return "CancelOrder.do";
	}

	@Override
	public void onFail(Exception e) {
		UiManager.getInstance().cancelProgress();
		String txt = CustomAppllication.getInstance().getString(R.string.tip_cancel_order_fail);
		UiManager.getInstance().showShortToast(txt);
	}

	@Override
	public void onSucc(CancelOrderResponse data) {
		UiManager.getInstance().cancelProgress();
		if(data.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			
			// The id is read from OrderManager's current order when the reply arrives, not taken
			// from the request, so a null current order at that moment would throw a
			// NullPointerException here.
			OrderManager.getInstance().deleteOrder(OrderManager.getInstance().getCurrentOrder().getOrderId());
			
		} else {
			UiManager.getInstance().showShortToast(data.getErrMsg());
		}
	}

	@Override
	public CancelOrderResponse decode(String respJson) {
		return new Gson().fromJson(respJson, CancelOrderResponse.class);
	}

}
