/*
 * Holds only an order id, sent as a JSON number, or 0 if unset.
 */
package net.dorlevik.etrip.http.bean.request;

public class GetOrderTrackingRequest extends BaseRequest {
	private long orderId;

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
}
