/*
 * Holds the order id and cancel reason for jsonParam; an unset field is sent as 0.
 */
package net.dorlevik.etrip.http.bean.request;

public class CancelOrderRequest extends BaseRequest {
	private long orderId;
	private int reason;

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}
}
