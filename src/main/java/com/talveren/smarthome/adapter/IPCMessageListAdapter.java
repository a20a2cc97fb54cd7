package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.videogo.openapi.bean.resp.AlarmInfo;

import java.util.List;

/**
 * Camera alarm messages: name, time and camera of each, with buttons to play the recording or the
 * live view.
 */
public class IPCMessageListAdapter extends BaseAdapter {

	public interface OnClickListener {
		void onVideoButtonClick(BaseAdapter adapter, View view, int position);

		void onPlayButtonClick(BaseAdapter adapter, View view, int position);

		void onItemClick(BaseAdapter adapter, View view, int position);

		void onImageClick(BaseAdapter adapter, View view, int position);
	}

	private Context mContext;
	private List<AlarmInfo> mList;
	private OnClickListener mOnClickListener;

	public IPCMessageListAdapter(Context context, List<AlarmInfo> list) {
		mContext = context;
		mList = list;
	}

	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AlarmInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item, parent, false);
		}
		AlarmInfo info = getItem(position);
		((TextView) convertView.findViewById(R.id.message_type)).setText(info.getAlarmName());
		((TextView) convertView.findViewById(R.id.message_time)).setText(info.getAlarmStart());
		((TextView) convertView.findViewById(R.id.message_from)).setText(info.getCameraId());
		final View row = convertView;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) mOnClickListener.onItemClick(IPCMessageListAdapter.this, row, position);
			}
		});
		convertView.findViewById(R.id.message_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) mOnClickListener.onImageClick(IPCMessageListAdapter.this, v, position);
			}
		});
		convertView.findViewById(R.id.message_video_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) mOnClickListener.onVideoButtonClick(IPCMessageListAdapter.this, v, position);
			}
		});
		convertView.findViewById(R.id.message_play_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) mOnClickListener.onPlayButtonClick(IPCMessageListAdapter.this, v, position);
			}
		});
		return convertView;
	}
}
