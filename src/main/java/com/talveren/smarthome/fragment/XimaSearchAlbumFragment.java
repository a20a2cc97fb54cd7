/*
 * Shows album search results for the search text held by the hosting XiMaSearchActivity, loading
 * them page by page in the background and appending every page to one list. setContentView builds
 * the views, wires the listeners and starts GetAlbumsTask for page 1 when the search text is
 * non-empty. Pulling up at the end of the scroll view asks for the next page while more remain.
 * Each successful task stores its result, whose page and total count decide the next pull, and
 * adds its albums to the list the adapter shows. Tapping an album builds a play-list bind entry
 * and passes it to the activity's bound unit for the current control device.
 */
package com.talveren.smarthome.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.talveren.common.net.JSONAccessor;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.XiMaSearchActivity;
import com.talveren.smarthome.adapter.XimaAlbumAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XiMaAlbumsResultEntity;
import com.talveren.smarthome.entity.XimaSearchParamEntity;

import java.util.ArrayList;
import java.util.List;

public class XimaSearchAlbumFragment extends BaseFragment{

	private ListView mAlbumListView;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	/**
	 * This is the adapter's backing list, filled in place by each task, so the adapter must be
	 * notified after every append rather than given a new list.
	 */
	private List<XiMaAlbumsResultEntity.XiMaAlbumInfo> mAlbumsList = new ArrayList<XiMaAlbumsResultEntity.XiMaAlbumInfo>();

	private XiMaSearchActivity mXiamiSearchActivity;

	private JSONAccessor mJsonAccessor;

	/**
	 * Holds the last successful page result. It is null until page 1 arrives, so a pull before
	 * then only ends the refresh.
	 */
	private XiMaAlbumsResultEntity mXiMaAlbumsResult;

	private String mSearchKey;

	private XimaAlbumAdapter mRadioAdapter;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.xima_album_layout, container, false);
		mXiamiSearchActivity = (XiMaSearchActivity)getActivity();
		mJsonAccessor = new JSONAccessor(getActivity(), JSONAccessor.METHOD_GET);
		findView(v);
		setListener();
		mRadioAdapter = new XimaAlbumAdapter(getActivity(), mAlbumsList);
		mAlbumListView.setAdapter(mRadioAdapter);
		
		// The key is read once here and reused by every later page request, so editing the search
		// view afterwards does not change what this fragment pages through.
		mSearchKey = mXiamiSearchActivity.mSearchView.getText().toString();
		if (!TextUtils.isEmpty(mSearchKey)) {
			new GetAlbumsTask().execute(1);
		}
		return v;
	}

	private void findView(View view) {
		mPullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_scrollview);
		mAlbumListView = (ListView)view.findViewById(R.id.albumslist);
	}

	private void setListener() {
		mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfoEntity entity = new BindSoureInfoEntity();
				// Position indexes mAlbumsList directly, which matches the rows shown because the
				// adapter wraps that same list.
				entity.setName(getString(R.string.ximalaya) + "-" + mAlbumsList.get(position).getTitle());
				entity.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				entity.setSource(mXiamiSearchActivity.mBindSourceName);
				// The id goes unquoted into the string with feature 1, so id 123 gives
				// XIMALAYA:{"feature":1,"id":123}.
				entity.setUrl(String.format("XIMALAYA:{\"feature\":1,\"id\":%1$s}", mAlbumsList.get(position).getId()));
				mXiamiSearchActivity.mXiamiBoundUnit.showBoundSourceAlert((ManageDeviceEntity)GreeApplaction.mControlDevice, entity);
			}
			
		});
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// load the next page while more results remain
				if (mXiMaAlbumsResult != null && mXiMaAlbumsResult.getPage() < mXiMaAlbumsResult.getTotal_count() / 20 + (mXiMaAlbumsResult.getTotal_count() % 20 > 0 ? 1 : 0)) {
					// The page count is total_count divided by 20, rounded up. A total of 45 gives
					// 2 + 1 = 3 pages, so on page 2 a pull fetches page 3, and on page 3 it only
					// ends the refresh.
					new GetAlbumsTask().execute(mXiMaAlbumsResult.getPage() + 1);
				} else {
					// Ending the refresh here keeps the pull indicator from staying up when
					// nothing is loaded.
					mPullToRefreshScrollView.onRefreshComplete();
				}
			}
		});
	}
	
	class GetAlbumsTask extends AsyncTask<Integer, Void, XiMaAlbumsResultEntity> {

		@Override
		protected XiMaAlbumsResultEntity doInBackground(Integer... params) {
			 XimaSearchParamEntity entity = new XimaSearchParamEntity(mXiamiSearchActivity.mIemiString);
			 entity.setPage(params[0]);
			 entity.setQ(mSearchKey);
			mJsonAccessor.enableJsonLog(true);
			return mJsonAccessor.execute("http://3rd.ximalaya.com/search/albums", entity, XiMaAlbumsResultEntity.class);
		}

		@Override
		protected void onPostExecute(XiMaAlbumsResultEntity result) {
			super.onPostExecute(result);
			// The refresh ends before the result is checked, so a null or failed response still
			// clears the indicator while leaving the list and the stored result unchanged.
			mPullToRefreshScrollView.onRefreshComplete();
			if (result != null && result.getRet() == 0) {
				mXiMaAlbumsResult = result;
				mAlbumsList.addAll(result.getAlbums());
				mRadioAdapter.notifyDataSetChanged();
			}
		}
	}
}
