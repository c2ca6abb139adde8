/*
 * Handles the server's order-tracking reply and turns it into OrderManager, UiManager and
 * OrderActivity updates. decode parses the JSON body with Gson. onSucc checks the error code, maps
 * the order status string to an OrderStatus and sends each known state to one private handler.
 * Several handlers choose their path from the screen UiManager reports and from OrderManager's app
 * status. The cancelled, released, no-car and completed states end by deleting OrderManager's
 * current order.
 */
package net.dorlevik.etrip.http.action;

import android.util.Log;

import com.google.gson.Gson;

import net.dorlevik.etrip.activity.OrderActivity;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.enums.AppStatus;
import net.dorlevik.etrip.enums.OrderStatus;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.GetOrderTrackingResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.LogUtils;
import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.DispatchInfo;
import net.dorlevik.etrip.vo.DriverInfo;
import net.dorlevik.etrip.vo.FeeInfo;
import net.dorlevik.etrip.vo.OrderStatusInfo;

public class GetOrderTrackingAction extends HttpAction<GetOrderTrackingResponse> {
	@Override
	public GetOrderTrackingResponse decode(String content) {
		// Logs the raw body before parsing, so a reply Gson cannot map is still visible in the
		// log.
		LogUtils.logE("GetOrderTrackingResponse" + content);
		return new Gson().fromJson(content, GetOrderTrackingResponse.class);
	}

	@Override
	public String getUrl() {
		return "GetOrderTracking.do";
	}

	@Override
	public void onSucc(GetOrderTrackingResponse res) {
		// A non-success code skips all order handling and only shows the server's message as a
		// short toast.
		if (res.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			OrderStatusInfo osi = res.getOrderStatus();
			DispatchInfo di = res.getDispatchInfo();
			CarInfo ci = res.getCarInfo();
			DriverInfo driverInfo = res.getDriverInfo();
			FeeInfo feeInfo = res.getFeeInfo();

			// Enum.valueOf needs the exact constant name, so a status string matching no
			// OrderStatus constant throws IllegalArgumentException and a null one throws
			// NullPointerException.
			OrderStatus status = OrderStatus.valueOf(osi.getOrderStatus());
			Log.i("orderStatus", status.name());
			// The cancelling and cancel-confirmed states are checked first, and any status not
			// named in this chain falls through with no action.
			if (status == OrderStatus.CANCEL_CONFIRMED || status == OrderStatus.CANCELLING) {
				// 已确认取消或正在取消（客户已取消订单）
				passengerCancelDeal();
			} else {
				if (status == OrderStatus.FREEED) {
					// 已释放（客户成功取消订单）
					orderCanceledDeal();
				} else if (status == OrderStatus.WAITINGCARS) {
					// 正在搜索车辆
					UiManager.getInstance().dispatchInfoUpdate(di);
				} else if (status == OrderStatus.NOCAR_FOUND) {
					forOrderNoDeal();
				} else if (status == OrderStatus.DISPATCHED) {
					// 已派车
					dispatchedDeal(ci, driverInfo);
				} else if (status == OrderStatus.CUSTOMER_GOTON) {
					// 客户已上车
					customerGotonDeal(ci, driverInfo, feeInfo);
				} else if (status == OrderStatus.PAYING) {
					// 行程已结束(待支付)
					payingDeal(ci, driverInfo, feeInfo);
				} else if (status == OrderStatus.COMPLATED) {
					// 支付完成（行程结束）
					finishDeal(ci, driverInfo, feeInfo);
				}
			}
		} else {
			String errorMsg = res.getErrMsg();
			UiManager.getInstance().showShortToast(errorMsg);
		}
	}

	@Override
	public void onFail(Exception e) {
		// A transport failure is only logged, and the UI and order state stay as they were.
		Log.i("tag", "订单跟踪失败");
	}

