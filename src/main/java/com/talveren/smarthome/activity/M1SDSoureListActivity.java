/*
 * Lists folders and files on the controlled device's SD card one page at a time, requesting each
 * page through JSONScoketAccessor and appending directories, then files, to the list the adapter
 * shows. Tapping a file offers to bind it as a play-list source. Tapping a folder offers the same
 * binding plus an action that opens another instance of this activity for that folder, so each
 * instance shows one level. Pulling from the end asks for the next page until the last reported
 * page is reached. The bind source name is carried through every nested instance.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.M1SDCardSourceAdapter;
import com.talveren.smarthome.common.M1BoundUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.BindSoureInfo;
import com.talveren.smarthome.net.data.M1GetSDPathParam;
import com.talveren.smarthome.net.data.M1GetSDPathResult;
import com.talveren.smarthome.net.data.SDInfo;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class M1SDSoureListActivity extends TitleActivity {

	private ListView mSourceList;
	private M1SDCardSourceAdapter mM1SourceAdapter;
	private TextView mPageNameView;
	private String mBindSourceName;
	private M1BoundUnit mM1BoundUnit;
	private ManageDevice mDevice;
	/**
	 * One request object is reused for every page; its path is set once in onCreate and only its
	 * page changes.
	 */
	private M1GetSDPathParam mM1GetSDPathParam;
	private JSONScoketAccessor mJsonScoketAccessor;
	private List<SDInfo> mSDCardPathList = new ArrayList<SDInfo>();

	private PullToRefreshScrollView mPullToRefreshScrollView;

	/**
	 * mPage is the page the device last returned and is compared as a zero-based index against the
	 * count in mTotalPage; 0 total means no reply has arrived yet.
	 */
	private int mPage = 0;
	private int mTotalPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_sd_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		titleSytleWhite();
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mM1BoundUnit = new M1BoundUnit(this);
		mM1GetSDPathParam = new M1GetSDPathParam();
		mM1GetSDPathParam.setPage(mPage);
		// For nested instances this is the folder path sent by toFolderActivity.
		mM1GetSDPathParam.setValue(getIntent().getStringExtra(
				"INTENT_POSITION"));
		mJsonScoketAccessor = new JSONScoketAccessor(this);
		findView();
		setListener();
		mM1SourceAdapter = new M1SDCardSourceAdapter(
				M1SDSoureListActivity.this, mSDCardPathList);
		mSourceList.setAdapter(mM1SourceAdapter);
		initView();
		querySDCardFile();
	}

	private void findView() {
		mPageNameView = (TextView) findViewById(R.id.page_name);
		mSourceList = (ListView) findViewById(R.id.source_listview);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_sd_list);
		// Only pulling from the end triggers a refresh, which drives the paging below.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void setListener() {
		mSourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index mSDCardPathList, the same list the adapter displays.
				final SDInfo sdInfo = mSDCardPathList.get(position);
				if (sdInfo.isFile()) {
					bindSouceInfo(sdInfo);
				} else {
					bindFolderSouceInfo(sdInfo);
				}
			}
		});
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Load the next page, or start over when the total is unknown
						if (mTotalPage <= 0) {
							mPage = 0;
							mM1GetSDPathParam.setPage(mPage);
							querySDCardFile();
						} else if (mPage < mTotalPage - 1) {
							// mPage is not advanced here; it is taken from the device's reply in
							// querySDCardFile.
							mM1GetSDPathParam.setPage(mPage + 1);
							querySDCardFile();
						} else {
							mPullToRefreshScrollView.onRefreshComplete();
						}
					}
				});
	}

	private void bindSouceInfo(SDInfo sdInfo) {
		BindSoureInfo bindSoureInfo = new BindSoureInfo();
		// The name is the last path segment; split drops trailing empty strings, so "a/b/" gives
		// "b" and "a/c.mp3" gives "c.mp3".
		String[] names = sdInfo.getPath().split("/");
		bindSoureInfo.setName(names[names.length - 1]);
		bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
		bindSoureInfo.setSource(mBindSourceName);
		// The URL wraps the path, e.g. "/music/c.mp3" becomes "SD:/music/c.mp3:-:-".
		bindSoureInfo.setUrl(String.format("SD:%1$s:-:-", sdInfo.getPath()));
		mM1BoundUnit.showBoundSourceAlert(
				(ManageDevice) GreeApplaction.mControlDevice, bindSoureInfo);
	}

	private void bindFolderSouceInfo(final SDInfo sdInfo) {
		BindSoureInfo bindSoureInfo = new BindSoureInfo();
		String[] names = sdInfo.getPath().split("/");
		bindSoureInfo.setName(names[names.length - 1]);
		bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
		bindSoureInfo.setSource(mBindSourceName);
		bindSoureInfo.setUrl(String.format("SD:%1$s:-:-", sdInfo.getPath()));
		// The folder alert carries the same binding as a file, plus a click that opens the folder.
		mM1BoundUnit.showTFFolderBoundSourceAlert(
				(ManageDevice) GreeApplaction.mControlDevice, bindSoureInfo,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						toFolderActivity(sdInfo.getPath());
					}
				});
	}

	private void toFolderActivity(String path) {
		Intent intent = new Intent();
		intent.setClass(M1SDSoureListActivity.this,
				M1SDSoureListActivity.class);
		intent.putExtra("INTENT_ACTION", mBindSourceName);
		intent.putExtra("INTENT_POSITION", path);
		// If the path ends with "/", this name is empty and initView in the new instance falls
		// back to the source_sd title.
		intent.putExtra("INTENT_NAME",
				path.substring(path.lastIndexOf("/") + 1));
		startActivity(intent);
	}

	private void initView() {
		String title = getIntent().getStringExtra("INTENT_NAME");
		if (TextUtils.isEmpty(title)) {
			setTitle(R.string.source_sd);
		} else {
			setTitle(title);
		}
		mPageNameView.setText(getString(R.string.format_m1_bound_source,
				getString(R.string.music), getSoureName(mBindSourceName)));
	}

	/**
	 * Maps the source name to its display name via its index in M1Constat.SOURCE_ARRAY; a name not
	 * found falls back to index 0.
	 */
	private String getSoureName(String soucre) {
		String[] soureNameArray = getResources().getStringArray(
				R.array.m1_source_array);
		int postion = 0;
		for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
			if (soucre.equals(M1Constat.SOURCE_ARRAY[i])) {
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}

	private void querySDCardFile() {
		// A request is sent only when the device's sd value is not 1; otherwise the refresh
		// indicator is just stopped.
		if (mDevice.getM1Info().getM1QueryDeviceInfoResult().getSd() != 1) {
			mJsonScoketAccessor.execute(mDevice, mM1GetSDPathParam,
					M1GetSDPathResult.class,
					new JSONScoketAccessor.AccessListener() {

						@SuppressWarnings("unchecked")
						@Override
						public <T> void complete(T resultObject) {
							M1GetSDPathResult m1GetSDPathResult = (M1GetSDPathResult) resultObject;
							if (m1GetSDPathResult != null) {
								// Total and page come from the reply, so the next refresh asks for
								// one past the page the device actually returned.
								mTotalPage = m1GetSDPathResult.getTotal();
								mPage = m1GetSDPathResult.getPage();
								changData(m1GetSDPathResult);
								mM1SourceAdapter.notifyDataSetChanged();
							}
							// The indicator is stopped whether or not a result arrived.
							mPullToRefreshScrollView.onRefreshComplete();
						}
					});
		} else {
			mPullToRefreshScrollView.onRefreshComplete();
		}
	}

	/**
	 * Appends without clearing, so each page adds to what is shown, with the page's directories
	 * before its files.
	 */
	private void changData(M1GetSDPathResult m1GetSDPathResult) {
		if (m1GetSDPathResult.getDir() != null) {
			for (String path : m1GetSDPathResult.getDir()) {
				SDInfo sdInfo = new SDInfo();
				sdInfo.setFile(false);
				sdInfo.setPath(path);
				mSDCardPathList.add(sdInfo);
			}
		}
		if (m1GetSDPathResult.getFile() != null) {
			for (String path : m1GetSDPathResult.getFile()) {
				SDInfo sdInfo = new SDInfo();
				sdInfo.setFile(true);
				sdInfo.setPath(path);
				mSDCardPathList.add(sdInfo);
			}
		}

	}
}
