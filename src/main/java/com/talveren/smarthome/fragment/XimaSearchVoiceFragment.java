/*
 * Shows track search results for the search text held by the hosting XiMaSearchActivity, fetching
 * pages in the background and appending them to one list shown by the nested XimaTrackAdapter.
 * setContentView builds the views, wires the listeners and requests page 1 only when the search
 * text is non-empty. A pull from the end requests the page after the stored result's page until
 * the page count derived from its total is reached. Each successful GetAlbumsTask replaces the
 * stored result, appends its tracks and notifies the adapter. Tapping a track builds a play-list
 * bind entry and hands it to the activity's bound unit for the current control device.
 */
package com.talveren.smarthome.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talveren.common.net.JSONAccessor;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.XiMaSearchActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XimaSearchParamEntity;
import com.talveren.smarthome.entity.XimaVoiceResultEntity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class XimaSearchVoiceFragment extends BaseFragment {

	private ListView mAlbumListView;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	/**
	 * This is the track list shared with mRadioAdapter. Tasks append to it in place, so its order
	 * is also the row order used by item clicks.
	 */
	private List<XimaVoiceResultEntity.TrackInfo> mAlbumsList = new ArrayList<XimaVoiceResultEntity.TrackInfo>();

	private XiMaSearchActivity mXiamiSearchActivity;

	private String mSearchKey;

	private XimaTrackAdapter mRadioAdapter;

	private JSONAccessor mJsonAccessor;
	
	/**
	 * Holds the latest successful track page. It stays null until page 1 succeeds, so early pulls
	 * just end the refresh.
	 */
	private XimaVoiceResultEntity mXiMaAlbumsResult;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.xima_album_layout, container, false);
		mXiamiSearchActivity = (XiMaSearchActivity) getActivity();
		mJsonAccessor = new JSONAccessor(getActivity(),
				JSONAccessor.METHOD_GET);
		findView(v);
		setListener();
		mRadioAdapter = new XimaTrackAdapter(getActivity(), mAlbumsList);
		mAlbumListView.setAdapter(mRadioAdapter);

		// The key is read once, when the view is built, and every later page request reuses it.
		mSearchKey = mXiamiSearchActivity.mSearchView.getText().toString();
		if (!TextUtils.isEmpty(mSearchKey)) {
			new GetAlbumsTask().execute(1);
		}
		return v;
	}

	private void findView(View view) {
		mPullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		mAlbumListView = (ListView) view.findViewById(R.id.albumslist);
	}

	private void setListener() {
		mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BindSoureInfoEntity entity = new BindSoureInfoEntity();
				entity.setName(getString(R.string.ximalaya) + "-"
						+ mAlbumsList.get(position).getTitle());
				entity.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				entity.setSource(mXiamiSearchActivity.mBindSourceName);
				// The track id is placed unquoted with feature 2, so id 77 gives
				// XIMALAYA:{"feature":2,"id":77}.
				entity.setUrl(String.format("XIMALAYA:{\"feature\":2,\"id\":%1$s}", mAlbumsList.get(position).getId()));
				mXiamiSearchActivity.mXiamiBoundUnit.showBoundSourceAlert(
						(ManageDeviceEntity) GreeApplaction.mControlDevice, entity);
			}

		});
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// load the next page while more results remain
						if (mXiMaAlbumsResult != null
								&& mXiMaAlbumsResult.getPage() < mXiMaAlbumsResult
										.getTotal_count()
										/ 20
										+ (mXiMaAlbumsResult.getTotal_count()
										% 20 == 0 ? 0 : 1)) {
							// The limit is total_count over 20, rounded up. A total of 40 gives 2
							// + 0 = 2 pages and 41 gives 3, so page 2 of 41 results still fetches
							// page 3.
							new GetAlbumsTask().execute(mXiMaAlbumsResult.getPage() + 1);
						} else {
							// Without this call the pull indicator would keep spinning when no
							// further page is requested.
							mPullToRefreshScrollView.onRefreshComplete();
						}
					}
				});
	}

	class GetAlbumsTask extends AsyncTask<Integer, Void, XimaVoiceResultEntity> {

		@Override
		protected XimaVoiceResultEntity doInBackground(Integer... params) {
			XimaSearchParamEntity entity = new XimaSearchParamEntity(
					mXiamiSearchActivity.mIemiString);
			entity.setPage(params[0]);
			entity.setQ(mSearchKey);
			return mJsonAccessor.execute("http://3rd.ximalaya.com/search/tracks", entity,
					XimaVoiceResultEntity.class);
		}

		@Override
		protected void onPostExecute(XimaVoiceResultEntity result) {
			super.onPostExecute(result);
			// The refresh ends first, so failed or null responses also clear the indicator; only a
			// ret of 0 updates the stored result and the list.
			mPullToRefreshScrollView.onRefreshComplete();
			if (result != null && result.getRet() == 0) {
				mXiMaAlbumsResult = result;
				mAlbumsList.addAll(result.getTracks());
				mRadioAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The layout and text view ids passed to the super constructor are 0. That works only because
	 * getView is overridden and inflates its own row layout.
	 */
	class XimaTrackAdapter extends ArrayAdapter<XimaVoiceResultEntity.TrackInfo> {

		private FinalBitmap mBitmapUtils;
		private LayoutInflater mInflater;

		public XimaTrackAdapter(Context context,
				List<XimaVoiceResultEntity.TrackInfo> objects) {
			super(context, 0, 0, objects);
			mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row is inflated and its views cached in a ViewHolder tag only when convertView is
			// null. Otherwise the cached holder is reused, so both fields below must be set again
			// for the current position.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.xima_voice_list_item_layout, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.category_icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.category_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The small cover URL is passed to FinalBitmap on every bind, recycled rows included,
			// so each row's icon is requested for its current track.
			mBitmapUtils.display(viewHolder.icon, getItem(position)
					.getCover_url_small());
			viewHolder.name.setText(getItem(position).getTitle());
			return convertView;
		}

		/**
		 * Caches a row's icon and title views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}
}
