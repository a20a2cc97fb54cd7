/*
 * Lists the Wi-Fi networks stored on the controlled M1 device and lets the user add, edit or
 * delete them. The list comes from the INTENT_ACTION extra or, when that is absent, from a
 * "get-networkinfo" query. mM1GetAPInfoReslut holds the list and mApList mirrors its entries for
 * the adapter. Adding and editing open M1SSIDEditActivity with request code 1 and take the saved
 * list back in onActivityResult, while deleting sends the reduced list with "set-networkinfo"
 * directly. Entries whose constatus is not 0, such as the connected one (1), can be neither edited
 * nor deleted here.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.M1APInfoEntity;
import com.talveren.smarthome.entity.M1BaseCommandParamEntity;
import com.talveren.smarthome.entity.M1GetAPInfoReslutEntity;
import com.talveren.smarthome.entity.M1SaveSSOIDParamEntity;
import com.talveren.smarthome.view.BLAlert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * M1设置wifi列表
 */
public class M1SSIDListActivity extends TitleActivity {
    /**
     * 当前连接的路由显示view
     */
    private TextView mCurrentInfoView;
    /**
     * wifi路由列表
     */
    private ListView mWifiListView;
    /**
     * wifi路由适配器
     */
    private WifiAdapter mWifiAdapter;
    /**
     * M1Socket连接util
     */
    private JSONScoketAccessor mJsonScoketAccessor;
    /**
     * 路由列表显示list
     */
    private List<M1APInfoEntity> mApList = new ArrayList<M1APInfoEntity>();
    /**
     * 路由详细信息
     */
    private M1GetAPInfoReslutEntity mM1GetAPInfoReslut;

    /**
     * The adapter is attached before either branch, since both end in initView, which fills
     * mApList and notifies the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1_ssid_list_layout); // 设置Activity对应的布局文件
        setBackVisible(R.drawable.m1_back, R.color.m1_orange); // 设置后退按钮
        setTitle(R.string.wifi_link);
        titleSytleWhite();
        mJsonScoketAccessor = new JSONScoketAccessor(this,
                GreeCommonApplication.mBlNetworkUnit);
        mM1GetAPInfoReslut = (M1GetAPInfoReslutEntity) getIntent()
                .getSerializableExtra("INTENT_ACTION");

        findView();
        setListener();
        mWifiAdapter = new WifiAdapter(this, mApList); // 初始化wifi适配器
        mWifiListView.setAdapter(mWifiAdapter);
        // No list was passed in, so the device is queried; until its reply arrives the list stays
        // empty.
        if (mM1GetAPInfoReslut == null) {
            queryLinkSSID();
        } else {
            initView();
        }
    }

    /**
     * 查找控件
     */
    private void findView() {
        mCurrentInfoView = (TextView) findViewById(R.id.current_ssid_view);
        mWifiListView = (ListView) findViewById(R.id.wifi_listview);
    }

