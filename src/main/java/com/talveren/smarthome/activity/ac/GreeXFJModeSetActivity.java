/*
 * Lists the fresh-air unit's modes and lets the user pick one. onCreate copies the isMainBoxExist
 * intent extra into the presenter, defaulting to false. initMode fills the presenter's mModeList
 * with three entries, and the adapter is built over that same list. A tap sends the row position
 * to the presenter's setMode. The presenter answers through IGreeCommonView: setViewText with the
 * list id redraws the rows so the highlight follows mModeType, and any setViewVisible call closes
 * the page through back().
 */
package com.talveren.smarthome.activity.ac;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.presenter.ac.GreeXFJSetPresenter;

import java.util.List;

/**
 * 新风机模式设置列表页面
 */
public class GreeXFJModeSetActivity extends GreeXFJBottomActivity implements IGreeCommonView {
    // 模式icon的资源数组
    private int[] mModeIconArrays = {R.drawable.mode_manual, R.drawable.mode_auto,
            R.drawable.mode_small};

    private ListView mModeListView;
    // 模式设置Adapter
    private ModeAdapter mModeAdapter;

    GreeXFJSetPresenter mGreeXFJSetPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_xfj_mode_list_layout);
        // This activity fills both presenter constructor arguments because it is both an Activity
        // and an IGreeCommonView.
        mGreeXFJSetPresenter = new GreeXFJSetPresenter(this, this);

        mGreeXFJSetPresenter.isMainBoxExist = getIntent().getBooleanExtra("isMainBoxExist", false);

        // The list is filled before the adapter is created over it, and views are found before
        // listeners are attached to them.
        initMode();
        findView();
        setListener();

        mModeAdapter = new ModeAdapter(this, mGreeXFJSetPresenter.mModeList);
        mModeListView.setAdapter(mModeAdapter);

    }

    /**
     * 初始化模式Item类型
     */
    private void initMode() {
        // The array must have at least three entries, or mode[2] below throws
        // ArrayIndexOutOfBoundsException.
        String[] mode = getResources().getStringArray(R.array.gree_xfj_mode_array);
        // 手动模式
        GreeXFJSetPresenter.ModeInfo modeInfo1 = new GreeXFJSetPresenter.ModeInfo();
        modeInfo1.iconRes = mModeIconArrays[0];
        modeInfo1.modeName = mode[0];
        // modeType is a device value, not the list position: down the list the types run 1, 3, 2,
        // so the second row (auto) carries 3 and the third row (linkage) carries 2.
        modeInfo1.modeType = 1;
        mGreeXFJSetPresenter.mModeList.add(modeInfo1);
        // 自动模式
        GreeXFJSetPresenter.ModeInfo modeInfo2 = new GreeXFJSetPresenter.ModeInfo();
        modeInfo2.iconRes = mModeIconArrays[1];
        modeInfo2.modeName = mode[1];
        modeInfo2.modeType = 3;
        mGreeXFJSetPresenter.mModeList.add(modeInfo2);
        // 联动模式
        GreeXFJSetPresenter.ModeInfo modeInfo3 = new GreeXFJSetPresenter.ModeInfo();
        modeInfo3.iconRes = mModeIconArrays[2];
        modeInfo3.modeName = mode[2];
        modeInfo3.modeType = 2;
        mGreeXFJSetPresenter.mModeList.add(modeInfo3);
    }

    private void findView() {
        mModeListView = (ListView) findViewById(R.id.gree_xfj_mode_listview);
    }

    private void setListener() {
        mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 设置模式
                mGreeXFJSetPresenter.setMode(position);
            }
        });

    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewText(int id, String content) {
        switch (id) {
            case R.id.gree_xfj_mode_listview:
                // 模式列表有选取监听
                mModeAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    public void setViewVisible(int id, int visible) {
        // 模式选取后退出页面
        back();
    }

    @Override
    public void setViewBackground(int id, int resId) {

    }

    /**
     * 模式设置Adapter
     */
    class ModeAdapter extends ArrayAdapter<GreeXFJSetPresenter.ModeInfo> {

        public ModeAdapter(Context context, List<GreeXFJSetPresenter.ModeInfo> objects) {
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
                convertView = getLayoutInflater().inflate(R.layout.gree_xfj_mode_list_item_layout,
                        null);
                holder.modeLayout = (LinearLayout) convertView
                        .findViewById(R.id.gree_xfj_mode_bg);
                holder.modeName = (TextView) convertView.findViewById(R.id.gree_xfj_mode_name);
                holder.modeIcon = (ImageView) convertView.findViewById(R.id.gree_xfj_mode_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.modeName.setText(getItem(position).modeName);
            holder.modeIcon.setBackgroundResource(getItem(position).iconRes);
            // 根据返回值显示模式是否选取
            if (getItem(position).modeType == mGreeXFJSetPresenter.mModeType) {
                holder.modeLayout.setBackgroundColor(getResources().getColor(
                        R.color.gree_ac_mode_selected));
            } else {
                holder.modeLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout modeLayout;
            TextView modeName;
            ImageView modeIcon;
        }

    }

}
