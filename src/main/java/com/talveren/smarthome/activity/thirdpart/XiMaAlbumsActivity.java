/*
 * Shows the hot albums for one category tag as a list that grows page by page, and lets the user
 * bind a tapped album as a playlist source. onCreate reads the bind source name, category and tag
 * from the intent extras, wires the list and pull-to-refresh, then runs GetAlbumsTask for page 1
 * behind a progress dialog. Each later pull from the bottom asks for the next page without a
 * dialog. onPostExecute appends the albums to the shared mAlbumsList that the adapter draws and
 * keeps the last result in mXiMaAlbumsResultEntity, whose page and total count decide whether
 * another page is fetched.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.talveren.common.net.JSONAccessor;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.XimaAlbumAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XiMaAlbumsParamEntity;
import com.talveren.smarthome.entity.XiMaAlbumsResultEntity;
import com.talveren.smarthome.entity.XimaCategoriesResultEntity;
import com.talveren.smarthome.entity.XimaCategoryTagResultEntity;
import com.talveren.smarthome.util.M1BoundUtil;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class XiMaAlbumsActivity extends TitleActivity {
	private PullToRefreshScrollView mPullToRefreshScrollView;

	private ListView mGridAlbumListView;

	private String mBindSourceName;

	private XimaCategoryTagResultEntity.CategoryTagInfo mCategoryTagInfo;

	private XimaAlbumAdapter mRadioAdapter;

	/**
	 * Passed to the adapter as its data and only ever appended to, so a click position indexes the
	 * same album the row shows.
	 */
	private List<XiMaAlbumsResultEntity.XiMaAlbumInfo> mAlbumsList = new ArrayList<XiMaAlbumsResultEntity.XiMaAlbumInfo>();

	private XimaCategoriesResultEntity.Category mCategory;

	/**
	 * Last successful page response; stays null until the first page arrives, and while null a
	 * pull just ends the refresh.
	 */
	private XiMaAlbumsResultEntity mXiMaAlbumsResultEntity;

	private M1BoundUtil mXiamiBoundUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xima_album_layout);

		setBackVisible(R.drawable.m1_back, R.color.m1_orange);

		titleSytleWhite();

		mXiamiBoundUnit = new M1BoundUtil(this, M1HomeActivity.class);

		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");

		mCategory = (XimaCategoriesResultEntity.Category) getIntent().getSerializableExtra("INTENT_CONFIG");

		mCategoryTagInfo = (XimaCategoryTagResultEntity.CategoryTagInfo) getIntent().getSerializableExtra("INTENT_EDIT_TYPE");

		findView();

		setListener();

		mRadioAdapter = new XimaAlbumAdapter(this, mAlbumsList);

		mGridAlbumListView.setAdapter(mRadioAdapter);

		// The tag extra must be present, otherwise getName throws before any request is made.
		setTitle(mCategoryTagInfo.getName());

		// The first page is requested with the dialog; later pages come from the pull handler.
		new GetAlbumsTask(true).execute(1);
	}

	private void findView() {

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		mGridAlbumListView = (ListView) findViewById(R.id.albumslist);
	}

	private void setListener() {
		mGridAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfoEntity mBoundEntity = new BindSoureInfoEntity();

				mBoundEntity.setName(getString(R.string.ximalaya) + "-" + mAlbumsList.get(position).getTitle());

				mBoundEntity.setPbType(M1ConstatEntity.PBType.PLAY_LIST);

				mBoundEntity.setSource(mBindSourceName);

				// The album id fills the %1$s slot, so an album with id 42 yields
				// XIMALAYA:{"feature":1,"id":42}.
				mBoundEntity
						.setUrl(String.format("XIMALAYA:{\"feature\":1,\"id\":%1$s}", mAlbumsList.get(position).getId()));

				// The current control device is cast to ManageDeviceEntity, so it must be one when
				// an album is tapped.
				mXiamiBoundUnit.showBoundSourceAlert((ManageDeviceEntity) GreeApplaction.mControlDevice, mBoundEntity);
			}
		});

		// Only pulling past the bottom fires onRefresh, which this screen uses to load more rather
		// than to reload.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 20 albums per page; load the next page only while one is left
				if (mXiMaAlbumsResultEntity != null
						&& mXiMaAlbumsResultEntity.getPage() < (mXiMaAlbumsResultEntity.getTotal_count() / 20 + (mXiMaAlbumsResultEntity
								.getTotal_count() % 20 > 0 ? 1 : 0))) {
					// With total_count 45 the page count is 45 / 20 + 1 = 3, so pulls at pages 1
					// and 2 fetch pages 2 and 3, and a pull at page 3 only ends the refresh.
					new GetAlbumsTask(false).execute(mXiMaAlbumsResultEntity.getPage() + 1);
				} else {
					// Without this call the pull indicator would keep spinning when no page is
					// left.
					mPullToRefreshScrollView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * The device id is sent as the identifying parameter of every request on this screen.
	 */
	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	class GetAlbumsTask extends AsyncTask<Integer, Void, XiMaAlbumsResultEntity> {
		/**
		 * Created only when showDialog is true, so it is null for later page loads; onPostExecute
		 * checks for that.
		 */
		MyProgressDialog myProgressDialog;

		private boolean showDialog;

		public GetAlbumsTask(boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (showDialog) {
				myProgressDialog = MyProgressDialog.createDialog(XiMaAlbumsActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
		}

		@Override
		protected XiMaAlbumsResultEntity doInBackground(Integer... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(XiMaAlbumsActivity.this, JSONAccessor.METHOD_GET);

			XiMaAlbumsParamEntity paramEntity = new XiMaAlbumsParamEntity(getIMEI());

			// params[0] carries the page number handed to execute.
			paramEntity.setPage(params[0]);

			// The tag name is percent-encoded with Uri.encode so non-ASCII names can go into the
			// request.
			paramEntity.setTag(Uri.encode(mCategoryTagInfo.getName()));
			
			jsonAccessor.enableJsonLog(true);

			// The category id fills the path segment of the hot-albums endpoint.
			return jsonAccessor.execute(String.format("http://3rd.ximalaya.com/categories/%1$s/hot_albums",
					mCategory.getId()), paramEntity, XiMaAlbumsResultEntity.class);
		}

		@Override
		protected void onPostExecute(XiMaAlbumsResultEntity result) {
			super.onPostExecute(result);

			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			// The refresh ends whether or not the request worked, so the user can pull again after
			// a failure.
			mPullToRefreshScrollView.onRefreshComplete();
			// A null result or a nonzero ret changes nothing, so mXiMaAlbumsResultEntity keeps the
			// previous page and the next pull asks for the same page again.
			if (result != null && result.getRet() == 0) {
				mXiMaAlbumsResultEntity = result;

				mAlbumsList.addAll(result.getAlbums());

				mRadioAdapter.notifyDataSetChanged();
			}
		}

	}
}
