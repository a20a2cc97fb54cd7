/*
 * Searches for songs matching the text in the host search activity and lists them so one can be
 * bound to the controlled device. The view setup attaches XiaMiSongAdapter to mSongInfoList. If
 * the search text is non-empty, GetXiaMiMusicTask queries the songs search method in the
 * background and refills that list in place on the main thread. Tapping a row wraps the song in a
 * BindSoureInfoEntity and passes it to the activity's bound unit together with the application's
 * current control device. The host must be XiaMiSearchActivity, since getActivity() is cast to it.
 */
package com.talveren.smarthome.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.XiaMiSearchActivity;
import com.talveren.smarthome.adapter.XiaMiSongAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.SearchSongResultEntity;
import com.talveren.smarthome.entity.SongInfoEntity;
import com.talveren.smarthome.entity.XiamiSearchParamEntity;
import com.talveren.smarthome.util.TaobaoUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchSongFragment extends BaseFragment {
	private ListView mSongListView;
	private XiaMiSongAdapter mXiaMiSongAdapter;
	/**
	 * The adapter holds this list by reference, so it is only cleared and refilled, never
	 * reassigned.
	 */
	private List<SongInfoEntity> mSongInfoList = new ArrayList<SongInfoEntity>();
	private XiaMiSearchActivity mXiamiSearchActivity;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.serach_song_layout, container,false);
		mXiamiSearchActivity = (XiaMiSearchActivity) getActivity();
		findView(view);
		setListener();
		mXiaMiSongAdapter = new XiaMiSongAdapter(getActivity(), mSongInfoList);
		mSongListView.setAdapter(mXiaMiSongAdapter);
		// The request is made once, when the view is created; an empty search field starts no
		// request and leaves the list as it was.
		String key = mXiamiSearchActivity.mSearchView.getText().toString();
		if (!TextUtils.isEmpty(key)) {
			new GetXiaMiMusicTask().execute(key);
		}
		return view;
	}

	private void findView(View view) {
		mSongListView = (ListView) view.findViewById(R.id.listview);
	}

	private void setListener() {
		mSongListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfoEntity bindSoureInfo = new BindSoureInfoEntity();
				// The display name is the source label string, a hyphen and the song name.
				bindSoureInfo.setName(getString(R.string.source_xiami) + "-"+ mSongInfoList.get(position).getSong_name());
				bindSoureInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mXiamiSearchActivity.mBindSourceName);
				// The song id fills %1$s, so song 456 gives XIAMI:{"feature":12,"id":456}.
				bindSoureInfo.setUrl(String.format("XIAMI:{\"feature\":12,\"id\":%1$s}",mSongInfoList.get(position).getSong_id()));
				mXiamiSearchActivity.mXiamiBoundUnit.showBoundSourceAlert((ManageDeviceEntity)GreeApplaction.mControlDevice, bindSoureInfo);
			}
		});
	}

	class GetXiaMiMusicTask extends AsyncTask<String, Void, SearchSongResultEntity> {

		@Override
		protected SearchSongResultEntity doInBackground(String... params) {

			TaobaoUtil taobaoUtil = new TaobaoUtil();
			XiamiSearchParamEntity xiamiSearchParam = new XiamiSearchParamEntity();
			xiamiSearchParam.setKey(params[0]);
			// Same request pattern as the collects search, but with the songs method name and
			// SearchSongResultEntity as the parse target.
			return taobaoUtil.getResult(xiamiSearchParam, "alibaba.xiami.api.search.songs.get",SearchSongResultEntity.class);
		}

		@Override
		protected void onPostExecute(SearchSongResultEntity result) {
			super.onPostExecute(result);
			if (result != null) {
				mSongInfoList.clear();
				// Songs sit one level deeper than collects, under getSongs().getData(), and every
				// step of this chain must be non-null for the refill to succeed.
				mSongInfoList.addAll(result.getUser_get_response().getData().getSongs().getData());
				mXiaMiSongAdapter.notifyDataSetChanged();
			}
		}
	}
}
