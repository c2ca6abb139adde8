/*
 * Sends every passenger request through one shared xUtils client. Each public method fills a
 * request bean, looks up the action class registered under its call name, may show a progress
 * dialog through UiManager, and passes the bean's JSON to sendRequest. sendRequest signs the JSON
 * with MD5 and posts it as form fields to Constants.SERVICE_URL plus the action's path. The new
 * action instance is the xUtils callback, so the reply passes through HttpAction's sign check and
 * then the action's own handlers. Several methods write login and profile data into
 * PassengerConst, which autoLogin later reads.
 */
package net.dorlevik.etrip.http.interaction;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.activity.HomepageActivity;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.http.action.ApplyOrderGuarderAction;
import net.dorlevik.etrip.http.action.CancelOrderAction;
import net.dorlevik.etrip.http.action.ChangeMobileAction;
import net.dorlevik.etrip.http.action.CheckVersionAction;
import net.dorlevik.etrip.http.action.CreateOrderAction;
import net.dorlevik.etrip.http.action.CustomerLoginAction;
import net.dorlevik.etrip.http.action.EvaluateOrderAction;
import net.dorlevik.etrip.http.action.GetAliPayInfoAction;
import net.dorlevik.etrip.http.action.GetCityVersionAction;
import net.dorlevik.etrip.http.action.GetCouponsAction;
import net.dorlevik.etrip.http.action.GetFeeStrategiesAction;
import net.dorlevik.etrip.http.action.GetLanZhouPrePayIdAction;
import net.dorlevik.etrip.http.action.GetOrderTrackingAction;
import net.dorlevik.etrip.http.action.GetUsableCarsAction;
import net.dorlevik.etrip.http.action.GetVerifyCodeAction;
import net.dorlevik.etrip.http.action.GetWeiXinPrePayIdAction;
import net.dorlevik.etrip.http.action.PaySuccessAction;
import net.dorlevik.etrip.http.action.UpdateCustomerInfoAction;
import net.dorlevik.etrip.http.action.VerifyMobileAction;
import net.dorlevik.etrip.http.bean.request.CancelOrderRequest;
import net.dorlevik.etrip.http.bean.request.ChangeMobileRequest;
import net.dorlevik.etrip.http.bean.request.CheckVersionRequest;
import net.dorlevik.etrip.http.bean.request.CreateOrderRequest;
import net.dorlevik.etrip.http.bean.request.CustomerLoginRequest;
import net.dorlevik.etrip.http.bean.request.EvaluateOrderRequest;
import net.dorlevik.etrip.http.bean.request.GetAliPayInfoRequest;
import net.dorlevik.etrip.http.bean.request.GetCityVersionRequest;
import net.dorlevik.etrip.http.bean.request.GetCouponsRequest;
import net.dorlevik.etrip.http.bean.request.GetFeeStrategiesRequest;
import net.dorlevik.etrip.http.bean.request.GetLanZhouPrePayIdRequest;
import net.dorlevik.etrip.http.bean.request.GetOrderTrackingRequest;
import net.dorlevik.etrip.http.bean.request.GetUsableCarsRequest;
import net.dorlevik.etrip.http.bean.request.GetVerifyCodeRequest;
import net.dorlevik.etrip.http.bean.request.GetWeiXinPrePayIdRequest;
import net.dorlevik.etrip.http.bean.request.PaySuccessRequest;
import net.dorlevik.etrip.http.bean.request.UpdateCustomerInfoRequest;
import net.dorlevik.etrip.http.bean.request.VerifyMobileRequest;
import net.dorlevik.etrip.http.utils.MD5;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.vo.CustomerInfo;
import net.dorlevik.etrip.vo.Gps;

public class HttpService {
	/**
	 * The same secret signs requests in sendRequest and verifies reply signatures in HttpAction,
	 * so the server must use the same value.
	 */
	public static final String KEY = "YOUR_SIGN_KEY";
	public static final String CHARSET = "utf-8";
	/**
	 * Created on the first getInstance call and reused afterwards, together with its client and
	 * handler map.
	 */
	private static HttpService instance;
	private HttpUtils http;
	/**
	 * Maps the name used by each public method to the HttpAction subclass that handles it; a name
	 * missing here makes that method throw before anything is sent.
	 */
	private Map<String, Class<? extends HttpAction>> handlers;

