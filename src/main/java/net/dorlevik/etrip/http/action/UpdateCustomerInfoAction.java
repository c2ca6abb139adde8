/*
 * Handles the reply to a customer-info update. Once the server accepts it, the pending copy in
 * PassengerConst.customerInfoTemporary is promoted to PassengerConst.customerInfo. Both callbacks
 * dismiss the progress dialog first. Success then rebuilds the profile object field by field and
 * closes or refreshes the screen that started the update, while errors show a toast.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.UpdateCustomerInfoResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.vo.CustomerInfo;

public class UpdateCustomerInfoAction extends HttpAction<UpdateCustomerInfoResponse> {

	@Override
	public void onFail(Exception e) {
		// 取消进度条
		UiManager.getInstance().cancelProgress();
		String failStr = CustomAppllication.getInstance().getString(R.string.tip_update_customerinfo_fail);
		UiManager.getInstance().showShortToast(failStr);
	}

	@Override
	public void onSucc(UpdateCustomerInfoResponse res) {
		// 取消进度条
		UiManager.getInstance().cancelProgress();

		int errorCode = res.getErrCode();
		if (ApiCallBack.SUCCESS_CODE == errorCode) {
			String succStr = CustomAppllication.getInstance().getString(R.string.tip_update_customerinfo_succ);
			UiManager.getInstance().showShortToast(succStr);
			// 更新当前用户信息
			CustomerInfo customerInfo = new CustomerInfo();
			customerInfo.setAge(PassengerConst.customerInfoTemporary.getAge());
			customerInfo.setCompAddrName(PassengerConst.customerInfoTemporary.getCompAddrName());
			customerInfo.setCompLat(PassengerConst.customerInfoTemporary.getCompLat());
			customerInfo.setCompLon(PassengerConst.customerInfoTemporary.getCompLon());
			customerInfo.setCompName(PassengerConst.customerInfoTemporary.getCompName());
			customerInfo.setGender(PassengerConst.customerInfoTemporary.getGender());
			customerInfo.setHomeAddrName(PassengerConst.customerInfoTemporary.getHomeAddrName());
			customerInfo.setHomeLat(PassengerConst.customerInfoTemporary.getHomeLat());
			customerInfo.setHomeLon(PassengerConst.customerInfoTemporary.getHomeLon());
			customerInfo.setLevel(PassengerConst.customerInfoTemporary.getLevel());
			customerInfo.setNickName(PassengerConst.customerInfoTemporary.getNickName());
			customerInfo.setOccupation(PassengerConst.customerInfoTemporary.getOccupation());
			customerInfo.setTrade(PassengerConst.customerInfoTemporary.getTrade());

			// The profile is replaced only after the server's success code, so a rejected or
			// failed update leaves the previous profile in place.
			PassengerConst.customerInfo = customerInfo;
			// The personal-info screen is closed and the terminal screen refreshes its home and
			// company details. Any other screen gets no update beyond the toast.
			if (UiManager.getInstance().getCurActivityName() == ActName.PERSONAL) {
				UiManager.getInstance().finishPIAct();
			} else if (UiManager.getInstance().getCurActivityName() == ActName.TERMINAL) {
				UiManager.getInstance().setHomeCompanyInfo();
			}
		} else {
			String errorMsg = res.getErrMsg();
			UiManager.getInstance().showShortToast(errorMsg);
		}
	}

	@Override
	public UpdateCustomerInfoResponse decode(String content) {
		return new Gson().fromJson(content, UpdateCustomerInfoResponse.class);
	}

	@Override
	public String getUrl() {
		return "UpdateCustomerInfo.do";
	}

}
