/*
 * Holds guarded orders as GuarderOrders items; the list is null when the answer has none.
 */
package net.dorlevik.etrip.http.bean.response;

import java.util.List;

import net.dorlevik.etrip.vo.GuarderOrders;

public class GuarderOrdersPesponse extends HttpResponse {
	private List<GuarderOrders> orders;

	public List<GuarderOrders> getOrders() {
		return orders;
	}
}
