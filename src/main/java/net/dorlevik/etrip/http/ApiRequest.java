/*
 * Builds one shared Retrofit client over OkHttp and gives one method per server call. Each method
 * packs its arguments into a JSON string, either with params() or with a request bean's own JSON.
 * form() wraps that string into the form the server reads, the matching ApiService call sends it,
 * and send() filters the answer. Many calls read PassengerConst.mobile, which the login and bind
 * methods set in their doOnNext steps, so those calls carry whatever mobile the last successful
 * login left there. The client, the service and the instance are static; reset() clears all three
 * and the next getInstance() rebuilds them.
 */
package net.dorlevik.etrip.http;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.http.bean.request.CreateOrderRequest;
import net.dorlevik.etrip.http.bean.response.ApplyOrderGuarderResponse;
import net.dorlevik.etrip.http.bean.response.BindMobileResponse;
import net.dorlevik.etrip.http.bean.response.CancelOrderResponse;
import net.dorlevik.etrip.http.bean.response.CheckVersionResponse;
import net.dorlevik.etrip.http.bean.response.CreateOrderResponse;
import net.dorlevik.etrip.http.bean.response.CustomerLoginResponse;
import net.dorlevik.etrip.http.bean.response.CustomerThirdPartLoginResponse;
import net.dorlevik.etrip.http.bean.response.EvaluateOrderResponse;
import net.dorlevik.etrip.http.bean.response.FeedbackResponse;
import net.dorlevik.etrip.http.bean.response.GetAliPayInfoResponse;
import net.dorlevik.etrip.http.bean.response.GetCarInFoResponse;
import net.dorlevik.etrip.http.bean.response.GetCouponsResponse;
import net.dorlevik.etrip.http.bean.response.GetEvaluateTagsResponse;
import net.dorlevik.etrip.http.bean.response.GetFeeStrategiesResponse;
import net.dorlevik.etrip.http.bean.response.GetHistoryOrderDetailsResponse;
import net.dorlevik.etrip.http.bean.response.GetHistoryOrdersResponse;
import net.dorlevik.etrip.http.bean.response.GetLineResponse;
import net.dorlevik.etrip.http.bean.response.GetMessageResponse;
import net.dorlevik.etrip.http.bean.response.GetOrderTrackingResponse;
import net.dorlevik.etrip.http.bean.response.GetTrackInfoResponse;
import net.dorlevik.etrip.http.bean.response.GetUsableCarsResponse;
import net.dorlevik.etrip.http.bean.response.GetVerifyCodeResponse;
import net.dorlevik.etrip.http.bean.response.GuarderOrdersPesponse;
import net.dorlevik.etrip.http.bean.response.HttpResponse;
import net.dorlevik.etrip.http.bean.response.PaySuccessResponse;
import net.dorlevik.etrip.http.bean.response.UpdateCustomerInfoResponse;
import net.dorlevik.etrip.http.interaction.HttpService;
import net.dorlevik.etrip.http.utils.MD5;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.utils.RxUtils;
import net.dorlevik.etrip.vo.CustomerInfo;
import net.dorlevik.etrip.vo.Gps;
import net.dorlevik.etrip.vo.Origin;
import net.dorlevik.etrip.vo.ThirdPartUserInfo;
import net.dorlevik.etrip.vo.TrackInfo;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The calls to the etrip server. Each one posts the request as the old stack does (jsonParam,
 * request_locale, signOrKey) and answers on the main thread; an answer with errCode != 0 arrives
 * as an ApiException carrying errMsg, so subscribers see successes only.
 */
public class ApiRequest {

    /**
     * Created by the first getInstance() and cleared again by reset().
     */
    private static ApiRequest instance;
    /**
     * Created from retrofit in the constructor; every call method dereferences it, so it must be
     * set before any call is made.
     */
    private static ApiService apiService;
    private static Retrofit retrofit;
    /**
     * Serializes the params maps, ThirdPartUserInfo and the JSON copy of CustomerInfo; it belongs
     * to the instance, so reset() drops it along with the instance.
     */
    private final Gson gson = new Gson();

