/*
 * Searches for music collections matching the text already typed in the host search activity,
 * shows them in a grid, and lets the user bind one to the controlled device. When the view is
 * built, the adapter is attached to mCollectList. If the search text is non-empty,
 * GetXiaMiMusicTask fetches results off the main thread and refills that same list in place. A
 * grid tap turns the chosen collection into a BindSoureInfoEntity and hands it to the activity's
 * bound unit. The host must be XiaMiSearchActivity, because getActivity() is cast to that type.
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
import android.widget.GridView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.XiaMiSearchActivity;
import com.talveren.smarthome.adapter.XiaMiCollectAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XiaMiCollectInfoEntity;
import com.talveren.smarthome.entity.XiaMiCollectResultEntity;
import com.talveren.smarthome.entity.XiamiSearchParamEntity;
import com.talveren.smarthome.util.TaobaoUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchCollectFragment extends BaseFragment {
	private GridView mCollectView;
	/**
	 * The adapter holds this list by reference, so it is only cleared and refilled, never
	 * reassigned.
	 */
	private List<XiaMiCollectInfoEntity> mCollectList = new ArrayList<XiaMiCollectInfoEntity>();
	private XiaMiCollectAdapter mCollectAdapter;
	private XiaMiSearchActivity mXiamiSearchActivity;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xiami_collect_layout,container, false);
		mXiamiSearchActivity = (XiaMiSearchActivity) getActivity();
		findView(view);
		setListener();
		mCollectAdapter = new XiaMiCollectAdapter(getActivity(), mCollectList);
		mCollectView.setAdapter(mCollectAdapter);
		// The search runs once per view creation with whatever text the activity holds at that
		// moment; an empty field starts no request.
		String key = mXiamiSearchActivity.mSearchView.getText().toString();
		if (!TextUtils.isEmpty(key)) {
			new GetXiaMiMusicTask().execute(key);
		}
		return view;
	}

	private void findView(View view) {
		mCollectView = (GridView) view.findViewById(R.id.xiam1_collect_layout);
	}

	private void setListener() {
		mCollectView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfoEntity bindSoureInfo = new BindSoureInfoEntity();
				bindSoureInfo.setName(getString(R.string.source_xiami) + "-"+ mCollectList.get(position).getCollect_name());
				bindSoureInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mXiamiSearchActivity.mBindSourceName);
				// The list id fills the %1$s slot, so an id of 123 gives
				// XIAMI:{"feature":2,"id":123}.
				bindSoureInfo.setUrl(String.format("XIAMI:{\"feature\":2,\"id\":%1$s}",mCollectList.get(position).getList_id()));
				mXiamiSearchActivity.mXiamiBoundUnit.showBoundSourceAlert((ManageDeviceEntity)GreeApplaction.mControlDevice, bindSoureInfo);
			}
		});
	}

	class GetXiaMiMusicTask extends AsyncTask<String, Void, XiaMiCollectResultEntity> {

		@Override
		protected XiaMiCollectResultEntity doInBackground(String... params) {
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			XiamiSearchParamEntity xiamiSearchParam = new XiamiSearchParamEntity();
			xiamiSearchParam.setKey(params[0]);
			// Sends the typed key as the search parameter under the collects search method name
			// and parses the reply into XiaMiCollectResultEntity.
			return taobaoUtil.getResult(xiamiSearchParam, "alibaba.xiami.api.search.collects.get",XiaMiCollectResultEntity.class);
		}

		@Override
		protected void onPostExecute(XiaMiCollectResultEntity result) {
			super.onPostExecute(result);
			// A null result leaves the grid showing whatever it held before.
			if (result != null) {
				mCollectList.clear();
				// Assumes the response, its data and its collects list are all present; the grid
				// only shows the new rows after notifyDataSetChanged.
				mCollectList.addAll(result.getUser_get_response().getData().getCollects());
				mCollectAdapter.notifyDataSetChanged();
			}
		}
	}
}
