/*
 * Lets the user choose which camera event triggers a rule, and returns the edited rule to the
 * caller. The CameraIFTTT from the INTENT_IFTTT extra is changed in place by one of three dialogs,
 * and each dialog sets a main class and an on/off value. finishForResult then sends the rule back
 * under the same key with result code 1. The caller must supply that extra, because every dialog
 * callback writes into mIFTTT.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talveren.smarthome.R;
import com.talveren.smarthome.net.data.CameraIFTTT;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

public class IPCSelectTriggerActivity extends TitleActivity {
	private RelativeLayout mLayoutMove,mLayoutLight,mLayoutMotion;
	/**
	 * Read once in onCreate and returned by finishForResult; it is the same object that every
	 * dialog edits.
	 */
	private CameraIFTTT mIFTTT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_select_trigger_layout);
		setBackVisible();
		mIFTTT = (CameraIFTTT)getIntent().getSerializableExtra("INTENT_IFTTT");
		findView();
		setListener();
	}
	
	private void findView(){
		mLayoutMove = (RelativeLayout)findViewById(R.id.layout_move);
		mLayoutLight = (RelativeLayout)findViewById(R.id.layout_light);
		mLayoutMotion = (RelativeLayout)findViewById(R.id.layout_motion);
	}
	
	private void setListener(){
		mLayoutMove.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				BLListAlert.showAlert(IPCSelectTriggerActivity.this, getString(R.string.choose_pir), 
						getResources().getStringArray(R.array.camera_pir_array), new BLListAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// PIR trigger
						mIFTTT.setMainClass(10003);
						// Choice 0 gives value 1 and choice 1 gives value 0. Any other index keeps
						// the old value, but the main class is still set.
						switch (whichButton) {
						case 0:
							mIFTTT.setValue(1);
							break;
						case 1:
							mIFTTT.setValue(0);
							break;
						default:
							break;
						}
						finishForResult();
					}
				});
			}
		});
		mLayoutLight.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				BLListAlert.showAlert(IPCSelectTriggerActivity.this, getString(R.string.choose_light), 
						getResources().getStringArray(R.array.camera_light_array), new BLListAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// light trigger
						mIFTTT.setMainClass(10004);
						// The mapping here is the reverse of the other two dialogs: choice 0 gives
						// value 0 and choice 1 gives value 1, so the order of camera_light_array
						// must match it.
						switch (whichButton) {
						case 0:
							mIFTTT.setValue(0);
							break;
						case 1:
							mIFTTT.setValue(1);
							break;
						default:
							break;
						}
						finishForResult();
					}
				});
			}
		});
		mLayoutMotion.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				BLListAlert.showAlert(IPCSelectTriggerActivity.this, getString(R.string.choose_motion), 
						getResources().getStringArray(R.array.camera_move_array), new BLListAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// motion trigger
						mIFTTT.setMainClass(10002);
						// Same mapping as the PIR dialog: choice 0 gives value 1 and choice 1
						// gives value 0.
						switch (whichButton) {
						case 0:
							mIFTTT.setValue(1);
							break;
						case 1:
							mIFTTT.setValue(0);
							break;
						default:
							break;
						}
						finishForResult();
					}
				});
			}
		});
	}
	
	/**
	 * Uses result code 1 rather than RESULT_OK (-1), so the caller must test for 1. It then calls
	 * back() to leave the screen.
	 */
	private void finishForResult(){
		Intent mIntent = new Intent();
		mIntent.putExtra("INTENT_IFTTT", mIFTTT);
		setResult(1, mIntent);
		back();
	}
}
