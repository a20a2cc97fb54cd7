package com.talveren.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.M1QueryMusicListResultEntity.MusicInfo;

import java.util.List;

/**
 * The M1's song list; the song now playing from this source is marked.
 */
public class M1MusicAdapter extends BaseAdapter {
	private Context mContext;
	private List<MusicInfo> mList;
	private int mPlayMusicId = -1;
	private boolean mInPlaySource;

	public M1MusicAdapter(Context context, List<MusicInfo> list) {
		mContext = context;
		mList = list;
	}

	/** id of the song playing, and whether the list shown is the source that plays. */
	public void setPlayMusicId(int id, boolean inPlaySource) {
		mPlayMusicId = id;
		mInPlaySource = inPlaySource;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MusicInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.m1_music_list_item_layout, parent, false);
		}
		MusicInfo info = getItem(position);
		boolean playing = mInPlaySource && info.getId() == mPlayMusicId;
		TextView name = (TextView) convertView.findViewById(R.id.music_name);
		name.setText(info.getName());
		name.setSelected(playing);
		convertView.findViewById(R.id.play_state).setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
