/*
 * Builds rental car rows with the ViewHolder-in-tag pattern: views are looked up once per inflated
 * row and rebound on reuse. The picture is a drawable resource id carried by the RentalCar itself,
 * and the other texts are put together from its fields.
 */
package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.vo.RentalCar;

/**
 * Rental car rows: picture, model, "shift | seats | displacement" and the daily rent.
 */
public class RentalCarAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<RentalCar> data;

	public RentalCarAdapter(Context context, List<RentalCar> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_rental_car, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.item_rental_car_img);
			holder.model = (TextView) view.findViewById(R.id.item_rental_car_model);
			holder.configure = (TextView) view.findViewById(R.id.item_rental_car_configure);
			holder.rent = (TextView) view.findViewById(R.id.item_rental_car_rent);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		RentalCar car = data.get(position);
		// The image is a local drawable resource, so no image loading happens here.
		holder.image.setImageResource(car.getDrawableId());
		holder.model.setText(car.getModel());
		// Example: shift "Auto", 5 seats and displacement "1.6L" show as "Auto | 5 | 1.6L".
		holder.configure.setText(car.getShift() + " | " + car.getSeat() + " | " + car.getDisplacement());
		// Example: a rent of 200 shows as "200", the amount unit, "/", then the day unit.
		holder.rent.setText(car.getRent() + context.getString(R.string.amount_unit) + "/" + context.getString(R.string.day_unit));
		return view;
	}

	private static class ViewHolder {
		ImageView image;
		TextView model;
		TextView configure;
		TextView rent;
	}
}
