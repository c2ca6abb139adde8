// Stand-in for RollViewPager's HintView: the page indicator a RollPagerView shows over its pages.
package com.jude.rollviewpager;

public interface HintView {

    /** Shows {@code length} marks, laid out with this Gravity. */
    void initView(int length, int gravity);

    /** Marks the page {@code current} (0 <= current < length). */
    void setCurrent(int current);
}
