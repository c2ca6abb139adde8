/*
 * Fetches the user's coupons from GetUserCoupons.do and passes them to the coupon screen, but only
 * while UiManager reports that screen as current. A failed request or an error code toasts a
 * message and, again only on the coupon screen, calls getCouponsFail.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import java.util.List;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.GetCouponsResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.LogUtils;
import net.dorlevik.etrip.vo.CouponInfo;

public class GetCouponsAction extends HttpAction<GetCouponsResponse>{

	@Override
	public String getUrl() {
		return "GetUserCoupons.do";
	}

	@Override
	public void onFail(Exception e) {
		UiManager.getInstance().cancelProgress();
		String txt = CustomAppllication.getInstance().getString(R.string.tip_get_coupons_fail);
		UiManager.getInstance().showShortToast(txt);
		// The screen is checked when the reply arrives, so if the user has left the coupon screen,
		// only the toast is shown.
		if(UiManager.getInstance().getCurActivityName() == ActName.COUPON) {//当前界面是红包界面
			UiManager.getInstance().getCouponsFail();
		}
	}

	@Override
	public void onSucc(GetCouponsResponse data) {
		UiManager.getInstance().cancelProgress();
		if(data.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			if(UiManager.getInstance().getCurActivityName() == ActName.COUPON) {//当前界面是红包界面
				// The list is handed over as parsed; a reply without a coupons field gives null
				// here.
				List<CouponInfo> couponInfos = data.getCoupons();
				UiManager.getInstance().getCouponsSuccess(couponInfos);
			}
		} else {
			UiManager.getInstance().showShortToast(data.getErrMsg());
			if(UiManager.getInstance().getCurActivityName() == ActName.COUPON) {//当前界面是红包界面
				UiManager.getInstance().getCouponsFail();
			}
		}
	}

	@Override
	public GetCouponsResponse decode(String respJson) {
		// The whole reply text is logged before it is parsed.
		LogUtils.logE("GetUserCoupons"+respJson);
		return new Gson().fromJson(respJson, GetCouponsResponse.class);
	}

}