    /**
     * 初始化Listener
     */
    private void setListener() {
        // 设置添加路由按钮事件
        setRightImageButtonOnClick(R.drawable.m1_add, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Caps the list at three networks: the add screen opens only while fewer than
                // three are listed. It receives the whole list so the new entry is saved alongside
                // the others; if the query has not answered yet, that extra is null and the add
                // screen refuses to save.
                if (mApList.size() < 3) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_LIST", mM1GetAPInfoReslut);
                    intent.setClass(M1SSIDListActivity.this,
                            M1SSIDEditActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    CommonUtil.toastShow(M1SSIDListActivity.this,
                            R.string.max_three_ssid);
                }
            }
        });
        mWifiListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, final int position, long id) {
                        // Only entries with constatus 0 can be deleted; a long press on any other
                        // entry shows nothing.
                        if (mApList.get(position).getConstatus() == 0) {
                            // 长按删除路由信息
                            BLAlert.showAlert(
                                    M1SSIDListActivity.this,
                                    R.string.delete_hint,
                                    new BLAlert.OnAlertSelectId() {

                                        @Override
                                        public void onClick(int whichButton) {
                                            // Button index 0 of the alert confirms; any other
                                            // choice does nothing.
                                            if (whichButton == 0) {
                                                deleteSSID(position);
                                            }
                                        }
                                    }
                                    );
                        }
                        // Returning true consumes the long press for every row, deletable or not.
                        return true;
                    }
                });
    }

    /**
     * 删除路由
     * 
     * @param position
     *            删除下标
     */
    private void deleteSSID(int position) {
        // Positions in mApList match the stored list because each change fills both from the same
        // list, so the tapped position removes the right entry.
        final List<M1APInfoEntity> networkinfo = new ArrayList<M1APInfoEntity>();
        networkinfo.addAll(mM1GetAPInfoReslut.getNetworkinfo());
        // The entry is removed from a copy, so local state changes only after the device accepts
        // the new list.
        networkinfo.remove(position);
        M1SaveSSOIDParamEntity saveParam = new M1SaveSSOIDParamEntity();
        saveParam.setCommand("set-networkinfo");
        saveParam.setNetworkinfo(networkinfo);
        mJsonScoketAccessor.setProgressDialogMessage(R.string.saving);
        mJsonScoketAccessor.execute((ManageDeviceEntity) GreeApplaction.mControlDevice, saveParam,
                HttpBaseResultEntity.class, new JSONScoketAccessor.AccessListener() {

                    @Override
                    public <T> void complete(T resultObject) {
                        HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;
                        if (result != null && result.getCode() == 200) {
                            // On a 200 reply both the adapter's list and the stored entity take
                            // the reduced list.
                            mApList.clear();
                            mApList.addAll(networkinfo);
                            mM1GetAPInfoReslut.setNetworkinfo(networkinfo);
                            mWifiAdapter.notifyDataSetChanged();
                        } else {
                            CommonUtil.toastShow(M1SSIDListActivity.this,
                                    R.string.err_network);
                        }
                    }
                });
    }

    /**
     * 查询当前连接的ssid
     */
    private void queryLinkSSID() {
        M1BaseCommandParamEntity commandParam = new M1BaseCommandParamEntity();
        commandParam.setCommand("get-networkinfo");
        mJsonScoketAccessor.execute((ManageDeviceEntity) GreeApplaction.mControlDevice, commandParam,
                M1GetAPInfoReslutEntity.class, new JSONScoketAccessor.AccessListener() {

                    @Override
                    public <T> void complete(T resultObject) {
                        // The field is overwritten even by a null reply; initView runs only for a
                        // non-null one.
                        mM1GetAPInfoReslut = (M1GetAPInfoReslutEntity) resultObject;
                        if (mM1GetAPInfoReslut != null) {
                            initView();
                        }
                    }
                });
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Rebuilds the adapter's list from the stored entity, so mM1GetAPInfoReslut must be set
        // before this is called.
        mApList.clear();
        mApList.addAll(mM1GetAPInfoReslut.getNetworkinfo());
        mWifiAdapter.notifyDataSetChanged();
        // Shows the first entry with constatus 1; if none is connected the view is not written.
        for (M1APInfoEntity apInfo : mApList) { // 当前连接路由选中状态 0:未连接 1:已连接
            if (apInfo.getConstatus() == 1) {
                mCurrentInfoView.setText(apInfo.getSsid());
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by both the add button and the details icon; a return without
        // RESULT_OK is ignored and the list stays as it was.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mM1GetAPInfoReslut = (M1GetAPInfoReslutEntity) data
                    .getSerializableExtra("INTENT_LIST");
            initView();
        }
    }

    /**
     * wifi路由适配器
     * 
     */
    class WifiAdapter extends ArrayAdapter<M1APInfoEntity> {

        /**
         * Constructor of <code>WifiAdapter</code>.
         */
        public WifiAdapter(Context context, List<M1APInfoEntity> objects) {
            // The resource ids are 0 because getView inflates its own row layout; the adapter
            // reads the list passed in, which is mApList.
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and tagged with a ViewHolder only when no
            // old view is supplied.
            if (convertView == null) { // 初始化布局
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.m1_wifi_ssid_layout, null);
                viewHolder.ssidView = (TextView) convertView
                        .findViewById(R.id.ssid_view);
                viewHolder.ssidDetailsView = (ImageView) convertView
                        .findViewById(R.id.wifi_details);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.ssidView.setText(getItem(position).getSsid()); // 设置ssid
            // The details icon appears only for entries with constatus 0, matching the long-press
            // rule. The listener is set again on each bind because it captures this row's
            // position.
            if (getItem(position).getConstatus() == 0) {
                viewHolder.ssidDetailsView.setVisibility(View.VISIBLE);
                viewHolder.ssidDetailsView
                        .setOnClickListener(new OnSingleClickListener() {

                            @Override
                            public void doOnClick(View v) {
                                // The edit screen receives the full list, the entry and its index;
                                // it removes that index and puts the edited entry first.
                                Intent intent = new Intent();
                                intent.putExtra("INTENT_LIST",
                                        mM1GetAPInfoReslut);
                                intent.putExtra("INTENT_ACTION",
                                        (Serializable) getItem(position));
                                intent.putExtra("INTENT_INDEX", position);
                                intent.setClass(M1SSIDListActivity.this,
                                        M1SSIDEditActivity.class);
                                startActivityForResult(intent, 1);
                            }
                        });
            } else {
                viewHolder.ssidDetailsView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            /**
             * 路由ssid
             */
            TextView ssidView;
            /**
             * 点击详细信息
             */
            ImageView ssidDetailsView;
        }
    }
}
