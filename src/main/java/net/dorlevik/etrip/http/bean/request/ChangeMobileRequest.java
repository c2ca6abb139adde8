/*
 * Holds the current and new mobile plus a debug flag. It has setters only, because Gson reads the
 * private fields directly.
 */
package net.dorlevik.etrip.http.bean.request;

public class ChangeMobileRequest extends BaseRequest {
	private String mobile;
	private String newMobile;
	private int debug;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNewMobile(String newMobile) {
		this.newMobile = newMobile;
	}

	public void setDebug(int debug) {
		this.debug = debug;
	}
}
