package com.pelledor.bms;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The list of received tyre sensor IDs on TpmsSettingActivity. Each row is the layout's TextView
 * (R.layout.activity_list, a TextView as its root) holding one ID; the row of the chosen ID,
 * TpmsSettingActivity.SelectItem (-1 none), is marked, which is why that screen re-finds
 * SelectItem after each insert at the top and calls notifyDataSetChanged after a click.
 */
public class CustomListAdapter extends ArrayAdapter<String> {

	public CustomListAdapter(Context context, int layout, List<String> items) {
		super(context, layout, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		row.setBackgroundColor(position == TpmsSettingActivity.SelectItem ? Color.rgb(0, 120, 215) : Color.TRANSPARENT);
		return row;
	}
}
