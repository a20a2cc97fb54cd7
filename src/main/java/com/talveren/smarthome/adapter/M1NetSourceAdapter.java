package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.M1NetRadioInfoEntity;

import java.util.List;

/**
 * Net radio channels, one name a row.
 */
public class M1NetSourceAdapter extends ArrayAdapter<M1NetRadioInfoEntity> {

	public M1NetSourceAdapter(Context context, List<M1NetRadioInfoEntity> objects) {
		super(context, 0, objects);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.m1_search_radio_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.source_name)).setText(getItem(position).getChannelName());
		return convertView;
	}
}
