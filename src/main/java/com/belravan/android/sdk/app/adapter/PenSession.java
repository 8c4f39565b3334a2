package com.belravan.android.sdk.app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belravan.android.sdk.app.HeaderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pen details list: sections, each a header row followed by the rows of its own adapter.
 */
public class PenSession extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private final Context context;
	private final List<HeaderItem> headers = new ArrayList<HeaderItem>();
	private final List<ItemListAdapter> sections = new ArrayList<ItemListAdapter>();

	public PenSession(Context context) {
		this.context = context;
	}

	public void addSection(HeaderItem header, ItemListAdapter adapter) {
		headers.add(header);
		sections.add(adapter);
		// a change in a section redraws the whole list
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ItemListAdapter section : sections) {
			count += 1 + section.getCount();
		}
		return count;
	}

	/**
	 * @return the section of a row and the row's place in it, -1 for the section's header
	 */
	private int[] locate(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount();
			if (position <= size) {
				return new int[] {i, position - 1};
			}
			position -= 1 + size;
		}
		return null;
	}

	/**
	 * @return the HeaderItem of a header row, the NameValuePair of any other row
	 */
	@Override
	public Object getItem(int position) {
		int[] place = locate(position);
		if (place == null) {
			return null;
		}
		return (place[1] < 0) ? headers.get(place[0]) : sections.get(place[0]).getItem(place[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (getItem(position) instanceof HeaderItem) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] place = locate(position);
		if (place[1] >= 0) {
			return sections.get(place[0]).getView(place[1], convertView, parent);
		}
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) row).setText(headers.get(place[0]).getTitle());
		return row;
	}
}
