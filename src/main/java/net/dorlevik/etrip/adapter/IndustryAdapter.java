/*
 * Lists plain strings, one row each, using positions as ids.
 */
package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.dorlevik.etrip.R;

/**
 * One industry label per row.
 */
public class IndustryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> data;

	public IndustryAdapter(Context context, List<String> data) {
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
		if (view == null) {
			view = inflater.inflate(R.layout.item_industry, parent, false);
		}
		((TextView) view).setText(data.get(position));
		return view;
	}
}
