/*
 * Shows the details of an S1 part being added and lets the user set its two warning switches
 * before moving on. The device-side S1SensorInfo arrives under "INTENT_ACTION" and a cloud entity
 * under "INTENT_INDEX". The cloud entity fills the vendor, product and ID text and decides whether
 * the switches appear at all. The two buttons rewrite the sensor info's protect value, and
 * initProtectBtn then redraws both switches from it. "Next" passes both objects on to
 * S1SetPartsInfoActivity.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.ConvertUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.S1CloudSensorInfoEntity;

public class S1PartsInfoActivity extends TitleActivity {
	private S1CloudSensorInfoEntity mAddS1CloudSensorInfo;
	/**
	 * Its protect value is the only state the switch buttons change. initProtectBtn reads it to
	 * draw them, and it is forwarded unchanged otherwise.
	 */
	private S1SensorInfo mAddS1SensorInfo;
	private TextView mS1VenderName;
	private TextView mS1AccessoriesType;
	private TextView mS1AccessoriesID;
	private TextView mS1WarningState;
	private Button mBtnS1Warning;
	private Button mBtnS1WarningAtHome;
	private RelativeLayout mWarningLayoutAtHome;
	private TextView mWarningSepView;
	private TextView mWarningSep2View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_accessories_layout);
		setTitle(R.string.s1_accessories_info, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setBackVisible();
		mAddS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		mAddS1CloudSensorInfo = (S1CloudSensorInfoEntity) getIntent().getSerializableExtra("INTENT_INDEX");
		findView();
		setListener();
		initView();
	}

	private void initView() {
		if (mAddS1CloudSensorInfo != null) {
			mS1VenderName.setText(mAddS1CloudSensorInfo.getVendor_name());
			mS1AccessoriesType.setText(mAddS1CloudSensorInfo.getProduct_name());
			// device_id is parsed as a decimal long before conversion. A non-numeric string throws
			// NumberFormatException here.
			mS1AccessoriesID.setText(ConvertUtil.tenTo16_2(Long.parseLong(mAddS1CloudSensorInfo.getDevice_id())));
			// these two product types have no at-home warning setting
			if (Integer.parseInt(mAddS1CloudSensorInfo.getProduct_id()) == 145 || Integer.parseInt(mAddS1CloudSensorInfo.getProduct_id()) == 81) {
				mWarningLayoutAtHome.setVisibility(View.GONE);
				mWarningSepView.setVisibility(View.GONE);
				mWarningSep2View.setVisibility(View.GONE);
			} else {
				// When the first cloud sensor entry reports protect_set equal to 1, both switch
				// buttons are hidden and only the "on" state text is shown. Otherwise the switches
				// are drawn from the device-side protect value.
				if (mAddS1CloudSensorInfo.getSensor().get(0).getProtect_set().equals(1)) {
					mBtnS1Warning.setVisibility(View.GONE);
					mBtnS1WarningAtHome.setVisibility(View.GONE);
					mS1WarningState.setText(R.string.switch_on);
				} else {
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
					// Main switch rules: 3 or 2 become 0, so turning the main switch off also
					// clears the at-home switch. A value of 1 becomes 3, and anything else becomes
					// 2. Example: 1 (at-home only) becomes 3, both on.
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
					// At-home switch rules: 3 and 2 swap with each other, and 1 becomes 0.
					// Anything else becomes 3, so turning at-home on from 0 turns the main switch
					// on too.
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
		setRightButtonOnClick(R.string.next, R.color.black, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// The sensor info carries any protect change made on this screen, so the next
				// screen receives the edited value.
				intent.putExtra("INTENT_ACTION", mAddS1SensorInfo);
				intent.putExtra("INTENT_INDEX", mAddS1CloudSensorInfo);
				intent.setClass(S1PartsInfoActivity.this, S1SetPartsInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initProtectBtn() {
		// Protect is read as two flags: 2 or 3 draws the main switch on, and 1 or 3 draws the
		// at-home switch on. For example, 2 gives main on and at-home off, and 0 gives both off.
		if (mAddS1SensorInfo.getProtect() == 3 || mAddS1SensorInfo.getProtect() == 2) {
			mBtnS1Warning.setBackgroundResource(R.drawable.switch_on);
			mS1WarningState.setText(R.string.switch_on);
		} else {
			mBtnS1Warning.setBackgroundResource(R.drawable.switch_off);
			mS1WarningState.setText(R.string.switch_off);
		}

		if (mAddS1SensorInfo.getProtect() == 3 || mAddS1SensorInfo.getProtect() == 1) {
			mBtnS1WarningAtHome.setBackgroundResource(R.drawable.switch_on);
		} else {
			mBtnS1WarningAtHome.setBackgroundResource(R.drawable.switch_off);
		}
	}
}
