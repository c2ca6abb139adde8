/*
 * Sends GetLanZhouPrePayId.do and reacts only to problems. A failed request toasts a local string,
 * and a reply whose errCode differs from SUCCESS_CODE toasts the server's errMsg. A success reply
 * leads to no action here, and no path dismisses the progress indicator.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.GetLanZhouPrePayIdResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.UiManager;

/**
 * 获取兰州银行预支付号
 */
public class GetLanZhouPrePayIdAction extends HttpAction<GetLanZhouPrePayIdResponse>{
	private String uuid;
	private String httpurl;
	private String bankPayStr;
	private String platTransNo;//平台交易流水号
	private String bindMemberNo;//绑定开户行会员号
	private String phone;//手机号
	private String notifyTag;
	@Override
	public String getUrl() {
		return "GetLanZhouPrePayId.do";
	}

	@Override
	public void onFail(Exception e) {
		String txt = CustomAppllication.getInstance().getString(R.string.tip_lanzhou_preid_fail);
		UiManager.getInstance().showShortToast(txt);
	}

	@Override
	public void onSucc(GetLanZhouPrePayIdResponse data) {
		if(data.getErrCode() != ApiCallBack.SUCCESS_CODE) {
			UiManager.getInstance().showShortToast(data.getErrMsg());
		}
	}

	@Override
	public GetLanZhouPrePayIdResponse decode(String respJson) {
		return new Gson().fromJson(respJson, GetLanZhouPrePayIdResponse.class);
	}

}
