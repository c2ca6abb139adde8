/*
 * Holds the aliPayInfo string, which is null if the answer lacks it.
 */
package net.dorlevik.etrip.http.bean.response;

public class GetAliPayInfoResponse extends HttpResponse {
	private String aliPayInfo;

	public String getAliPayInfo() {
		return aliPayInfo;
	}
}
