/*
 * Holds one page of HistoryOrder items; the list is null when the answer lacks orders.
 */
package net.dorlevik.etrip.http.bean.response;

import java.util.List;

import net.dorlevik.etrip.vo.HistoryOrder;

public class GetHistoryOrdersResponse extends HttpResponse {
	private List<HistoryOrder> orders;

	public List<HistoryOrder> getOrders() {
		return orders;
	}
}
