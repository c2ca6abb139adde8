/*
 * Sends CheckVersion.do and acts on the reply according to the current screen. On ABOUT it offers
 * an upgrade or says the app is up to date; on SPLASH it forces or offers an upgrade, or lets
 * loading continue. The installed version code from FunUtils is compared with the server's
 * minVersion and curVersion. Every path on SPLASH either opens an upgrade prompt or calls
 * SplashALoading.
 */
package net.dorlevik.etrip.http.action;

import com.google.gson.Gson;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.CheckVersionResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.FunUtils;

public class CheckVersionAction extends HttpAction<CheckVersionResponse>{

	@Override
	public String getUrl() {
		return "CheckVersion.do";
	}

	@Override
	public void onFail(Exception e) {
		UiManager.getInstance().cancelProgress();
		String txt = CustomAppllication.getInstance().getString(R.string.tip_check_version_fail);
		UiManager.getInstance().showShortToast(txt);
		// On ABOUT a failed check ends with the toast alone; only SPLASH goes on to loading.
		if(UiManager.getInstance().getCurActivityName() == ActName.ABOUT) {
			return;
		} else if (UiManager.getInstance().getCurActivityName() == ActName.SPLASH) {
			UiManager.getInstance().SplashALoading();
		}
	}

	@Override
	public void onSucc(CheckVersionResponse data) {
		UiManager.getInstance().cancelProgress();
		if(data.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			int versionCode = FunUtils.getVersionCode(CustomAppllication.getInstance());
			if(UiManager.getInstance().getCurActivityName() == ActName.ABOUT) {
				// Example: with installed code 5, a curVersion of 6 opens the ABOUT upgrade prompt
				// with the download url, while a curVersion of 5 only shows about_tip.
				if(data.getCurVersion() > versionCode) {
					UiManager.getInstance().aboutNeedUpgrade(data.getUrl());
					return;
				} else {
					UiManager.getInstance().showShortToast(CustomAppllication.getInstance().getString(R.string.about_tip));
				}
			} else if (UiManager.getInstance().getCurActivityName() == ActName.SPLASH) {
				// minVersion is checked before curVersion so that a build below the minimum gets
				// the forced prompt. With installed code 5, minVersion 6 forces an upgrade, while
				// minVersion 4 with curVersion 6 only offers one.
				if(data.getMinVersion() > versionCode) {
					UiManager.getInstance().forcedUpgrade(data.getUrl());
					return;
				} else if(data.getCurVersion() > versionCode) {
					UiManager.getInstance().needUpgrade(data.getUrl());
					return;
				}
			}
		}
		// This point is reached on an error code, on a success with no upgrade needed, and on
		// ABOUT with no upgrade; only SPLASH moves on to loading.
		if (UiManager.getInstance().getCurActivityName() == ActName.SPLASH) {
			UiManager.getInstance().SplashALoading();
		}
	}

	@Override
	public CheckVersionResponse decode(String respJson) {
		return new Gson().fromJson(respJson, CheckVersionResponse.class);
	}

}
