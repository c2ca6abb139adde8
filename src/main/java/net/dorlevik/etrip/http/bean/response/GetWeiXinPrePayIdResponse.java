/*
 * Holds the prePayId string, which is null if missing from the answer.
 */
package net.dorlevik.etrip.http.bean.response;

public class GetWeiXinPrePayIdResponse extends HttpResponse {
	private String prePayId;

	public String getPrePayId() {
		return prePayId;
	}
}
