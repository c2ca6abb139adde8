/*
 * Holds the mobile plus int type and debug flags for a code request; an unset int is sent as 0.
 */
package net.dorlevik.etrip.http.bean.request;

public class GetVerifyCodeRequest extends BaseRequest {
	private String mobile;
	private int type;
	private int debug;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDebug(int debug) {
		this.debug = debug;
	}
}
