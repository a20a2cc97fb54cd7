/*
 * Lets the user pick a humidifier level from 1 to 8 (the Sfog field) on a cyclic wheel, preset
 * from the cached device state. A click sends the chosen level to the device, and a success
 * callback updates the cache. Right after starting the request it also returns the level to the
 * caller under the "Gears" extra and closes, without waiting for the reply.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeElectricalLifeDoAcInfo;
import com.talveren.smarthome.data.GreeElectricalLifeFieldInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

public class GreeHumidifierGearsSetActivity extends GreeAcBottomActivity {
	/**
	 * Wheel index plus C_MIN_GEARS gives the level: index 0 is level 1 and index 7 is level 8.
	 */
	private int C_MIN_GEARS = 1;
	private int C_MAX_GEARS = 8;
	private WheelView mGearsWheelView;
	private ManageDevice mSubDevice;
	private GreeNewProtocolPackControlUnit mGreeAcControlUnit;
	private GreeElectricalLifeDoAcInfo mGreeHumidifierInfo;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gree_ac_select_temp_layout);
		mSubDevice = (ManageDevice)GreeApplaction.mControlDevice;
		mGreeHumidifierInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();
		mGreeAcControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();
		initView();
	}

	private void findView(){
		mGearsWheelView = (WheelView)findViewById(R.id.wheel_temp);
	}
	
	private void initView(){
		mGearsWheelView.setCyclic(true);
		mGearsWheelView.setVisibleItems(5);
		mGearsWheelView.setAdapter(new NumericWheelAdapter(C_MIN_GEARS, C_MAX_GEARS, "%2d"));
		// A stored Sfog of 0 is shown as level 1. Sfog 5 selects wheel item 4.
		int currentGears =  (mGreeHumidifierInfo.getSfog() != 0 )? mGreeHumidifierInfo.getSfog() :1;
		mGearsWheelView.setCurrentItem(currentGears - C_MIN_GEARS);
	}

	
	private void setListener(){
		setOnBaseClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				DeviceControlParam<Integer> control = new DeviceControlParam<Integer>();
				control.getOpt().add(GreeElectricalLifeFieldInfo.Sfog);
				control.getP().add(mGearsWheelView.getCurrentItem() + C_MIN_GEARS);
				mGreeAcControlUnit.accesser(mSubDevice, control, null,  new GreeNewProtocolPackControlUnit.ControlLister(){
					@Override
					public void fail() {
					}
					@Override
					public <T> void success(T t) {
						// The cached Sfog is updated only when the device accepts the change.
						mGreeHumidifierInfo.setSfog(mGearsWheelView.getCurrentItem() + C_MIN_GEARS);
						back();
					}
				});
				// The result is set as soon as the request is started, so the caller gets
				// RESULT_OK with the chosen level whatever the device replies.
				Intent intent = new Intent();
				intent.putExtra("Gears", mGearsWheelView.getCurrentItem() + C_MIN_GEARS);
				GreeHumidifierGearsSetActivity.this.setResult(RESULT_OK, intent);
				back();
			}
		});
	}	
}
