package com.dorlavan.adsdk;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adimpl.AdController;
import com.dorlavan.adsdk.ui.AdDialog;
import com.dorlavan.adsdk.util.ViewUtil;

import java.util.ArrayList;

/**
 * Interstitial advertisement shown in a dialog.
 */
public class InterstitialAd {

    /**
     * Listener for interstitial ad events.
     */
    public interface InterstitialAdListener extends AdListener {

        /// Called when the interstitial ad 被取消
        void onAdvertisementViewDidHide();
    }

    private AdController mAdController;
    private InterstitialAdListener mAdListener;


    /**
     * Sets a listener to the Interstitial.
     *
     * @param listener The listener to configure for this Interstitial.
     */
    public void setAdListener(InterstitialAdListener listener) {
        mAdListener = listener;
    }

    /**
     * The listener stays null until setAdListener is called, so load results that arrive earlier
     * are dropped.
     */
    public InterstitialAd(Activity activity, String appKey) {

        mAdListener = null;
        mAdController = new AdController();
        ADSDK.initialize(activity.getApplicationContext(), appKey);

        // Interstitials use type 2 and ad id "2".
        mAdController.mType = AdController.TYPE_INTERSTITIAL;
        mAdController.mActivity = activity;
        mAdController.mAdid = "2";

        mAdController.mAdLoadListener = new AdController.AdLoadListener() {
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
                // 统一处理一些Interstitial相关的通知分发
                if (mAdListener != null) {
                    // Event 4 reports a hide. Event 3 reports only a click; the new intent
                    // that follows it comes as event 8. Event 2 is not forwarded, because showAd
                    // reports the show itself.
                    switch (eventId) {
                        case ADVIEW_CLICK:
                            mAdListener.onAdvertisementViewDidClick();
                            break;
                        case ADVIEW_HIDE:
                            mAdListener.onAdvertisementViewDidHide();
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
     * Returns whether the Interstitial loads an advertisement.
     *
     * @return {@code true} if the advertisement is ready, and {@code false} otherwise.
     * Remember not to show the Interstitial if the return value is {@code false}.
     */
    public boolean isLoaded() {
        return mAdController.isLoaded();
    }

    /**
     * Initiates an advertisement request for the Interstitial.
     */
    public void loadAd() {
        mAdController.loadAd();
    }

    /**
     * Shows the Interstitial if an advertisement has been loaded.
     *
     * @return {@code true} if the Interstitial was successfully displayed;
     * {@code false} if the Interstitial was not loaded.
     */
    public boolean showAd() {
        // Returns false without building or showing anything when no ad is loaded.
        if (!isLoaded()) {
            return false;
        }

        final ArrayList<PlatformAdInfo> adInfos = mAdController.mAdInfos;

        final ArrayList<View> imgViews = new ArrayList<>();
        // The ad of each page: pages skip ads whose view failed.
        final ArrayList<PlatformAdInfo> pageInfos = new ArrayList<>();
        final ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

        String imgLocalPath;
        int imagwWidth = 0;
        int imagwHeight = 0;

        // build config
        for (final PlatformAdInfo info : adInfos) {
            // use the largest picture toe be the dialog size.
            imgLocalPath = info.getAdImgPath();
            // The dialog takes the largest width and the largest height across all ads. For
            // example, 300x250 and 320x50 give 320x250 dp.
            imagwWidth = Math.max(imagwWidth, info.getImageWidth());
            imagwHeight = Math.max(imagwHeight, info.getImageHeight());

            // try to set the target Layout
            final View view = ViewUtil.createImgView(imgLocalPath, mAdController.mActivity, this);
            // Ads whose image view cannot be created are skipped, but the dialog is still shown.
            if (null != view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击图像，查看广告详情
                        mAdController.onAdClick(info, true);
                    }
                });

                ViewUtil.setScaleType(view, scaleType);
                imgViews.add(view);
                pageInfos.add(info);
            }
        }

        // On close, reports event 4 for every shown ad and starts a new load for the next showAd
        // call.
        final AdDialog dialog = new AdDialog(mAdController.mActivity, new AdDialog.DialogCallback() {
            @Override
            public void dialogViewDidClose() {
                // 关掉对话框时候，重新开启获取广告逻辑
                mAdController.invokeAdEventIds(adInfos, AdController.AdLoadListener.ADVIEW_HIDE);

                mAdController.loadAd();
            }

            @Override
            public void dialogViewDidShowPage(int currentPage) {
                // 切换页面
                if (currentPage < pageInfos.size()) {
                    final PlatformAdInfo info = pageInfos.get(currentPage);
                    mAdController.invokeAdEventId(info, AdController.AdLoadListener.ADVIEW_SHOW);
                }
            }
        },
                (int) ViewUtil.dp2px(imagwWidth, mAdController.mActivity),
                (int) ViewUtil.dp2px(imagwHeight, mAdController.mActivity)

                // 设置大小
        );


        dialog.addImageViews(imgViews);
        // 展示
        dialog.show();

        //通知显示
        if (mAdListener != null) {
            // Sent directly here, right after dialog.show(), and not through didUploadAdEventId.
            mAdListener.onAdvertisementViewDidShow();
        }

        return true;
    }

    public void destroy() {
        // A second call returns here and does nothing.
        if (mAdController == null)
            return;
        mAdController.destroy();
        mAdController = null;
    }
}
