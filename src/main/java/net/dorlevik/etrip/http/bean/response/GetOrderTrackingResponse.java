/*
 * Splits one tracking answer into five objects: order status, dispatch, car, driver and fee info.
 * Gson fills each from its own key, and any part missing from the answer stays null, so every
 * getter may return null and callers need to check before use.
 */
package net.dorlevik.etrip.http.bean.response;

import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.DispatchInfo;
import net.dorlevik.etrip.vo.DriverInfo;
import net.dorlevik.etrip.vo.FeeInfo;
import net.dorlevik.etrip.vo.OrderStatusInfo;

public class GetOrderTrackingResponse extends HttpResponse {
	private OrderStatusInfo orderStatus;
	private DispatchInfo dispatchInfo;
	private CarInfo carInfo;
	private DriverInfo driverInfo;
	private FeeInfo feeInfo;

	public OrderStatusInfo getOrderStatus() {
		return orderStatus;
	}

	public DispatchInfo getDispatchInfo() {
		return dispatchInfo;
	}

	public CarInfo getCarInfo() {
		return carInfo;
	}

	public DriverInfo getDriverInfo() {
		return driverInfo;
	}

	public FeeInfo getFeeInfo() {
		return feeInfo;
	}
}
