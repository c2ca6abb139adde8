/*
 * Each row is inflated once, and its two text views are kept in a ViewHolder stored as the view's
 * tag. When a row is reused, getView reads the views from the tag instead of calling findViewById
 * again.
 */
package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.vo.HistoryPassengerInfo;

/**
 * Passenger rows: name and mobile. The list is the caller's own, which it changes before calling
 * notifyDataSetChanged.
 */
public class PassengerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HistoryPassengerInfo> data;

	public PassengerAdapter(Context context, ArrayList<HistoryPassengerInfo> data) {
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
			view = inflater.inflate(R.layout.item_passenger, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.item_passenger_name);
			holder.mobile = (TextView) view.findViewById(R.id.item_passenger_mobile);
			// The else branch relies on every reused view having come from this method; a view
			// without a ViewHolder tag would fail the cast.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// position indexes data directly, so data must not shrink between a change and the call to
		// notifyDataSetChanged.
		HistoryPassengerInfo info = data.get(position);
		holder.name.setText(info.getName());
		holder.mobile.setText(info.getMobile());
		return view;
	}

	private static class ViewHolder {
		TextView name;
		TextView mobile;
	}
}
