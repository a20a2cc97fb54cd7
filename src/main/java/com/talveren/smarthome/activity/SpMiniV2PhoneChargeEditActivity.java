/*
 * Lets the user switch the plug's charge-protection setting on or off and save it. Tapping the
 * switch only flips isEnable and the button image. Pressing Save encodes the setting, sends it to
 * the controlled device through NewModuleNetUnit and, once the device answers with result code 0,
 * stores the state under the device's MAC in the local database and closes the screen. Device or
 * network errors are shown as toasts and leave the screen open.
 */
package com.talveren.smarthome.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.dao.SpminiPhoneChargeDataDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SpminiPhoneChargeData;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.sql.SQLException;

public class SpMiniV2PhoneChargeEditActivity extends TitleActivity{
	
	private Button mBtnEnable;
	/**
	 * Starts false on each launch; only taps on the button change it, and Save sends whatever it
	 * holds.
	 */
	private boolean isEnable = false;
	private ManageDevice mControldDevice;
	/**
	 * Created on the first successful send, when the setting first has to be stored.
	 */
	private SpminiPhoneChargeDataDao mSpminiPhoneChargeDataDao;
	private BLNetworkDataParse mBroadLinkNetworkData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_mini_phone_charge_edit_layout);
		setBackVisible(0, R.color.white, R.string.cancel);
		setTitle(R.string.timer_phone_charge, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setRightButtonTextColor(Color.WHITE);
		mControldDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
		findView();
		setListener();
	}
	
	private void findView() {
		mBtnEnable = (Button) findViewById(R.id.enable_button);
	}
	
	private void setListener() {
		mBtnEnable.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The background image follows isEnable, so the switch shows the value that Save
				// will send.
				if(isEnable) {
					isEnable = false;
					mBtnEnable.setBackgroundResource(R.drawable.switch_off);
				} else {
					isEnable = true;
					mBtnEnable.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				setEleProtect();
			}
		});
	}
	
	private void setEleProtect() {
		byte[] sendData;
		if(isEnable){
			// Sends enabled flag 1 or 0 with a fixed period of 3 * 60 * 60 = 10800 seconds, three
			// hours; the same value is stored locally below.
			sendData = mBroadLinkNetworkData.spminiSetEleProtect(1, 3 * 60 * 60);
		} else {
			sendData = mBroadLinkNetworkData.spminiSetEleProtect(0, 3 * 60 * 60);
		}
		new NewModuleNetUnit().sendData(mControldDevice, sendData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(SpMiniV2PhoneChargeEditActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}
			
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// Result code 0 means the device accepted the command; only in that case is
				// anything written.
				if(resultData != null && resultData.resultCode == 0) {
					try {
						if (mSpminiPhoneChargeDataDao == null) {
							mSpminiPhoneChargeDataDao = new SpminiPhoneChargeDataDao(getHelper());
						}
						// Loads the existing row for this MAC if there is one, so its other fields
						// survive the update; a new object is used only when none is found.
						SpminiPhoneChargeData mSpminiPhoneChargeData = mSpminiPhoneChargeDataDao.querySpminiPhoneChargeByMac(mControldDevice.getMac());
						if(mSpminiPhoneChargeData == null) {
							mSpminiPhoneChargeData = new SpminiPhoneChargeData();
						}
						mSpminiPhoneChargeData.setMac(mControldDevice.getMac());
						mSpminiPhoneChargeData.setSetEleProtect(isEnable);
						mSpminiPhoneChargeData.setEleProtectTime(3 * 60 * 60);
						mSpminiPhoneChargeDataDao.createOrUpdate(mSpminiPhoneChargeData);
						// Leaves the screen only after the save succeeds; on SQLException the
						// trace is printed and the screen stays open.
						back();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else if(resultData != null) {
					// Non-zero codes are turned into a message by ErrCodeParseUnit; a null result
					// is treated as a network failure.
					CommonUnit.toastShow(SpMiniV2PhoneChargeEditActivity.this, ErrCodeParseUnit.parser(SpMiniV2PhoneChargeEditActivity.this, resultData.resultCode));
				} else {
					CommonUnit.toastShow(SpMiniV2PhoneChargeEditActivity.this, R.string.err_network);
				}
			}

		});
	}

}
