/*
 * Hosts the S1 home screen as a sliding-menu activity. The content frame holds an S1HomeFragment
 * and a right-side menu frame holds an S1IFTTTFragment. The title's "more" button shows a popup
 * layout with three actions: open the menu, start QR scanning to add a part (allowed only while
 * the device lists fewer than 16 sensors), or open S1SettingActivity. Each action hides the popup
 * again. The title text is refreshed from the controlled device on every resume, and a QR string
 * that arrives in a new intent is passed to the home fragment.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.HomeTitleFragmentActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.fragment.BaseFragment;
import com.talveren.smarthome.fragment.S1HomeFragment;
import com.talveren.smarthome.fragment.S1IFTTTFragment;

public class S1HomeActivity extends HomeTitleFragmentActivity {
	private Button mLinkageButton;
	private Button mAddPartsButton;
	private Button mSetButton;
	protected BaseFragment mFrag;
	private S1HomeFragment mS1HomeFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A color value of 0 is fully transparent, so the background behind the title shows
		// through.
		mTitleLayout.setBackgroundColor(0);
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		setContentView(R.layout.content_frame);
		// On first creation the menu fragment is added here. After a restore the fragment manager
		// has already re-attached it, so it is only looked up, which avoids adding a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mFrag = new S1IFTTTFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (S1IFTTTFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setShadowWidth(2);
		getSlidingMenu().setFadeDegree(0.35f);
		// menu on the right, opened by a touch anywhere above it
		getSlidingMenu().setMode(1);
		getSlidingMenu().setTouchModeAbove(1);

		// Unlike the menu fragment, the content fragment is created and replaced on every
		// onCreate. The field keeps this instance so that onNewIntent can reach it.
		mS1HomeFragment = new S1HomeFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mS1HomeFragment).commit();

		findView();
		setListener();
		setS1HomeUpLayutVisible();
		setBackVisible();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting the title in onResume means a device name changed on another screen shows up on
		// return.
		mTitleControl.setText(((ManageDeviceEntity) GreeApplaction.mControlDevice).getDeviceName());
	}

	private void findView() {
		mLinkageButton = (Button) findViewById(R.id.s1_linkage);
		mAddPartsButton = (Button) findViewById(R.id.s1_add_parts);
		mSetButton = (Button) findViewById(R.id.s1_common_setting);
	}

	private void setListener() {
		mSildeRightMenuButton.setVisibility(View.VISIBLE);
		mSildeRightMenuButton.setImageResource(R.drawable.more_white);
		mSildeRightMenuButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mS1MoreLayout.setVisibility(View.VISIBLE);
			}
		});
		mLinkageButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				getSlidingMenu().showMenu();
				mS1MoreLayout.setVisibility(View.GONE);
			}
		});
		mAddPartsButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Scanning is allowed only below 16 known sensors. For example, with 15 sensors
				// the scanner opens; with 16 a toast is shown instead. In both cases the popup
				// closes.
				if (((ManageDeviceEntity) GreeApplaction.mControlDevice).getS1SensorInfoList().size() < 16) {
					Intent intent = new Intent();
					intent.setClass(S1HomeActivity.this, S1QrScanActivity.class);
					startActivity(intent);
					mS1MoreLayout.setVisibility(View.GONE);
				} else {
					CommonUtil.toastShow(S1HomeActivity.this, R.string.error_s1_sensor_size);
					mS1MoreLayout.setVisibility(View.GONE);
				}
			}
		});
		mSetButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(S1HomeActivity.this, S1SettingActivity.class);
				startActivity(intent);
				mS1MoreLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The scan result comes as a string under "INTENT_ACTION". Intents without that extra are
		// ignored.
		if (intent.getStringExtra("INTENT_ACTION") != null) {
			mS1HomeFragment.scanQrResult(intent.getStringExtra("INTENT_ACTION"));
		}
	}
}
