package net.dorlevik.etrip.http.bean.response;

/**
 * isBindMobile 1: the account has a bound mobile (getMobile()).
 */
public class CustomerThirdPartLoginResponse extends CustomerLoginResponse {
	private int isBindMobile;

	public int getIsBindMobile() {
		return isBindMobile;
	}
}
