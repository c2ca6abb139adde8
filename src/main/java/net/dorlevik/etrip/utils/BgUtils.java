/*
 * Marks one option in a group of TextViews as selected by setting text colours and, for the
 * vehicle groups, top compound drawables. The current view gets text_green and a checked icon,
 * while the other views get grey, black2 or black text and default icons. updateBg with a type,
 * updateTruckBg and updateIntercityBg each load three drawables, size them to their minimum width
 * and height, and attach them with setCompoundDrawables; the type argument picks which icons go
 * where. All colours and drawables come from the given context's resources.
 */
package net.dorlevik.etrip.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import net.dorlevik.etrip.R;

public class BgUtils {

	/**
	 * 切换背景
	 */
	public static void updateBg(Context context, TextView tv0, TextView tv1,
			TextView tv2, TextView tv3, TextView tv4, TextView tv5) {

		// The view passed first is the only one shown in text_green; the other five all get
		// my_grey, so their order does not matter.
		tv0.setTextColor(context.getResources().getColor(R.color.text_green));

		tv1.setTextColor(context.getResources().getColor(R.color.my_grey));
		tv2.setTextColor(context.getResources().getColor(R.color.my_grey));
		tv3.setTextColor(context.getResources().getColor(R.color.my_grey));
		tv4.setTextColor(context.getResources().getColor(R.color.my_grey));
		tv5.setTextColor(context.getResources().getColor(R.color.my_grey));

	}

	/**
	 * 设置控件顶部图片
	 */
	public static void setDrawableTop(Context context, TextView tv,
			int drawableId) {

		// Stays null if loading or sizing fails, so a bad id clears the top image instead of
		// throwing.
		Drawable drawable = null;
		try {
			drawable = context.getResources().getDrawable(drawableId);
			// setCompoundDrawables uses the drawable's existing bounds, so they are set to the
			// minimum size first; without this the image would not be drawn at a usable size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
		} catch (Exception e) {
		}
		tv.setCompoundDrawables(null, drawable, null, null);

	}

	public static void updateCarpoolBg(Context context, TextView currentView,
			TextView drawView) {

		currentView
				.setTextColor(context.getResources().getColor(R.color.text_green));

		drawView.setTextColor(context.getResources()
				.getColor(R.color.black2));

	}

	public static void updateAppointBg(Context context, TextView view,
			TextView textView1, int type) {

		view.setTextColor(context.getResources()
				.getColor(R.color.text_black));

		textView1.setTextColor(context.getResources()
				.getColor(R.color.text_gray));

		if (type == 0) {

			view.setBackgroundResource(R.drawable.bg_white_circle);
			
		}else{
			
			view.setBackgroundResource(R.drawable.bg_white_circle);
		}
		
		// Resource id 0 removes textView1's background, so only view keeps the white circle.
		textView1.setBackgroundResource(0);

	}

	public static void updateBg(Context context, TextView currentView,
			TextView drawView1, TextView drawView2, int type) {

		int drawableId1 = R.drawable.car_comfortable_default;
		int drawableId2 = R.drawable.car_comfortable_checked;
		int drawableId3 = R.drawable.car_luxury_default;

		// With type 2, currentView shows comfortable_checked, drawView1 business_default and
		// drawView2 luxury_default. With 3 they show business_checked, comfortable_default and
		// luxury_default. With 4 they show luxury_checked, comfortable_default and
		// business_default. Any other value is treated like 2.
		if (type == 2) {

			drawableId1 = R.drawable.car_business_default;

		} else if (type == 3) {

			drawableId2 = R.drawable.car_business_checked;

		} else if (type == 4) {

			drawableId2 = R.drawable.car_luxury_checked;

			drawableId3 = R.drawable.car_business_default;

		} else {
			
			drawableId1 = R.drawable.car_business_default;

		}

		// getDrawable is not wrapped here, so an unknown id throws instead of being ignored as in
		// setDrawableTop.
		Drawable drawable2 = context.getResources().getDrawable(drawableId2);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
				drawable2.getMinimumHeight());

