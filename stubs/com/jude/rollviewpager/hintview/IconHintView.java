// Stand-in for RollViewPager's IconHintView: a row of icons, the current page's drawn with the focus drawable.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jude.rollviewpager.HintView;

public class IconHintView extends LinearLayout implements HintView {
    private final int focusResId;
    private final int normalResId;
    private final int size;

    /** size: width and height of each icon in px; 0 keeps the drawable's own size. */
    public IconHintView(Context context, int focusResId, int normalResId, int size) {
        super(context);
        this.focusResId = focusResId;
        this.normalResId = normalResId;
        this.size = size;
    }

    @Override
    public void initView(int length, int gravity) {
        removeAllViews();
        setGravity(gravity);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < length; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(normalResId);
            int side = size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT;
            LayoutParams params = new LayoutParams(side, side);
            params.setMargins(margin, margin, margin, margin);
            addView(icon, params);
        }
    }

    @Override
    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == current ? focusResId : normalResId);
        }
    }
}
