package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.ArtistInfoEntity;

import java.util.List;

/**
 * Artists found by a music search, one name a row.
 */
public class XiaMiArtistAdapter extends ArrayAdapter<ArtistInfoEntity> {

	public XiaMiArtistAdapter(Context context, List<ArtistInfoEntity> objects) {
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
		((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getArtist_name());
		return convertView;
	}
}
