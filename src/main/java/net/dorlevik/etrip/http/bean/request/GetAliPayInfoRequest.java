/*
 * Holds an order id and an int amount; an unset field is sent as 0.
 */
package net.dorlevik.etrip.http.bean.request;

public class GetAliPayInfoRequest extends BaseRequest {
	private long orderId;
	private int amount;

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
