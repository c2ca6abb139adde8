/*
 * Sends an ApplyOrderGuarder.do request and reports the result to the user. The JSON reply is
 * parsed by decode into the response bean that onSucc receives, while onFail handles a thrown
 * exception instead. Both paths dismiss the progress indicator before showing a short toast.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.ApplyOrderGuarderResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.UiManager;

/**
 * 下单人监护
 */
public class ApplyOrderGuarderAction extends HttpAction<ApplyOrderGuarderResponse>{
	@Override
	public String getUrl() {
		return "ApplyOrderGuarder.do";
	}

	@Override
	public void onFail(Exception e) {
		UiManager.getInstance().cancelProgress();
		String txt = CustomAppllication.getInstance().getString(R.string.tip_cancel_order_fail);
		UiManager.getInstance().showShortToast(txt);
	}

	@Override
	public void onSucc(ApplyOrderGuarderResponse data) {
		UiManager.getInstance().cancelProgress();
		// Both branches show the server's errMsg, so the toast text comes from the reply whether
		// or not errCode equals SUCCESS_CODE.
		if(data.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			UiManager.getInstance().showShortToast(data.getErrMsg());
		} else {
			UiManager.getInstance().showShortToast(data.getErrMsg());
		}
	}
	@Override
	public ApplyOrderGuarderResponse decode(String respJson) {
		// A new Gson is made on each call, and JSON fields are matched to the bean's fields by
		// name.
		return new Gson().fromJson(respJson, ApplyOrderGuarderResponse.class);
	}
}
