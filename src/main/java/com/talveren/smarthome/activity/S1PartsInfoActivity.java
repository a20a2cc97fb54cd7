/*
 * Shows a newly added sensor's details and lets the user set its protection flags before moving
 * on. Two extras feed it: the device-side S1SensorInfo under INTENT_ACTION, whose protect value
 * the switches edit in memory, and the cloud-side S1CloudSensorInfo under INTENT_INDEX, which
 * supplies vendor, product, id and the protect_set flag. initProtectBtn redraws both switches from
 * protect after every change. Next passes both objects on to S1SetPartsInfoActivity.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.talveren.smarthome.R;
import com.talveren.smarthome.net.data.S1CloudSensorInfo;
import com.talveren.smarthome.net.data.S1CloudSubSensorInfo;
import com.talveren.smarthome.udp.Other;
import com.talveren.smarthome.view.OnSingleClickListener;

public class S1PartsInfoActivity extends TitleActivity {
	private TextView mS1VenderName;
	private TextView mS1AccessoriesType;
	private TextView mS1AccessoriesID;
	private TextView mS1WarningState;
	private Button mBtnS1Warning;
	private Button mBtnS1WarningAtHome;
	private RelativeLayout mWarningLayoutAtHome;
	private TextView mWarningSepView;
	private TextView mWarningSep2View;
	private S1CloudSensorInfo mAddS1CloudSensorInfo;
	/**
	 * initProtectBtn reads protect as two flags: 2 or 3 shows the warning switch on, and 1 or 3
	 * shows the at-home switch on.
	 */
	private S1SensorInfo mAddS1SensorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_accessories_layout);
		setTitle(R.string.s1_accessories_info, R.color.white);
		setTitleBackgroundColor(getResources().getColor(
				R.color.sp_mini_title_bg));
		setBackVisible();
		mAddS1SensorInfo = (S1SensorInfo) getIntent()
				.getSerializableExtra("INTENT_ACTION");
		mAddS1CloudSensorInfo = (S1CloudSensorInfo) getIntent()
				.getSerializableExtra("INTENT_INDEX");
		findView();
		setListener();
		initView();
	}

	private void initView() {
		if (mAddS1CloudSensorInfo != null) {
			mS1VenderName.setText(mAddS1CloudSensorInfo.getVendor_name());
			mS1AccessoriesType.setText(mAddS1CloudSensorInfo.getProduct_name());
			// device_id is parsed as a decimal long before formatting. A non-numeric id throws
			// NumberFormatException, as does a non-numeric product_id just below.
			mS1AccessoriesID.setText(Other.tenTo16_2(Long
					.parseLong(mAddS1CloudSensorInfo.getDevice_id())));
			// products 145 and 81 have no protection settings
			if (Integer.parseInt(mAddS1CloudSensorInfo.getProduct_id()) == 145
					|| Integer.parseInt(mAddS1CloudSensorInfo.getProduct_id()) == 81) {
				mWarningLayoutAtHome.setVisibility(View.GONE);
				mWarningSepView.setVisibility(View.GONE);
				mWarningSep2View.setVisibility(View.GONE);
			} else {
				// The first sub-sensor decides the layout. When its protect_set equals 1, both
				// switches are hidden and the state reads on. The sensor list must hold at least
				// one entry.
				if (((S1CloudSubSensorInfo) mAddS1CloudSensorInfo.getSensor().get(0)).getProtect_set()
						.equals(1)) {
					mBtnS1Warning.setVisibility(View.GONE);
					mBtnS1WarningAtHome.setVisibility(View.GONE);
					mS1WarningState.setText(R.string.switch_on);
				} else {
					// initProtectBtn dereferences mAddS1SensorInfo, so this path needs the
					// INTENT_ACTION extra.
					initProtectBtn();
				}
			}
		}
	}

	private void findView() {
		mS1VenderName = (TextView) findViewById(R.id.s1_vender_name_view);
		mS1AccessoriesType = (TextView) findViewById(R.id.s1_accessories_type_view);
		mS1AccessoriesID = (TextView) findViewById(R.id.s1_accessories_id);
		mS1WarningState = (TextView) findViewById(R.id.s1_warning_state);
		mBtnS1Warning = (Button) findViewById(R.id.btn_s1_warning);
		mBtnS1WarningAtHome = (Button) findViewById(R.id.btn_s1_at_home_warning);
		mWarningLayoutAtHome = (RelativeLayout) findViewById(R.id.at_home_warning_layout);
		mWarningSepView = (TextView) findViewById(R.id.warning_sep);
		mWarningSep2View = (TextView) findViewById(R.id.warning_sep2);
	}

	private void setListener() {
		mBtnS1Warning.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mAddS1SensorInfo != null) {
					// Warning switch: from on (3 or 2) it goes to 0, which clears at-home too.
					// From off it goes to 3 if at-home was set (1), and to 2 otherwise.
					if (mAddS1SensorInfo.getProtect() == 3) {
						mAddS1SensorInfo.setProtect(0);
					} else if (mAddS1SensorInfo.getProtect() == 2) {
						mAddS1SensorInfo.setProtect(0);
					} else if (mAddS1SensorInfo.getProtect() == 1) {
						mAddS1SensorInfo.setProtect(3);
					} else {
						mAddS1SensorInfo.setProtect(2);
					}
					initProtectBtn();
				}
			}
		});

		mBtnS1WarningAtHome.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mAddS1SensorInfo != null) {
					// At-home switch: 3 and 2 swap, so only at-home flips while warning stays on.
					// 1 goes to 0. Anything else goes to 3, so turning at-home on also turns
					// warning on.
					if (mAddS1SensorInfo.getProtect() == 3) {
						mAddS1SensorInfo.setProtect(2);
					} else if (mAddS1SensorInfo.getProtect() == 2) {
						mAddS1SensorInfo.setProtect(3);
					} else if (mAddS1SensorInfo.getProtect() == 1) {
						mAddS1SensorInfo.setProtect(0);
					} else {
						mAddS1SensorInfo.setProtect(3);
					}
					initProtectBtn();
				}

			}
		});

		// Next forwards the possibly edited sensor info together with the cloud info.
		// startActivity is called without finish, so this screen stays in the back stack.
		setRightButtonOnClick(R.string.next, R.color.white,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("INTENT_ACTION", mAddS1SensorInfo);
						intent.putExtra("INTENT_INDEX", mAddS1CloudSensorInfo);
						intent.setClass(S1PartsInfoActivity.this,
								S1SetPartsInfoActivity.class);
						startActivity(intent);
					}
				});
	}

	private void initProtectBtn() {

		// Example: protect 1 shows the warning switch off with switch_off text and the at-home
		// switch on; protect 2 shows the warning switch on and the at-home switch off.
		if (mAddS1SensorInfo.getProtect() == 3
				|| mAddS1SensorInfo.getProtect() == 2) {
			mBtnS1Warning.setBackgroundResource(R.drawable.switch_on);
			mS1WarningState.setText(R.string.switch_on);
		} else {
			mBtnS1Warning.setBackgroundResource(R.drawable.switch_off);
			mS1WarningState.setText(R.string.switch_off);
		}

		if (mAddS1SensorInfo.getProtect() == 3
				|| mAddS1SensorInfo.getProtect() == 1) {
			mBtnS1WarningAtHome.setBackgroundResource(R.drawable.switch_on);
		} else {
			mBtnS1WarningAtHome.setBackgroundResource(R.drawable.switch_off);
		}
	}
}