	/**
	 * 客户已上车处理
	 */
	private void customerGotonDeal(CarInfo ci, DriverInfo driverInfo, FeeInfo feeInfo) {
		// The catch-up call receives car, driver and fee together, while the usual path also
		// refreshes the fee display; the user overlay is added on both paths.
		if (UiManager.getInstance().getCurActivityName() == ActName.HOMEPAGE
				&& OrderManager.getInstance().getAppStatus() == AppStatus.COMMON_SEARCHING_FOR_CAR) {
			// 当当前状态是正在找车，但是却是执行此方法的处理说明有车来接，只是没有收到服务器的过程中的推送消息
			OrderManager.getInstance().toGotonDeal(ci, driverInfo, feeInfo);
		} else {
			OrderManager.getInstance().customerGotonDeal(ci, driverInfo, feeInfo);
			// 客户已上车的订单也需要实时计费
			UiManager.getInstance().feeInfoUpdate(feeInfo);
		}
		// 设置overlay图层的信息
		OrderActivity.getInstance().addUserOverlay();
	}

	/**
	 * 已派车处理
	 */
	private void dispatchedDeal(CarInfo ci, DriverInfo driverInfo) {
		// Hands car and driver to OrderManager first, then draws the car on OrderActivity's
		// overlay and refreshes the distance display from the same CarInfo.
		OrderManager.getInstance().dispatchedDeal(ci, driverInfo);
		// 设置overlay图层的信息
		OrderActivity.getInstance().addCarUserOverlay(ci);
		UiManager.getInstance().distanceInfoUpdate(ci);
	}

	/**
	 * 派车失败处理
	 */
	private void forOrderNoDeal() {
		OrderManager.getInstance().forOrderNoDeal();
		// Removal uses the id of OrderManager's current order, read after forOrderNoDeal has run.
		OrderManager.getInstance().deleteOrder(OrderManager.getInstance().getCurrentOrder().getOrderId());
	}

	/**
	 * 客户主动取消订单处理
	 */
	private void passengerCancelDeal() {
		// The current screen decides which cancel handler runs. On any screen other than these
		// three, none runs, yet the order is still deleted below.
		if (UiManager.getInstance().getCurActivityName() == ActName.HOMEPAGE) {
			OrderManager.getInstance().passengerCancelSuccessH();
		} else if (UiManager.getInstance().getCurActivityName() == ActName.CANCELREASON) {
			OrderManager.getInstance().passengerCancelSuccessO();
		} else if (UiManager.getInstance().getCurActivityName() == ActName.ORDER) {
			OrderManager.getInstance().orderCanceledDeal();
		}
		OrderManager.getInstance().deleteOrder(OrderManager.getInstance().getCurrentOrder().getOrderId());
	}

	/**
	 * 订单取消处理
	 */
	private void orderCanceledDeal() {
		OrderManager.getInstance().orderCanceledDeal();
		OrderManager.getInstance().deleteOrder(OrderManager.getInstance().getCurrentOrder().getOrderId());
	}

	/**
	 * 订单完成处理
	 */
	private void finishDeal(CarInfo ci, DriverInfo driverInfo, FeeInfo feeInfo) {
		// This uses the same home-page catch-up test as the boarded and paying handlers, but only
		// this one deletes the order afterwards.
		if (UiManager.getInstance().getCurActivityName() == ActName.HOMEPAGE
				&& OrderManager.getInstance().getAppStatus() == AppStatus.COMMON_SEARCHING_FOR_CAR) {
			// 当当前状态是正在找车，但是却是执行此方法的处理说明有车来接，只是没有收到服务器的过程中的推送消息
			OrderManager.getInstance().toFinishDeal(ci, driverInfo, feeInfo);
		} else {
			OrderManager.getInstance().finishDeal(feeInfo);
		}
		OrderManager.getInstance().deleteOrder(OrderManager.getInstance().getCurrentOrder().getOrderId());
	}

	/**
	 * 行程结束待支付处理
	 */
	private void payingDeal(CarInfo ci, DriverInfo driverInfo, FeeInfo feeInfo) {
		// Unlike finishDeal, this handler deletes no order, so the current order stays in
		// OrderManager while payment is pending.
		if (UiManager.getInstance().getCurActivityName() == ActName.HOMEPAGE
				&& OrderManager.getInstance().getAppStatus() == AppStatus.COMMON_SEARCHING_FOR_CAR) {
			// 当当前状态是正在找车，但是却是执行此方法的处理说明有车来接，只是没有收到服务器的过程中的推送消息
			OrderManager.getInstance().toPayingDeal(ci, driverInfo, feeInfo);
		} else {
			OrderManager.getInstance().payingDeal(feeInfo);
		}
	}
}
