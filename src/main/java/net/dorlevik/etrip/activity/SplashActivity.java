/*
 * Runs the app's start screen. After a runtime permission request, whatever the outcome, it checks
 * the server version, then either forces an update, offers one, or goes on to init. init loads
 * saved login details from the local database and starts a delayed auto-login. The user can also
 * trigger that login from the guide pager. Auto-login signs in, then fetches fee strategies into
 * OrderManager, and opens the home screen on success or the login screen when the login details
 * are missing or a request fails. The Handler field carries the delayed login and is cleared in
 * onDestroy.
 */
package net.dorlevik.etrip.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.List;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.common.Constants;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.dao.bean.PassengerInfo;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.CheckVersionResponse;
import net.dorlevik.etrip.http.bean.response.CustomerLoginResponse;
import net.dorlevik.etrip.http.bean.response.GetFeeStrategiesResponse;
import net.dorlevik.etrip.service.OrderManager;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.CommonTools;
import net.dorlevik.etrip.utils.FeeUtil;
import net.dorlevik.etrip.utils.FunUtils;
import net.dorlevik.etrip.utils.SPUtil;
import net.dorlevik.etrip.view.AlertDialog;
import net.dorlevik.etrip.vo.FeeStrategy;

public class SplashActivity extends BaseActivity {
    @ViewInject(R.id.logo)
    private ImageView logo;
    @ViewInject(R.id.splash_version)
    private TextView splash_version;
    @ViewInject(R.id.newer_guider_activity_viewpager)
    private ViewPager viewPager;


