/*
 * Lists net radio stations from the local database, either for one category or for a searched
 * area, and binds a tapped station to a device source. onCreate reads the title, the classify ID
 * and the bound source name from the intent. onResume reloads mNetSourceList through
 * M1NetRadioInfoDao and then switches between the empty hint and the list. A tap builds a
 * BindSoureInfo of type PLAY_LIST with an "IR:address:-:-" URL and hands it to M1BoundUnit for the
 * control device. Only the custom category gets an add button and a long-press edit/delete menu.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.M1NetSourceAdapter;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.M1BoundUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.dao.M1NetRadioInfoDao;
import com.talveren.smarthome.db.data.M1NetRadioInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.BindSoureInfo;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class M1NetRadioActivity extends TitleActivity {

	/**
	 * A null or empty value means area-search mode; in that case the station list is queried by
	 * the INTENT_CONFIG text instead.
	 */
	private String mRadioClassifyID;
	private ListView mSourceList;
	private TextView mAddRadioHintView;
	/**
	 * The adapter holds this same list, so reloads change it in place with clear and addAll rather
	 * than replacing it.
	 */
	private List<M1NetRadioInfo> mNetSourceList = new ArrayList<M1NetRadioInfo>();
	private LinearLayout mNoRadioHintLayout;
	private LinearLayout mRadioListLayout;
	private M1NetSourceAdapter mM1NetSourceAdapter;
	// 绑定的源Id
	private String mBindSourceName;
	private M1BoundUnit mM1BoundUnit;
	private TextView mPageNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_net_radio_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(getIntent().getStringExtra("INTENT_NAME"));
		titleSytleWhite();
		mRadioClassifyID = getIntent().getStringExtra("INTENT_INDEX");
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mM1BoundUnit = new M1BoundUnit(this);
		findView();
		setListener();
		// The adapter starts with an empty list, which is filled in onResume.
		mM1NetSourceAdapter = new M1NetSourceAdapter(this, mNetSourceList);
		mSourceList.setAdapter(mM1NetSourceAdapter);
	}

	private void findView() {
		mPageNameView = (TextView) findViewById(R.id.page_name);
		mAddRadioHintView = (TextView) findViewById(R.id.add_radio_view);
		mSourceList = (ListView) findViewById(R.id.source_listview);
		mNoRadioHintLayout = (LinearLayout) findViewById(R.id.no_radio_layout);
		mRadioListLayout = (LinearLayout) findViewById(R.id.radio_list_layout);
	}

	private void setListener() {
		mSourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				// A Chinese locale shows the channel's Chinese name; any other locale uses the
				// English name.
				if (CommonUnit.isZh(M1NetRadioActivity.this)) {
					bindSoureInfo.setName(mNetSourceList.get(position)
							.getChannelName());
				} else {
					bindSoureInfo.setName(mNetSourceList.get(position)
							.getChannelEnName());
				}
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				// The URL wraps the channel address; for example, address 123 gives "IR:123:-:-".
				bindSoureInfo.setUrl(String.format("IR:%1$s:-:-",
						mNetSourceList.get(position).getChannelAddress()));
				mM1BoundUnit.showBoundSourceAlert(
						(ManageDevice) GreeApplaction.mControlDevice,
						bindSoureInfo);
			}
		});
		// The null check comes first so that equals is never called on a missing classify ID.
		if (mRadioClassifyID != null
				&& mRadioClassifyID.equals(M1Constat.NetRadioId.CUSTOM)) {
			// 指定为自定义类别，自定义类型显示添加按钮
			setRightImageButtonOnClick(R.drawable.m1_add,
					new OnSingleClickListener() {

						@Override
						public void doOnClick(View v) {
							toEditRadioActivity(null);
						}
					});
			mSourceList
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							String[] items = new String[] {
									M1NetRadioActivity.this
											.getString(R.string.edit),
									M1NetRadioActivity.this
											.getString(R.string.delete) };
							BLListAlert.showAlert(
									M1NetRadioActivity.this,
									M1NetRadioActivity.this
											.getString(R.string.hint), items,
									new BLListAlert.OnAlertSelectId() {

										@Override
										public void onClick(int whichButton) {
											// Index 0 is edit and index 1 is delete, matching the
											// order of the items array above.
											switch (whichButton) {
											case 0:
												toEditRadioActivity(mNetSourceList
														.get(position));
												break;
											case 1:
												deleteAlert(mNetSourceList
														.get(position));
												break;
											default:
												break;
											}
										}
									});
							return true;
						}
					});
		}
	}

	private void deleteAlert(final M1NetRadioInfo radioInfo) {
		BLAlert.showAlert(M1NetRadioActivity.this, R.string.delete_hint,
				new BLAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Only whichButton 0 deletes. The database row is removed before the list
						// entry, so if the DAO throws, the list and adapter stay unchanged.
						if (whichButton == 0) {
							try {
								M1NetRadioInfoDao dao = new M1NetRadioInfoDao(
										getHelper());
								dao.delete(radioInfo);
								mNetSourceList.remove(radioInfo);
								mM1NetSourceAdapter.notifyDataSetChanged();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * The add button passes null and the edit item passes the chosen station; either way it
	 * reaches M1AddCustomRadioActivity under INTENT_ACTION.
	 */
	private void toEditRadioActivity(M1NetRadioInfo radioInfo) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_ACTION", radioInfo);
		intent.setClass(M1NetRadioActivity.this,
				M1AddCustomRadioActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading runs before initView so that the empty check sees fresh data. Doing it on
		// every resume also picks up stations added, edited or deleted elsewhere.
		initM1NetSource();
		initView();
	}

	private void initView() {
		// With no stations, the list is hidden, and the add hint is shown only for the custom
		// category.
		if (mNetSourceList.isEmpty()) {
			mNoRadioHintLayout.setVisibility(View.VISIBLE);
			mRadioListLayout.setVisibility(View.GONE);
			// 自定义类型
			if (mRadioClassifyID != null
					&& mRadioClassifyID.equals(M1Constat.NetRadioId.CUSTOM)) {
				mAddRadioHintView.setVisibility(View.VISIBLE);
			} else {
				mAddRadioHintView.setVisibility(View.GONE);
			}
		} else {
			mNoRadioHintLayout.setVisibility(View.GONE);
			mRadioListLayout.setVisibility(View.VISIBLE);
		}
		mPageNameView.setText(getString(R.string.format_m1_bound_source,
				getString(R.string.music), getSoureName(mBindSourceName)));
	}

	/**
	 * Maps a source ID to its display name by position in M1Constat.SOURCE_ARRAY. It relies on
	 * m1_source_array having the same order. An unmatched ID falls back to index 0, and soucre
	 * must not be null.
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

	private void initM1NetSource() {
		try {
			// The list is cleared first so that repeated resumes do not add duplicate entries.
			mNetSourceList.clear();
			M1NetRadioInfoDao m1NetRadioInfoDao = new M1NetRadioInfoDao(
					getHelper());
			if (TextUtils.isEmpty(mRadioClassifyID)) {
				// ClassifyID为空，为城市搜索电台，config传过来的搜索的城市
				mNetSourceList
						.addAll(m1NetRadioInfoDao.queryRadioByChannelName(getIntent()
								.getStringExtra("INTENT_CONFIG")));
			} else {
				// 根据ClassifyID查询，分类进入的查询
				mNetSourceList
				.addAll(m1NetRadioInfoDao.queryRadioByClassifyId(mRadioClassifyID));
			}
			mM1NetSourceAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
