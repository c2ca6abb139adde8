package net.dorlevik.etrip.http.bean.request;

import com.google.gson.Gson;

/**
 * A request of the old stack: its fields, as JSON, are the jsonParam of the form it is sent in.
 */
public class BaseRequest {

	public String toJsonString() {
		return new Gson().toJson(this);
	}
}
