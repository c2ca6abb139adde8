/*
 * Requests a verification code and reports the outcome. Both callbacks first dismiss the progress
 * dialog. Success shows a confirmation toast, while a server error or a transport failure stops
 * the time count and shows a message.
 */
package net.dorlevik.etrip.http.action;

import android.util.Log;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.GetVerifyCodeResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.UiManager;

public class GetVerifyCodeAction extends HttpAction<GetVerifyCodeResponse> {

	@Override
	public GetVerifyCodeResponse decode(String content) {
		return new Gson().fromJson(content, GetVerifyCodeResponse.class);
	}

	@Override
	public String getUrl() {
		return "GetVerifyCode.do";
	}

	@Override
	public void onSucc(GetVerifyCodeResponse res) {
		// 取消进度条
		UiManager.getInstance().cancelProgress();
		// The time count keeps running only on success; the error branch below stops it.
		if (res.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			String succStr = CustomAppllication.getInstance().getString(R.string.tip_get_code_succ);
			UiManager.getInstance().showShortToast(succStr);
			Log.i("TAG", "验证码获取成功");
		} else {
			UiManager.getInstance().stopTimeCount();
			// 错误信息
			String errorMsg = res.getErrMsg();
			UiManager.getInstance().showShortToast(errorMsg);
		}
	}

	@Override
	public void onFail(Exception e) {
		// 取消进度条
		UiManager.getInstance().cancelProgress();
		// 取消计时器
		UiManager.getInstance().stopTimeCount();

		// A transport failure shows a fixed string resource instead of a server message, since no
		// response was decoded.
		String failStr = CustomAppllication.getInstance().getString(R.string.tip_get_code_fail);
		UiManager.getInstance().showShortToast(failStr);

		Log.i("TAG", "获取验证码请求失败！");
	}

}