	public static HttpService getInstance() {
		if (instance == null) {
			instance = new HttpService();
		}
		return instance;
	}

	private HttpService() {
		http = new HttpUtils();
		// 15 * 1000 gives a 15000 ms (15 s) timeout.
		http.configTimeout(15 * 1000);
		http.configCurrentHttpCacheExpiry(1000);
		// Every lookup below is instantiated with newInstance on each request, so each class needs
		// an accessible no-argument constructor, and concurrent requests never share a callback
		// object.
		handlers = new HashMap<String, Class<? extends HttpAction>>();
		handlers.put("CheckVersion", CheckVersionAction.class);
		handlers.put("GetCityVersion", GetCityVersionAction.class);
		handlers.put("GetVerifyCode", GetVerifyCodeAction.class);
		handlers.put("CustomerLogin", CustomerLoginAction.class);
		handlers.put("UpdateCustomerInfo", UpdateCustomerInfoAction.class);
		handlers.put("ChangeMobile", ChangeMobileAction.class);
		handlers.put("VerifyMobile", VerifyMobileAction.class);
		handlers.put("GetUsableCars", GetUsableCarsAction.class);
		handlers.put("GetFeeStrategies", GetFeeStrategiesAction.class);
		handlers.put("CreateOrder", CreateOrderAction.class);
		handlers.put("GetOrderTracking", GetOrderTrackingAction.class);
		handlers.put("PaySuccess", PaySuccessAction.class);
		handlers.put("EvaluateOrder", EvaluateOrderAction.class);
		handlers.put("CancelOrder", CancelOrderAction.class);
		handlers.put("GetWeiXinPrePayId", GetWeiXinPrePayIdAction.class);
		handlers.put("GetLanZhouPrePayId", GetLanZhouPrePayIdAction.class);
		handlers.put("GetAliPayInfo", GetAliPayInfoAction.class);
		handlers.put("GetCoupons", GetCouponsAction.class);
		handlers.put("ApplyOrderGuarder", ApplyOrderGuarderAction.class);
	}

