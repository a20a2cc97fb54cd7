package com.talveren.smarthome.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.talveren.smarthome.R;

/**
 * Wi-Fi networks found by a scan, one name a row; the chosen one is marked.
 */
public class WifiListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<ScanResult> mList;
	private int mSelectPosition = -1;

	public WifiListViewAdapter(Context context, List<ScanResult> list) {
		mContext = context;
		mList = list != null ? list : new ArrayList<ScanResult>();
	}

	public void setData(List<ScanResult> list) {
		mList = list != null ? list : new ArrayList<ScanResult>();
		notifyDataSetChanged();
	}

	public void setSelectPosition(int position) {
		mSelectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ScanResult getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wifilistview_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_wifi)).setText(getItem(position).SSID);
		convertView.findViewById(R.id.wifi_link_icon).setVisibility(position == mSelectPosition ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
