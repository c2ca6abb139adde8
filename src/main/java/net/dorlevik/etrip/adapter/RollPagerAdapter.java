/*
 * Supplies the looping banner pager with one full-size, centre-cropped picture per banner.
 * getRealCount gives the true number of banners, and the position passed to getView is used
 * directly as an index into banners.
 */
package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.List;

import net.dorlevik.etrip.vo.Banner;

/**
 * Banner pages of a RollPagerView, one picture each, looping.
 */
public class RollPagerAdapter extends LoopPagerAdapter {
    private Context context;
    private List<Banner> banners;

    public RollPagerAdapter(Context context, RollPagerView viewPager, List<Banner> banners) {
        super(viewPager);
        this.context = context;
        this.banners = banners;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // A new ImageView is built on every call; none is reused.
        ImageView view = new ImageView(context);
        view.setImageResource(banners.get(position).getDrawableId());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public int getRealCount() {
        return banners.size();
    }
}
