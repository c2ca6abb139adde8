/*
 * Holds type, os and app version for the version check; Gson writes the private fields, and an
 * unset int is sent as 0.
 */
package net.dorlevik.etrip.http.bean.request;

public class CheckVersionRequest extends BaseRequest {
	private int type;
	private int os;
	private int version;

	public void setType(int type) {
		this.type = type;
	}

	public void setOs(int os) {
		this.os = os;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
