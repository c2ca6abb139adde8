/*
 * Shows banner ad views inside a relative layout. One view simply fills the layout. Several views
 * go into a swipeable pager, with an IndicatorView dot row centred along the bottom whose
 * highlighted dot follows the selected page; the listener is told of each selected page. Attach
 * and detach are reported to the listener only when the isAttach flag actually changes. The static
 * helpers turn the banner's dp size into rounded pixels for a parent.
 */
package com.dorlavan.adsdk.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlavan.adsdk.util.ViewUtil;

import java.util.ArrayList;

public class BannerAdView extends RelativeLayout {

  /**
   * Starts false; the window callbacks flip it so each attach or detach notifies the listener once
   * per change, not on repeated calls.
   */
  public boolean isAttach = false;
  public AdViewListener mListener;

  public BannerAdView(Context context) {
    super(context);
  }

  public void clear() {
    removeAllViews();
  }

  /**
   * A null or empty list does nothing. One view is added without removing current children, so
   * clear() must run first to replace them. Two or more views replace all children with a pager
   * and an indicator holding one dot per view.
   */
  public void addImageViews(final ArrayList<View> views) {
    if (views != null && views.size() > 0) {
      if (views.size() == 1) {
        addImageView(views.get(0));
      } else {
        removeAllViews();

        // 创建指示器视图
        final IndicatorView indicator = new IndicatorView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        indicator.setLayoutParams(lp);
        addView(indicator);

        indicator.setCount(views.size());

        // 创建ViewPager
        ViewPager viewPager = new ViewPager(getContext());
        LayoutParams vp_lp = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        vp_lp.addRule(ALIGN_PARENT_LEFT);
        vp_lp.addRule(ALIGN_PARENT_TOP);
        viewPager.setLayoutParams(vp_lp);
        // Index 0 places the pager beneath the indicator already added, so the dots are drawn over
        // the pages.
        addView(viewPager, 0);
        viewPager.setAdapter(new PagerAdapter() {
          @Override
          public int getCount() {
            // The count is read from the captured list on each call, so the list must not change
            // while the pager shows it.
            return views.size();
          }

          @Override
          public Object instantiateItem(View container, int position) {
            // Each page object is the list's own view, added here and removed in destroyItem;
            // isViewFromObject therefore matches by identity.
            View view = views.get(position);
            ((ViewPager) container).addView(view, 0);
            return view;
          }

          @Override
          public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
          }

          @Override
          public boolean isViewFromObject(View view, Object object) {
            return view == object;
          }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

          @Override
          public void onPageSelected(int position) {
            // The position is the zero-based index into the list; the indicator clamps it to its
            // own dot count.
            indicator.setCurrent(position);
            if (mListener != null) {
              mListener.bannerViewDidShowPage(position);
            }
          }

          @Override
          public void onPageScrolled(int position, float positionOffset,
                                     int positionOffsetPixels) {
          }

          @Override
          public void onPageScrollStateChanged(int state) {
          }
        });

      }
    }
  }

  public void addImageView(View view) {
    addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  private int dp2px(int dp) {
    return (int)(ViewUtil.dp2px(dp, this.getContext()) + 0.5F);
  }

  /**
   * With equalParent the parent's current width is used, which is 0 until the parent has been laid
   * out; otherwise the 320 dp banner width is converted. Adding 0.5 before truncating rounds the
   * value, so 480.6 becomes 481 and 480.4 becomes 480.
   */
  public static int measureWidth(ViewGroup parent, boolean equalParent) {
    double size = equalParent ? parent.getWidth() : ViewUtil.dp2px(AdSize.BANNER_WIDTH.value, parent.getContext());
    return (int) (size + 0.5);
  }

  public static int measureHeight(ViewGroup parent) {
    // Converts the 50 dp banner height and rounds it the same way, whatever the parent's own size.
    double size = ViewUtil.dp2px(AdSize.BANNER_HEIGHT.value, parent.getContext());
    return (int) (size + 0.5);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!isAttach) {
      isAttach = true;
      if (mListener != null) {
        mListener.OnBannerViewAttachedToWindow(true);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (isAttach) {
      isAttach = false;
      if (mListener != null) {
        mListener.OnBannerViewAttachedToWindow(false);
      }
    }
  }

  private enum AdSize {

    BANNER_WIDTH(320),

    BANNER_HEIGHT(50),

    TEXT_SIZE_TITLE(16),

    TEXT_SIZE_SUB(14),

    PER_TIME(5000);

    private int value;

    AdSize(int value) {
      this.value = value;
    }
  }

  public interface AdViewListener {
    void bannerViewDidShowPage(int currentPage);

    void OnBannerViewAttachedToWindow(boolean isAttach);
  }

}
