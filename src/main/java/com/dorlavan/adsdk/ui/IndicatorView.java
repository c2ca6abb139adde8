/*
 * Draws a horizontal row of page dots with one highlighted. At construction it loads two bitmaps
 * and uses them when both are present; otherwise it paints filled circles in a dark and a light
 * grey. Its measured size follows from the dot count, the dot size, the gap and the padding above
 * and below. setCount triggers a new layout because the width depends on it, while setCurrent only
 * redraws.
 */
package com.dorlavan.adsdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import com.dorlavan.adsdk.util.ResourceUtil;
import com.dorlavan.adsdk.util.ViewUtil;

public class IndicatorView extends View {

  // 图标个数
  private int mCount = 0;

  // 当前选择图标索引
  private int mCurrentIndex = 0;

  private Bitmap mIndicatorNormal = null;
  private Bitmap mIndicatorSelected = null;
  private int mIndicatorSize;
  private int mMargin;
  private int mTop;

  private Rect mRect;
  private Rect mRectIndicator;

  private Paint mPaintSelected = null;
  private Paint mPaintNormal = null;

  public IndicatorView(Context context) {
    super(context);
    init(context);
  }

  /**
   * Negative counts become 0. The parent is asked to lay out again because this view's measured
   * width grows with the count.
   */
  public void setCount(int count) {
    mCount = Math.max(0, count);
    ViewParent parent = getParent();
    if (parent != null) {
      parent.requestLayout();
    }
  }

  public void setCurrent(int index) {
    // The index is clamped into range: with 3 dots, 5 becomes 2 and -1 becomes 0; with 0 dots any
    // index becomes 0.
    mCurrentIndex = Math.max(0, index < mCount ? index : mCount - 1);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The rectangle is reset on every draw because the loop shifts it right by one dot plus a gap
    // per dot; without the reset a later draw would start where the last one ended.
    mRectIndicator.set(0, mTop, mIndicatorSize, mTop + mIndicatorSize);
    if (mIndicatorNormal == null || mIndicatorSelected == null) {
      for (int i = 0; i < mCount; i++) {
        canvas.drawCircle(mRectIndicator.centerX(),
            mRectIndicator.centerY(), mIndicatorSize / 2,
            (mCurrentIndex != i) ? mPaintNormal : mPaintSelected);
        mRectIndicator.offset(mIndicatorSize + mMargin, 0);
      }
    } else {
      for (int i = 0; i < mCount; i++) {
        // The source rectangle covers the normal bitmap's full size and is used for the selected
        // bitmap too; each bitmap is scaled into the dot-sized square.
        canvas.drawBitmap((mCurrentIndex != i) ? mIndicatorNormal
            : mIndicatorSelected, mRect, mRectIndicator, null);
        mRectIndicator.offset(mIndicatorSize + mMargin, 0);
      }
    }

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Width is the dots plus the gaps between them, e.g. 3 dots of 12dp with 34dp gaps at density
    // 1: 46*3-34 = 104px, and 0 without dots. Height pads the dot with mTop above and below:
    // 12+60 = 72px.
    setMeasuredDimension(measureSize(widthMeasureSpec, Math.max(0, (mIndicatorSize + mMargin) * mCount - mMargin)),
        measureSize(heightMeasureSpec, mIndicatorSize + mTop * 2));
  }

  /**
   * AT_MOST caps the wanted size at the limit, EXACTLY takes the given size, and UNSPECIFIED keeps
   * the wanted size; for example a wanted 104 under AT_MOST 80 gives 80.
   */
  private int measureSize(int measureSpec, int def) {
    int result;
    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);
    switch (mode) {
      case MeasureSpec.AT_MOST:
        result = Math.min(def, size);
        break;
      case MeasureSpec.EXACTLY:
        result = size;
        break;
      default:
        result = def;
        break;
    }
    return result;
  }

  private void init(Context context) {

    mIndicatorNormal = ResourceUtil.loadImg("pageIndicatorNormal", this, getResources());
    mIndicatorSelected = ResourceUtil.loadImg("pageIndicatorSelected", this, getResources());

    // The casts truncate rather than round, so a converted 12.9 gives an 11-pixel gap.
    mIndicatorSize = (int) ViewUtil.dp2px(12.0F, context);
    mMargin = (int) ViewUtil.dp2px(34.0F, context);
    mTop = (int) ViewUtil.dp2px(30.0F, context);
    mRectIndicator = new Rect(0, mTop, mIndicatorSize, mTop + mIndicatorSize);

    // Paints are created only for the circle fallback; when both bitmaps load, the source
    // rectangle is taken from the normal bitmap instead.
    if (mIndicatorNormal == null || mIndicatorSelected == null) {
      mRect = new Rect(0, 0, mIndicatorSize, mIndicatorSize);
      mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
      mPaintSelected.setStyle(Paint.Style.FILL);
      mPaintSelected.setColor(Color.parseColor("#333333"));
      mPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
      mPaintNormal.setStyle(Paint.Style.FILL);
      mPaintNormal.setColor(Color.parseColor("#dbdbdb"));
    } else {
      mRect = new Rect(0, 0, mIndicatorNormal.getWidth(), mIndicatorNormal.getHeight());
    }
  }
}
