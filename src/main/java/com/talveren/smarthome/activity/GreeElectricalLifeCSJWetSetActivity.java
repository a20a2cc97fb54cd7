/*
 * Lets the user pick a target humidity on a cyclic wheel of percentages from 30 to 90, in steps of
 * 5, for the device held in GreeApplaction.mControlDevice. onCreate reads the device's stored Dwet
 * code, converts it to a percentage with computeWet and turns that into a wheel position. A click
 * sends the selected position back as a Dwet code through GreeNewProtocolPackControlUnit. Only on
 * success does it update the cached info and leave the screen.
 */
package com.talveren.smarthome.activity;

import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

/**
 * 除湿机湿度设置界面
 */
public class GreeElectricalLifeCSJWetSetActivity extends GreeAcBottomActivity {
	private ManageDevice mSubDevice;// 子设备
	private GreeElectricalLifeDoAcInfo mCSJInfo;// 除湿机属性，湿度最小30，最大90	
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	private WheelView mTempWheelView;
	private ImageView mIvTemUn;
	private final int C_MIN_TEM = 30;
	private final int C_MAX_TEM = 90;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_humidifier_select_temp_layout);
		
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mCSJInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		
		// Views are looked up first because setListener and initView both use mTempWheelView.
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
		mIvTemUn = (ImageView) findViewById(R.id.iv_temun);
		
	}

	private void initView() {
		// 湿度
		mTempWheelView.setCyclic(true);
		mTempWheelView.setVisibleItems(5);
		
		int CSJWetValue=computeWet(mCSJInfo.getDwet());
		
		mIvTemUn.setImageResource(R.drawable.percent_icon);

		mTempWheelView.setAdapter(new NumericWheelAdapter(C_MIN_TEM, C_MAX_TEM,
				"%02d", 5));
		// Maps a percentage to a wheel index, e.g. 50 gives (50-30)/5 = 4.
		int position = (CSJWetValue - C_MIN_TEM) / 5;
		mTempWheelView.setCurrentItem(position);
		
	}
	/**
	 * Maps Dwet codes 3 to 15 linearly onto 30..90 percent, i.e. 30 + (code-3)*5, so code 7 gives
	 * 50.
	 */
	public int computeWet(int Wet){
		int CSJWetValue=30;
		switch(Wet){
			case 3:
				CSJWetValue=30;
				break;
			case 4:
				CSJWetValue=35;
				break;
			case 5:
				CSJWetValue=40;
				break;
			case 6:
				CSJWetValue=45;
				break;
			case 7:
				CSJWetValue=50;
				break;
			case 8:
				CSJWetValue=55;
				break;
			case 9:
				CSJWetValue=60;
				break;
			case 10:
				CSJWetValue=65;
				break;
			case 11:
				CSJWetValue=70;
				break;
			case 12:
				CSJWetValue=75;
				break;
			case 13:
				CSJWetValue=80;
				break;
			case 14:
				CSJWetValue=85;
				break;
			case 15:
				CSJWetValue=90;
				break;
			// Any code outside 3..15 keeps the 30 percent default, so the wheel starts at position
			// 0.
			default:
				break;
		}
		return CSJWetValue;
	}
	private void setListener() {
		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				final DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
				final List<String> opts = params.getOpt();
				opts.add(GreeElectricalLifeFieldInfo.Dwet);
				List<Integer> vs = params.getP();
				// Inverts computeWet: wheel index 4 (50 percent) becomes code 7.
				final int value = mTempWheelView.getCurrentItem()+3;
				vs.add(value);
				mGreeControlUnit.accesser(mSubDevice, params, null, new GreeNewProtocolPackControlUnit.ControlLister() {
					@Override
					public <T> void success(T t) {
						// The cached code changes only after the device confirms, so a later open
						// of this screen shows the value that was sent.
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
