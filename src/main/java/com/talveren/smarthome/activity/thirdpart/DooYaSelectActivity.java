/*
 * Builds a control command for a DooYa device that will be used as an action in a rule: the user
 * toggles open or closed and, when open, picks an open percentage from a fixed list. Each change
 * updates the state fields and redraws through initView. Save asks for a command name, encodes the
 * state with BLNetworkDataParse.dooyaControl, wraps it for one device type, and forwards the
 * bytes, device and name to an editor screen chosen by the "INTENT_SENSOR" extra, then closes this
 * screen.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.GreeIftttEditActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.SmartLightConstantEntity;
import com.talveren.smarthome.util.DataPassthroughtUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;

/**
 * DooYa控制
 */
public class DooYaSelectActivity extends TitleActivity {

	private ManageDeviceEntity mDevice;

	private TextView mDeviceNameView;

	private Button mSwitchButton;

	private Button mSelectButton;

	/**
	 * The screen starts open at 60 percent; mOpen and mOpenProgress are the whole command state.
	 */
	private boolean mOpen = true;

	private int mOpenProgress = 60;

	private LinearLayout mMoreLayout;

	/**
	 * Type code from "INTENT_SENSOR", 0 when absent; it only decides which screen receives the
	 * command.
	 */
	private int mDeviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dooya_layout);
		setBackVisible();
		mDevice = (ManageDeviceEntity) getIntent().getSerializableExtra("INTENT_DEVICE");
		mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 0);
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mDeviceNameView = (TextView) findViewById(R.id.device_name);
		mSwitchButton = (Button) findViewById(R.id.btn_switch);
		mSelectButton = (Button) findViewById(R.id.btn_select_light_bright);
		mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
	}

	/**
	 * Redraws from mOpen and mOpenProgress; the percentage row is hidden while closed, but its
	 * value is kept.
	 */
	private void initView() {
		mDeviceNameView.setText(mDevice.getDeviceName());
		if (mOpen) {
			mSwitchButton.setBackgroundResource(R.drawable.switch_on);
			mMoreLayout.setVisibility(View.VISIBLE);
		} else {
			mSwitchButton.setBackgroundResource(R.drawable.switch_off);
			mMoreLayout.setVisibility(View.GONE);
		}
		mSelectButton.setText(getString(R.string.format_tem_percent, mOpenProgress));
	}

	private void setListener() {
		mSwitchButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mOpen = !mOpen;
				initView();
			}
		});

		mSelectButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				// Choice labels are built from SmartLightConstantEntity.BRIGHTS, so the chosen
				// index maps straight back to a value in that array.
				String[] items = new String[SmartLightConstantEntity.BRIGHTS.length];
				for (int i = 0; i < SmartLightConstantEntity.BRIGHTS.length; i++) {
					items[i] = getString(R.string.format_tem_percent, SmartLightConstantEntity.BRIGHTS[i]);
				}

				BLListAlert.showAlert(DooYaSelectActivity.this, getString(R.string.select_open_percent), items, new BLListAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						mOpenProgress = SmartLightConstantEntity.BRIGHTS[whichButton];
						initView();
					}
				});
			}
		});
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				controlDevice();
			}
		});
	}

	private void controlDevice() {
		String name;
		if (mOpen) {
			name = getString(R.string.format_device_open, mDevice.getDeviceName());
		} else {
			name = getString(R.string.format_device_close, mDevice.getDeviceName());
		}

		// Prefills the name with an open or close phrase holding the device name; nothing is
		// encoded until the user confirms.
		BLAlert.showEditAlert(this, R.string.input_order_name_hint, name, new BLAlert.OnAlertClick() {

			@Override
			public void onClick(String value) {
				BLNetworkDataParse mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
				byte[] sendData;
				// There are three encodings: open at 100 percent calls dooyaControl(1, 0), open at
				// any other value calls dooyaControl(0, percent), and closed calls dooyaControl(2,
				// 0); for example, open at 60 gives dooyaControl(0, 60).
				if (mOpen) {
					if (mOpenProgress == 100) {
						sendData = mBroadLinkNetworkData.dooyaControl(1, 0);
					} else {
						sendData = mBroadLinkNetworkData.dooyaControl(0, mOpenProgress);
					}
				} else {
					sendData = mBroadLinkNetworkData.dooyaControl(2, 0);
				}

				// For device type 20045 the bytes are wrapped by
				// DataPassthroughtUtil.packageV2Data before being passed on.
				if (mDevice.getDeviceType() == 20045) {
					sendData = DataPassthroughtUtil.packageV2Data(sendData);
				}

				Intent intent = new Intent();
				intent.putExtra("INTENT_CODE_DATA", sendData);
				intent.putExtra("INTENT_DEVICE", mDevice);
				intent.putExtra("INTENT_NAME", value);
				// Unmatched type codes, including the default 0, go to GreeIftttEditActivity.
				if (mDeviceType == 10004) {
					intent.setClass(DooYaSelectActivity.this, A1AddIFTTTActivity.class);
				} else if (mDeviceType == 10018) {
					intent.setClass(DooYaSelectActivity.this, S1SelectCommandActivity.class);
				} else if (mDeviceType == 10017) {
					intent.setClass(DooYaSelectActivity.this, IPCSetIFTTTActivity.class);
				} else {
					intent.setClass(DooYaSelectActivity.this, GreeIftttEditActivity.class);
				}
				startActivity(intent);
				// finish() removes this screen, so going back from the next screen skips it.
				finish();
			}
		});
	}
}
