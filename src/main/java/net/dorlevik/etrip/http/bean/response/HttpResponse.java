package net.dorlevik.etrip.http.bean.response;

/**
 * What every answer of the server carries: errCode 0 is success, otherwise errMsg tells why.
 */
public class HttpResponse {
	private int errCode;
	private String errMsg;

	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
