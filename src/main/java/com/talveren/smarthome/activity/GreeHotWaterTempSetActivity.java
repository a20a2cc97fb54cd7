/*
 * Lets the user pick the hot-water set temperature in whole degrees Celsius on a wheel and sends
 * it to the selected device. The wheel runs from C_MIN_TEM up to a maximum that depends on the
 * cached mode. Wheel index i stands for i + C_MIN_TEM degrees, and the device value is ten times
 * that. Confirming through the base click listener sends WsetTmp with accesser, and on success the
 * cached info is updated and the screen closes.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

/**
 * 
 * @Description:热水温度设置页面
 */
public class GreeHotWaterTempSetActivity extends GreeAcBottomActivity {

	private WheelView mTempWheelView;
	private ImageView mIvTemUn;
	// 温度范围（摄氏度）
	private int C_MAX_TEM = 75;
	private int C_MIN_TEM = 35;

	private GreeNewProtocolPackControlUnit mGreeAcControlUnit;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private ManageDevice mSubDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_select_temp_layout);

		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// With Wmod 1 the limit is WstpSv. With any other mode it is WstpH. For example, WstpH 60
		// gives a wheel of 35 to 60.
		if(mGreeAcInfo.getWmod()==1){
			C_MAX_TEM = mGreeAcInfo.getWstpSv();
		}else{
			C_MAX_TEM = mGreeAcInfo.getWstpH();
		}

		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeAcControlUnit = new GreeNewProtocolPackControlUnit(this);

		findView();
		setListener();
		initView();
	}

	private void findView() {
		mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
		mIvTemUn = (ImageView) findViewById(R.id.iv_temun);
	}

	private void initView() {
		// The wheel is cyclic, so scrolling past the maximum wraps around to the minimum.
		mTempWheelView.setCyclic(true);
		mTempWheelView.setVisibleItems(5);

		mIvTemUn.setImageResource(R.drawable.icon_celsius);
		mTempWheelView
				.setAdapter(new NumericWheelAdapter(C_MIN_TEM, C_MAX_TEM, "%02d"));

		// 设定温度按10倍存储
		if ((mGreeAcInfo.getWsetTmp() / 10 - C_MIN_TEM) < 0) {
			mTempWheelView.setCurrentItem(1);
		} else {
			mTempWheelView.setCurrentItem(mGreeAcInfo.getWsetTmp() / 10
					- C_MIN_TEM);
		}
	}

	private void setListener() {

		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {

				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.WsetTmp);
				
				// Reverses the index mapping. Index 20 gives (20 + 35) * 10 = 550.
				param.getP().add(
						(mTempWheelView.getCurrentItem() + C_MIN_TEM) * 10);

				mGreeAcControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

					@Override
					public void fail() {
					}

					@Override
					public <T> void success(T result) {

						// The value is recomputed from the wheel here, so the cache holds the same
						// number that was sent.
						mGreeAcInfo.setWsetTmp((mTempWheelView.getCurrentItem() + C_MIN_TEM) * 10);
						back();
					}
				});

			}
		});

	}

}
