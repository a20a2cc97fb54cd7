/*
 * Lists four pollution levels and lets the user pick one for the fresh-air unit.
 * initPollutionLevel fills the presenter's mPollutionLevelList, and the adapter is built over that
 * same list. Tapping a row passes its position to the presenter's setPollutionLevel. The presenter
 * answers through IGreeCommonView: setViewText with the list id redraws the rows so the highlight
 * follows mCurrentLevel, and any setViewVisible call closes the page through back(). Unlike the
 * mode page, this page reads no intent extras.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.presenter.ac.GreeXFJSetPresenter;

import java.util.List;

/**
 * 新风机污染等级设置列表页面
 */
public class GreeXFJPollutionLevelSetActivity extends GreeXFJBottomActivity implements IGreeCommonView {

    private ListView mPollutionListView;
    // 污染等级设置Adapter
    private PollutionLevelAdapter mPollutionLevelAdapter;

    GreeXFJSetPresenter mGreeXFJSetPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_xfj_pollute_list_layout);
        // This activity fills both presenter constructor arguments because it is both an Activity
        // and an IGreeCommonView.
        mGreeXFJSetPresenter = new GreeXFJSetPresenter(this, this);

        // The list must be filled before the adapter is created over it, and the view must be
        // found before setListener attaches to it.
        initPollutionLevel();
        findView();
        setListener();

        mPollutionLevelAdapter = new PollutionLevelAdapter(this, mGreeXFJSetPresenter.mPollutionLevelList);
        mPollutionListView.setAdapter(mPollutionLevelAdapter);
    }

    /**
     * 初始化污染等级Item类型
     */
    private void initPollutionLevel() {
        // The array needs at least four entries, or pollutionLevel[3] below throws
        // ArrayIndexOutOfBoundsException.
        String[] pollutionLevel = getResources().getStringArray(R.array.gree_xfj_pollution_level_array);
        // 轻度污染 3
        GreeXFJSetPresenter.PollutionInfo pollutionInfo1 = new GreeXFJSetPresenter.PollutionInfo();
        pollutionInfo1.pollutionLevelName = pollutionLevel[0];
        // Level types run 3 to 6 down the list, so type equals position plus 3: the first row is 3
        // and the fourth row is 6.
        pollutionInfo1.pollutionLevelType = 3;
        mGreeXFJSetPresenter.mPollutionLevelList.add(pollutionInfo1);
        // 中度污染
        GreeXFJSetPresenter.PollutionInfo pollutionInfo2 = new GreeXFJSetPresenter.PollutionInfo();
        pollutionInfo2.pollutionLevelName = pollutionLevel[1];
        pollutionInfo2.pollutionLevelType = 4;
        mGreeXFJSetPresenter.mPollutionLevelList.add(pollutionInfo2);
        // 重度污染
        GreeXFJSetPresenter.PollutionInfo pollutionInfo3 = new GreeXFJSetPresenter.PollutionInfo();
        pollutionInfo3.pollutionLevelName = pollutionLevel[2];
        pollutionInfo3.pollutionLevelType = 5;
        mGreeXFJSetPresenter.mPollutionLevelList.add(pollutionInfo3);
        // 最重度污染
        GreeXFJSetPresenter.PollutionInfo pollutionInfo4 = new GreeXFJSetPresenter.PollutionInfo();
        pollutionInfo4.pollutionLevelName = pollutionLevel[3];
        pollutionInfo4.pollutionLevelType = 6;
        mGreeXFJSetPresenter.mPollutionLevelList.add(pollutionInfo4);
    }

    private void findView() {
        mPollutionListView = (ListView) findViewById(R.id.gree_xfj_pollute_listview);
    }

    private void setListener() {
        mPollutionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 设置污染等级
                mGreeXFJSetPresenter.setPollutionLevel(position);
            }
        });

    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewText(int id, String content) {
        switch (id) {
            case R.id.gree_xfj_pollute_listview:
                // 污染等级选取
                mPollutionLevelAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    public void setViewVisible(int id, int visible) {
        // 污染等级设置后退出页面
        back();
    }

    @Override
    public void setViewBackground(int id, int resId) {

    }

    /**
     * 设置污染等级Adapter
     */
    class PollutionLevelAdapter extends ArrayAdapter<GreeXFJSetPresenter.PollutionInfo> {

        public PollutionLevelAdapter(Context context, List<GreeXFJSetPresenter.PollutionInfo> objects) {
            // The resource ids are 0 because rows are built by the overridden getView; the base
            // class's own row inflation is never used.
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are inflated and looked up only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.gree_xfj_pollute_list_item_layout,
                        null);
                holder.pollutionLevelLayout = (LinearLayout) convertView
                        .findViewById(R.id.gree_xfj_pollute_level_bg);
                holder.pollutionLevelName = (TextView) convertView
                        .findViewById(R.id.gree_xfj_pollute_level_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.pollutionLevelName.setText(getItem(position).pollutionLevelName);
            // 根据返回值显示污染等级是否选取
            if (getItem(position).pollutionLevelType == mGreeXFJSetPresenter.mCurrentLevel) {
                holder.pollutionLevelLayout.setBackgroundColor(getResources().getColor(
                        R.color.gree_ac_mode_selected));
            } else {
                holder.pollutionLevelLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout pollutionLevelLayout;
            TextView pollutionLevelName;
        }

    }

}
