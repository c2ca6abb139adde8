/*
 * Binds the HttpAction base to GetCityVersionResponse. getUrl and decode return null, and the
 * success and failure callbacks take no action.
 */
package net.dorlevik.etrip.http.action;

import net.dorlevik.etrip.http.bean.response.GetCityVersionResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;

/**
 * 获取城市版本
 */
public class GetCityVersionAction extends HttpAction<GetCityVersionResponse>{

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public void onFail(Exception e) {
	}

	@Override
	public void onSucc(GetCityVersionResponse data) {
	}

	@Override
	public GetCityVersionResponse decode(String respJson) {
		return null;
	}

}
