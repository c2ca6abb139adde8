package com.dorlavan.adsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adimpl.AdController;
import com.dorlavan.adsdk.ui.BannerAdView;
import com.dorlavan.adsdk.util.ViewUtil;

import java.util.ArrayList;

/**
 * BannerAd Implement
 */

public class BannerAd extends RelativeLayout {
    /**
     * 320 x 50 size.
     */
    public static final int SIZE_320X50 = 0;

    /**
     * Flexible size.
     */
    public static final int SIZE_FLEXIBLE = 1;

    /**
     * Full-width flexible size.
     */
    public static final int SIZE_FULL_FLEXIBLE = 2;

    private BannerAdView mAdView;
    /** The ad of each page of mAdView: pages skip ads whose view failed. */
    private final ArrayList<PlatformAdInfo> mPageInfos = new ArrayList<>();

    /**
     * Created at field init so the constructor can attach the load callback before any ad context
     * is set.
     */
    private AdController mBannerAdControl = new AdController();

    private int mAdSizeType = SIZE_320X50;
    private int mMinWidth;

    private BannerAdListener mAdListener = null;
    private boolean mShowStarted = false;

    /**
     * Listener for banner ad events.
     */
    public interface BannerAdListener extends AdListener {
    }

    /**
     * Sets a listener for this banner ad to correspond different events.
     * Once an AdListener is set, all events for adView will be sent to the AdListener.
     *
     * @param listener You can have your own implementation of the AdListener to
     *                 receive event callbacks, or just set null to remove the AdListener.
     */
    public void setAdListener(BannerAdListener listener) {
        this.mAdListener = listener;
    }

    public void setAdSize(final int type) {
        this.mAdSizeType = type;
        configWH();
    }

    /**
     * Releases the controller before dropping the listener, controller and view references.
     */
    public void destroy() {
        if (mBannerAdControl != null) {
            mBannerAdControl.destroy();
        }
        mAdListener = null;
        mBannerAdControl = null;
        // The view may still detach later; it must not call back into the released controller.
        if (mAdView != null) {
            mAdView.mListener = null;
        }
        mAdView = null;
    }

    /**
     * Sets the activity, app key and ad id used by this banner ad.
     *
     * @param activity The activity hosting the ad.
     * @param appKey   The app key used to initialize the SDK.
     * @param adid     The ad id to request.
     */

    public void setAdContext(final Activity activity, final String appKey, final String adid) {
        mBannerAdControl.mActivity = activity;
        mBannerAdControl.mAdid = adid;
        // Banners use type 3 and ad id "3"; InterstitialAd uses 2 for both.
        mBannerAdControl.mType = AdController.TYPE_APP_BANNER;

        // Runs after the controller fields are set. Only the first app key passed to the SDK takes
        // effect.
        ADSDK.initialize(activity.getApplicationContext(), appKey);
    }

    /**
     * AdController will load a banner and show it, or send
     * an error message back through the AdListener.
     */
    public BannerAd(final Context context) {
        super(context);

        setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mMinWidth = getMinWidth(context);
        mBannerAdControl.mAdLoadListener = createCallBack();
    }

    /**
     * The view itself is built on the application context, while the activity is kept on the
     * controller.
     */
    public BannerAd(final Activity activity, final String appKey) {
        // call another constructor
        this(activity.getApplicationContext());

        setAdContext(activity, appKey, "3");
    }

