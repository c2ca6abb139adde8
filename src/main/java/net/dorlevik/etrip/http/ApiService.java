/*
 * Declares the app's server endpoints as a Retrofit interface. Every method is a form-encoded POST
 * to a relative ".do" path, sends the caller's map as the body fields, and returns an Observable
 * of that endpoint's response type. The paths resolve against the base URL of whichever Retrofit
 * instance creates this interface. Some response types are shared: GetWeixinPayInfoResponse by
 * getWeixinPayInfo and getHfWeixinPayInfo, GetAliPayInfoResponse by getAliPayInfo and
 * getHfAliPayInfo, and ApplyOrderGuarderResponse by ApplyOrderGuarder, TakeAlarmPhoto and
 * CustomerAlarm.
 */
package net.dorlevik.etrip.http;

import io.reactivex.Observable;

import java.util.Map;

import net.dorlevik.etrip.http.bean.response.ApplyOrderGuarderResponse;
import net.dorlevik.etrip.http.bean.response.BindMobileResponse;
import net.dorlevik.etrip.http.bean.response.CancelOrderResponse;
import net.dorlevik.etrip.http.bean.response.ChangeMobileResponse;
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
import net.dorlevik.etrip.http.bean.response.GetUsableCouponsResponse;
import net.dorlevik.etrip.http.bean.response.GetVerifyCodeResponse;
import net.dorlevik.etrip.http.bean.response.GetWeiXinPrePayIdResponse;
import net.dorlevik.etrip.http.bean.response.GetWeixinPayInfoResponse;
import net.dorlevik.etrip.http.bean.response.GetYsPayInfoResponse;
import net.dorlevik.etrip.http.bean.response.GuarderOrdersPesponse;
import net.dorlevik.etrip.http.bean.response.PaySuccessResponse;
import net.dorlevik.etrip.http.bean.response.UpdateCustomerInfoResponse;
import net.dorlevik.etrip.http.bean.response.VerifyMobileResponse;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("GetVerifyCode.do")
    Observable<GetVerifyCodeResponse> getVerifyCode(@FieldMap Map<String, String> map);

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("CustomerLogin.do")
    Observable<CustomerLoginResponse> customerLogin(@FieldMap Map<String, String> map);

    /**
     * 第三方登录
     */

    @FormUrlEncoded
    @POST("CustomerThirdPartLogin.do")
    Observable<CustomerThirdPartLoginResponse> customerThirdPartLogin(@FieldMap Map<String, String> map);

    /**
     * 绑定手机号码
     */
    @FormUrlEncoded
    @POST("BindMobile.do")
    Observable<BindMobileResponse> bindMobile(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("VerifyMobile.do")
    Observable<VerifyMobileResponse> verifyMobile(@FieldMap Map<String, String> map);

    /**
     * 更改手机
     * 更改手机时使用此接口
     */
    @FormUrlEncoded
    @POST("ChangeMobile.do")
    Observable<ChangeMobileResponse> changeMobile(@FieldMap Map<String, String> map);

    /**
     * 修改用户信息
     * 修改用户信息
     */
    @FormUrlEncoded
    @POST("UpdateCustomerInfo.do")
    Observable<UpdateCustomerInfoResponse> updateCustomerInfo(@FieldMap Map<String, String> map);

    /**
     * 意见反馈
     */
    @FormUrlEncoded
    @POST("FeedBack.do")
    Observable<FeedbackResponse> feedback(@FieldMap Map<String, String> map);

    /**
     * 检查版本号
     */
    @FormUrlEncoded
    @POST("CheckVersion.do")
    Observable<CheckVersionResponse> checkVersion(@FieldMap Map<String, String> map);

    /**
     * 请求微信支付预支付ID
     */
    @FormUrlEncoded
    @POST("GetWeiXinPrePayId.do")
    Observable<GetWeiXinPrePayIdResponse> getWeiXinPrePayId(@FieldMap Map<String, String> map);


    /**
     * 路线和费用设定
     */
    @FormUrlEncoded
    @POST("GetLine.do")
    Observable<GetLineResponse> getLine(@FieldMap Map<String, String> map);

    /**
     * Fee strategies come from GetFeeStrategies.do, an endpoint separate from GetLine.do, and are
     * returned in their own response type.
     */
    @FormUrlEncoded
    @POST("GetFeeStrategies.do")
    Observable<GetFeeStrategiesResponse> getFeeStrategies(@FieldMap Map<String, String> map);

    /**
     * 获取可用车辆
     */
    @FormUrlEncoded
    @POST("GetUsableCars.do")
    Observable<GetUsableCarsResponse> getUsableCars(@FieldMap Map<String, String> map);

    /**
     * 创建订单
     */
    @FormUrlEncoded
    @POST("CreateOrder.do")
    Observable<CreateOrderResponse> createOrder(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("GetCustomerHistoryOrders.do")
    Observable<GetHistoryOrdersResponse> getHistoryOrders(@FieldMap Map<String, String> map);

    /**
     * The path reads GetCustomerOrderDetails.do and the result type is
     * GetHistoryOrderDetailsResponse. The method name matches neither, so search by the path
     * string when tracing the server side.
     */
    @FormUrlEncoded
    @POST("GetCustomerOrderDetails.do")
    Observable<GetHistoryOrderDetailsResponse> getOrderDetails(@FieldMap Map<String, String> map);

    /**
     * Order tracking and track info are two separate endpoints, each with its own response type.
     * One response cannot stand in for the other.
     */
    @FormUrlEncoded
    @POST("GetOrderTracking.do")
    Observable<GetOrderTrackingResponse> getOrderTracking(@FieldMap Map<String, String> map);

    /**
     * The result type is GetTrackInfoResponse, distinct from GetOrderTrackingResponse above, so
     * callers choose the endpoint by the response they need.
     */
    @FormUrlEncoded
    @POST("GetTrackInfo.do")
    Observable<GetTrackInfoResponse> getTrackInfo(@FieldMap Map<String, String> map);

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("CancelOrder.do")
    Observable<CancelOrderResponse> cancelOrder(@FieldMap Map<String, String> map);

    /**
     * 获取支付宝支付信息
     */
    @FormUrlEncoded
    @POST("GetAliPayInfo.do")
    Observable<GetAliPayInfoResponse> getAliPayInfo(@FieldMap Map<String, String> map);

    /**
     * 获取微信支付信息
     */
    @FormUrlEncoded
    @POST("GetWeixinPayInfo.do")
    Observable<GetWeixinPayInfoResponse> getWeixinPayInfo(@FieldMap Map<String, String> map);

    /**
     * 获取银商支付信息
     */
    @FormUrlEncoded
    @POST("GetYsPayInfo.do")
    Observable<GetYsPayInfoResponse> getYsPayInfo(@FieldMap Map<String, String> map);

    /**
     * 支付成功
     */
    @FormUrlEncoded
    @POST("PaySuccess.do")
    Observable<PaySuccessResponse> paySuccess(@FieldMap Map<String, String> map);

    /**
     * 获取可用优惠券列表
     */
    @FormUrlEncoded
    @POST("GetUsableCoupons.do")
    Observable<GetUsableCouponsResponse> getUsableCoupons(@FieldMap Map<String, String> map);

    /**
     * 获取所有优惠券列表
     */
    @FormUrlEncoded
    @POST("GetUserCoupons.do")
    Observable<GetCouponsResponse> getCoupons(@FieldMap Map<String, String> map);

    /**
     * 获取车辆信息
     */
    @FormUrlEncoded
    @POST("GetCarInfo.do")
    Observable<GetCarInFoResponse> GetCarInfo(@FieldMap Map<String, String> map);

    /**
     * 订单评价
     */
    @FormUrlEncoded
    @POST("EvaluateOrder.do")
    Observable<EvaluateOrderResponse> evaluateOrder(@FieldMap Map<String, String> map);

    /**
     * 获取派人预付金
     */
    @FormUrlEncoded
    @POST("GetHfWeixinPayInfo.do")
    Observable<GetWeixinPayInfoResponse> getHfWeixinPayInfo(@FieldMap Map<String, String> map);

    /**
     * 获取派人支付宝预付金
     */
    @FormUrlEncoded
    @POST("GetHfAliPayInfo.do")
    Observable<GetAliPayInfoResponse> getHfAliPayInfo(@FieldMap Map<String, String> map);

    /**
     * 获取订单评价标签
     */
    @FormUrlEncoded
    @POST("GetEvaluateTags.do")
    Observable<GetEvaluateTagsResponse> getEvaluateTags(@FieldMap Map<String, String> map);

    /**
     * 申请订单守护
     */
    @FormUrlEncoded
    @POST("ApplyOrderGuarder.do")
    Observable<ApplyOrderGuarderResponse> ApplyOrderGuarder(@FieldMap Map<String, String> map);

    /**
     * 拍照
     */
    @FormUrlEncoded
    @POST("TakeAlarmPhoto.do")
    Observable<ApplyOrderGuarderResponse> TakeAlarmPhoto(@FieldMap Map<String, String> map);

    /**
     * 警报
     */
    @FormUrlEncoded
    @POST("CustomerAlarm.do")
    Observable<ApplyOrderGuarderResponse> CustomerAlarm(@FieldMap Map<String, String> map);

    /**
     * 警報消息
     */
    @FormUrlEncoded
    @POST("GetGuarderOrder.do")
    Observable<GuarderOrdersPesponse> getMessageGuardian(@FieldMap Map<String, String> map);

    /**
     *  获取消息
     */
    @FormUrlEncoded
    @POST("GetMessage.do")
    Observable<GetMessageResponse> getMessage(@FieldMap Map<String, String> map);
}
