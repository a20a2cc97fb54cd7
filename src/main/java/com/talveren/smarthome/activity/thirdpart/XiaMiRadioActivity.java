/*
 * Shows radio categories as swipeable tabs, each page a XiaMiRadioFragment holding one category's
 * radios. onCreate first fills mTypeList and mFragmentList from a cached JSON file, then attaches
 * MyPagerAdapter so any cached tabs appear at once. It then starts GetXiaMiMusicTask to fetch
 * fresh data. When the fetch returns, both lists are rebuilt and the adapter and tab strip are
 * told to redraw. The two lists must stay the same length because the adapter indexes both with
 * one position.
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
import com.talveren.smarthome.entity.XiaMiRadioResultEntity;
import com.talveren.smarthome.entity.XiaMiRadioTypeInfoEntity;
import com.talveren.smarthome.fragment.BaseFragment;
import com.talveren.smarthome.fragment.XiaMiRadioFragment;
import com.talveren.smarthome.util.M1BoundUtil;
import com.talveren.smarthome.util.TaobaoUtil;
import com.talveren.smarthome.view.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XiaMiRadioActivity extends TitleActivity {
	private PagerSlidingTabStrip mTabsView;
	private ViewPager mViewPager;
	private MyPagerAdapter mMyPagerAdapter;
	public String mBindSourceName;
	private List<XiaMiRadioTypeInfoEntity> mTypeList = new ArrayList<XiaMiRadioTypeInfoEntity>();
	private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
	public M1BoundUtil mXiamiBoundUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_radio_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.xiami_radio);
		titleSytleWhite();
		mXiamiBoundUnit = new M1BoundUtil(this, M1HomeActivity.class);

		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		// This must run before the adapter is created so that cached categories already fill
		// mTypeList when the ViewPager first asks for its count.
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
	 * Reads the file radio under TEMP_PATH, the same directory and name the background task passes
	 * to setSaveFile. Empty or missing text leaves both lists empty. Any parse or access exception
	 * is logged and swallowed, so the screen starts without tabs until the network result arrives.
	 */
	private void loadLocalFile() {
		try {
			String json = FileUtil.getStringByFile(SettingsEntity.TEMP_PATH + File.separator + "radio");
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new Gson();
				XiaMiRadioResultEntity result = gson.fromJson(json, XiaMiRadioResultEntity.class);
				if (result != null) {
					mTypeList.addAll(result.getUser_get_response().getData());
					for (int i = 0; i < mTypeList.size(); i++) {
						mFragmentList.add(XiaMiRadioFragment.newInstance(mTypeList.get(i).getRadios(), mTypeList.get(i)
								.getType_id()));
					}
				}
			}
		} catch (Exception e) {
			LogUtil.i(">>>>>xiami radio", e.getMessage(), e);
		}
	}

	class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiaMiRadioResultEntity> {

		@Override
		protected XiaMiRadioResultEntity doInBackground(Void... params) {
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			// Uses the same directory and name that loadLocalFile reads from.
			taobaoUtil.setSaveFile(true, SettingsEntity.TEMP_PATH, "radio");
			return taobaoUtil.getResult("alibaba.xiami.api.radio.info", XiaMiRadioResultEntity.class);
		}

		@Override
		protected void onPostExecute(XiaMiRadioResultEntity result) {
			super.onPostExecute(result);
			// A failed fetch keeps the cached tabs, and a result that arrives while the screen is
			// finishing is dropped without touching its views.
			if (result == null || isFinishing()) {
				return;
			}
			if (result != null) {
				// Both lists are cleared before refilling so the new data replaces the cached
				// categories instead of being appended after them.
				mTypeList.clear();
				mTypeList.addAll(result.getUser_get_response().getData());
				mFragmentList.clear();
				for (int i = 0; i < mTypeList.size(); i++) {
					mFragmentList.add(XiaMiRadioFragment.newInstance(mTypeList.get(i).getRadios(), mTypeList.get(i)
							.getType_id()));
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
			return mTypeList.get(position).getType_name();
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
			// Returning POSITION_NONE makes the ViewPager discard and re-request every page after
			// notifyDataSetChanged. This is what lets the rebuilt fragment list replace the pages
			// built from the cache.
			return POSITION_NONE;
		}
	}
}
