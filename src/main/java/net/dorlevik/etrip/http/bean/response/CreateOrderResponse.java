/*
 * orderId is a boxed Long, so it stays null when the answer lacks it.
 */
package net.dorlevik.etrip.http.bean.response;

public class CreateOrderResponse extends HttpResponse {
	private Long orderId;

	public Long getOrderId() {
		return orderId;
	}
}
