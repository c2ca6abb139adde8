/*
 * Sends CreateOrder.do and, on success, turns OrderManager's current order into a tracked order.
 * It stamps the server's order id on it, wraps it in a FutureOrder that is added to OrderManager,
 * calls lookingCarDeal, and starts a RefreshOrderStatusThread. A failed request or an error code
 * only dismisses the progress indicator and toasts a message.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.CreateOrderResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.RefreshOrderStatusThread;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.vo.FutureOrder;

public class CreateOrderAction extends HttpAction<CreateOrderResponse>{

	@Override
	public String getUrl() {
		return "CreateOrder.do";
	}

	@Override
	public void onFail(Exception e) {
		UiManager.getInstance().cancelProgress();
		String txt = CustomAppllication.getInstance().getString(R.string.tip_create_order_fail);
		UiManager.getInstance().showShortToast(txt);
	}

	@Override
	public void onSucc(CreateOrderResponse data) {
		UiManager.getInstance().cancelProgress();
		if(data.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			Long orderId = data.getOrderId();
			UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.homepage_order_success));
			// The id is set before the order is wrapped, so the FutureOrder built below is given
			// an order that already holds the server's id.
			OrderManager.getInstance().getCurrentOrder().setOrderId(orderId);
			FutureOrder futureOrder = new FutureOrder();
			futureOrder.setOrderInfo(OrderManager.getInstance().getCurrentOrder());
			OrderManager.getInstance().addOrder(futureOrder);
			OrderManager.getInstance().lookingCarDeal();
			// The thread is started last, after the order is added and lookingCarDeal has run;
			// each successful create starts another thread.
			RefreshOrderStatusThread thread = new RefreshOrderStatusThread();
			thread.start();
		} else {
			UiManager.getInstance().showShortToast(data.getErrMsg());
		}
	}

	@Override
	public CreateOrderResponse decode(String respJson) {
		return new Gson().fromJson(respJson, CreateOrderResponse.class);
	}

}
