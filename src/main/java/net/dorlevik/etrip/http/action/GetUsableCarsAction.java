/*
 * Fetches the usable-car list from the server, hands it to UiManager.loadNearEmpty on success, and
 * otherwise shows the server's error message as a short toast.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import java.util.List;

import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.GetUsableCarsResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.LogUtils;
import net.dorlevik.etrip.vo.CarInfo;

public class GetUsableCarsAction extends HttpAction<GetUsableCarsResponse> {

    @Override
    public GetUsableCarsResponse decode(String content) {
        LogUtils.logE("GetUsableCarsResponse" + content);
        return new Gson().fromJson(content, GetUsableCarsResponse.class);
    }

    @Override
    public String getUrl() {
        return "GetUsableCars.do";
    }

    @Override
    public void onSucc(GetUsableCarsResponse res) {
        if (res.getErrCode() == ApiCallBack.SUCCESS_CODE) {
            List<CarInfo> carLst = res.getCars();
            // The list is passed on as decoded, with no null or empty check here.
            UiManager.getInstance().loadNearEmpty(carLst);
        } else {
            String errorMsg = res.getErrMsg();
            UiManager.getInstance().showShortToast(errorMsg);
        }
    }

    /**
     * A transport failure is ignored, with no toast and no UI change.
     */
    @Override
    public void onFail(Exception e) {
    }

}
