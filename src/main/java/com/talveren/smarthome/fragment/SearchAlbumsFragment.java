/*
 * Searches albums for the keyword already typed in the host XiaMiSearchActivity and shows them in
 * a three-column grid. setContentView casts the host activity, binds the adapter to mCollectList
 * and, when the search text is non-empty, starts GetXiaMiMusicTask, which queries through
 * TaobaoUtil off the main thread and adds the albums in onPostExecute. Tapping a cell builds a
 * play-list source entity and hands it, together with the current control device, to the host's
 * bound unit for confirmation.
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
import com.talveren.smarthome.adapter.XiamiAlbumsAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XiamiAlbumsInfoEntity;
import com.talveren.smarthome.entity.XiamiAlbumsResultEntity;
import com.talveren.smarthome.entity.XiamiSearchParamEntity;
import com.talveren.smarthome.util.TaobaoUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchAlbumsFragment extends BaseFragment {

	private GridView mCollectView;
	private XiamiAlbumsAdapter mCollectAdapter;
	/**
	 * Shared by the adapter and the task; changes become visible only after notifyDataSetChanged.
	 */
	private List<XiamiAlbumsInfoEntity> mCollectList = new ArrayList<XiamiAlbumsInfoEntity>();
	private XiaMiSearchActivity mXiamiSearchActivity;
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.xiami_collect_layout, container, false);
		// The cast fails with ClassCastException unless the fragment is hosted by
		// XiaMiSearchActivity, whose mSearchView, mBindSourceName and mXiamiBoundUnit are used
		// later.
		mXiamiSearchActivity=(XiaMiSearchActivity) getActivity();
		findView(view);
		setListener();
		mCollectAdapter=new XiamiAlbumsAdapter(getActivity(), mCollectList);
		mCollectView.setNumColumns(3);
		mCollectView.setAdapter(mCollectAdapter);
		String key=mXiamiSearchActivity.mSearchView.getText().toString();
		// An empty search text starts no request, leaving the grid empty.
		if(!TextUtils.isEmpty(key)){
			new GetXiaMiMusicTask().execute(key);
		}
		return view;
	}

	private void findView(View view)
	{
		mCollectView=(GridView) view.findViewById(R.id.xiam1_collect_layout);
	}
	private void setListener()
	{
		mCollectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				BindSoureInfoEntity bindSoureInfoEntity=new BindSoureInfoEntity();
				// The entry name is the source_xiami string, a hyphen and the album name.
				bindSoureInfoEntity.setName(getString(R.string.source_xiami) + "-" + mCollectList.get(position).getAlbum_name());
				bindSoureInfoEntity.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				bindSoureInfoEntity.setSource(mXiamiSearchActivity.mBindSourceName);
				// The id is inserted unquoted, so album id 123 gives
				// XIAMI:{"feature":11,"id":123}.
				bindSoureInfoEntity.setUrl(String.format("XIAMI:{\"feature\":11,\"id\":%1$s}", mCollectList.get(position).getAlbum_id()));
				// GreeApplaction.mControlDevice is cast to ManageDeviceEntity, so it must hold
				// that type when a cell is tapped.
				mXiamiSearchActivity.mXiamiBoundUnit.showBoundSourceAlert((ManageDeviceEntity) GreeApplaction.mControlDevice, bindSoureInfoEntity);
			}
		});
		
	}
	class GetXiaMiMusicTask extends
			AsyncTask<String, Void, XiamiAlbumsResultEntity> {
		@Override
		protected XiamiAlbumsResultEntity doInBackground(String... params) {
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			XiamiSearchParamEntity searchParam = new XiamiSearchParamEntity();
			searchParam.setKey(params[0]);
			return taobaoUtil.getResult(searchParam,
					"alibaba.xiami.api.search.albums.get",
					XiamiAlbumsResultEntity.class);
		}

		@Override
		protected void onPostExecute(XiamiAlbumsResultEntity result) {
			super.onPostExecute(result);
			// A null result leaves the grid unchanged; otherwise the albums are appended to
			// whatever the list already holds.
			if (result != null) {
				mCollectList.addAll(result.getUser_get_response().getData()
						.getAlbums());
				mCollectAdapter.notifyDataSetChanged();
			}

		}
	}

}
