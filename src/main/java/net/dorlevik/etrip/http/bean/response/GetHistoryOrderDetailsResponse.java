/*
 * Holds a single HistoryOrder, the same type that the history list uses.
 */
package net.dorlevik.etrip.http.bean.response;

import net.dorlevik.etrip.vo.HistoryOrder;

public class GetHistoryOrderDetailsResponse extends HttpResponse {
	private HistoryOrder order;

	public HistoryOrder getOrder() {
		return order;
	}
}
