/*
 * Shows ranking charts as swipeable tabs titled by category, each page a XiaMiRankFragment holding
 * that category's items. It follows the same sequence as the radio screen. Cached JSON from the
 * rank file under TEMP_PATH fills mTypeList and mFragmentList, and the adapter is attached.
 * GetXiaMiMusicTask then fetches alibaba.xiami.api.rank.index.get and rebuilds both lists. The
 * layout is shared with the radio screen, so the same tabs and pager ids are looked up.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.FileUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.XiaMiRankResultEntity;
import com.talveren.smarthome.entity.XiaMiRankTypeInfoEntity;
import com.talveren.smarthome.fragment.BaseFragment;
import com.talveren.smarthome.fragment.XiaMiRankFragment;
import com.talveren.smarthome.util.M1BoundUtil;
import com.talveren.smarthome.util.TaobaoUtil;
import com.talveren.smarthome.view.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XiaMiRankActivity extends TitleActivity {
	private PagerSlidingTabStrip mTabsView;
	private ViewPager mViewPager;
	private MyPagerAdapter mMyPagerAdapter;
	public String mBindSourceName;
	private List<XiaMiRankTypeInfoEntity> mTypeList = new ArrayList<XiaMiRankTypeInfoEntity>();
	private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
	public M1BoundUtil mXiamiBoundUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_radio_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.xiami_rank);
		titleSytleWhite();
		mXiamiBoundUnit = new M1BoundUtil(this, M1HomeActivity.class);

		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		// Runs before the adapter is set so that a cached chart list is visible before the network
		// call returns.
		loadLocalFile();
		findView();
		mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mMyPagerAdapter);
		mTabsView.setViewPager(mViewPager);
		new GetXiaMiMusicTask().execute();
	}

	private void findView() {
		mTabsView = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	/**
	 * An empty file leaves both lists empty. Any exception while reading or parsing is logged and
	 * swallowed, and whatever was added before it stays in the lists.
	 */
	private void loadLocalFile() {
		try {
			String json = FileUtil.getStringByFile(SettingsEntity.TEMP_PATH + File.separator + "rank");
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new Gson();
				XiaMiRankResultEntity result = gson.fromJson(json, XiaMiRankResultEntity.class);
				if (result != null) {
					mTypeList.addAll(result.getUser_get_response().getData());
					for (int i = 0; i < mTypeList.size(); i++) {
						mFragmentList.add(XiaMiRankFragment.newInstance(mTypeList.get(i).getItems()));

					}
				}
			}
		} catch (Exception e) {
			LogUtil.i(">>>>>xiami rank", e.getMessage(), e);
		}
	}

	class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiaMiRankResultEntity> {

		@Override
		protected XiaMiRankResultEntity doInBackground(Void... params) {
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			// Uses the same directory and name that loadLocalFile reads, so the next launch can
			// start from this result.
			taobaoUtil.setSaveFile(true, SettingsEntity.TEMP_PATH, "rank");
			return taobaoUtil.getResult("alibaba.xiami.api.rank.index.get", XiaMiRankResultEntity.class);
		}

		@Override
		protected void onPostExecute(XiaMiRankResultEntity result) {
			super.onPostExecute(result);
			// A null result keeps whatever the cache provided.
			if (result != null) {
				// Clearing first replaces the cached categories rather than appending to them, and
				// it keeps the two lists aligned by index.
				mTypeList.clear();
				mTypeList.addAll(result.getUser_get_response().getData());
				mFragmentList.clear();
				for (int i = 0; i < mTypeList.size(); i++) {
					mFragmentList.add(XiaMiRankFragment.newInstance(mTypeList.get(i).getItems()));
				}
				mMyPagerAdapter.notifyDataSetChanged();
				mTabsView.notifyDataSetChanged();
			}
		}

	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTypeList.get(position).getCategory();
		}

		@Override
		public int getCount() {
			return mTypeList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE forces every page to be recreated on notifyDataSetChanged, so pages
			// built from the cache are replaced by the fresh fragments.
			return POSITION_NONE;
		}
	}
}
