/*
 * Lists the net-radio channels of one classification from the local database and lets a tap bind
 * that channel to a music source of the controlled device. Intent extras drive it: INTENT_NAME is
 * the title, INTENT_INDEX the classification id, INTENT_ACTION the source name, and INTENT_CONFIG
 * a channel name used when no id is given. onResume reloads the list from the DAO before updating
 * the empty or list views, so edits made in M1AddCustomRadioActivity show up on return. Only the
 * CUSTOM classification gets an add button and long-press edit and delete.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.M1NetSourceAdapter;
import com.talveren.smarthome.db.dao.M1NetRadioInfoDao;
import com.talveren.smarthome.db.entity.M1NetRadioInfoEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.util.M1BoundUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class M1NetRadioActivity extends TitleActivity {
    private TextView mPageNameView,mAddRadioHintView;
    private M1BoundUtil mM1BoundUtil;
    private String mRadioClassifyID,mBindSourceName;
    private ListView mSourceList;
    private LinearLayout mNoRadioHintLayout,mRadioListLayout;
    private M1NetSourceAdapter mM1NetSourceAdapter;
    /**
     * The same list object is handed to the adapter. It is only cleared and refilled, never
     * reassigned, so the adapter keeps seeing the current rows.
     */
    private List<M1NetRadioInfoEntity> mNetSourceList = new ArrayList<M1NetRadioInfoEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1_net_radio_list_layout);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        setTitle(getIntent().getStringExtra("INTENT_NAME"));
        titleSytleWhite();
        mRadioClassifyID = getIntent().getStringExtra("INTENT_INDEX");
        mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
        mM1BoundUtil = new M1BoundUtil(this, M1HomeActivity.class);
        findView();
        setListener();
        // The listeners already set read mNetSourceList by position, so they work with the adapter
        // created here as long as both index the same list.
        mM1NetSourceAdapter = new M1NetSourceAdapter(this, mNetSourceList);
        mSourceList.setAdapter(mM1NetSourceAdapter);
    }

    private void findView() {
        mPageNameView = (TextView) findViewById(R.id.page_name);
        mAddRadioHintView = (TextView) findViewById(R.id.add_radio_view);
        mSourceList = (ListView) findViewById(R.id.source_listview);
        mNoRadioHintLayout=(LinearLayout) findViewById(R.id.no_radio_layout);
        mRadioListLayout=(LinearLayout) findViewById(R.id.radio_list_layout);
    }

    private void setListener() {
        mSourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                BindSoureInfoEntity bindInfo = new BindSoureInfoEntity();
                // The bound name follows the app language: the channel name for Chinese, otherwise
                // the English channel name.
                if(CommonUtil.isZh(M1NetRadioActivity.this)){
                    bindInfo.setName(mNetSourceList.get(position).getChannelName());
                }else{
                    bindInfo.setName(mNetSourceList.get(position).getChannelEnName());
                }
                bindInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
                bindInfo.setSource(mBindSourceName);
                // The address is wrapped as "IR:<address>:-:-". For example, address abc gives
                // IR:abc:-:-.
                bindInfo.setUrl(String.format("IR:%1$s:-:-", mNetSourceList.get(position).getChannelAddress()));
                mM1BoundUtil.showBoundSourceAlert((ManageDeviceEntity) GreeApplaction.mControlDevice, bindInfo);
            }
        });
        // The null check comes first, so a missing id simply skips the custom-only add button and
        // long-press menu.
        if (!(mRadioClassifyID == null) && mRadioClassifyID.equals(M1ConstatEntity.NetRadioId.CUSTOM)) {
            setRightImageButtonOnClick(R.drawable.m1_add, new OnSingleClickListener() {

                @Override
                public void doOnClick(View rightBtnView) {
                    toEditRadioActivity(null);
                }
            });
            mSourceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The item order here fixes the switch below: index 0 opens the editor and
                    // index 1 asks to delete.
                    String[] items = { getString(R.string.edit), getString(R.string.delete), };

                    BLListAlert.showAlert(M1NetRadioActivity.this, getString(R.string.hint), items, new BLListAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 0:
                                    toEditRadioActivity(mNetSourceList.get(position));
                                    break;
                                case 1:
                                    deleteAlert(mNetSourceList.get(position));
                                    break;

                                default:
                                    break;
                            }

                        }
                    });
                    // Returning true consumes the long press, so the normal item click that binds
                    // the channel does not fire as well.
                    return true;
                }
            });
        }
    }

    /**
     * Only button 0 deletes. The database row goes first, then the same object is removed from the
     * in-memory list and the adapter refreshes. If the DAO throws, the list is left as it was.
     */
    private void deleteAlert(final M1NetRadioInfoEntity pRadioInfo) {
        BLAlert.showAlert(this, R.string.delete_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        try {
                            M1NetRadioInfoDao mNetRadioInfoDao = new M1NetRadioInfoDao(getHelper());
                            mNetRadioInfoDao.delete(pRadioInfo);
                            mNetSourceList.remove(pRadioInfo);
                            mM1NetSourceAdapter.notifyDataSetChanged();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    private void toEditRadioActivity(M1NetRadioInfoEntity pRadioInfo) {
        Intent intent = new Intent();
        // A null entity opens the editor for a new custom radio, and a non-null one opens it for
        // editing that entry.
        intent.putExtra("INTENT_ACTION", pRadioInfo);
        intent.setClass(M1NetRadioActivity.this, M1AddCustomRadioActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initM1NetSource();
        // The load must come first, because initView decides between the empty hint and the list
        // by checking mNetSourceList.
        initView();
    }

    private void initView() {
        if (mNetSourceList.isEmpty()) {
            mNoRadioHintLayout.setVisibility(View.VISIBLE);
            mRadioListLayout.setVisibility(View.GONE);
            // The add-radio hint appears on the empty screen only for the CUSTOM classification,
            // the only one with an add button.
            if(!(mRadioClassifyID==null)&&mRadioClassifyID.equals(M1ConstatEntity.NetRadioId.CUSTOM)){
                mAddRadioHintView.setVisibility(View.VISIBLE);
            }else{
                mAddRadioHintView.setVisibility(View.GONE);
            }
        }else{
            mNoRadioHintLayout.setVisibility(View.GONE);
            mRadioListLayout.setVisibility(View.VISIBLE);
        }
        mPageNameView.setText(getString(R.string.format_m1_bound_source, getString(R.string.music),
                getSoureName(mBindSourceName)));
    }

    /**
     * Finds pSource in M1ConstatEntity.SOURCE_ARRAY and returns the localized name at the same
     * index, relying on both arrays being in the same order. For example, a match at index 2
     * returns soureNameArray[2]. A source that matches nothing falls back to index 0. pSource must
     * not be null.
     */
    private String getSoureName(String pSource) {
        String[] soureNameArray = getResources().getStringArray(R.array.m1_source_array);
        int postion = 0;
        for (int i = 0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++) {
            if (pSource.equals(M1ConstatEntity.SOURCE_ARRAY[i])) {
                postion = i;
                break;
            }
        }
        return soureNameArray[postion];
    }

    private void initM1NetSource() {
        try {
            // The list is cleared first so that each resume replaces the rows instead of appending
            // duplicates.
            mNetSourceList.clear();
            M1NetRadioInfoDao mM1NetRadioInfoDao = new M1NetRadioInfoDao(getHelper());
            // TextUtils.isEmpty treats both a missing and an empty id as "no classification", and
            // then the lookup uses the INTENT_CONFIG channel name instead.
            if (TextUtils.isEmpty(mRadioClassifyID)) {
                mNetSourceList.addAll(mM1NetRadioInfoDao.queryRadioByChannelName(getIntent().getStringExtra("INTENT_CONFIG")));
            } else {
                mNetSourceList.addAll(mM1NetRadioInfoDao.queryRadioByClassifyId(mRadioClassifyID));
            }
            mM1NetSourceAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
