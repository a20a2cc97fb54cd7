/*
 * Reads an S1 device's alarm notice time, lets the user switch it on or off and pick a delay of 1
 * to 120 minutes, then writes it back. onCreate fills the minute labels, binds views and sends a
 * query; the parsed reply becomes the shared mS1AlarmNoticeTime that the toggle, the picker and
 * save all change. Until a query reply is parsed that object stays null, and every control then
 * does nothing. Changes stay local until save sends them, and a successful save closes the screen.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1AlarmNoticeTime;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

public class S1SetWarningTimeActivity extends TitleActivity {
	private RelativeLayout    mSetDelayTimeLayout;
	private TextView          mDelayTimeView;
	private Button            mBtnSetWarnTime;
	/**
	 * Labels for the picker: index i holds "i + 1", so index 29 is "30" minutes.
	 */
	private String            mMinArray[] = new String[120];
	private ManageDevice      mDevice;
	/**
	 * Null until the query reply is parsed; a period of 0 means the notice is off.
	 */
	private S1AlarmNoticeTime mS1AlarmNoticeTime;
	private BLNetworkDataParse mBlNetworkDataParse;
	private NewModuleNetUnit   mNewModuleNetUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_set_warning_time_layout);
		setBackVisible();
		setTitle(R.string.set_warning_time, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mNewModuleNetUnit =  new NewModuleNetUnit();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		// The labels and views must exist before the query reply can call initView.
		init();
		findView();
		setListener();
		queryAlarmNoticeTask();
	}

	private void init() {
		for (int i = 0; i < 120; i++) {
			mMinArray[i] = String.valueOf(i + 1);
		}
	}
	
	private void findView() {
		mSetDelayTimeLayout = (RelativeLayout) findViewById(R.id.set_delay_time_layout);
		mDelayTimeView      = (TextView)findViewById(R.id.delay_time_view);
		mBtnSetWarnTime     = (Button) findViewById(R.id.btn_s1_warning_time);
	}
	
	private void setListener() {
		mBtnSetWarnTime.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if (mS1AlarmNoticeTime != null) {
					// Toggling on sets 5 minutes, toggling off sets 0.
					if (mS1AlarmNoticeTime.getPeriod() == 0) {
						mS1AlarmNoticeTime.setPeriod(5);
					} else {
						mS1AlarmNoticeTime.setPeriod(0);
					}
					// Only redraws; nothing is sent until save.
					initView();
				}
			}
		});
		
		mSetDelayTimeLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				int currentSelect = 0;
				if (mS1AlarmNoticeTime != null && mS1AlarmNoticeTime.getPeriod() != 0) {
					// Converts the period to a picker index, e.g. 30 minutes selects index 29;
					// period 0 starts at index 0.
					currentSelect = mS1AlarmNoticeTime.getPeriod() - 1;
				}
				// The bounds 0 and 119 match the 120 entries of mMinArray.
				BLTimerAlert.showAlert(S1SetWarningTimeActivity.this, currentSelect, 0, 119, mMinArray, new BLTimerAlert.OnAlertClick() {
					
					@Override
					public void onClick(String item) {
						if (mS1AlarmNoticeTime == null) {
							return;
						}
						// The item is one of the labels "1" to "120", so it parses straight to
						// minutes.
						mS1AlarmNoticeTime.setPeriod(Integer.parseInt(item));
						mDelayTimeView.setText(getString(R.string.format_minute, item));
					}
				});
				
			}
		});
		
		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if (mS1AlarmNoticeTime != null) {
					setAlarmNoticeTask();
				}
			}
		});
	}

	private void setAlarmNoticeTask() {
		// Sends the unchanged disable flag along with the edited period.
		mNewModuleNetUnit.sendData(mDevice, mBlNetworkDataParse.s1SetAlarmNoticeTime(mS1AlarmNoticeTime.getDisable(), mS1AlarmNoticeTime.getPeriod()), 
				new AsyncTaskCallBack(){
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute(){
				myProgressDialog = MyProgressDialog.createDialog(S1SetWarningTimeActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) {
					// Only a result code of 0 closes the screen; otherwise it stays open with an
					// error toast.
					finish();
		        } else if (resultData != null && resultData.resultCode != 0){
		        	CommonUnit.toastShow(S1SetWarningTimeActivity.this, ErrCodeParseUnit.parser(S1SetWarningTimeActivity.this, resultData.resultCode));
		        } else {
		        	CommonUnit.toastShow(S1SetWarningTimeActivity.this, R.string.err_network);
		        }
			}
		});
	}

	private void queryAlarmNoticeTask() {
		mNewModuleNetUnit.sendData(mDevice, mBlNetworkDataParse.s1GetAlarmNoticeTime(), new AsyncTaskCallBack(){
			@Override
			public void onPreExecute(){
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// A failed or unparsable query leaves mS1AlarmNoticeTime unchanged, so the screen
				// keeps the layout's defaults.
				if (resultData != null && resultData.resultCode == 0) {
					S1AlarmNoticeTime result = mBlNetworkDataParse.s1ParseGetAlarmNoticeTime(resultData.data);
					if (result != null) {
						mS1AlarmNoticeTime = result;
						initView();
					}
		        }
			}
		});
	}
	
	private void initView() {
		if (mS1AlarmNoticeTime != null) {
			// A period of 0 shows the switch as off and clears the delay text.
			if (mS1AlarmNoticeTime.getPeriod() != 0) {
				mBtnSetWarnTime.setBackgroundResource(R.drawable.switch_on);
				mDelayTimeView.setText(getString(R.string.format_minute, mS1AlarmNoticeTime.getPeriod()));
			} else {
				mBtnSetWarnTime.setBackgroundResource(R.drawable.switch_off);
				mDelayTimeView.setText("");
			}
		}
	}

}
