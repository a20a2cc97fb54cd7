/*
 * Shows and edits the S1 alarm notice period of the controlled device, in minutes. onCreate
 * queries the current setting, and a successful reply fills mS1AlarmNoticeTime. The switch and the
 * minute picker change only that local object, and initView redraws from it. Save sends its
 * disable flag and period back and closes the screen on success. A period of 0 means the notice is
 * off.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1AlarmNoticeTime;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

public class S1SetWarningTimeActivity extends TitleActivity {

	private RelativeLayout mSetDelayTimeLayout;
	private TextView mDelayTimeView;
	private Button mBtnSetWarnTime;
	private ManageDeviceEntity mDevice;
	private NewModuleNetUtil mNewModuleNetUnit;
	/**
	 * Stays null until the query reply parses; every edit and save handler checks it, so the
	 * controls do nothing before then.
	 */
	private S1AlarmNoticeTime mS1AlarmNoticeTime;
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Picker labels "1" to "120"; a label's index is its minute value minus one.
	 */
	private String[] mMinArray = new String[120];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_set_warning_time_layout);
		setBackVisible();
		setTitle(R.string.set_warning_time, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mNewModuleNetUnit = new NewModuleNetUtil();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		// Labels are built before any picker can open, and the query goes last because its
		// callback redraws through views that findView binds.
		init();
		findView();
		setListener();
		queryAlarmNoticeTask();
	}
	
	private void init(){
		for(int i = 0 ; i < 120 ; i++){
			// For example, i = 0 yields "1" and i = 119 yields "120".
			mMinArray[i] = String.valueOf(i+1);
		}
	}
	
	private void findView() {
		mSetDelayTimeLayout = (RelativeLayout) findViewById(R.id.set_delay_time_layout);
		mDelayTimeView = (TextView) findViewById(R.id.delay_time_view);
		mBtnSetWarnTime = (Button) findViewById(R.id.btn_s1_warning_time);
	}	
	
	private void setListener() {
		mBtnSetWarnTime.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if (mS1AlarmNoticeTime != null) {
					// The switch toggles between off (0) and a default of 5 minutes, so turning it
					// back on after a custom period of 30 resets it to 5.
					if (mS1AlarmNoticeTime.getPeriod() == 0) {
						mS1AlarmNoticeTime.setPeriod(5);
					} else {
						mS1AlarmNoticeTime.setPeriod(0);
					}
					initView();
				}
			}});
		mSetDelayTimeLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Starts the picker on the current value; a period of 5 gives position 4, label
				// "5", while off starts at the first label "1".
				int position = 0;
				if(mS1AlarmNoticeTime != null && mS1AlarmNoticeTime.getPeriod() != 0){
					position = mS1AlarmNoticeTime.getPeriod() - 1;
				}
				// 0 and 119 are the first and last indices of mMinArray.
				BLTimerAlert.showAlert(S1SetWarningTimeActivity.this, position,
						0, 119, mMinArray, new BLTimerAlert.OnAlertClick() {
							
							@Override
							public void onClick(String str) {
								if (mS1AlarmNoticeTime == null) {
									return;
								}
								// The chosen label is parsed back to minutes; every label is at
								// least 1, so picking a value also turns the switch on.
								mS1AlarmNoticeTime.setPeriod(Integer.parseInt(str));
								initView();
							}
						});
			}});
		setRightButtonOnClick(R.string.save, R.color.black, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if (null != mS1AlarmNoticeTime) {
					setAlarmNoticeTask();
				}
			}
		});
	}
	
	private void setAlarmNoticeTask(){
		// The disable flag is sent back as it was queried, since this screen edits only the
		// period.
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mDevice, mBlNetworkDataParse.s1SetAlarmNoticeTime(mS1AlarmNoticeTime.getDisable(), mS1AlarmNoticeTime.getPeriod()), new AsyncTaskCallBack(){
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1SetWarningTimeActivity.this);
		            myProgressDialog.setMessage(R.string.setting);
		            myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// Success closes the screen, while an error or null result leaves it open so the
				// user can retry.
				if (resultData != null && resultData.resultCode == 0) {
					finish();
				} else if (resultData != null && resultData.resultCode != 0) {
					CommonUtil.toastShow(S1SetWarningTimeActivity.this,
							ErrCodeParseUtil.parser(S1SetWarningTimeActivity.this, resultData.resultCode));
				}else {
					CommonUtil.toastShow(S1SetWarningTimeActivity.this, R.string.err_network);
				}
				
			}});
	}
	
	private void queryAlarmNoticeTask() {
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mDevice, mBlNetworkDataParse.s1GetAlarmNoticeTime(), new AsyncTaskCallBack() {

                @Override
                public void onPreExecute() {
                }
                
                @Override
                public void onPostExecute(SendDataResultInfo resultData) {
                    // A failed or unparseable query leaves mS1AlarmNoticeTime null and the screen
                    // blank.
                    if (null != resultData) {
                        if (resultData.resultCode == 0) {
                            S1AlarmNoticeTime s1AlarmNoticeTime = mBlNetworkDataParse.s1ParseGetAlarmNoticeTime(resultData.data);
                            if(s1AlarmNoticeTime != null){
                            	mS1AlarmNoticeTime=s1AlarmNoticeTime;
                                initView();
                            }
                        }
                    }
                }
            });
	}
	
	/**
	 * A nonzero period shows the switch on and formats the minutes, for example 15 through
	 * R.string.format_minute; a period of 0 shows it off and clears the text.
	 */
	private void initView(){
		if(mS1AlarmNoticeTime != null){
			if(mS1AlarmNoticeTime.getPeriod() != 0){
				mBtnSetWarnTime.setBackgroundResource(R.drawable.switch_on);
				mDelayTimeView.setText(getString(R.string.format_minute, mS1AlarmNoticeTime.getPeriod()));
			}else{
				mBtnSetWarnTime.setBackgroundResource(R.drawable.switch_off);
				mDelayTimeView.setText("");
			}
		}
	}
}
