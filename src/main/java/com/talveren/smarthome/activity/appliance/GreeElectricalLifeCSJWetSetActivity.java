/*
 * Lets the user pick a target humidity for the device in GreeApplaction.mControlDevice on a cyclic
 * wheel of percent values, starting at the cached value. The device stores humidity as a code from
 * 3 to 15. computeWet turns that code into a percent to place the wheel, and the click handler
 * turns the wheel index back into a code. The code is sent as the Dwet field, and only a
 * successful reply stores it and leaves the screen.
 */
package com.talveren.smarthome.activity.appliance;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeAcBottomActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.WheelView;

/**
 * 选择湿度界面功能实现
 */
public class GreeElectricalLifeCSJWetSetActivity extends GreeAcBottomActivity {
	private ManageDeviceEntity mSubDevice;

	/**
	 * Percent bounds of the wheel, not temperatures; in 5 percent steps, 30..90 gives 13 items,
	 * matching codes 3..15.
	 */
	private final int C_MIN_TEM = 30;
	private final int C_MAX_TEM = 90;
	private WheelView mTempWheelView;
	private ImageView mIvTemUn;
	private GreeElectricalLifeDoAcInfoEntity mCSJInfo;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_dehumidifier_select_temp_layout);
		mSubDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;	
		mCSJInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();
		mGreeControlUnit=new GreeNewProtocolPackControlUtil(this);
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
		mIvTemUn = (ImageView) findViewById(R.id.iv_temun);
	}

	private void initView() {
		mTempWheelView.setCyclic(true);
		mTempWheelView.setVisibleItems(5);
		int CSJWetValue = computeWet(mCSJInfo.getDwet());
		mIvTemUn.setImageResource(R.drawable.percent_icon);
		mTempWheelView.setAdapter(new NumericWheelAdapter(C_MIN_TEM, C_MAX_TEM,
				"%02d", 5));
		// Index of the cached value; e.g. code 9 gives 60 percent and index (60 - 30) / 5 = 6.
		int position = (CSJWetValue - C_MIN_TEM) / 5;
		mTempWheelView.setCurrentItem(position);
	}

	// device humidity code (3..15) -> percent value (30..90)
	public int computeWet(int value){
		int CSJWetValue=C_MIN_TEM;
		// Each code maps to 30 + 5 * (code - 3). Codes outside 3..15 fall back to 30, so the wheel
		// opens on its first item.
		switch (value) {
			case 3:
				CSJWetValue = 30;
				break;
			case 4:
				CSJWetValue = 35;
				break;
			case 5:
				CSJWetValue = 40;
				break;
			case 6:
				CSJWetValue = 45;
				break;
			case 7:
				CSJWetValue = 50;
				break;
			case 8:
				CSJWetValue = 55;
				break;
			case 9:
				CSJWetValue = 60;
				break;
			case 10:
				CSJWetValue = 65;
				break;
			case 11:
				CSJWetValue = 70;
				break;
			case 12:
				CSJWetValue = 75;
				break;
			case 13:
				CSJWetValue = 80;
				break;
			case 14:
				CSJWetValue = 85;
				break;
			case 15:
				CSJWetValue = 90;
				break;
			default:
				break;
		}
		return CSJWetValue;
	}

	private void setListener() {
		setOnBaseClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {				
				DeviceControlParamEntity<Integer> controlParam = new DeviceControlParamEntity<>();
				controlParam.getOpt().add(GreeElectricalLifeFieldInfoEntity.Dwet);
				// Inverse of computeWet via the index: index 6 gives code 9, i.e. 60 percent. It
				// is final so the callback can store the same code.
				final int value = 3+mTempWheelView.getCurrentItem();
				controlParam.getP().add(value);
				mGreeControlUnit.accesser(mSubDevice, controlParam, null,
						new GreeNewProtocolPackControlUtil.ControlLister() {
							
							@Override
							public <T> void success(T entity) {
								// On fail nothing changes, so the screen stays open and the cached
								// humidity keeps its old value.
								mCSJInfo.setDwet(value);
								
								back();
							}
							
							@Override
							public void fail() {
								
							}
						});

			}
		});
	}

}
