/*
 * Sends ChangeMobile.do and reports the result with a toast after dismissing the progress
 * indicator. On a failed request or an error code it also calls stopTimeCountCM on UiManager,
 * while the success path leaves that call out.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.ChangeMobileResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.UiManager;

/**
 * 修改手机号
 */
public class ChangeMobileAction extends HttpAction<ChangeMobileResponse>{
	@Override
	public String getUrl() {
		return "ChangeMobile.do";
	}

	@Override
	public void onFail(Exception e) {
		UiManager.getInstance().cancelProgress();
		UiManager.getInstance().stopTimeCountCM();
		String txt = CustomAppllication.getInstance().getString(R.string.tip_change_mobile_fail);
		UiManager.getInstance().showShortToast(txt);
	}

	@Override
	public void onSucc(ChangeMobileResponse data) {
		UiManager.getInstance().cancelProgress();
		// Only an errCode equal to SUCCESS_CODE gets the local success string; any other code
		// shows the server's errMsg and stops the CM countdown.
		if(data.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			String txt = CustomAppllication.getInstance().getString(R.string.tip_change_mobile_succ);
			UiManager.getInstance().showShortToast(txt);
		} else {
			UiManager.getInstance().stopTimeCountCM();
			UiManager.getInstance().showShortToast(data.getErrMsg());
		}
	}

	@Override
	public ChangeMobileResponse decode(String respJson) {
		return new Gson().fromJson(respJson, ChangeMobileResponse.class);
	}

}
