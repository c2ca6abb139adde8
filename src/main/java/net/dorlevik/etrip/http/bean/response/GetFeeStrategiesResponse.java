/*
 * Holds the FeeStrategy list that Gson fills; getFeeStrategies() returns that same list, or null
 * if it is absent.
 */
package net.dorlevik.etrip.http.bean.response;

import java.util.List;

import net.dorlevik.etrip.vo.FeeStrategy;

public class GetFeeStrategiesResponse extends HttpResponse {
	private List<FeeStrategy> feeStrategies;

	public List<FeeStrategy> getFeeStrategies() {
		return feeStrategies;
	}
}
