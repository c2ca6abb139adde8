/*
 * Lays out tag check boxes left to right and wraps to a new row when the next box would pass the
 * content width. Boxes and rows are separated by an 8 dp gap. onMeasure and onLayout apply the
 * same wrapping rule and must stay in step, or boxes are placed outside the measured size. Each
 * box writes its checked state back into its Tag, so the caller's list reflects the user's
 * choices.
 */
package net.dorlevik.etrip.view.evaluationtag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

/**
 * Shows one CheckBox per tag, in rows that wrap at the view's width. Checking or unchecking one
 * updates its Tag and is passed to the OnTagCheckedChangedListener.
 */
public class TagListView extends ViewGroup {
    private final int spacing;
    private OnTagCheckedChangedListener onTagCheckedChangedListener;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap in pixels: at density 3, 8 * 3 = 24 px.
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces the shown tags. With checkable false the boxes only show their state.
     */
    public void setTags(List<? extends Tag> tags, boolean checkable) {
        removeAllViews();
        for (final Tag tag : tags) {
            final CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(tag.getTitle());
            // Set before the listener is attached, so the initial state neither rewrites the tag
            // nor notifies the listener.
            checkBox.setChecked(tag.isChecked());
            // A disabled box still shows the tag's checked state but ignores touches.
            checkBox.setEnabled(checkable);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    tag.setChecked(isChecked);
                    if (onTagCheckedChangedListener != null)
                        onTagCheckedChangedListener.onTagCheckedChanged(checkBox, tag);
                }
            });
            addView(checkBox);
        }
    }

    public void setOnTagCheckedChangedListener(OnTagCheckedChangedListener listener) {
        onTagCheckedChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content width is the given size minus horizontal padding, or unlimited when the
        // parent imposes no width.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Children get at most the content width, so a single box wider than a row is squeezed
        // rather than overflowing. A negative width left after padding is clamped to 0.
        int childSpec = MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0),
                maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Wraps only when the row already holds a box, so an oversized box still starts on an
            // empty row. Example: content width 300, spacing 24, boxes 150 and 140. After the
            // first box x = 174, and 174 + 140 = 314 > 300, so the second box starts a new row.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            width = Math.max(width, x);
            // The gap is added after width is updated, so a trailing gap never widens the view.
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Adds the last row, which the loop never closes.
        height += rowHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge of the content area in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // The same test as in onMeasure, offset by the left padding, so rows break where
            // measuring assumed they would.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                y += rowHeight + spacing;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    public interface OnTagCheckedChangedListener {
        void onTagCheckedChanged(CheckBox checkBox, Tag tag);
    }
}