    private Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When avoidReopenApp finishes this copy, onCreate stops before the layout, the view
        // injection and the handler are set up.
        if (avoidReopenApp()) {
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        ViewUtils.inject(this);
        handler = new Handler();

        splash_version.setText(String.format("V%s", CommonTools.getClientVersion(this)));

        // Both the granted and the denied callbacks call requestsVersion, so the version check
        // runs whatever the user answers.
        AndPermission
                .with(this)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        requestsVersion();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        requestsVersion();
                    }
                })
                .start();
    }
    /**
     * When this screen is not the root of its task and was started as the launcher entry (MAIN
     * action with LAUNCHER category), the app is already running, so this copy finishes at once
     * and returns true.
     */
    public boolean avoidReopenApp() {
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return true;
            }
        }
        return false;
    }

    public void requestsVersion() {
        ApiRequest.getInstance().checkVersion().subscribe(new ApiCallBack<CheckVersionResponse>(this) {
            @Override
            public void onSuccess(CheckVersionResponse response) {
                // Versions are compared as integer version codes of the installed app.
                int clientVersion = FunUtils.getVersionCode(CustomAppllication.getInstance());
                //检测服务器版本是否比本地版本新
                if (response.getMinVersion() > clientVersion) {
                    forcedUpgrade(response.getUrl());
                } else if (response.getCurVersion() > clientVersion) {
                    needUpgrade(response.getUrl());
                } else {
                    init();
                }
            }

            @Override
            public void onFail(String errMsg) {
                init();
            }
        });
    }

    public void init() {
        // Showing the guide pages here, rather than in onCreate, means they appear only after the
        // version check has been settled.
        viewPager.setAdapter(guidePagerAdapter);

        // The database must be initialised before getPassengerInfo is read; with no saved row,
        // PassengerConst keeps its earlier values.
        DbManager.getInstance().init(this);
        PassengerInfo passengerInfo = DbManager.getInstance().getPassengerInfo();
        if (passengerInfo != null) {
            PassengerConst.mobile = passengerInfo.mobile;
            PassengerConst.verifyCode = passengerInfo.verifyCode;
        }

        // Waits 2.5 seconds before logging in, so the guide can be seen. The skip and go buttons
        // may call autoLogin earlier.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLogin();
            }
        }, 2500);
    }


    /**
     * The page count comes from this array, so there are three guide pages and the last one has
     * index 2.
     */
    private int[] imageIdBg = new int[]{
            R.drawable.bg_1,
            R.drawable.bg_2,
            R.drawable.bg_3
    };

    PagerAdapter guidePagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return imageIdBg.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is also the key object returned to the pager, which is why
            // isViewFromObject compares identity and destroyItem removes the object as a View.
            View view = LayoutInflater.from(SplashActivity.this).inflate(R.layout.newer_guider_activity_item, container, false);
            container.addView(view, 0);
            RelativeLayout imageBg = (RelativeLayout) view.findViewById(R.id.newer_guider_activity_item_image_bg);
            imageBg.setBackgroundResource(imageIdBg[position]);
            ImageView go = (ImageView) view.findViewById(R.id.newer_guider_activity_item_image_go);
            //跳过
            view.findViewById(R.id.skip).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping and finishing the guide both store isFirstOpen as false before
                    // logging in.
                    SPUtil.putBooleanData(Constants.isFirstOpen, false, SplashActivity.this, true);
                    autoLogin();
                }
            });
            // The go button appears only on the last page; earlier pages offer just the skip link.
            if (position == imageIdBg.length - 1) {
                go.setVisibility(View.VISIBLE);
                go.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SPUtil.putBooleanData(Constants.isFirstOpen, false, SplashActivity.this, true);
                        autoLogin();
                    }
                });
            } else {
                go.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }


    };

    /**
     * Marks that the login request has already been sent, so a later call from the timer, skip or
     * go does not send another.
     */
    boolean autoLoginStarted;

    private void autoLogin() {
        // Without a saved mobile and verify code there is nothing to log in with, so this check
        // runs before the guard and leads straight to the login screen.
        if (TextUtils.isEmpty(PassengerConst.mobile) || TextUtils.isEmpty(PassengerConst.verifyCode)) {
            splashAToLoginA();
            return;
        }

        if (autoLoginStarted) {
            return;
        }
        autoLoginStarted = true;
        // flatMap chains the two calls: the login response is applied first, and only then is the
        // fee-strategy request made. A failure in either step reaches onFail.
        ApiRequest.getInstance().customerLogin(PassengerConst.mobile, PassengerConst.verifyCode)
                .flatMap(new Function<CustomerLoginResponse, ObservableSource<GetFeeStrategiesResponse>>() {
                    @Override
                    public ObservableSource<GetFeeStrategiesResponse> apply(@NonNull CustomerLoginResponse response) throws Exception {
                        applyLoginResponse(response);
                        return ApiRequest.getInstance().getFeeStrategies();
                    }
                })
                .subscribe(new ApiCallBack<GetFeeStrategiesResponse>(this) {
                    @Override
                    public void onSuccess(GetFeeStrategiesResponse response) {
                        List<FeeStrategy> feeStrategies = response.getFeeStrategies();
                        OrderManager.getInstance().setFeeStrategies(feeStrategies);
                        // The retainer fee is computed only when an order already exists, using
                        // that order's car type.
                        if(OrderManager.getInstance().getCurrentOrder()!=null) {
                            FeeUtil.getInstance().getRetainerFee(OrderManager.getInstance().getCurrentOrder().getCarType());
                        }
                        splashAToHomepageA();
                    }

                    @Override
                    public void onFail(String message) {
                        // Any failure in the login chain sends the user to the manual login screen
                        // instead of the home screen.
                        splashAToLoginA();
                    }
                });
    }

    //强制升级
    public void forcedUpgrade(final String url) {
        // The dialog cannot be cancelled by touching outside it or pressing back, so the user must
        // pick a button. Declining closes this screen.
        new AlertDialog(SplashActivity.this).builder().setCanceledOnTouchOutside(false).setCancelable(false)
                .setMsg(getString(R.string.update_force_text)).setPositiveButton(getString(R.string.update_tip_yes), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                // The button closed the dialog: show it again, so it stays up.
                forcedUpgrade(url);
            }
        }).setNegativeButton(getString(R.string.update_tip_no), new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    //版本需要升级
    public void needUpgrade(final String url) {
        // Unlike the forced dialog, declining here continues start-up through init.
        new AlertDialog(SplashActivity.this).builder().setCanceledOnTouchOutside(false).setCancelable(false)
                .setMsg(getString(R.string.update_tip_text)).setPositiveButton(getString(R.string.update_tip_yes), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }).setNegativeButton(getString(R.string.update_tip_no), new OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        }).show();
    }

    /**
     * Both navigation helpers finish this screen after starting the next, so back does not return
     * to the splash.
     */
    private void splashAToLoginA() {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }

    private void splashAToHomepageA() {
        startActivity(new Intent(SplashActivity.this, HomepageActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.SPLASH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // handler is not created when onCreate left early through avoidReopenApp
        if (handler != null) {
            // Removes the pending delayed autoLogin so that it cannot start a login or navigation
            // after the screen is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
