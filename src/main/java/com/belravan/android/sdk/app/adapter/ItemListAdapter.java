package com.belravan.android.sdk.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belravan.android.sdk.app.NameValuePair;
import com.belravan.smartpenutility.R;

/**
 * The rows of one section of the pen details list: a name and its value, or a name and a switch.
 */
public class ItemListAdapter extends ArrayAdapter<NameValuePair> {

	public ItemListAdapter(Context context) {
		super(context, R.layout.list_item_name_value);
	}

	public void addItem(NameValuePair item) {
		add(item);
	}

	/**
	 * Redraws the rows from the items' current names and values.
	 */
	public void refreshItems() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_name_value, parent, false);
			// the value's colour from the layout, for the rows with no colour of their own
			row.setTag(((TextView) row.findViewById(R.id.item_value)).getTextColors());
		}
		final NameValuePair item = getItem(position);

		((TextView) row.findViewById(R.id.item_name)).setText(item.getName());
		TextView valueView = (TextView) row.findViewById(R.id.item_value);
		valueView.setText(item.getValue());
		if (item.getValueColor() != 0) {
			valueView.setTextColor(item.getValueColor());
		} else {
			valueView.setTextColor((ColorStateList) row.getTag());
		}

		Switch toggle = (Switch) row.findViewById(R.id.item_toggle);
		// Cleared before setChecked so that binding a recycled row does not fire the previous
		// item's listener.
		toggle.setOnCheckedChangeListener(null);
		toggle.setVisibility(item.isToggle() ? View.VISIBLE : View.GONE);
		toggle.setChecked(item.isChecked());
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// The item is updated before its listener runs, so the listener sees the new
				// state.
				item.setChecked(isChecked);
				if (item.getListener() != null) {
					item.getListener().onValueChanged(isChecked);
				}
			}
		});
		return row;
	}
}
