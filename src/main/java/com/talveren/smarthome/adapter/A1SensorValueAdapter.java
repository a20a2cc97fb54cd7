package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talveren.smarthome.R;

import java.util.List;

/**
 * Rows of sensor values to choose from, one text each.
 */
public class A1SensorValueAdapter extends ArrayAdapter<String> {

	public A1SensorValueAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.sensor_value_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(getItem(position));
		return convertView;
	}
}
