package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.SongInfoEntity;

import java.util.List;

/**
 * Songs found by a music search, one name a row.
 */
public class XiaMiSongAdapter extends ArrayAdapter<SongInfoEntity> {

	public XiaMiSongAdapter(Context context, List<SongInfoEntity> objects) {
		super(context, 0, objects);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.xiami_search_song_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getSong_name());
		return convertView;
	}
}