		Drawable drawable1 = context.getResources().getDrawable(drawableId1);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());

		Drawable drawable3 = context.getResources().getDrawable(drawableId3);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
				drawable3.getMinimumHeight());

		currentView.setCompoundDrawables(null, drawable2, null, null);
		drawView1.setCompoundDrawables(null, drawable1, null, null);
		drawView2.setCompoundDrawables(null, drawable3, null, null);

		currentView
				.setTextColor(context.getResources().getColor(R.color.text_green));

		drawView1.setTextColor(context.getResources()
				.getColor(R.color.black2));

		drawView2.setTextColor(context.getResources()
				.getColor(R.color.black2));

	}

	public static void updateTruckBg(Context context, TextView currentView,
			TextView drawView1, TextView drawView2, int type) {

		int drawableId1 = R.drawable.truck_a;
		int drawableId2 = R.drawable.truck_a_click;
		int drawableId3 = R.drawable.truck_c;

		// With type 5 the views show truck_a_click, truck_b and truck_c. With 6 they show
		// truck_b_click, truck_a and truck_c. With 7 they show truck_c_click, truck_a and truck_b.
		// Any other value is treated like 5.
		if (type == 5) {

			drawableId1 = R.drawable.truck_b;

		} else if (type == 6) {

			drawableId2 = R.drawable.truck_b_click;

		} else if (type == 7) {

			drawableId2 = R.drawable.truck_c_click;

			drawableId3 = R.drawable.truck_b;

		} else {

			drawableId1 = R.drawable.truck_b;

		}

		Drawable drawable2 = context.getResources().getDrawable(drawableId2);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
				drawable2.getMinimumHeight());

		Drawable drawable1 = context.getResources().getDrawable(drawableId1);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());

		Drawable drawable3 = context.getResources().getDrawable(drawableId3);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
				drawable3.getMinimumHeight());

		currentView.setCompoundDrawables(null, drawable2, null, null);
		drawView1.setCompoundDrawables(null, drawable1, null, null);
		drawView2.setCompoundDrawables(null, drawable3, null, null);

		currentView
				.setTextColor(context.getResources().getColor(R.color.text_green));
		drawView1.setTextColor(context.getResources()
				.getColor(R.color.black2));
		drawView2.setTextColor(context.getResources()
				.getColor(R.color.black2));

	}

	public static void updateIntercityBg(Context context, TextView currentView,
			TextView drawView1, TextView drawView2, int type) {

		int drawableId1 = R.drawable.intercity_a;
		int drawableId2 = R.drawable.intercity_a_click;
		int drawableId3 = R.drawable.intercity_c;

		// With type 8 the views show intercity_a_click, intercity_b and intercity_c. With 9 they
		// show intercity_b_click, intercity_a and intercity_c. With 10 they show
		// intercity_c_click, intercity_a and intercity_b. Any other value is treated like 8.
		if (type == 8) {

			drawableId1 = R.drawable.intercity_b;

		} else if (type == 9) {

			drawableId2 = R.drawable.intercity_b_click;

		} else if (type == 10) {

			drawableId2 = R.drawable.intercity_c_click;

			drawableId3 = R.drawable.intercity_b;

		} else {

			drawableId1 = R.drawable.intercity_b;

		}

		Drawable drawable2 = context.getResources().getDrawable(drawableId2);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
				drawable2.getMinimumHeight());

		Drawable drawable1 = context.getResources().getDrawable(drawableId1);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());

		Drawable drawable3 = context.getResources().getDrawable(drawableId3);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
				drawable3.getMinimumHeight());

		currentView.setCompoundDrawables(null, drawable2, null, null);
		drawView1.setCompoundDrawables(null, drawable1, null, null);
		drawView2.setCompoundDrawables(null, drawable3, null, null);

		currentView
				.setTextColor(context.getResources().getColor(R.color.text_green));
		// This group uses black rather than the black2 used by the car and truck groups.
		drawView1.setTextColor(context.getResources().getColor(R.color.black));
		drawView2.setTextColor(context.getResources().getColor(R.color.black));

	}

}
