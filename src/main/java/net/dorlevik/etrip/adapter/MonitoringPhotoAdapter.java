/*
 * Supplies pager pages that each show one monitoring photo. instantiateItem inflates an image
 * view, has Glide load the photo from the service host, and returns that view as the page key.
 * isViewFromObject and destroyItem rely on that key being the view itself.
 */
package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.Constants;

public class MonitoringPhotoAdapter extends PagerAdapter {
    private Context context;
    private List<String> photoList;

    public MonitoringPhotoAdapter(Context context, List<String> photoList) {
        this.context = context;
        this.photoList = photoList;
    }

    @Override
    public int getCount() {
        // One page per list entry, null entries included.
        return photoList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_alarm_photo, null);
        if (photoList.get(position) != null) {
            String photoUrl =  "http://" + Constants.SERVICE_IP + photoList.get(position);
            Glide.with(context).load(photoUrl).error(R.drawable.bg_image).into(imageView);
        }
        // The view must be added to the container here, because the pager does not attach the
        // returned object itself.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view as its key, so identity is enough to match a view
        // to its page.
        return view == o;
    }
}
