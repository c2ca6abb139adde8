/*
 * Handles the server's answer to a mobile-number verification. On success the pending number
 * becomes the passenger's number, is saved with the verification code through DbManager, and the
 * change-mobile screen is closed. Errors and failures only show a toast, and both callbacks
 * dismiss the progress dialog first.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.dao.bean.PassengerInfo;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.VerifyMobileResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.UiManager;

public class VerifyMobileAction extends HttpAction<VerifyMobileResponse> {

	@Override
	public VerifyMobileResponse decode(String content) {
		return new Gson().fromJson(content, VerifyMobileResponse.class);
	}

	@Override
	public String getUrl() {
		return "VerifyMobile.do";
	}

	@Override
	public void onSucc(VerifyMobileResponse res) {
		//取消对话框
		UiManager.getInstance().cancelProgress();
		
		if (res.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			// This must run before the PassengerInfo is built, because info.mobile reads
			// PassengerConst.mobile, not the temporary value.
			PassengerConst.mobile = PassengerConst.mobileTemporary;
			// 存入数据库
			PassengerInfo info = new PassengerInfo();
			info.mobile = PassengerConst.mobile;
			info.verifyCode = PassengerConst.verifyCode;
			// The record is written here only after the server's success code, so a rejected
			// number is not saved by this class.
			DbManager.getInstance().savePassengerInfo(info);

			String succStr = CustomAppllication.getInstance().getString(R.string.tip_verify_mobile_succ);
			UiManager.getInstance().showShortToast(succStr);
			UiManager.getInstance().finishChangeMobileA();
		} else {
			// 错误信息
			String errorMsg = res.getErrMsg();
			UiManager.getInstance().showShortToast(errorMsg);
		}
	}

	@Override
	public void onFail(Exception e) {
		//取消对话框
		UiManager.getInstance().cancelProgress();
		
		String failStr = CustomAppllication.getInstance().getString(R.string.tip_verify_mobile_fail);
		UiManager.getInstance().showShortToast(failStr);
	}
	
}
