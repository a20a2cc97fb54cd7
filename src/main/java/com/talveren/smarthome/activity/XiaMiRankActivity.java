/*
 * Shows ranking categories as swipeable tabs, each page a XiaMiRankFragment built from one
 * category's items, and reuses the radio screen's layout. onCreate loads a cached JSON reply from
 * Settings.TEMP_PATH into mTypeList and mFragmentList, binds the pager adapter and tab strip, and
 * then starts GetXiaMiMusicTask. The task fetches rankings in the background through TaobaoUtil,
 * which is pointed at the same cache path. When a reply arrives, the task rebuilds both lists in
 * step and asks the adapter and tab strip to refresh.
 */
package com.talveren.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.M1BoundUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.common.TaobaoUtil;
import com.talveren.smarthome.fragment.BaseFragment;
import com.talveren.smarthome.fragment.XiaMiRankFragment;
import com.talveren.smarthome.net.data.XiaMiRankResult;
import com.talveren.smarthome.net.data.XiaMiRankTypeInfo;
import com.talveren.smarthome.view.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XiaMiRankActivity extends TitleActivity {

    private ViewPager mViewPager;
    private MyPagerAdapter mMyPagerAdapter;
    private PagerSlidingTabStrip mTabsView;
    /**
     * Rank categories in tab order; page titles come from each entry's category, and the page
     * count comes from this list's size.
     */
    private List<XiaMiRankTypeInfo> mTypeList = new ArrayList<XiaMiRankTypeInfo>();
    /**
     * Index-matched with mTypeList, one fragment per category.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    public M1BoundUnit mXiamiBoundUnit;
    public String mBindSourceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the radio screen's layout, which supplies the tabs and pager ids looked up in
        // findView.
        setContentView(R.layout.xiami_radio_layout);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        setTitle(R.string.xiami_rank);
        titleSytleWhite();
        mXiamiBoundUnit = new M1BoundUnit(this);
        mBindSourceName = this.getIntent().getStringExtra("INTENT_ACTION");
        // Fills the lists before the adapter is created, so cached tabs show on the first layout
        // pass.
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
     * Reads the rank cache; an absent or empty file leaves no tabs until the network reply. Parse
     * errors are logged and ignored, so the screen still opens.
     */
    private void loadLocalFile() {
        try {
            String jsonData = FileUtils.getStringByFile(Settings.TEMP_PATH + File.separator + "rank");
            if (!TextUtils.isEmpty(jsonData)) {
                Gson gson = new Gson();
                XiaMiRankResult rankResult = gson.fromJson(jsonData, XiaMiRankResult.class);
                if (rankResult != null) {
                    mTypeList.addAll(rankResult.getUser_get_response().getData());
                    for (int i = 0; i < mTypeList.size(); i++) {
                        mFragmentList.add(XiaMiRankFragment.newInstance(mTypeList.get(i).getItems()));
                    }
                }
            }
        } catch (Exception e) {
            LogUnit.i(">>>>>xiami rank", e.getMessage(), e);
        }
    }

    class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiaMiRankResult> {

        @Override
        protected XiaMiRankResult doInBackground(Void... params) {
            TaobaoUtil taobaoUtil = new TaobaoUtil();
            // The reply is saved as the rank file that loadLocalFile reads on the next launch.
            taobaoUtil.setSaveFile(true, Settings.TEMP_PATH, "rank");
            return taobaoUtil.getResult("alibaba.xiami.api.rank.index.get", XiaMiRankResult.class);
        }

        @Override
        protected void onPostExecute(XiaMiRankResult result) {
            super.onPostExecute(result);
            // Only a non-null reply replaces the tabs; a failed fetch keeps whatever the cache
            // provided.
            if (result != null) {
                mTypeList.clear();
                mTypeList.addAll(result.getUser_get_response().getData());
                // The fragment list is cleared and rebuilt right after the type list, so a reply
                // with 3 categories gives exactly 3 pages.
                mFragmentList.clear();
                for (int i = 0; i < mTypeList.size(); i++) {
                    mFragmentList.add(XiaMiRankFragment.newInstance(mTypeList.get(i).getItems()));
                }

                // Both the adapter and the strip need the notice, because the strip draws its own
                // tab titles from the adapter.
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
            // POSITION_NONE makes every notifyDataSetChanged discard all pages and rebuild them
            // from mFragmentList.
            return POSITION_NONE;
        }

    }
}
