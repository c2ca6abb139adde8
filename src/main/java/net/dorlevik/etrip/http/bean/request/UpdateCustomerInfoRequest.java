/*
 * Holds the mobile plus a nested CustomerInfo, which Gson writes as a JSON object and leaves out
 * when it is null.
 */
package net.dorlevik.etrip.http.bean.request;

import net.dorlevik.etrip.vo.CustomerInfo;

public class UpdateCustomerInfoRequest extends BaseRequest {
	private String mobile;
	private CustomerInfo customerInfo;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCustomerInfo(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}
}
