package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.dao.bean.PassengerInfo;
import net.dorlevik.etrip.http.bean.response.CustomerLoginResponse;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.vo.CarInfo;
import net.dorlevik.etrip.vo.CurrentOrder;
import net.dorlevik.etrip.vo.CustomerInfo;
import net.dorlevik.etrip.vo.DriverInfo;
import net.dorlevik.etrip.vo.FutureOrder;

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
		CustomerInfo customerInfo = data.getCustomerInfo();
		CurrentOrder currentOrder = data.getCurrentOrder();
		List<FutureOrder> futureOrders = data.getFutureOrders();
		CarInfo carInfo = data.getCarInfo();
		DriverInfo driverInfo = data.getDriverInfo();
		// The server speaks WGS-84; home and company become BD-09, an unset value stays 0.
		LatLng latLng = FunUtils.getBaiduLatLng(customerInfo.getHomeLat(), customerInfo.getHomeLon());
		LatLng latLng2 = FunUtils.getBaiduLatLng(customerInfo.getCompLat(), customerInfo.getCompLon());
		if (customerInfo.getHomeLat() != 0.0f) {
			customerInfo.setHomeLat(latLng.latitude);
		}
		if (customerInfo.getHomeLon() != 0.0f) {
			customerInfo.setHomeLon(latLng.longitude);
		}
		if (customerInfo.getCompLat() != 0.0f) {
			customerInfo.setCompLat(latLng2.latitude);
		}
		if (customerInfo.getCompLon() != 0.0f) {
			customerInfo.setCompLon(latLng2.longitude);
		}

		PassengerConst.customerInfo = customerInfo;

		OrderManager.getInstance().setCurrentOrder(currentOrder);
		OrderManager.getInstance().setMyCarInfo(carInfo);
		OrderManager.getInstance().setMyDriverInfo(driverInfo);
		Map<Long, FutureOrder> allOrders = new HashMap<Long, FutureOrder>();
		if (futureOrders != null && futureOrders.size() > 0) {
			for (FutureOrder futureOrder : futureOrders) {
				if (futureOrder.getOrderInfo() != null) {
					allOrders.put(futureOrder.getOrderInfo().getOrderId(), futureOrder);
				}
			}
		}
		// The current order goes in last, with its car and driver, replacing a future order with
		// the same id.
		if (currentOrder != null) {
			FutureOrder futureOrder = new FutureOrder();
			futureOrder.setOrderInfo(currentOrder);
			futureOrder.setCarInfo(carInfo);
			futureOrder.setDriverInfo(driverInfo);
			allOrders.put(currentOrder.getOrderId(), futureOrder);
			OrderManager.getInstance().setTipNum(currentOrder.getServiceCost());
		}
		OrderManager.getInstance().setAllOrders(allOrders);
		Constants.alpNotifyUrl = data.getAlpNotifyUrl();
		// "1" means calls go to the driver's own mobile instead of the car terminal's.
		PassengerConst.replaceMdtPhone = "1".equals(data.getReplaceMdtphone());
		PassengerInfo info = new PassengerInfo();
		info.mobile = PassengerConst.mobile;
		info.verifyCode = PassengerConst.verifyCode;
		DbManager.getInstance().savePassengerInfo(info);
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
