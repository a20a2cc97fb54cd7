package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.SDInfoEntity;

import java.util.List;

/**
 * Files and folders of the M1's memory card: the last part of each path; a folder is marked.
 */
public class M1SDCardSourceAdapter extends ArrayAdapter<SDInfoEntity> {

	public M1SDCardSourceAdapter(Context context, List<SDInfoEntity> objects) {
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
		SDInfoEntity info = getItem(position);
		String[] names = info.getPath().split("/");
		String name = names.length > 0 ? names[names.length - 1] : info.getPath();
		((TextView) convertView.findViewById(R.id.source_name)).setText(info.isFile() ? name : name + "/");
		return convertView;
	}
}
