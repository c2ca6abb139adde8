/*
 * Handles the CustomerLogin.do reply for both manual login and automatic recovery from the splash
 * screen, which are told apart by the shared PassengerConst.recovery flag. On success, keepLogin
 * loads the profile, orders, car and driver into shared state. The user then moves to the home
 * page and fee strategies are requested. On failure, a recovering start is sent to the login
 * screen while a manual login gets a toast. Every outcome clears recovery afterwards, so the flag
 * covers one login reply only.
 */
package net.dorlevik.etrip.http.action;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.dao.bean.PassengerInfo;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.bean.response.CustomerLoginResponse;
import net.dorlevik.etrip.http.interaction.HttpAction;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.utils.LogUtils;
import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.CurrentOrder;
import net.dorlevik.etrip.vo.CustomerInfo;
import net.dorlevik.etrip.vo.DriverInfo;
import net.dorlevik.etrip.vo.FutureOrder;

/**
 * 登录
 */
public class CustomerLoginAction extends HttpAction<CustomerLoginResponse>{
	private static final String TAG = "TAG";
	@Override
	public String getUrl() {
		return "CustomerLogin.do";
	}

	@Override
	public void onFail(Exception e) {
		UiManager.getInstance().cancelProgress();
		if(!PassengerConst.recovery)
		{	
			String txt = CustomAppllication.getInstance().getString(R.string.tip_login_fail);
		    UiManager.getInstance().showShortToast(txt);
		}
		else
		{
			UiManager.getInstance().splashAToLoginA();
		}
    	// Cleared on both branches so that a later manual login is not treated as a recovery.
    	PassengerConst.recovery = false;
	}

	/**
	 * Takes over a successful login answer: the profile (home and company as BD-09), the orders,
	 * car and driver, and the stored login. BaseActivity.applyLoginResponse does the same for the
	 * new request stack.
	 */
	public static void keepLogin(CustomerLoginResponse data) {
		CustomerInfo customerInfo = data.getCustomerInfo();
		CurrentOrder currentOrder = data.getCurrentOrder();
		List<FutureOrder> futureOrders = data.getFutureOrders();
		CarInfo carInfo = data.getCarInfo();
		DriverInfo driverInfo = data.getDriverInfo();
		// Both points are converted up front, even when a coordinate is 0; the results are then
		// used only for the non-zero fields.
		LatLng homeLatLng = FunUtils.getBaiduLatLng(customerInfo.getHomeLat(), customerInfo.getHomeLon());
		LatLng compLatLng = FunUtils.getBaiduLatLng(customerInfo.getCompLat(), customerInfo.getCompLon());
		// A 0 coordinate counts as unset and stays 0. Each of the four fields is checked on its
		// own, so a home latitude of 0 with a non-zero longitude gets only the longitude
		// converted.
		if(customerInfo.getHomeLat() != 0.0f) {
			customerInfo.setHomeLat(homeLatLng.latitude);
		}
		if(customerInfo.getHomeLon() != 0.0f) {
			customerInfo.setHomeLon(homeLatLng.longitude);
		}
		if(customerInfo.getCompLat() != 0.0f) {
			customerInfo.setCompLat(compLatLng.latitude);
		}
		if(customerInfo.getCompLon() != 0.0f) {
			customerInfo.setCompLon(compLatLng.longitude);
		}
		
		// The same customerInfo object, now holding the converted coordinates, is published as the
		// shared profile.
		PassengerConst.customerInfo = customerInfo;
		
		OrderManager.getInstance().setCurrentOrder(currentOrder);
		OrderManager.getInstance().setMyCarInfo(carInfo);
		OrderManager.getInstance().setMyDriverInfo(driverInfo);
		// Orders are keyed by order id. Future orders without orderInfo are skipped, and when two
		// entries share an id, the later one in the list wins.
		Map<Long, FutureOrder> allOrders = new HashMap<Long, FutureOrder>();
		if(futureOrders != null && futureOrders.size() > 0) {
			for (FutureOrder futureOrder : futureOrders) {
				if(futureOrder.getOrderInfo() != null) {
					allOrders.put(futureOrder.getOrderInfo().getOrderId(), futureOrder);
				}
			}
		}
		// The current order is put in last, so it replaces any future order with the same id. This
		// entry is given the car and driver from the reply, and its serviceCost becomes the tip
		// number.
		if(currentOrder != null) {
			FutureOrder futureOrder = new FutureOrder();
			futureOrder.setOrderInfo(currentOrder);
			futureOrder.setCarInfo(carInfo);
			futureOrder.setDriverInfo(driverInfo);
			allOrders.put(currentOrder.getOrderId(), futureOrder);
			OrderManager.getInstance().setTipNum(currentOrder.getServiceCost());
		}
		OrderManager.getInstance().setAllOrders(allOrders);
		Constants.alpNotifyUrl = data.getAlpNotifyUrl();
		// The saved mobile and verify code come from PassengerConst, not from the reply, so they
		// are whatever PassengerConst held when the reply arrived.
		PassengerInfo info = new PassengerInfo();
		info.mobile = PassengerConst.mobile;
		info.verifyCode = PassengerConst.verifyCode;
		DbManager.getInstance().savePassengerInfo(info);
	}

	@Override
	public void onSucc(CustomerLoginResponse data) {
		UiManager.getInstance().cancelProgress();
		if(data.getErrCode() == ApiCallBack.SUCCESS_CODE) {
			// keepLogin runs first, so shared state is filled before either screen change below.
			keepLogin(data);
			Log.i(TAG, "登录成功！");
			if(PassengerConst.recovery)
			{
				UiManager.getInstance().splashAToHomepageA();
				Log.i(TAG, "我是自动登录");
			}
			else
			{
				UiManager.getInstance().loginAToHomepageA();
				String txt = CustomAppllication.getInstance().getString(R.string.tip_login_succ);
				UiManager.getInstance().showShortToast(txt);
				Log.i(TAG, "我是手动登录");
			}
			PassengerConst.recovery = false;
			// Fee strategies are requested after navigation; an exception thrown while starting
			// that request is printed and does not undo the login.
			try {
				//登录成功后获取计费策略
				OrderManager.getInstance().getFeeStrategieses();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A failed automatic login falls back to the login screen without a toast, while a
			// failed manual login stays put and shows the server's errMsg.
			if(PassengerConst.recovery)
			{
				UiManager.getInstance().splashAToLoginA();
			}
			else
			{
				UiManager.getInstance().showShortToast(data.getErrMsg());
			}
			PassengerConst.recovery = false;
		}
	}

	@Override
	public CustomerLoginResponse decode(String respJson) {
		// The whole reply text is logged before it is parsed.
		LogUtils.logE("CustomerLoginResponse" + respJson);
		return new Gson().fromJson(respJson, CustomerLoginResponse.class);
	}

}
