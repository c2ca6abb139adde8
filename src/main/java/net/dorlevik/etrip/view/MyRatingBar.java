/*
 * Fixes a rating bar at five stars in whole steps, and turns its float rating into an int for both
 * the listener and getCountSelected.
 */
package net.dorlevik.etrip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five whole stars. getCountSelected is the number chosen, 0 before any; each change is passed
 * to the OnRatingChangeListener.
 */
public class MyRatingBar extends RatingBar {

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1);
    }

    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        // Replaces any listener set earlier through setOnRatingBarChangeListener.
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is ignored, so programmatic setRating calls reach the listener too.
                // With a step of 1 the cast drops no fraction.
                listener.onChange((int) rating);
            }
        });
    }

    public int getCountSelected() {
        return (int) getRating();
    }

    public interface OnRatingChangeListener {
        void onChange(int number);
    }
}
