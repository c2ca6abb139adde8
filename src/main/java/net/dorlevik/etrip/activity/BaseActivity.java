package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;


import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.http.action.CustomerLoginAction;
import net.dorlevik.etrip.http.bean.response.CustomerLoginResponse;
import net.dorlevik.etrip.vo.CustomerInfo;

/**
 * Base of every screen. RxAppCompatActivity gives bindUntilEvent, the support fragment manager and
 * the AppCompat theme the design widgets need.
 */
public class BaseActivity extends RxAppCompatActivity {

	/**
	 * Takes over a successful login answer (CustomerLogin, BindMobile, CustomerThirdPartLogin) as
	 * CustomerLoginAction.onSucc does. It runs inside a request chain's flatMap, so it touches no
	 * views.
	 */
	protected void applyLoginResponse(CustomerLoginResponse data) {
		// A third-party login learns its bound phone only from the answer.
		if (!TextUtils.isEmpty(data.getMobile())) {
			PassengerConst.mobile = data.getMobile();
		}
		CustomerLoginAction.keepLogin(data);
		// "1" means calls go to the driver's own mobile instead of the car terminal's.
		PassengerConst.replaceMdtPhone = "1".equals(data.getReplaceMdtphone());
	}

	/**
	 * Makes the profile the server has just accepted the live one, as UpdateCustomerInfoAction
	 * does, guardian phones included.
	 */
	protected void applyTemporaryCustomerInfo() {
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
		customerInfo.setGuarderPhone(PassengerConst.customerInfoTemporary.getGuarderPhone());
		PassengerConst.customerInfo = customerInfo;
	}

	/**
	 * Opens this app's page in the system settings, where a permission denied for good can be
	 * granted again.
	 */
	protected void openPermissionSetting() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);
	}
}