	/**
	 * Takes the version code from the application object; the passed context is used only for the
	 * optional progress dialog.
	 */
	public void checkVersion(Context context, boolean showProgress) throws Exception {
		int version = FunUtils.getVersionCode(CustomAppllication
				.getInstance());
		CheckVersionRequest request = new CheckVersionRequest();
		request.setType(1);
		request.setOs(1);
		request.setVersion(version);
		Class<? extends HttpAction> clazz = handlers.get("CheckVersion");
		if (clazz == null) {
			throw new Exception("Can't find Action named CheckVersion");
		}
		if (showProgress) {
			UiManager
					.getInstance()
					.showProgress(
							context,
							CustomAppllication.getInstance().getString(
									R.string.progress_check_version));
		}
		// newInstance failures propagate as the declared Exception, after any progress dialog has
		// already been shown.
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * Sends a request bean with no fields set and shows no progress dialog.
	 */
	public void getCityVersion() throws Exception {
		GetCityVersionRequest request = new GetCityVersionRequest();
		Class<? extends HttpAction> clazz = handlers.get("GetCityVersion");
		if (clazz == null) {
			throw new Exception("Can't find Action named GetCityVersion");
		}
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * Always shows a progress dialog, unlike checkVersion's optional one; the mobile number is
	 * sent as given, with no check here.
	 */
	public void getVerifyCode(Context context, String mobile) throws Exception {
		GetVerifyCodeRequest request = new GetVerifyCodeRequest();
		request.setDebug(0);
		request.setMobile(mobile);
		request.setType(1);
		Class<? extends HttpAction> clazz = handlers.get("GetVerifyCode");
		if (clazz == null) {
			throw new Exception("Can't find Action named GetVerifyCode");
		}
		UiManager
				.getInstance()
				.showProgress(
						context,
						CustomAppllication.getInstance().getString(
								R.string.progress_get_verify_code));
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 自动登录
	 */
	public void autoLogin(Context context) throws Exception {
		// Both saved credentials must be non-null to retry the login; otherwise the splash screen
		// hands over to the login screen.
		if (PassengerConst.mobile != null && PassengerConst.verifyCode != null) {
			// Sets the recovery flag before the request goes out, and the login runs without a
			// progress dialog.
			PassengerConst.recovery = true;
			customerLogin(context, false, PassengerConst.mobile, PassengerConst.verifyCode);
		} else {
			UiManager.getInstance().splashAToLoginA();
		}
	}

	/**
	 * 乘客手机端登录
	 */
	public void customerLogin(Context context, boolean showProgress, String mobile,
			String verifyCode) throws Exception {
		CustomerLoginRequest request = new CustomerLoginRequest();
		request.setMobile(mobile);
		request.setVerifyCode(verifyCode);
		// The credentials are stored before the request is sent, so a failed login still leaves
		// them in PassengerConst for a later autoLogin.
		PassengerConst.mobile = mobile;
		PassengerConst.verifyCode = verifyCode;
		Class<? extends HttpAction> clazz = handlers.get("CustomerLogin");
		if (clazz == null) {
			throw new Exception("Can't find Action named CustomerLogin");
		}
		if (showProgress) {
			UiManager.getInstance().showProgress(
					context,
					CustomAppllication.getInstance().getString(
							R.string.progress_customer_login));
		}
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 修改客户端客户信息
	 */
	public void updateCustomerInfo(Context context, CustomerInfo customerInfo)
			throws Exception {
		UpdateCustomerInfoRequest request = new UpdateCustomerInfoRequest();
		// The mobile comes from PassengerConst, so it is null unless something, such as
		// customerLogin, has set it first.
		request.setMobile(PassengerConst.mobile);
		// A separate bean is built for the request; both coordinate conversions below run before
		// the zero checks, even for locations that end up sent as 0.
		CustomerInfo customerInfoRequestBean = new CustomerInfo();
		// 传入的信息，是百度坐标系
		Gps wgsCompGps = FunUtils.bd09_To_wgs84(
				customerInfo.getCompLat(),
				customerInfo.getCompLon());
		Gps wgsHomeGps = FunUtils.bd09_To_wgs84(
				customerInfo.getHomeLat(),
				customerInfo.getHomeLon());
		customerInfoRequestBean.setAge(customerInfo.getAge());
		customerInfoRequestBean.setCompAddrName(customerInfo.getCompAddrName());
		// A pair of exactly (0, 0) counts as unset and is sent as zeros, not converted; for
		// example, a company at lat 0, lon 0 stays 0/0, while any other pair is replaced by the
		// result of bd09_To_wgs84.
		if (customerInfo.getCompLat() == 0 && customerInfo.getCompLon() == 0) {
			customerInfoRequestBean.setCompLat(0);
			customerInfoRequestBean.setCompLon(0);
		} else {
			customerInfoRequestBean.setCompLat(wgsCompGps.getLat());
			customerInfoRequestBean.setCompLon(wgsCompGps.getLon());
		}
		customerInfoRequestBean.setCompName(customerInfo.getCompName());
		customerInfoRequestBean.setGender(customerInfo.getGender());
		customerInfoRequestBean.setHomeAddrName(customerInfo.getHomeAddrName());
		if (customerInfo.getHomeLat() == 0 && customerInfo.getHomeLon() == 0) {
			customerInfoRequestBean.setHomeLat(0);
			customerInfoRequestBean.setHomeLon(0);
		} else {
			customerInfoRequestBean.setHomeLat(wgsHomeGps.getLat());
			customerInfoRequestBean.setHomeLon(wgsHomeGps.getLon());
		}
		customerInfoRequestBean.setLevel(customerInfo.getLevel());
		customerInfoRequestBean.setNickName(customerInfo.getNickName());
		customerInfoRequestBean.setOccupation(customerInfo.getOccupation());
		customerInfoRequestBean.setTrade(customerInfo.getTrade());
		request.setCustomerInfo(customerInfoRequestBean);
		// Keeps the caller's original, unconverted object in shared state; only the converted copy
		// goes into the request.
		PassengerConst.customerInfoTemporary = customerInfo;
		Class<? extends HttpAction> clazz = handlers.get("UpdateCustomerInfo");
		if (clazz == null) {
			throw new Exception("Can't find Action named UpdateCustomerInfo");
		}
		UiManager
				.getInstance()
				.showProgress(
						context,
						CustomAppllication.getInstance().getString(
								R.string.progress_update_customer_info));
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 修改绑定的手机号码，发出旧号码和新号码
	 */
	public void changeMobile(Context context, String mobile,
			String mobileTemporary) throws Exception {
		ChangeMobileRequest request = new ChangeMobileRequest();
		request.setDebug(0);
		request.setMobile(mobile);
		// The request carries both the old and the new number; the new one is also kept in
		// PassengerConst.mobileTemporary.
		request.setNewMobile(mobileTemporary);
		PassengerConst.mobileTemporary = mobileTemporary;
		Class<? extends HttpAction> clazz = handlers.get("ChangeMobile");
		if (clazz == null) {
			throw new Exception("Can't find Action named ChangeMobile");
		}
		// Shows the same progress text as getVerifyCode.
		UiManager
				.getInstance()
				.showProgress(
						context,
						CustomAppllication.getInstance().getString(
								R.string.progress_get_verify_code));
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	public void verifyMobile(Context context, String mobile, String verifyCode)
			throws Exception {
		VerifyMobileRequest request = new VerifyMobileRequest();
		request.setMobile(mobile);
		request.setVerifyCode(verifyCode);
		Class<? extends HttpAction> clazz = handlers.get("VerifyMobile");
		if (clazz == null) {
			throw new Exception("Can't find Action named VerifyMobile");
		}
		UiManager
				.getInstance()
				.showProgress(
						context,
						CustomAppllication.getInstance().getString(
								R.string.progress_verify_mobile));
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	public void getUsableCars() throws Exception {
		GetUsableCarsRequest request = new GetUsableCarsRequest();
		// Reads the current position from PassengerConst and converts it through the home page's
		// map, so HomepageActivity's instance and map must exist when this runs.
		Gps wgsGps = HomepageActivity.getInstance().getMap()
				.getWgsLocation(
						new Gps(PassengerConst.lat, PassengerConst.lon));
		request.setLat(wgsGps.getLat());
		request.setLon(wgsGps.getLon());
		// The search radius is taken from PassengerConst unchanged.
		request.setRadius(PassengerConst.radius);
		Class<? extends HttpAction> clazz = handlers.get("GetUsableCars");
		if (clazz == null) {
			throw new Exception("Can't find Action named GetUsableCars");
		}
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 获取收费方案
	 */
	public void getFeeStrategies() throws Exception {
		GetFeeStrategiesRequest request = new GetFeeStrategiesRequest();
		Class<? extends HttpAction> clazz = handlers.get("GetFeeStrategies");
		if (clazz == null) {
			throw new Exception("Can't find Action named GetFeeStrategies");
		}
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 创建用车订单
	 */
	public void createOrder(Context context, CreateOrderRequest request)
			throws Exception {
		// The caller builds the whole request bean; this method only looks up the action and sends
		// it.
		Class<? extends HttpAction> clazz = handlers.get("CreateOrder");
		if (clazz == null) {
			throw new Exception("Can't find Action named CreateOrder");
		}
		UiManager
				.getInstance()
				.showProgress(
						context,
						CustomAppllication.getInstance().getString(
								R.string.progress_create_order));
		// Writes the full order JSON to the log at error level before sending.
		Log.e("tag", request.toJsonString());
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 获取订单的运行情况，此为客户端，需要指明订单ID
	 */
	public void getOrderTracking(long orderId) throws Exception {
		// The order id is the only field set, and no progress dialog is shown.
		GetOrderTrackingRequest request = new GetOrderTrackingRequest();
		request.setOrderId(orderId);
		Class<? extends HttpAction> clazz = handlers.get("GetOrderTracking");
		if (clazz == null) {
			throw new Exception("Can't find Action named GetOrderTracking");
		}
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 支付成功 记录订单信息，并将支付状态更改为支付成功
	 */
	public void paySuccess(long orderId, double payment, int payType)
			throws Exception {
		// The payment goes out as the given double, not converted to cents like the amounts in the
		// prepay calls below.
		PaySuccessRequest request = new PaySuccessRequest();
		request.setOrderId(orderId);
		request.setPayment(payment);
		request.setPayType(payType);
		Class<? extends HttpAction> clazz = handlers.get("PaySuccess");
		if (clazz == null) {
			throw new Exception("Can't find Action named PaySuccess");
		}
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 评价订单
	 */
	public void evaluateOrder(Context context, long orderId, String carNo,
			String driverNo, int evaluation) throws Exception {
		EvaluateOrderRequest request = new EvaluateOrderRequest();
		request.setOrderId(orderId);
		request.setCarNo(carNo);
		request.setDriverNo(driverNo);
		request.setEvaluation(evaluation);
		Class<? extends HttpAction> clazz = handlers.get("EvaluateOrder");
		if (clazz == null) {
			throw new Exception("Can't find Action named EvaluateOrder");
		}
		UiManager
				.getInstance()
				.showProgress(
						context,
						CustomAppllication.getInstance().getString(
								R.string.progress_evaluate_order));
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * Works like the shorter overload but also sends tags and feedback text; the shorter one
	 * leaves those two fields unset.
	 */
	public void evaluateOrder(Context context, long orderId, String carNo,
			String driverNo, int evaluation, String evaluateTags,
			String feedBack) throws Exception {
		EvaluateOrderRequest request = new EvaluateOrderRequest();
		request.setOrderId(orderId);
		request.setCarNo(carNo);
		request.setDriverNo(driverNo);
		request.setEvaluation(evaluation);
		request.setEvaluateTags(evaluateTags);
		request.setFeedBack(feedBack);
		Class<? extends HttpAction> clazz = handlers.get("EvaluateOrder");
		if (clazz == null) {
			throw new Exception("Can't find Action named EvaluateOrder");
		}
		UiManager
				.getInstance()
				.showProgress(
						context,
						CustomAppllication.getInstance().getString(
								R.string.progress_evaluate_order));
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 取消订单
	 */
	public void cancelOrder(Context context, long orderId, int reason)
			throws Exception {
		CancelOrderRequest request = new CancelOrderRequest();
		request.setOrderId(orderId);
		request.setReason(reason);
		Class<? extends HttpAction> clazz = handlers.get("CancelOrder");
		if (clazz == null) {
			throw new Exception("Can't find Action named CancelOrder");
		}
		UiManager
				.getInstance()
				.showProgress(
						context,
						CustomAppllication.getInstance().getString(
								R.string.progress_cancel_order));
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 获取微信支付统一下单订单号
	 */
	public void getWeiXinPrePayId(Context context, long orderId, double amount)
			throws Exception {
		GetWeiXinPrePayIdRequest request = new GetWeiXinPrePayIdRequest();
		request.setOrderId(orderId);
		// 微信支付的最小单位是分 1元100分
		request.setAmount((int) Math.round(amount * 100));
		Class<? extends HttpAction> clazz = handlers.get("GetWeiXinPrePayId");
		if (clazz == null) {
			throw new Exception("Can't find Action named GetWeiXinPrePayId");
		}
		// A null message is passed for this progress dialog.
		UiManager.getInstance().showProgress(context, null);
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 兰州银行支付统一下单订单号
	 */
	public void getLanZhouPrePayId(int orderId, double amount) throws Exception {
		// Takes an int order id, where getWeiXinPrePayId takes a long, and shows no progress
		// dialog.
		GetLanZhouPrePayIdRequest request = new GetLanZhouPrePayIdRequest();
		request.setOrderId(orderId);
		// Rounding before the int cast avoids truncation: 0.29 * 100 is 28.999999999999996 as a
		// double, which a plain cast would make 28 but Math.round makes 29.
		request.setAmount((int) Math.round(amount * 100));
		Class<? extends HttpAction> clazz = handlers.get("GetLanZhouPrePayId");
		if (clazz == null) {
			throw new Exception("Can't find Action named GetLanZhouPrePayId");
		}
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 获取乘客优惠券
	 */
	public void getCoupons() throws Exception {
		GetCouponsRequest request = new GetCouponsRequest();
		// Uses the mobile kept in PassengerConst, not a parameter.
		request.setMobile(PassengerConst.mobile);
		Class<? extends HttpAction> clazz = handlers.get("GetCoupons");
		if (clazz == null) {
			throw new Exception("Can't find Action named GetCoupons");
		}
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * 获取支付宝订单信息
	 */
	public void getAliPayInfo(Context context, int orderId, double amount)
			throws Exception {
		GetAliPayInfoRequest request = new GetAliPayInfoRequest();
		// Same cents conversion as the other prepay calls: an amount of 12.5 becomes 1250.
		request.setAmount((int) Math.round(amount * 100));
		request.setOrderId(orderId);
		Class<? extends HttpAction> clazz = handlers.get("GetAliPayInfo");
		if (clazz == null) {
			throw new Exception("Can't find Action named GetAliPayInfo");
		}
		UiManager.getInstance().showProgress(context, null);
		sendRequest(request.toJsonString(), clazz.newInstance());
	}

	/**
	 * Sends three form fields: the JSON itself, the app's current locale string such as "zh_CN",
	 * and an MD5 signature of that JSON made with KEY and CHARSET, so the body and its signature
	 * travel together.
	 */
	private void sendRequest(String jsonString, HttpAction action) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonParam", jsonString);
		params.put(
				"request_locale",
				CustomAppllication.getInstance().getResources().getConfiguration().locale
						.toString());
		params.put("signOrKey", MD5.sign(jsonString, KEY, CHARSET));
		sendRequest(params, action);
	}

	/**
	 * Posts each entry as a form body field to Constants.SERVICE_URL with the action's path
	 * appended; the action is the callback, so its onSuccess or onFailure runs when xUtils
	 * delivers the result.
	 */
	private void sendRequest(Map<String, String> params, HttpAction action) {
		RequestParams requestParams = new RequestParams();
		Log.i("HTTPSERVICE", "URL:" + action.getUrl());
		// HashMap iteration has no fixed order, so fields are added in whatever order the map
		// yields.
		for (String name : params.keySet()) {
			String value = params.get(name);
			requestParams.addBodyParameter(name, value);
			// 参数值可能含验证码等敏感信息，只记录参数名
			Log.i("HTTPSERVICE", "param:" + name);
		}
		http.send(HttpRequest.HttpMethod.POST, Constants.SERVICE_URL + action.getUrl(),
				requestParams, action);
	}

	/**
	 * 获取地址
	 * 
	 * @param language
	 *            语言
	 * @param sensor
	 *            传感器
	 * @param latlng
	 *            坐标
	 * @param back
	 *            返回
	 */
	public void getLocationName(String language, String sensor, String latlng,
			RequestCallBack<String> back) {
		// Parameters are joined into the URL as given, so callers must pass text that is already
		// valid in a query string. This call skips sendRequest, so the request has no signature,
		// does not go to SERVICE_URL, and the caller's callback gets the raw reply with no sign
		// check.
		String URL = "http://maps.googleapis.com/maps/api/geocode/json?language="
				+ language + "&sensor=" + sensor + "&latlng=" + latlng;
		Log.i("a", URL);
		http.send(HttpRequest.HttpMethod.GET, URL, null, back);
	}
}
