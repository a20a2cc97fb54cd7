/*
 * Lists the remote sub-devices stored for one controlling device and forwards the chosen one.
 * onCreate reads the device and three mode flags from the intent, and queryAllData fills
 * mSubIRTableList by the device's MAC. RmTempAdapter is built on that same list. A tap copies the
 * sub-device, the device and the flags into an intent and passes it to SelectRmTempUtil.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.RmTempAdapter;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.util.SelectRmTempUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmSubSelectListActivity extends TitleActivity {

	private ListView mRmListView;
	private RmTempAdapter mRm2Adapter;
	private List<SubIRTableDataEntity> mSubIRTableList = new ArrayList<SubIRTableDataEntity>();
	private ManageDeviceEntity mControlDevice;
	private boolean mEditGroupButton; // 编辑组合键时的学习
	/**
	 * Passed through unchanged to the next screen, just like mFromEair below.
	 */
	private boolean mAddRmTimer;
	private boolean mFromEair = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.select_rm_subdevice_layout);
        setBackVisible();
        
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        // The device must be supplied: its name sets the title and its MAC drives the query.
        mControlDevice = (ManageDeviceEntity)getIntent().getSerializableExtra("INTENT_DEVICE");
        setTitle(mControlDevice.getDeviceName());
        findView();
        setListener();
        // The query runs before the adapter is built, so the adapter starts with the filled list.
        queryAllData();
        mRm2Adapter = new RmTempAdapter(this, mSubIRTableList, getHelper());
        mRmListView.setAdapter(mRm2Adapter);
	}
	
	private void findView() {
		mRmListView = (ListView)findViewById(R.id.rm_lsit);
	}
	
	private void setListener() {
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position maps directly to the sub-device shown in that row.
				toRmSubTypeActivity(mSubIRTableList.get(position));
			}
		});
	}
	private void toRmSubTypeActivity(SubIRTableDataEntity subIRTableData) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_SUB_RM", subIRTableData); 
        intent.putExtra("INTENT_DEVICE", mControlDevice);
        intent.putExtra("INTENT_EDIT_BUTTON", mEditGroupButton);
        intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
        intent.putExtra("INTENT_FROM_EAIR", mFromEair);
        // Only the extras are prepared here; the target screen is left to SelectRmTempUtil, which
        // gets the intent and the sub-device.
        SelectRmTempUtil.toRmSubTypeActivity(this, intent, subIRTableData);
    }
	
	/**
	 * Clears before loading so no rows are duplicated; on SQLException the list stays empty.
	 */
	private void queryAllData() {
    	try {
		    mSubIRTableList.clear();
            SubIRTableDataDao dao = new SubIRTableDataDao(getHelper());
			mSubIRTableList.addAll(dao.queryRmSubDeviceByDeviceMac(mControlDevice.getMac()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
	
	
}
