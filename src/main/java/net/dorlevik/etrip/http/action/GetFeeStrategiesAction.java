/*
 * Loads the fee strategies from GetFeeStrategies.do into OrderManager, then refreshes what depends
 * on them. That means the retainer fee for the current order's car type and, on the home page, the
 * tip info. No path here dismisses the progress indicator.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import java.util.List;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.GetFeeStrategiesResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.FeeUtil;
import net.dorlevik.etrip.vo.FeeStrategy;

public class GetFeeStrategiesAction extends HttpAction<GetFeeStrategiesResponse>{

	@Override
	public String getUrl() {
		return "GetFeeStrategies.do";
	}

	@Override
	public void onFail(Exception e) {
		String txt = CustomAppllication.getInstance().getString(R.string.tip_fee_strategies_fail);
		UiManager.getInstance().showShortToast(txt);
	}

	@Override
	public void onSucc(GetFeeStrategiesResponse data) {
		if(data.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			List<FeeStrategy> feeStrategies = data.getFeeStrategies();
			// The list is stored first, so the two calls below run after OrderManager holds it.
			OrderManager.getInstance().setFeeStrategies(feeStrategies);
			// With no current order the retainer fee step is skipped, but the home-page refresh
			// still runs.
			if(OrderManager.getInstance().getCurrentOrder() != null) {
				FeeUtil.getInstance().getRetainerFee(OrderManager.getInstance().getCurrentOrder().getCarType());
			}
			if(UiManager.getInstance().getCurActivityName() == ActName.HOMEPAGE) {
				UiManager.getInstance().updateTipInfo();
			}
		} else {
			UiManager.getInstance().showShortToast(data.getErrMsg());
		}
	}

	@Override
	public GetFeeStrategiesResponse decode(String respJson) {
		return new Gson().fromJson(respJson, GetFeeStrategiesResponse.class);
	}

}
