/*
 * Feeds an expandable list from two parallel lists. Group i is a LineInfo shown as origin and
 * terminal. children.get(i) holds the CharterLine options under that group, each shown as car type
 * and amount followed by the unit string. A view passed back for reuse keeps its layout and only
 * has its texts overwritten.
 */
package net.dorlevik.etrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.vo.CharterLine;
import net.dorlevik.etrip.vo.LineInfo;

/**
 * Charter lines as groups ("origin - terminal") with their priced options as children (car type
 * and amount). groups and children are the caller's own lists, index-aligned, refilled before
 * notifyDataSetChanged.
 */
public class CharterLineAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<LineInfo> groups;
	/**
	 * Must hold one inner list per group, possibly empty; a missing entry makes getChildrenCount
	 * and getChildView throw IndexOutOfBoundsException.
	 */
	private List<List<CharterLine>> children;

	public CharterLineAdapter(List<LineInfo> groups, List<List<CharterLine>> children, Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are bare positions, which change whenever the lists are refilled, hence hasStableIds
		// returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			// attachToRoot is false because the list view adds the row itself.
			view = inflater.inflate(R.layout.item_charter_line_group, parent, false);
		}
		LineInfo line = groups.get(groupPosition);
		((TextView) view.findViewById(R.id.item_charter_line_origin)).setText(line.getOriginAddress());
		((TextView) view.findViewById(R.id.item_charter_line_terminal)).setText(line.getTerminalAddress());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_charter_line_child, parent, false);
		}
		CharterLine line = children.get(groupPosition).get(childPosition);
		((TextView) view.findViewById(R.id.item_charter_line_car_type)).setText(line.getCarType());
		((TextView) view.findViewById(R.id.item_charter_line_amount)).setText(line.getAmount() + context.getString(R.string.amount_unit));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list report clicks on the options under each line.
		return true;
	}
}
