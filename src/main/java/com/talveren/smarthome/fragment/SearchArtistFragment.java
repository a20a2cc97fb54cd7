/*
 * Searches artists for the keyword already typed in the host XiaMiSearchActivity and shows them in
 * a three-column grid. setContentView casts the host activity, binds the adapter to mSongInfoList
 * and, when the search text is non-empty, starts GetXiaMiMusicTask, which queries through
 * TaobaoUtil in the background and replaces the list contents in onPostExecute. Tapping a cell
 * builds a play-list source entity from the artist and hands it, with the current control device,
 * to the host's bound unit.
 */
package com.talveren.smarthome.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.XiaMiSearchActivity;
import com.talveren.smarthome.adapter.XiaMiArtistAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.ArtistInfoEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.SearchArtistInfoResultEntity;
import com.talveren.smarthome.entity.XiamiSearchParamEntity;
import com.talveren.smarthome.util.TaobaoUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchArtistFragment extends BaseFragment {

	private GridView mSongListView;
	private XiaMiArtistAdapter mXiaMiSongAdapter;
	/**
	 * Shared by the adapter and the task; the adapter sees changes only after
	 * notifyDataSetChanged.
	 */
	private List<ArtistInfoEntity> mSongInfoList = new ArrayList<ArtistInfoEntity>();
	private XiaMiSearchActivity mXiamiSearchActivity;
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.xiami_collect_layout, container, false);
		// Only works when hosted by XiaMiSearchActivity; its mSearchView, mBindSourceName and
		// mXiamiBoundUnit are read here and on taps.
		mXiamiSearchActivity=(XiaMiSearchActivity) getActivity();
		findView(view);
		setListener();
		mXiaMiSongAdapter=new XiaMiArtistAdapter(getActivity(), mSongInfoList);
		mSongListView.setNumColumns(3);
		mSongListView.setAdapter(mXiaMiSongAdapter);
		String key=mXiamiSearchActivity.mSearchView.getText().toString();
		// Without search text no request is made and the grid stays empty.
		if(!TextUtils.isEmpty(key)){
			new GetXiaMiMusicTask().execute(key);
		}
		return view;
	}

	private void findView(View view)
	{
		mSongListView=(GridView) view.findViewById(R.id.xiam1_collect_layout);
	}
	private void setListener()
	{
		mSongListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				BindSoureInfoEntity bindSoureInfoEntity=new BindSoureInfoEntity();
				// The entry name joins the source_xiami string and the artist name with a hyphen.
				bindSoureInfoEntity.setName(getString(R.string.source_xiami) + "-" + mSongInfoList.get(position).getArtist_name());
				bindSoureInfoEntity.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				bindSoureInfoEntity.setSource(mXiamiSearchActivity.mBindSourceName);
				// The artist id is inserted unquoted, so id 77 gives XIAMI:{"feature":13,"id":77}.
				bindSoureInfoEntity.setUrl(String.format("XIAMI:{\"feature\":13,\"id\":%1$s}", mSongInfoList.get(position).getArtist_id()));
				mXiamiSearchActivity.mXiamiBoundUnit.showBoundSourceAlert((ManageDeviceEntity) GreeApplaction.mControlDevice, bindSoureInfoEntity);
			}
		});
		
	}
	class GetXiaMiMusicTask extends
			AsyncTask<String, Void, SearchArtistInfoResultEntity> {
		@Override
		protected SearchArtistInfoResultEntity doInBackground(String... params) {
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			XiamiSearchParamEntity searchParam = new XiamiSearchParamEntity();
			searchParam.setKey(params[0]);
			return taobaoUtil.getResult(searchParam,
					"alibaba.xiami.api.search.artists.get",
					SearchArtistInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(SearchArtistInfoResultEntity result) {
			super.onPostExecute(result);
			if (result != null) {
				// Clearing first means each successful result replaces the previous artists
				// instead of adding to them; a null result keeps the old list.
				mSongInfoList.clear();
				mSongInfoList.addAll(result.getUser_get_response().getData()
						.getArtists());
				mXiaMiSongAdapter.notifyDataSetChanged();
			}

		}
	}

}