    /**
     * Builds retrofit and apiService only when they are null, so a new instance reuses a client
     * that is still set.
     */
    private ApiRequest() {
        if (retrofit == null) {
            // Both timeouts are 15 seconds; a server slower than that ends the call with an error
            // on the observable instead of an answer.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS).build();
            // Constants.SERVICE_URL is read only here. Gson turns answer bodies into the response
            // beans, and the Rx adapter lets ApiService methods return Observables.
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(Constants.SERVICE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        }
        if (apiService == null)
            apiService = retrofit.create(ApiService.class);
    }

    /**
     * Returns the shared instance, creating it on first use or after reset().
     */
    public static ApiRequest getInstance() {
        if (instance == null) {
            instance = new ApiRequest();
        }
        return instance;
    }

    /**
     * Drops the client, so that the next getInstance() uses the current Constants.SERVICE_URL.
     */
    public static void reset() {
        instance = null;
        apiService = null;
        retrofit = null;
    }

    public Observable<GetVerifyCodeResponse> getVerifyCode(String mobile) {
        // Every code request is sent with type 1 and debug 0.
        return send(apiService.getVerifyCode(params("mobile", mobile, "type", 1, "debug", 0)));
    }

    /**
     * On success the mobile and code become the passenger's (auto-login replays them).
     */
    public Observable<CustomerLoginResponse> customerLogin(final String mobile, final String verifyCode) {
        // The login reaches PassengerConst only after an answer with a success errCode, because
        // send() throws before doOnNext runs.
        return send(apiService.customerLogin(params("mobile", mobile, "verifyCode", verifyCode)))
                .doOnNext(response -> {
                    PassengerConst.mobile = mobile;
                    PassengerConst.verifyCode = verifyCode;
                });
    }

    /**
     * When the account has a bound mobile, it becomes the passenger's; there is no code to replay.
     */
    public Observable<CustomerThirdPartLoginResponse> customerThirdPartLogin(ThirdPartUserInfo userInfo) {
        // The ThirdPartUserInfo JSON itself is the jsonParam, with no wrapping key.
        return send(apiService.customerThirdPartLogin(form(gson.toJson(userInfo))))
                .doOnNext(response -> {
                    // An account without a bound mobile leaves PassengerConst untouched, so an
                    // earlier login's mobile stays in place.
                    if (response.getIsBindMobile() == 1 && response.getMobile() != null) {
                        PassengerConst.mobile = response.getMobile();
                        // Cleared so that no code from an earlier SMS login is kept alongside the
                        // new mobile.
                        PassengerConst.verifyCode = null;
                    }
                });
    }

    public Observable<BindMobileResponse> bindMobile(final String mobile, final String verifyCode, ThirdPartUserInfo userInfo) {
        // userInfo is nested as a JSON object inside jsonParam, next to mobile and verifyCode.
        return send(apiService.bindMobile(params("mobile", mobile, "verifyCode", verifyCode, "userInfo", userInfo)))
                .doOnNext(response -> {
                    PassengerConst.mobile = mobile;
                    PassengerConst.verifyCode = verifyCode;
                });
    }

    /**
     * info holds map (BD-09) coordinates; the server gets WGS-84, (0, 0) meaning unset. info waits
     * in PassengerConst.customerInfoTemporary until the caller applies it.
     */
    public Observable<UpdateCustomerInfoResponse> updateCustomerInfo(CustomerInfo info) {
        // Stored before the request is even sent, so it is set whether or not the call later
        // succeeds.
        PassengerConst.customerInfoTemporary = info;
        // A deep copy made through JSON, so converting the copy leaves the caller's BD-09 info
        // unchanged.
        CustomerInfo wgs = gson.fromJson(gson.toJson(info), CustomerInfo.class);
        // A place whose two coordinates are both 0 is skipped, so an unset place reaches the
        // server as (0, 0) and not as a converted point.
        if (info.getHomeLat() != 0 || info.getHomeLon() != 0) {
            Gps home = FunUtils.bd09_To_wgs84(info.getHomeLat(), info.getHomeLon());
            wgs.setHomeLat(home.getLat());
            wgs.setHomeLon(home.getLon());
        }
        if (info.getCompLat() != 0 || info.getCompLon() != 0) {
            Gps comp = FunUtils.bd09_To_wgs84(info.getCompLat(), info.getCompLon());
            wgs.setCompLat(comp.getLat());
            wgs.setCompLon(comp.getLon());
        }
        // Sent with the current PassengerConst.mobile; if that is null, the key is dropped from
        // jsonParam.
        return send(apiService.updateCustomerInfo(params("mobile", PassengerConst.mobile, "customerInfo", wgs)));
    }

    public Observable<FeedbackResponse> feedback(String content, int type) {
        return send(apiService.feedback(params("mobile", PassengerConst.mobile, "content", content, "type", type)));
    }

    public Observable<CheckVersionResponse> checkVersion() {
        // version is the app's version code, read through the application instance.
        return send(apiService.checkVersion(params("type", 1, "os", 1,
                "version", FunUtils.getVersionCode(CustomAppllication.getInstance()))));
    }

    public Observable<GetLineResponse> getLine() {
        return send(apiService.getLine(params("mobile", PassengerConst.mobile)));
    }

    public Observable<GetFeeStrategiesResponse> getFeeStrategies() {
        // With no arguments, jsonParam is the empty JSON object {}.
        return send(apiService.getFeeStrategies(params()));
    }

    /**
     * wgs is the centre of the search, in WGS-84.
     */
    public Observable<GetUsableCarsResponse> getUsableCars(Gps wgs) {
        // The radius comes from PassengerConst, not from the caller.
        return send(apiService.getUsableCars(params("lat", wgs.getLat(), "lon", wgs.getLon(), "radius", PassengerConst.radius)));
    }

    /**
     * start and end hold map (BD-09) coordinates; the server gets WGS-84. orderTime is
     * "yyyy-MM-dd HH:mm:ss", extraCosts goes out as the tip, a null carNo is left out. As with the
     * old stack, the order becomes OrderManager's current order (with the map's coordinates); the
     * caller sets its id.
     */
    public Observable<CreateOrderResponse> createOrder(Origin start, Origin end, int carType, int orderType, int userType,
            String orderTime, int extraCosts, int isShared, String usePhoneNo, String carNo) {
        // createOrderRequest runs as soon as createOrder is called, before anything subscribes to
        // the result.
        CreateOrderRequest req = OrderManager.getInstance().createOrderRequest(start, end, carType, orderType, orderTime,
                extraCosts, isShared, usePhoneNo);
        // userType and carNo are set here because createOrderRequest takes neither of them.
        req.setUserType(userType);
        req.setCarNo(carNo);
        // The request bean's own JSON is the jsonParam.
        return send(apiService.createOrder(form(req.toJsonString())));
    }

    public Observable<CancelOrderResponse> cancelOrder(long orderId, int reason) {
        // reason is passed through as a number, unchecked.
        return send(apiService.cancelOrder(params("orderId", orderId, "reason", reason)));
    }

    public Observable<GetOrderTrackingResponse> getOrderTracking(long orderId) {
        return send(apiService.getOrderTracking(params("orderId", orderId)));
    }

    /**
     * price is in yuan; the server gets whole cents.
     */
    public Observable<GetAliPayInfoResponse> getAliPayInfo(long orderId, double price, String couponId) {
        // Math.round rounds half up to whole cents, so 25.5 yuan becomes 2550 and 0.125 becomes
        // 12.5, then 13. A null couponId is left out of jsonParam.
        return send(apiService.getAliPayInfo(params("orderId", orderId, "amount", (int) Math.round(price * 100),
                "couponId", couponId)));
    }

    /**
     * payment in yuan; payType 1 Alipay, 2 WeChat.
     */
    public Observable<PaySuccessResponse> paySuccess(long orderId, double payment, int payType) {
        // Unlike getAliPayInfo, payment stays in yuan as a double.
        return send(apiService.paySuccess(params("orderId", orderId, "payment", payment, "payType", payType)));
    }

    /**
     * type 1 valid coupons, 2 used or expired ones; pages start at 1.
     */
    public Observable<GetCouponsResponse> getCoupons(int page, int pageSize, int type) {
        // Uses the logged-in mobile from PassengerConst; page, pageSize and type are sent
        // unchanged.
        return send(apiService.getCoupons(params("mobile", PassengerConst.mobile, "page", page, "pageSize", pageSize,
                "type", type)));
    }

    public Observable<GetEvaluateTagsResponse> getEvaluateTags(int rate) {
        // rate is sent as it is; the tags for that rate come back in the response's tags list.
        return send(apiService.getEvaluateTags(params("rate", rate)));
    }

    public Observable<EvaluateOrderResponse> evaluateOrder(long orderId, String carNo, String driverNo, int evaluation,
            String evaluateTags, String feedBack) {
        // A null evaluateTags or feedBack is left out of jsonParam instead of being sent as null.
        return send(apiService.evaluateOrder(params("orderId", orderId, "carNo", carNo, "driverNo", driverNo,
                "evaluation", evaluation, "evaluateTags", evaluateTags, "feedBack", feedBack)));
    }

    public Observable<GetHistoryOrdersResponse> getHistoryOrders(int page, int pageSize) {
        // Pages through the history of the mobile in PassengerConst; page and pageSize are sent
        // unchanged.
        return send(apiService.getHistoryOrders(params("mobile", PassengerConst.mobile, "page", page, "pageSize", pageSize)));
    }

    public Observable<GetHistoryOrderDetailsResponse> getOrderDetails(long orderId) {
        return send(apiService.getOrderDetails(params("orderId", orderId)));
    }

    public Observable<GetMessageResponse> getMessage(int page, int pageSize) {
        return send(apiService.getMessage(params("mobile", PassengerConst.mobile, "page", page, "pageSize", pageSize)));
    }

    public Observable<ApplyOrderGuarderResponse> ApplyOrderGuarder(String guarderPhone, long orderId) {
        return send(apiService.ApplyOrderGuarder(params("guarderPhone", guarderPhone, "orderId", orderId)));
    }

    public Observable<ApplyOrderGuarderResponse> CustomerAlarm(long orderId) {
        // Only errCode and errMsg are read from this answer; send() turns a refusal into an
        // ApiException.
        return send(apiService.CustomerAlarm(params("orderId", orderId)));
    }

    public Observable<ApplyOrderGuarderResponse> TakeAlarmPhoto(long orderId) {
        return send(apiService.TakeAlarmPhoto(params("orderId", orderId)));
    }

    /**
     * The orders the passenger guards (GetGuarderOrder.do).
     */
    public Observable<GuarderOrdersPesponse> getGuarderOrders(int page, int pageSize) {
        // Goes through ApiService.getMessageGuardian, but the answer is parsed as
        // GuarderOrdersPesponse.
        return send(apiService.getMessageGuardian(params("mobile", PassengerConst.mobile, "page", page, "pageSize", pageSize)));
    }

    /**
     * startTime and endTime are "yyyy-MM-dd HH:mm:ss". Each point's latLng is filled for the map.
     */
    public Observable<GetTrackInfoResponse> getTrackInfo(String carNo, String startTime, String endTime) {
        // The doOnNext step comes after send(), so points are converted only for answers that
        // passed the errCode check.
        return send(apiService.getTrackInfo(params("carNo", carNo, "startTime", startTime, "endTime", endTime)))
                .doOnNext(response -> {
                    // A null list is skipped; an empty one loops zero times.
                    if (response.trackInfo != null) {
                        for (TrackInfo info : response.trackInfo) {
                            info.latLng = FunUtils.getBaiduLatLng(info.getLat(), info.getLon());
                        }
                    }
                });
    }

    public Observable<GetCarInFoResponse> GetCarInfo(String carNo) {
        // A null carNo would be left out of jsonParam.
        return send(apiService.GetCarInfo(params("carNo", carNo)));
    }

    /**
     * The form of a request whose jsonParam has these keys and values (null values left out).
     */
    private Map<String, String> params(Object... keysAndValues) {
        // LinkedHashMap keeps keys in argument order, so the same arguments always give the same
        // JSON and therefore the same signature.
        Map<String, Object> request = new LinkedHashMap<>();
        // Arguments come in key and value pairs, so params("orderId", 7L, "reason", 2) gives
        // {"orderId":7,"reason":2}. An odd count throws ArrayIndexOutOfBoundsException, and a key
        // that is not a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // A repeated key keeps its first position but takes the last value.
            request.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return form(gson.toJson(request));
    }

    private Map<String, String> form(String jsonParam) {
        // A new map is built for each call.
        Map<String, String> form = new HashMap<>();
        form.put("jsonParam", jsonParam);
        // request_locale is the app's current locale in Locale.toString() form, for example zh_CN.
        form.put("request_locale",
                CustomAppllication.getInstance().getResources().getConfiguration().locale.toString());
        // The signature covers jsonParam exactly as it is sent, so jsonParam must not change after
        // this line.
        form.put("signOrKey", MD5.sign(jsonParam, HttpService.KEY, HttpService.CHARSET));
        return form;
    }

    /**
     * Transport errors such as timeouts or HTTP failures pass through unchanged; only an answer
     * body whose errCode differs from SUCCESS_CODE becomes an ApiException.
     */
    private static <T extends HttpResponse> Observable<T> send(Observable<T> call) {
        return call.map(response -> {
            if (response.getErrCode() != ApiCallBack.SUCCESS_CODE) {
                // Throwing inside map ends the stream with onError, so onNext and any later
                // doOnNext never see the refused answer.
                throw new ApiException(response.getErrMsg());
            }
            return response;
        }).compose(RxUtils.<T>switchThread());
    }
}
