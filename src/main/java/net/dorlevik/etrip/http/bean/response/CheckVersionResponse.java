/*
 * Holds the current and minimum version numbers and a url, all filled by Gson and read through
 * getters only.
 */
package net.dorlevik.etrip.http.bean.response;

public class CheckVersionResponse extends HttpResponse {
	private int curVersion;
	private int minVersion;
	private String url;

	public int getCurVersion() {
		return curVersion;
	}

	public int getMinVersion() {
		return minVersion;
	}

	public String getUrl() {
		return url;
	}
}
