/*
 * A title-less dialog sized to the requested maximum width and height, shrunk evenly to fit the
 * screen, with a white RelativeLayout root and a close icon pinned to the top right. addImageView
 * fills the root with one view. addImageViews shows several views in a ViewPager with a page
 * indicator at the bottom. In both cases the close icon stays above the content. DialogCallback
 * hears page 0 when the window is attached, each page the pager selects afterwards, and a close
 * from either the icon or the back key.
 */
package com.dorlavan.adsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlavan.adsdk.adimpl.LocalResource;
import com.dorlavan.adsdk.util.DeviceUtil;
import com.dorlavan.adsdk.util.ViewUtil;

import java.util.ArrayList;

public class AdDialog extends Dialog {

    public interface DialogCallback {
        public void dialogViewDidShowPage(int index);
        public void dialogViewDidClose();
    }

    /**
     * Start as the requested maximums and are overwritten by setWidthHeight with the size actually
     * shown after screen scaling.
     */
    private int mWidth = 300;
    private int mHeight = 250;
    /**
     * Tolerance used by fullImage when it compares the dialog's aspect ratio with the image's.
     */
    private final double MIN_SCALE = 0.0001;
    private DialogCallback mDialogCallback;

    private RelativeLayout mLayoutRoot;
    private View mViewClose;
    private boolean mFullscreen;

    public AdDialog(Context context, DialogCallback dialogListener, int maxWidth, int maxHeight) {
        super(context, android.R.style.Theme_Holo_DialogWhenLarge_NoActionBar);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not dismiss the dialog, so its built-in ways to close are the icon
        // and the back key, and both notify the callback.
        setCanceledOnTouchOutside(false);
        mWidth = maxWidth;
        mHeight = maxHeight;
        // mWidth and mHeight must be assigned before this call, since it scales them in place.
        setWidthHeight(context, false);
        mFullscreen = false;
        mDialogCallback = dialogListener;

        mLayoutRoot = new RelativeLayout(context);
        mLayoutRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mLayoutRoot.setBackgroundColor(Color.WHITE);
        setContentView(mLayoutRoot);

        // The close icon is optional. If createImgView returns null there is no close button, and
        // every later null check skips it.
        mViewClose = ViewUtil.createImgView(LocalResource.getInstance().getCloseIcon(), context, this);
        if (null != mViewClose) {
            mViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback, so the callback runs with the
                    // dialog already closing.
                    dismiss();
                    invokeDialogViewDidClose();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mViewClose.setLayoutParams(params);
            mLayoutRoot.addView(mViewClose);
        }
    }

    @Override
    public void onBackPressed() {
        // super cancels the dialog while it is cancelable. The callback follows, so a back press
        // is reported the same way as the close icon.
        super.onBackPressed();
        invokeDialogViewDidClose();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDialogCallback != null) {
            // Page 0 is reported here because the pager does not call onPageSelected for its
            // starting page, and a single-view dialog has no pager.
            mDialogCallback.dialogViewDidShowPage(0);
        }
    }

    private void invokeDialogViewDidClose() {
        if (null != mDialogCallback) {
            mDialogCallback.dialogViewDidClose();
        }
    }

    private void setWidthHeight(Context context, boolean isFullscreen) {
        Window window = getWindow();
        if (isFullscreen) {
            setOwnerActivity((Activity) context);
        } else {
            float w = DeviceUtil.getScreenWidth(context);
            float h = DeviceUtil.getScreenHeight(context);
            // Scales only when the screen is smaller in either direction, and uses the smaller
            // ratio so the aspect ratio is kept. Example: a 300x250 maximum on a 240x400 screen
            // gives min(400/250, 240/300) = 0.8, so the dialog is 240x200.
            if (h < mHeight || w < mWidth) {
                // 适应小屏幕
                float scale = Math.min(h / mHeight, w / mWidth);
                // The compound assignment to an int truncates the float product toward zero.
                mWidth *= scale;
                mHeight *= scale;
            }
            WindowManager.LayoutParams wlp = window.getAttributes();
            // The scaled size is written back to mWidth/mHeight, so fullImage compares against the
            // size actually shown.
            wlp.width = mWidth;
            wlp.height = mHeight;
            window.setAttributes(wlp);
        }
    }

    private void fullImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Example: a 300x250 dialog has a ratio of 1.2. A 600x500 image also has 1.2 and is
        // stretched with FIT_XY, while a 640x480 image (1.333) keeps its default scale type.
        double pictureWidth = drawable.getIntrinsicWidth();
        int pictureHeight = drawable.getIntrinsicHeight();
        // A zero height would leave the image ratio undefined, so the check is skipped.
        if (pictureHeight != 0) {
            double originScale = mWidth / (double)mHeight;
            double pictureScale = pictureWidth / (double)pictureHeight;
            double diff = originScale - pictureScale;
            if (-MIN_SCALE <= diff && diff <= MIN_SCALE) {
                //两者相差在一定范围内就fitXY
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    public void addImageView(View view) {
        // Everything, the close icon included, is removed first, so repeated calls replace the
        // content instead of stacking it.
        mLayoutRoot.removeAllViews();
        if (view != null) {
            mLayoutRoot.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            // Only an ImageView has a drawable that fullImage can measure.
            if (!mFullscreen && ImageView.class.isInstance(view)) {
                fullImage((ImageView) view);
            }
        }
        if (null != mViewClose) {
            mLayoutRoot.addView(mViewClose);
        }
    }

    public void addImageViews(final ArrayList<View> views) {
        // A null or empty list changes nothing. A single view goes through addImageView, with no
        // pager or indicator.
        if (views == null || views.size() <= 0) {
            return;
        } else if (views.size() == 1) {
            addImageView(views.get(0));
        } else {
            mLayoutRoot.removeAllViews();
            if (null != mViewClose) {
                mLayoutRoot.addView(mViewClose);
            }

            final IndicatorView indicator = new IndicatorView(getContext());
            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            indicator.setLayoutParams(indicatorParams);
            mLayoutRoot.addView(indicator);
            indicator.setCount(views.size());

            ViewPager viewPager = new ViewPager(getContext());
            RelativeLayout.LayoutParams viewPagerLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            viewPagerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            viewPagerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            viewPager.setLayoutParams(viewPagerLayoutParams);
            // Inserted at index 0 so the pager is drawn beneath the close icon and the indicator
            // that were added before it.
            mLayoutRoot.addView(viewPager, 0);

            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public Object instantiateItem(View container, int position) {
                    // The list item itself becomes the page and is returned as its key, which is
                    // why isViewFromObject can compare by identity.
                    View view = views.get(position);
                    ((ViewPager) container).addView(view, 0);
                    return view;
                }

                @Override
                public void destroyItem(View container, int position, Object object) {
                    ((ViewPager) container).removeView((View) object);
                }

                @Override
                public int getCount() {
                    return views.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps the indicator and the callback in step with swipes. Positions are
                    // zero-based, like the list.
                    indicator.setCurrent(position);
                    if (mDialogCallback != null) {
                        mDialogCallback.dialogViewDidShowPage(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

}
