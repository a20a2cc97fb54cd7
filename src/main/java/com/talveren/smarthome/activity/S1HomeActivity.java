/*
 * Main screen of the controlled S1 device: S1HomeFragment fills the content frame while
 * S1IFTTTFragment sits in a sliding menu behind it. The title's more button reveals mS1MoreLayout,
 * whose three buttons open the linkage menu, the QR scanner for adding a sensor, or the settings
 * screen, and each of them hides the layout again. QR results come back through onNewIntent and
 * are forwarded to the home fragment, so that fragment must already have been created in onCreate.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.fragment.BaseFragment;
import com.talveren.smarthome.fragment.S1HomeFragment;
import com.talveren.smarthome.fragment.S1IFTTTFragment;
import com.talveren.smarthome.scan.main.S1QrScanActivity;
import com.talveren.smarthome.view.OnSingleClickListener;

public class S1HomeActivity extends HomeTitleFragmentActivity {
	private Button mLinkageButton;
	private Button mAddPartsButton;
	private Button mSetButton;
	private S1HomeFragment mS1HomeFragment;
	protected BaseFragment mFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleLayout.setBackgroundColor(Color.TRANSPARENT);

		setBehindContentView(R.layout.menu_frame);
		setContentView(R.layout.content_frame);
		// On first creation the menu fragment is added. After recreation the fragment manager has
		// already restored it, so it is only looked up, which avoids stacking a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new S1IFTTTFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (S1IFTTTFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setShadowWidth(2);
		getSlidingMenu().setFadeDegree(0.35f);
		getSlidingMenu().setMode(1);
		getSlidingMenu().setTouchModeAbove(1);
		// Unlike the menu fragment, the content fragment is replaced by a fresh instance on every
		// onCreate, including after recreation.
		mS1HomeFragment = new S1HomeFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mS1HomeFragment).commit();
		findView();
		setListener();
		// The title comes from the device held by the application class; that device must already
		// be set and must be a ManageDevice, or the cast fails.
		setTitle(((ManageDevice) GreeApplaction.mControlDevice).getDeviceName());
		setS1HomeUpLayutVisible();
		setBackVisible();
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
				// Sixteen is the sensor limit here: with 15 sensors the scanner starts, with 16 or
				// more only a toast appears. Both paths hide the more layout.
				if (((ManageDevice) GreeApplaction.mControlDevice).getS1SensorInfoList().size() < 16) {
					Intent intent = new Intent();
					intent.setClass(S1HomeActivity.this, S1QrScanActivity.class);
					startActivity(intent);
					mS1MoreLayout.setVisibility(View.GONE);
				}else{
					CommonUnit.toastShow(S1HomeActivity.this,
							R.string.error_s1_sensor_size);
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
		// Only intents carrying a string under INTENT_ACTION are treated as scan results; any
		// other new intent is ignored.
		if (intent.getStringExtra("INTENT_ACTION")!=null) {
			mS1HomeFragment.scanQrResult(intent.getStringExtra("INTENT_ACTION"));
		}
	}
}
