/*
 * Lets a passenger log in with a phone number and SMS verification code, or through WeChat or QQ
 * authorization via the Umeng share SDK. A third-party account that has no bound mobile gets a
 * bind-mobile panel with its own phone field, code button and countdown. Each successful route
 * passes its response to applyLoginResponse, then chains a fee-strategies request, stores the
 * strategies in OrderManager and opens HomepageActivity. Text watchers on the two phone fields set
 * validity flags, and these flags, together with the countdown flags, decide whether each get-code
 * button is enabled. bindMobile sends the userInfo stored by customerThirdPartyLogin, so a bind
 * needs a third-party login to have run first.
 */
package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiException;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.BindMobileResponse;
import net.dorlevik.etrip.http.bean.response.CustomerLoginResponse;
import net.dorlevik.etrip.http.bean.response.CustomerThirdPartLoginResponse;
import net.dorlevik.etrip.http.bean.response.GetFeeStrategiesResponse;
import net.dorlevik.etrip.http.bean.response.GetVerifyCodeResponse;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.FeeUtil;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.utils.LogUtils;
import net.dorlevik.etrip.utils.RxUtils;
import net.dorlevik.etrip.vo.FeeStrategy;
import net.dorlevik.etrip.vo.ThirdPartUserInfo;

/**
 * Two parallel sets of fields drive the two code flows: phone, isPhoneValid, isCodeCounting and
 * codebtn for direct login, and the bind_mobile_ fields with isBindPhoneValid and
 * isBindCodeCounting for binding. The static countTime of 60 sets the countdown length for both.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 服务器ip
     */
    @ViewInject(R.id.http_ip)
    private EditText http_ip;

    /**
     * 服务器端口
     */
    @ViewInject(R.id.http_port)
    private EditText http_port;

    /**
     * 服务器设置布局
     */
    @ViewInject(R.id.ip_setting)
    private View ip_setting;

    /**
     * 手机号码输入框
     */
    @ViewInject(R.id.register_phone_edit)
    private EditText phone;

    /**
     * 手机号码合法性
     */
    boolean isPhoneValid;

    /**
     * 验证码获取按钮
     */
    @ViewInject(R.id.register_code_get)
    private Button codebtn;

    /**
     * 验证码是否正在计时减少
     */
    boolean isCodeCounting;

    /**
     * 验证码输入框
     */
    @ViewInject(R.id.register_authcode_edit)
    private EditText authcode;

    /**
     * 计时减少的数值
     */
    private static int countTime = 60;

    /**
     * 登录按钮
     */
    @ViewInject(R.id.register_confirm)
    private Button login;

    /**
     * 第三方登录布局
     */
    @ViewInject(R.id.third_part_login)
    private View third_part_login;

    /**
     * 友盟认证相关
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Authorization data arrives as a string map, and the four keys read below are logged
            // before they are forwarded.
            UiManager.getInstance().showShortToast("授权成功");
            LogUtils.logE("platform" + platform.toString());

            LogUtils.logE("uid" + data.get("uid"));
            LogUtils.logE("name" + data.get("name"));
            LogUtils.logE("gender" + data.get("gender"));
            LogUtils.logE("iconurl" + data.get("iconurl"));
            // The platform code is 1 for QQ and 2 for any other platform, which here means WEIXIN.
            // Gender is 1 only when the value equals "男"; any other value, including a missing
            // key, becomes 0.
            customerThirdPartyLogin(platform == SHARE_MEDIA.QQ ? 1 : 2, data.get("uid"), data.get("name"), ("男".equals(data.get("gender")) ? 1 : 0), data.get("iconurl"));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // A failed authorization only shows a toast, so no login request is sent and userInfo
            // keeps its previous value.
            UiManager.getInstance().showShortToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * 绑定手机布局
     */
    @ViewInject(R.id.bind_mobile_view)
    private View bind_mobile_view;

    /**
     * 手机号码输入框
     */
    @ViewInject(R.id.bind_mobile_phone_edit)
    private EditText bind_mobile_phone;

    /**
     * 手机号码合法性
     */
    boolean isBindPhoneValid;

    /**
     * 验证码获取按钮
     */
    @ViewInject(R.id.bind_mobile_code_get)
    private Button bind_mobile_code_btn;

    /**
     * 验证码是否正在计时减少
     */
    boolean isBindCodeCounting;

    /**
     * 验证码输入框
     */
    @ViewInject(R.id.bind_mobile_authcode_edit)
    private EditText bind_mobile_auth_code;

    /**
     * 登录按钮
     */
    @ViewInject(R.id.bind_mobile_confirm)
    private Button bind_mobile;

    /**
     * 第三方登录数据
     */
    private ThirdPartUserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject must run after setContentView so the @ViewInject fields resolve against
        // the inflated layout. init uses those fields, so it must run last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ViewUtils.inject(this);
        
        init();
    }

    private void init() {
        // Both the third-party panel and the server-setting panel start hidden.
        third_part_login.setVisibility(View.GONE);

        ip_setting.setVisibility(View.GONE);

        // The button starts disabled because no phone number has been typed yet. The text watcher
        // below enables it once FunUtils.isPhone accepts the text.
        codebtn.setEnabled(false);
        codebtn.setOnClickListener(this);

        login.setOnClickListener(this);

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The number is read back from the field and trimmed rather than taken from s,
                    // so surrounding spaces do not change the result. Any exception is printed and
                    // swallowed, which leaves the previous flag and button state in place.
                    final String text = phone.getText().toString().trim();
                    isPhoneValid = FunUtils.isPhone(text);
                    setCodeButtonState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The bind panel repeats the login setup with its own flags, so a countdown on one button
        // never locks the other.
        bind_mobile_code_btn.setEnabled(false);
        bind_mobile_code_btn.setOnClickListener(this);

        bind_mobile.setOnClickListener(this);

        bind_mobile_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    final String text = bind_mobile_phone.getText().toString().trim();
                    isBindPhoneValid = FunUtils.isPhone(text);
                    setBindCodeButtonState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 根据条件设置验证码按钮状态
     */
    private void setCodeButtonState() {
        // The button is enabled only when the number is valid and no countdown is running. For
        // example, typing a valid number mid-countdown keeps it gray and disabled until onComplete
        // clears isCodeCounting and calls this method again.
        if (!isPhoneValid || isCodeCounting) {
            codebtn.setEnabled(false);
            codebtn.setBackgroundResource(R.drawable.bg_gray_dark_corner_right);
            codebtn.setTextColor(ContextCompat.getColor(this, R.color.text_black));
        } else {
            codebtn.setEnabled(true);
            codebtn.setBackgroundResource(R.drawable.bg_green_corner_right);
            codebtn.setTextColor(Color.WHITE);
        }
    }

    /**
     * 根据条件设置绑定验证码按钮状态
     */
    private void setBindCodeButtonState() {
        if (!isBindPhoneValid || isBindCodeCounting) {
            bind_mobile_code_btn.setEnabled(false);
            bind_mobile_code_btn.setBackgroundResource(R.drawable.bg_gray_dark_corner_right);
            bind_mobile_code_btn.setTextColor(ContextCompat.getColor(this, R.color.text_black));
        } else {
            bind_mobile_code_btn.setEnabled(true);
            bind_mobile_code_btn.setBackgroundResource(R.drawable.bg_green_corner_right);
            bind_mobile_code_btn.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.weixin_login:
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            
            case R.id.qq_login:
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener);
                break;
            
            // The number is not validated again here. The method relies on the button being
            // enabled only while isPhoneValid holds.
            case R.id.register_code_get: {
                String mobile = phone.getText().toString().trim();
                getVerifyCode(mobile);
            }
            break;
            
            case R.id.register_confirm: {
                String mobile = phone.getText().toString().trim();
                String code = authcode.getText().toString().trim();
                // The checks run in order: empty number, bad format, then empty code. The first
                // failure shows its toast and no request is sent.
                if (TextUtils.isEmpty(mobile)) {
                    UiManager.getInstance().showShortToast(getString(R.string.register_phone_null));
                } else if (!FunUtils.isPhone(mobile)) {
                    UiManager.getInstance().showShortToast(getString(R.string.register_phone_error));
                } else if (TextUtils.isEmpty(code)) {
                    UiManager.getInstance().showShortToast(getString(R.string.register_code_null));
                } else {
                    customerLogin(mobile, code);
                }
            }
            break;

            case R.id.agreement: {
                // The agreement and privacy entries both open a bundled HTML asset in
                // WebViewActivity, passing a content_type of 1 and a title.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("content_type", 1);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "file:///android_asset/agreement.html");
                startActivity(intent);
            }
            break;

            case R.id.privacy: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("content_type", 1);
                intent.putExtra("title", "隐私声明");
                intent.putExtra("url", "file:///android_asset/privacy.html");
                startActivity(intent);
            }
            break;
            
            case R.id.bind_mobile_code_get: {
                String mobile = bind_mobile_phone.getText().toString().trim();
                getBindVerifyCode(mobile);
            }
            break;
            
            case R.id.bind_mobile_confirm: {
                // The validation matches register_confirm, but reads the bind panel's fields and
                // calls bindMobile instead of customerLogin.
                String mobile = bind_mobile_phone.getText().toString().trim();
                String code = bind_mobile_auth_code.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    UiManager.getInstance().showShortToast(getString(R.string.register_phone_null));
                } else if (!FunUtils.isPhone(mobile)) {
                    UiManager.getInstance().showShortToast(getString(R.string.register_phone_error));
                } else if (TextUtils.isEmpty(code)) {
                    UiManager.getInstance().showShortToast(getString(R.string.register_code_null));
                } else {
                    bindMobile(mobile, code);
                }
            }
            break;
            
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to UMShareAPI so an authorization started by getPlatformInfo can
        // finish and reach umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取验证码
     * @param mobile 手机号码
     */
    private void getVerifyCode(String mobile) {
        // The code request is flat-mapped into a countdown. interval(0, 1s).take(61) emits ticks 0
        // to 60 once per second, and the map turns them into 60, 59, … 0, then the stream
        // completes. If the request fails, no countdown starts and the error goes straight to
        // onError.
        ApiRequest.getInstance().getVerifyCode(mobile)
                .flatMap(new Function<GetVerifyCodeResponse, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(@NonNull GetVerifyCodeResponse response) throws Exception {
                        return Observable.interval(0, 1, TimeUnit.SECONDS).take(countTime + 1).map(new Function<Long, Long>() {
                            @Override
                            public Long apply(@NonNull Long tick) throws Exception {
                                return countTime - tick;
                            }
                        });
                    }
                })
                .compose(RxUtils.<Long>switchThread())
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // onSubscribe runs as soon as the request starts, before any reply, so the
                        // button locks at once and repeated taps cannot send a second request.
                        isCodeCounting = true;
                        setCodeButtonState();
                    }

                    @Override
                    public void onNext(@NonNull Long tick) {
                        codebtn.setText(String.valueOf(tick));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Server-side failures arrive as ApiException and show their own message.
                        // Any other error shows the generic request-error text.
                        if (e instanceof ApiException) {
                            UiManager.getInstance().showShortToast(e.getMessage());
                        } else {
                            UiManager.getInstance().showShortToast(getString(R.string.tip_request_error));
                        }
                        // Calling onComplete here clears the counting flag and restores the resend
                        // label, so the button becomes usable again after a failed request.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        isCodeCounting = false;
                        codebtn.setText(R.string.register_resend);
                        setCodeButtonState();
                    }
                });
    }


    /**
     * 获取绑定手机号验证码
     * @param mobile 手机号码
     */
    private void getBindVerifyCode(String mobile) {
        // Works the same as getVerifyCode but drives the bind panel's button and flag. It also
        // shows a success toast as soon as the code response arrives, before the countdown starts.
        ApiRequest.getInstance().getVerifyCode(mobile)
                .flatMap(new Function<GetVerifyCodeResponse, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(@NonNull GetVerifyCodeResponse response) throws Exception {
                        UiManager.getInstance().showShortToast(getString(R.string.tip_get_code_succ));
                        return Observable.interval(0, 1, TimeUnit.SECONDS).take(countTime + 1).map(new Function<Long, Long>() {
                            @Override
                            public Long apply(@NonNull Long tick) throws Exception {
                                return countTime - tick;
                            }
                        });
                    }
                })
                .compose(RxUtils.<Long>switchThread())
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        isBindCodeCounting = true;
                        setBindCodeButtonState();
                    }

                    @Override
                    public void onNext(@NonNull Long tick) {
                        bind_mobile_code_btn.setText(String.valueOf(tick));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (e instanceof ApiException) {
                            UiManager.getInstance().showShortToast(e.getMessage());
                        } else {
                            UiManager.getInstance().showShortToast(getString(R.string.tip_request_error));
                        }
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        isBindCodeCounting = false;
                        bind_mobile_code_btn.setText(R.string.register_resend);
                        setBindCodeButtonState();
                    }
                });
    }

    /**
     * 乘客登录
     * @param mobile 手机号码
     * @param verifyCode 验证码
     */
    private void customerLogin(String mobile, String verifyCode) {
        // Each step waits for the one before it. The login response is applied before the
        // fee-strategies request is made, and if login fails the fee request never runs and
        // ApiCallBack receives the error.
        ApiRequest.getInstance().customerLogin(mobile, verifyCode)
                .flatMap(new Function<CustomerLoginResponse, ObservableSource<GetFeeStrategiesResponse>>() {
                    @Override
                    public ObservableSource<GetFeeStrategiesResponse> apply(@NonNull CustomerLoginResponse response) throws Exception {
                        applyLoginResponse(response);
                        return ApiRequest.getInstance().getFeeStrategies();
                    }
                })
                .subscribe(new ApiCallBack<GetFeeStrategiesResponse>(this, R.string.progress_customer_login) {
                    @Override
                    public void onSuccess(final GetFeeStrategiesResponse response) {
                        List<FeeStrategy> feeStrategies = response.getFeeStrategies();
                        
                        // 保存计费策略
                        OrderManager.getInstance().setFeeStrategies(feeStrategies);
                        // 计算保证金
                        if (OrderManager.getInstance().getCurrentOrder() != null) {
                            FeeUtil.getInstance().getRetainerFee(OrderManager.getInstance().getCurrentOrder().getCarType());
                        }
                        
                        UiManager.getInstance().showShortToast(LoginActivity.this.getString(R.string.tip_login_succ));
                        // Navigation happens only after the fee strategies are stored, so the home
                        // screen opens with them already in place.
                        loginAToHomepageA();
                    }
                });
    }

    /**
     * 绑定手机号
     * @param mobile 手机号码
     * @param verifyCode 验证码
     */
    private void bindMobile(String mobile, String verifyCode) {
        // userInfo is whatever customerThirdPartyLogin last stored. The bind panel only appears
        // from that flow, so the field is set before this request is sent.
        ApiRequest.getInstance().bindMobile(mobile, verifyCode, userInfo)
                .flatMap(new Function<BindMobileResponse, ObservableSource<GetFeeStrategiesResponse>>() {
                    @Override
                    public ObservableSource<GetFeeStrategiesResponse> apply(@NonNull BindMobileResponse response) throws Exception {
                        applyLoginResponse(response);
                        return ApiRequest.getInstance().getFeeStrategies();
                    }
                })
                .subscribe(new ApiCallBack<GetFeeStrategiesResponse>(this) {
                    @Override
                    public void onSuccess(final GetFeeStrategiesResponse response) {
                        List<FeeStrategy> feeStrategies = response.getFeeStrategies();

                        // 保存计费策略
                        OrderManager.getInstance().setFeeStrategies(feeStrategies);
                        // 计算保证金
                        if (OrderManager.getInstance().getCurrentOrder() != null) {
                            FeeUtil.getInstance().getRetainerFee(OrderManager.getInstance().getCurrentOrder().getCarType());
                        }

                        UiManager.getInstance().showShortToast(LoginActivity.this.getString(R.string.tip_login_succ));
                        loginAToHomepageA();
                    }
                });
    }

    /**
     * 乘客第三方登录
     * @param platform 第三方平台
     * @param uid 第三方唯一标识
     * @param name 第三方昵称
     * @param gender 第三方性别
     * @param avatar 第三方头像地址
     */
    private void customerThirdPartyLogin(int platform, String uid, String name, int gender, String avatar) {
        // The third-party profile is kept in a field, not a local variable, because a later
        // bindMobile call sends it again together with the mobile number and code.
        userInfo = new ThirdPartUserInfo();
        userInfo.setPlatform(platform);
        userInfo.setUid(uid);
        userInfo.setName(name);
        userInfo.setGender(gender);
        userInfo.setAvatar(avatar);

        ApiRequest.getInstance().customerThirdPartLogin(userInfo)
                .flatMap(new Function<CustomerThirdPartLoginResponse, ObservableSource<GetFeeStrategiesResponse>>() {
                    @Override
                    public ObservableSource<GetFeeStrategiesResponse> apply(@NonNull CustomerThirdPartLoginResponse response) throws Exception {

                        // Any isBindMobile value other than 1 opens the bind panel and throws an
                        // ApiException. This ends the chain before applyLoginResponse, the fee
                        // request or navigation, and the exception goes to ApiCallBack's error
                        // path.
                        if (response.getIsBindMobile() != 1) {
                            showBindMobileView();
                            throw new ApiException("请完善个人信息");
                        } else {
                            applyLoginResponse(response);
                            return ApiRequest.getInstance().getFeeStrategies();
                        }
                    }
                })
                .subscribe(new ApiCallBack<GetFeeStrategiesResponse>(this) {
                    @Override
                    public void onSuccess(final GetFeeStrategiesResponse response) {
                        List<FeeStrategy> feeStrategies = response.getFeeStrategies();

                        // 保存计费策略
                        OrderManager.getInstance().setFeeStrategies(feeStrategies);
                        // 计算保证金
                        if (OrderManager.getInstance().getCurrentOrder() != null) {
                            FeeUtil.getInstance().getRetainerFee(OrderManager.getInstance().getCurrentOrder().getCarType());
                        }

                        UiManager.getInstance().showShortToast(LoginActivity.this.getString(R.string.tip_login_succ));
                        loginAToHomepageA();
                    }
                });
    }

    /**
     * 显示绑定手机号布局
     */
    private void showBindMobileView() {
        bind_mobile_view.setVisibility(View.VISIBLE);
    }

    public void setCode(String code) {
        // Public setters let other code fill in the login or bind code field.
        authcode.setText(code);
    }

    public void setBindCode(String code) {
        bind_mobile_auth_code.setText(code);
    }

    public void loginAToHomepageA() {
        startActivity(new Intent(this, HomepageActivity.class));
        // finish removes the login screen, so pressing back on the home screen does not return
        // here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open bind panel, which returns the user to the phone login form.
        // Only a second press finishes the activity.
        if (bind_mobile_view.getVisibility() == View.VISIBLE) {
            bind_mobile_view.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as current with UiManager on every resume, including a return from
        // the web view or authorization screens.
        UiManager.getInstance().setCurActivityName(ActName.LOGIN);
    }

    /**
     * 重新设置服务器ip
     * @param ip ip地址
     * @param port 端口号
     */
    private void resetIp(String ip, String port) {
        Constants.SERVICE_IP = ip + ":" + port;
        Constants.SERVICE_URL = "http://" + Constants.SERVICE_IP + "/AppService/";

        ApiRequest.reset();
    }
}
