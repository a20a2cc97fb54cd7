/*
 * Lists the sub-remotes stored under the device's MAC. On a tap, it forwards the chosen one, the
 * device and the caller's three mode flags to SelectRmTempUnit, which opens the next screen.
 * queryAllData must fill mSubIRTableList before the adapter is built, because the adapter and the
 * click handler both read that same list by position.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.RmTempAdapter;
import com.talveren.smarthome.common.SelectRmTempUnit;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubIRTableData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectSubRmListActivity extends TitleActivity{
	private ListView mRmListView;
	private RmTempAdapter mRm2Adapter;
	private List<SubIRTableData> mSubIRTableList = new ArrayList<SubIRTableData>();
	private ManageDevice mControlDevice;
	private boolean mEditGroupButton;
	private boolean mAddRmTimer;
	private boolean mFromEair;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_rm_subdevice_layout);
		setBackVisible();
		
		// These flags are read only to be passed on unchanged, so later screens such as
		// SelectRmCustom1Activity see the same mode.
		mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
		mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
		mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
		mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		// The device extra is required here, since its name becomes the title and its MAC drives
		// the query.
		setTitle(mControlDevice.getDeviceName());
		
		findView();
		
		setListener();
		
		queryAllData();
		mRm2Adapter = new RmTempAdapter(this, mSubIRTableList, getHelper());
		mRmListView.setAdapter(mRm2Adapter);
	}
	
	private void findView(){
		mRmListView = (ListView) findViewById(R.id.rm_lsit);
	}
	
	private void setListener(){
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter was given, so the tapped row and
				// the forwarded entry match.
				toRmSubTypeActivity(mSubIRTableList.get(position));
			}

		});
	}
	
	private void toRmSubTypeActivity(SubIRTableData subIRTableData){
		Intent intent = new Intent();
		intent.putExtra("INTENT_SUB_RM", subIRTableData);
		intent.putExtra("INTENT_DEVICE", mControlDevice);
		intent.putExtra("INTENT_EDIT_BUTTON", mEditGroupButton);
		intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
		intent.putExtra("INTENT_FROM_EAIR", mFromEair);
		// The chosen entry is passed alongside the prepared intent so the helper can pick the
		// target screen for it.
		SelectRmTempUnit.toRmSubTypeActivity(this, intent, subIRTableData);
	}
	
	private void queryAllData(){
		try {
			// Clearing first avoids duplicates if the query runs again; a SQLException leaves the
			// list empty.
			mSubIRTableList.clear();
			SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
			mSubIRTableList.addAll(subIRTableDataDao.queryRmSubDeviceByDeviceMac(mControlDevice.getMac()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
