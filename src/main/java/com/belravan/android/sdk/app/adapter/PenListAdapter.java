package com.belravan.android.sdk.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.smartpenutility.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The pen list: a group for the connected smartpen and one for the smartpens paired with this app,
 * each group a header and the pen names under it.
 */
public class PenListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<String> headers = new ArrayList<String>();
	/**
	 * The lists are put in by callers. The setters below do nothing for a header that has no list.
	 */
	private final Map<String, List<String>> childMap = new HashMap<String, List<String>>();

	public PenListAdapter(Context context) {
		this.context = context;
	}

	/** @return the group headers, in the order they are shown */
	public List<String> getHeaders() {
		return headers;
	}

	/** @return the pen names of each group, by header */
	public Map<String, List<String>> getChildMap() {
		return childMap;
	}

	/**
	 * @return false for the rows that say no pen is connected or paired
	 */
	public boolean isPenItem(String name) {
		// Placeholder rows are told apart only by their text.
		Resources res = context.getResources();
		return (name != null) && !name.equals(res.getString(R.string.text_nothing_connected))
				&& !name.equals(res.getString(R.string.text_nothing_paired));
	}

	public void setConnectedPen(String header, String penName) {
		List<String> names = childMap.get(header);
		if (names != null) {
			names.clear();
			names.add(penName);
			notifyDataSetChanged();
		}
	}

	/**
	 * Lists the names of the pens paired with this app.
	 *
	 * @param entries the paired pens as PairedPenStore keeps them, null for none
	 */
	public void setPairedPens(String header, Set<String> entries) {
		List<String> names = childMap.get(header);
		if (names != null) {
			names.clear();
			if (entries != null) {
				for (String entry : entries) {
					// Only entries of this app's package are listed; the package name is compared
					// ignoring case.
					if (context.getPackageName().equalsIgnoreCase(PairedPenStore.getInstance().getPackageName(entry))) {
						names.add(PairedPenStore.getInstance().getDeviceName(entry));
					}
				}
			}
			// An empty group shows the placeholder row instead.
			if (names.isEmpty()) {
				names.add(context.getResources().getString(R.string.text_nothing_paired));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Shows no pen as connected and reads the paired pens again.
	 */
	public void refreshData() {
		Resources res = context.getResources();
		List<String> connected = childMap.get(res.getString(R.string.hdr_connected_smartpen));
		if (connected != null) {
			// The redraw comes from setPairedPens, which notifies only when the paired group has a
			// list.
			connected.clear();
			connected.add(res.getString(R.string.text_nothing_connected));
		}
		setPairedPens(res.getString(R.string.hdr_paired_smartpen), PairedPenStore.getInstance().getDevices(context));
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<String> names = childMap.get(headers.get(groupPosition));
		return (names == null) ? 0 : names.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only asked for positions below getChildrenCount, which is 0 for a header with no list.
		return childMap.get(headers.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return textRow(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return textRow(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The list recycles group rows and child rows separately, so convertView is from the same
	 * layout.
	 */
	private View textRow(int layout, String text, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
		}
		row.setText(text);
		return row;
	}
}
