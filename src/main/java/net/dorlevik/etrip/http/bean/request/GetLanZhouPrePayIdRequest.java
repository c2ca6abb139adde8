/*
 * Unlike the other payment requests, orderId here is an int, not a long.
 */
package net.dorlevik.etrip.http.bean.request;

public class GetLanZhouPrePayIdRequest extends BaseRequest {
	private int orderId;
	private int amount;

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