    private AdController.AdLoadListener createCallBack() {
        // Reporting needs a listener; a finished load is shown with or without one.
        return new AdController.AdLoadListener() {
            @Override
            public void multipleAdDidLoad(final ArrayList<PlatformAdInfo> infos, boolean success) {
                // 通用的结果处理
                if (null != mAdListener) {
                    if (success) {
                        mAdListener.onAdvertisementDataDidLoadSuccess();
                    } else {
                        mAdListener.onAdvertisementDataDidLoadFailure();
                    }

                }

                // Shows only while attached to a parent. A load that finishes after
                // removal is kept until the next attach or layout.
                if (success && isShow()) {
                    showAd(true);
                }
            }

            @Override
            public boolean isValidAdInfo(final PlatformAdInfo info, boolean bLocal) {

                final boolean valid = info.isValidClicableAd();
                if (valid) {
                    if (bLocal) {
                        if (!info.getAdImgPath().isEmpty()) {
                            return true;
                        }
                    } else {
                        if (!info.getAdImgUrl().isEmpty()) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void didUploadAdEventId(String id, int eventId) {
                // dispatch uploaded event ids to the listener
                if (mAdListener != null) {
                    // Event 3 reports a click followed by a new intent. Event 8 reports only the
                    // intent. Other ids are ignored.
                    switch (eventId) {
                        case ADVIEW_SHOW:
                            mAdListener.onAdvertisementViewDidShow();
                            break;
                        case ADVIEW_CLICK:
                            mAdListener.onAdvertisementViewDidClick();
                            mAdListener.onAdvertisementViewWillStartNewIntent();
                            break;
                        case ADVIEW_NEW_INTENT:
                            mAdListener.onAdvertisementViewWillStartNewIntent();
                            break;
                        default:
                            break;
                    }

                }
            }
        };
    }

    /**
     * Shorter screen side in pixels, independent of orientation. For example, 1080x1920 gives
     * 1080.
     */
    private static int getMinWidth(Context c) {
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    // 统一判定是否显示
    private void showAdd(boolean animated) {
        if (!mShowStarted && isShow() ) {
            mShowStarted = true;
            // Do we already have an ad ready?
            if (mBannerAdControl.isLoaded()) {
                showAd(animated);
            } else {
                mBannerAdControl.loadAd();
            }
        }
    }

    // check ad is show
    private boolean isShow() {
        // getParent() return null when the view was removed.
        return getParent() != null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        configWH();
        // Any call that gets past the guard in showAdd passes true, because the flag is false at
        // that point.
        showAdd(!mShowStarted);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag lets the next attach show or load again.
        mShowStarted = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 优先走附着到Windown逻辑
        showAdd(true);
    }

    private void configWH() {
    }

    @SuppressLint("NewApi")
    private void animate(int dx) {
    }

    /**
     * 显示广告，使用自己的展现动画即可
     */
    private void showAd(boolean animated) {
        // OnBannerViewAttachedToWindow reads mBannerAdControl.mAdInfos when it fires.
        final ArrayList<PlatformAdInfo> adInfos = mBannerAdControl.mAdInfos;

        // 创建对象或移除子视图
        if (null == mAdView) {
            mAdView = new BannerAdView(getContext());
            mAdView.mListener = new BannerAdView.AdViewListener() {

                @Override
                public void OnBannerViewAttachedToWindow(boolean attached) {

                    if (attached) {
                        mBannerAdControl.invokeAdEventIds(mBannerAdControl.mAdInfos, AdController.AdLoadListener.ADVIEW_SHOW);

                    } else {
                        // On detach, reports event 4 for every ad and starts a new load, so a
                        // fresh ad is ready when the banner is shown again.
                        mBannerAdControl.invokeAdEventIds(mBannerAdControl.mAdInfos, AdController.AdLoadListener.ADVIEW_HIDE);

                        // 自动重启一个
                        mBannerAdControl.loadAd();
                    }
                }

                @Override
                public void bannerViewDidShowPage(int currentPage) {
                    // 切换页面
                    if (currentPage < mPageInfos.size()) {
                        final PlatformAdInfo info = mPageInfos.get(currentPage);
                        mBannerAdControl.invokeAdEventId(info, AdController.AdLoadListener.ADVIEW_SHOW);
                    }
                }
            };

        } else { // 清理服务器的数据，显示最新获取到的广告就好
            // A reused view is cleared and removed before its images are rebuilt and it is added
            // again, which avoids a duplicate child.
            mAdView.clear();
            removeView(mAdView);
        }

        final ArrayList<View> imgViews = new ArrayList<>();
        mPageInfos.clear();
        final ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

        String imgLocalPath;
        int imagwWidth = 0;
        int imagwHeight = 0;

        // build config
        for (final PlatformAdInfo info : adInfos) {
            imgLocalPath = info.getAdImgPath();
            imagwWidth = Math.max(imagwWidth, info.getImageWidth());
            imagwHeight = Math.max(imagwWidth, info.getImageHeight());

            // try to set the target Layout
            final View view = ViewUtil.createImgView(imgLocalPath, mBannerAdControl.mActivity, this);
            // Ads whose image view cannot be created are skipped, so the banner can have fewer
            // pages than ads.
            if (null != view) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击图像，查看广告详情
                        mBannerAdControl.onAdClick(info, true);
                    }
                });

                ViewUtil.setScaleType(view, scaleType);
                imgViews.add(view);
                mPageInfos.add(info);
            }
        }

        mAdView.setBackgroundColor(Color.TRANSPARENT);

        // Fixed at 300x50 dp and centered at the top. At density 2 this is 600x100 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) ViewUtil.dp2px(300, mBannerAdControl.mActivity),
                (int) ViewUtil.dp2px(50, mBannerAdControl.mActivity));

        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mAdView.addImageViews(imgViews);
        addView(mAdView, lp);

        if (animated) {
            animate(2);
        }
    }
}
