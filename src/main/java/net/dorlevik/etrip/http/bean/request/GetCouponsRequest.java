/*
 * Holds only the mobile; if it is null, toJsonString() gives {}.
 */
package net.dorlevik.etrip.http.bean.request;

public class GetCouponsRequest extends BaseRequest {
	private String mobile;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
