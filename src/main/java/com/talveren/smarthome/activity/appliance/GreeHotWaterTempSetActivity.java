/*
 * Lets the user pick a hot-water set temperature on a cyclic wheel and sends it to the device held
 * in GreeApplaction.mControlDevice. onCreate picks the upper bound from the device's Wmod, and
 * initView maps the stored WsetTmp, kept in tenths of a degree, to a wheel index. The base click
 * listener sends the chosen value through GreeNewProtocolPackControlUtil. Only after the device
 * reports success does it write the value into the cached info and close the screen.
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
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.WheelView;

public class GreeHotWaterTempSetActivity extends GreeAcBottomActivity {
	/**
	 * Upper wheel bound in degrees; onCreate always replaces this default with WstpSv (Wmod 1) or
	 * WstpH (any other mode) before the adapter is built.
	 */
	private int C_MAX_TEM = 75;// 最高温度
	private int C_MIN_TEM = 35;// 最低温度
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private WheelView mTempWheelView;
	private ImageView mIvTemUn;
	private ManageDeviceEntity mSubDevice;
	private GreeNewProtocolPackControlUtil mGreeAcControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gree_ac_select_temp_layout);

		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		if (mGreeAcInfo.getWmod() == 1) {

			C_MAX_TEM = mGreeAcInfo.getWstpSv();

		} else {
			C_MAX_TEM = mGreeAcInfo.getWstpH();

		}
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeAcControlUnit = new GreeNewProtocolPackControlUtil(this);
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
		mIvTemUn.setImageResource(R.drawable.icon_celsius);
		mTempWheelView.setAdapter(new NumericWheelAdapter(C_MIN_TEM, C_MAX_TEM, "%02d"));
		// WsetTmp is held in tenths, so 500 gives 50 - 35 = 15, the index that shows 50. A value
		// below the minimum, such as 300 giving -5, falls back to index 1, which shows 36.
		if (mGreeAcInfo.getWsetTmp() / 10 - C_MIN_TEM < 0) {

			mTempWheelView.setCurrentItem(1);
		} else {

			mTempWheelView.setCurrentItem(mGreeAcInfo.getWsetTmp() / 10 - C_MIN_TEM);
		}

	}

	private void setListener() {
		setOnBaseClickListener(new OnSingleClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void doOnClick(View view) {
				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
				param.getOpt().add(GreeAcFieldInfoEntity.WsetTmp);
				// Turns the wheel index back into tenths, e.g. index 15 gives (15 + 35) * 10 =
				// 500.
				param.getP().add((mTempWheelView.getCurrentItem() + C_MIN_TEM) * 10);
				mGreeAcControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {

					@Override
					public void fail() {

					}

					@Override
					public <T> void success(T t) {
						mGreeAcInfo.setWsetTmp((mTempWheelView.getCurrentItem() + C_MIN_TEM) * 10);
						back();
					}
				});
			}
		});
	}

}
