/*
 * Holds the order id, payment as a double and the pay type; payment keeps its fraction, unlike the
 * int amounts of other requests.
 */
package net.dorlevik.etrip.http.bean.request;

public class PaySuccessRequest extends BaseRequest {
	private long orderId;
	private double payment;
	private int payType;

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setPayment(double payment) {
		this.payment = payment;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
}
