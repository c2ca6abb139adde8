/*
 * Runs a full-screen splash ad inside an activity through the container lifecycle. onCreate builds
 * a white root with a top button strip, schedules the activity to finish after the display time,
 * starts a per-second skip countdown when enabled, and then shows the first ad image. The display
 * time, countdown and skip settings come from the controller's first ad info once it is loaded;
 * otherwise they default to 5 seconds, no countdown and no skip button. finish and onDestroy
 * cancel both handlers, and the controller gets show and hide events on resume and finish.
 */
package com.dorlavan.adsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adimpl.AdController;
import com.dorlavan.adsdk.uikit.IAdContainer;
import com.dorlavan.adsdk.util.ViewUtil;

import java.util.ArrayList;

public class SplashContainer extends IAdContainer.SimpleAdContainer {

  private RelativeLayout mRlRoot;
  private RelativeLayout mButtonContainer;
  private TextView mbtnSkip;
  private Activity mActivity;
  /**
   * Seconds elapsed in the countdown; the skip label shows showSecond() minus this value.
   */
  private int mShowSecond = 0;
  private Handler mHandlerSkip = new Handler();
  private Handler mHandler = new Handler();
  private AdController mAdController;

  public SplashContainer(AdController adController) {
    mAdController = adController;
  }

  /**
   * An image view is built for every ad info, each reporting clicks on its own info, and infos
   * whose image view comes back null are dropped. Only the first view is placed in the layout;
   * when none is built, the root holds just the buttons.
   */
  public void loadView() {
    ArrayList<PlatformAdInfo> infos = mAdController.mAdInfos;

    final ArrayList<View> views = new ArrayList<>();
    for (final PlatformAdInfo info : infos) {
      View view = ViewUtil.createImgView(info.getAdImgPath(), mAdController.mActivity, this);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mAdController.onAdClick(info, true);
          }
        });
        ViewUtil.setScaleType(view, ImageView.ScaleType.FIT_XY);
        views.add(view);
      }
    }

    // Clearing the root and re-adding the button container after the image keeps the buttons drawn
    // above the ad.
    mRlRoot.removeAllViews();
    if (views.size() >= 1) {
      View ad_view = views.get(0);
      mRlRoot.addView(ad_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    if (mButtonContainer != null) {
      mRlRoot.addView(mButtonContainer);
    }
  }

  @Override
  public void onCreate(Bundle bundle, Activity activity) {
    super.onCreate(bundle, activity);
    mActivity = activity;
    // A recreated activity takes this container over: the old one's close and countdown stop.
    mHandlerSkip.removeCallbacksAndMessages(null);
    mHandler.removeCallbacksAndMessages(null);
    initView();
    //定时关闭
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mActivity != null) {
          mActivity.finish();
        }
      }
    }, showSecond() * 1000);

    if (getShouldDiscount()) {
      mbtnSkip.setText(String.format("%s 秒 跳过", showSecond() - mShowSecond));

      // Each tick adds one second and reposts itself. With 5 seconds the label starts at 5, reads
      // 4 after the first tick, and on the fifth tick the activity finishes instead of reposting,
      // about when the closing timer also fires.
      mHandlerSkip.postDelayed(new Runnable() {
        @Override
        public void run() {
          mShowSecond++;
          if (mShowSecond >= showSecond()) {
            if (mActivity != null) {
              mActivity.finish();
            }
          } else {
            mbtnSkip.setText(String.format("%s 秒 跳过", showSecond() - mShowSecond));
            mHandlerSkip.postDelayed(this, 1000);
          }
        }
      }, 1000);
    }
    // It must run after initView because it fills the root and re-adds the button container
    // created there.
    loadView();
  }

  @Override
  public void finish() {
    // Both timers stop before the hide event is sent, so no tick or close fires after finishing.
    mHandlerSkip.removeCallbacksAndMessages(null);
    mHandler.removeCallbacksAndMessages(null);
    mAdController.invokeAdEventIds(mAdController.mAdInfos, AdController.AdLoadListener.ADVIEW_HIDE);
    super.finish();
  }

  @Override
  public void onDestroy() {
    // Queued callbacks are removed before the handlers are dropped, so no pending close or tick
    // runs against the cleared fields.
    mHandlerSkip.removeCallbacksAndMessages(null);
    mHandler.removeCallbacksAndMessages(null);
    mAdController = null;
    mActivity = null;
    mRlRoot = null;
    mButtonContainer = null;
    mHandlerSkip = null;
    mHandler = null;
    mbtnSkip = null;
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // It fires on every resume, so a show event may be sent more than once for the same splash.
    mAdController.invokeAdEventIds(mAdController.mAdInfos, AdController.AdLoadListener.ADVIEW_SHOW);
  }

  @Override
  public boolean onBackPressed() {
    // Returns false exactly when the first ad allows skipping, and true otherwise, including
    // before the controller has loaded.
    return !enableIgnore();
  }

  private void initView() {

    // Android requires window features to be requested before setContentView, so these calls must
    // stay ahead of the content setup below.
    mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    Activity activity = mActivity;
    mRlRoot = new RelativeLayout(activity);
    mRlRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    mRlRoot.setBackgroundColor(Color.WHITE);
    mActivity.setContentView(mRlRoot);
    /** 按钮容器 */
    mButtonContainer = new RelativeLayout(activity);
    // A full-width strip 30 dp tall with 10 dp margins; it has no alignment rule, so it sits at
    // the top of the root.
    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(activity, 30));
    p.setMargins(dp2px(activity, 10), dp2px(activity, 10), dp2px(activity, 10), dp2px(activity, 10));
    mButtonContainer.setLayoutParams(p);
    mButtonContainer.setBackgroundColor(Color.TRANSPARENT);
    mRlRoot.addView(mButtonContainer);
    /** 跳过时间按钮 */
    if (getShouldDiscount()) {
      mbtnSkip = new TextView(activity);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp2px(activity, 80), ViewGroup.LayoutParams.MATCH_PARENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      mbtnSkip.setLayoutParams(params);
      mbtnSkip.setGravity(Gravity.CENTER);
      mbtnSkip.setTextSize(13);
      mbtnSkip.setTextColor(Color.WHITE);
      GradientDrawable skipBgDrawable = new GradientDrawable();
      skipBgDrawable.setCornerRadius(dp2px(activity, 3));
      skipBgDrawable.setColor(Color.parseColor("#7f000000"));
      mbtnSkip.setBackgroundDrawable(skipBgDrawable);
      mButtonContainer.addView(mbtnSkip);
      mbtnSkip.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mActivity.finish();
        }
      });
    }

    if (enableIgnore()) {
      Button enableIgnore = new Button(activity);
      RelativeLayout.LayoutParams eid_params = new RelativeLayout.LayoutParams(dp2px(activity, 50), ViewGroup.LayoutParams.MATCH_PARENT);
      // Both this button and the countdown label align to the right edge, so when both are enabled
      // they take the same spot, and this later-added button is drawn over the label.
      eid_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      enableIgnore.setLayoutParams(eid_params);
      enableIgnore.setText("跳过");
      enableIgnore.setTextColor(Color.BLACK);
      enableIgnore.setTextSize(13);
      enableIgnore.setPadding(1, 1, 1, 1);
      GradientDrawable skipBgDrawable = new GradientDrawable();
      skipBgDrawable.setStroke(dp2px(activity, 1), Color.BLACK);
      skipBgDrawable.setCornerRadius(dp2px(activity, 3));
      skipBgDrawable.setColor(Color.TRANSPARENT);
      enableIgnore.setBackgroundDrawable(skipBgDrawable);
      enableIgnore.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mActivity.finish();
        }
      });
      mButtonContainer.addView(enableIgnore);
    }
  }

  /**
   * The refresh seconds of the first ad info are truncated to an int; 5 is used until the
   * controller reports that it is loaded.
   */
  private int showSecond() {
    if (mAdController.isLoaded()) {
      PlatformAdInfo info = mAdController.mAdInfos.get(0);
      return (int) info.getAdRefreshSeconds();
    }
    return 5;
  }

  private boolean getShouldDiscount() {
    if (mAdController.isLoaded()) {
      PlatformAdInfo info = mAdController.mAdInfos.get(0);
      return info.getShouldDiscount();
    }
    return false;
  }

  private boolean enableIgnore() {
    if (mAdController.isLoaded()) {
      PlatformAdInfo info = mAdController.mAdInfos.get(0);
      return info.getEnableIgnore();
    }
    return false;
  }

  /**
   * Truncates rather than rounds, unlike the conversions in BannerAdView.
   */
  private int dp2px(Context context, int dp) {
    return (int) ViewUtil.dp2px(dp, context);
  }
}
