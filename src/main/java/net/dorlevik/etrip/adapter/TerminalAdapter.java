/*
 * Builds place rows with the ViewHolder-in-tag pattern, so each row looks up its two text views
 * once. The detail line is shown only when the place has one.
 */
package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.vo.Origin;

/**
 * Place rows: the place's title (address) and, when it has one, its detail (addressName). The
 * list is the caller's own, refilled before notifyDataSetChanged.
 */
public class TerminalAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Origin> data;

	public TerminalAdapter(Context context, List<Origin> data) {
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
			view = inflater.inflate(R.layout.item_terminal, parent, false);
			holder = new ViewHolder();
			holder.address = (TextView) view.findViewById(R.id.item_terminal_address);
			holder.addressName = (TextView) view.findViewById(R.id.item_terminal_address_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Origin origin = data.get(position);
		holder.address.setText(origin.getAddress());
		// Airport and geocoded places carry no detail.
		if (TextUtils.isEmpty(origin.getAddressName())) {
			// Visibility is set in both branches because a reused row may still carry the state
			// left by another place.
			holder.addressName.setVisibility(View.GONE);
		} else {
			holder.addressName.setVisibility(View.VISIBLE);
			holder.addressName.setText(origin.getAddressName());
		}
		return view;
	}

	private static class ViewHolder {
		TextView address;
		TextView addressName;
	}
}
