/*
 * Holds the mobile and verification code, written by Gson; it has setters only and no getters.
 */
package net.dorlevik.etrip.http.bean.request;

public class VerifyMobileRequest extends BaseRequest {
	private String mobile;
	private String verifyCode;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
