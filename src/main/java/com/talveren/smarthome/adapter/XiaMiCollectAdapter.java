package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.XiaMiCollectInfoEntity;

import java.util.List;

/**
 * Music collections (song lists), one name a cell.
 */
public class XiaMiCollectAdapter extends ArrayAdapter<XiaMiCollectInfoEntity> {

	public XiaMiCollectAdapter(Context context, List<XiaMiCollectInfoEntity> objects) {
		super(context, 0, objects);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.xiami_collect_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getCollect_name());
		return convertView;
	}
}
