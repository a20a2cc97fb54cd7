/*
 * Lets the user set the up-down swing of the air conditioner in GreeApplaction.mControlDevice. It
 * uses the same pan view, point and area buttons and click state machine as the left-right screen,
 * but with its own layout, scope and field. initData decodes the stored DnPUDSwing into marker
 * positions and the two flags, and initView draws them. After that, the buttons change the flags
 * and the pan view's upSlip changes the positions. The base click encodes all of it through
 * getWindData, sends it under DnPUDSwing, and on success caches it and goes back.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.GreenWindPanView;
import com.talveren.smarthome.view.OnSingleClickListener;

public class GreeDomesticAftWindUpDownActivity extends GreeAcBottomActivity {
	private GreenWindPanView mWindStateView;
	private Button mPointWindButton;
	private Button mAreaWindButton;
	/**
	 * When mCloseWind is true the screen is closed; otherwise this flag picks area (true) or point
	 * (false). getWindData checks mCloseWind first, so while closed this flag only reaches the pan
	 * view.
	 */
	private boolean mMoveDouble = false;
	private boolean mCloseWind = false;
	/**
	 * These are the positions from the pan view's last upSlip. They are kept across mode switches
	 * and resent on each initView.
	 */
	private int mStartPosition;
	private int mEndPosition;

	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_up_down_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();

		mWindStateView.setScope(225, 135);
		initData();
		initView();
	}

	private void findView() {
		mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
		mPointWindButton = (Button) findViewById(R.id.wind_point);
		mAreaWindButton = (Button) findViewById(R.id.wind_area);
	}

	private void setListener() {
		CommonUnit.toastShow(this, R.string.swing_select_area_first);
		mPointWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The point button cycles closed to point, point to closed and area to point. For
				// example, from area the else branch leaves mCloseWind false and mMoveDouble
				// false.
				if (mCloseWind) {
					mCloseWind = false;
					mMoveDouble = false;
				} else {
					mCloseWind = !mMoveDouble;
					mMoveDouble = !mMoveDouble;
				}

				initView();

			}
		});
		mAreaWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The area button cycles closed to area, area to closed and point to area. Leaving
				// area this way closes with mMoveDouble false.
				if (mCloseWind) {
					mCloseWind = false;
					mMoveDouble = true;
				} else {
					mCloseWind = mMoveDouble;
					mMoveDouble = !mMoveDouble;
				}
				initView();
			}
		});
		mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {

			@Override
			public void upSlip(int start, int end) {
				mStartPosition = start;
				mEndPosition = end;
			}
		});

		setOnBaseClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The value is encoded once and kept final so the success callback caches the same
				// value that went out.
				final int swingLfRig = getWindData();
				DeviceControlParam<Integer> builder = new DeviceControlParam<Integer>();
				builder.getOpt().add(GreeAcFieldInfo.DnPUDSwing);
				builder.getP().add(swingLfRig);
				mGreeControlUnit.accesserDialog(mSubDevice, builder, null,
						new GreeNewProtocolPackControlUnit.ControlLister() {

							@Override
							public <T> void success(T data) {
								// Caching the sent value makes initData reopen this screen with
								// it. Fail leaves both the cache and the screen as they are.
								mGreeAcInfo.setDnPUDSwing(swingLfRig);
								back();

							}

							@Override
							public void fail() {

							}
						});
			}
		});
	}

	/**
	 * Pushes the flags and positions into the pan view, then highlights the button of the current
	 * mode. When closed, both buttons use their normal images.
	 */
	private void initView() {
		mWindStateView.setCloseMove(mCloseWind);
		mWindStateView.setCanMoveDouble(mMoveDouble);
		mWindStateView.putPointPosition(mStartPosition, mEndPosition);
		if (mCloseWind) {
			mPointWindButton
					.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
			mAreaWindButton
					.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
		} else {
			if (mMoveDouble) {
				mPointWindButton
						.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
				mAreaWindButton
						.setBackgroundResource(R.drawable.icon_wind_up_down_area_press);
			} else {
				mPointWindButton
						.setBackgroundResource(R.drawable.icon_wind_up_down_press);
				mAreaWindButton
						.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
			}
		}
	}

	// Maps the selected positions and mode to the swing value sent to the device
	private int getWindData() {
		int swingLfRig = 0;
		// In point mode with start 1, the value is end + 1; for example, end 4 sends 5. Area spans
		// are 1..5 = 1, 3..5 = 7, 2..5 = 8, 2..4 = 9, 1..4 = 10 and 1..3 = 11. Anything else sends
		// 0, as does the closed state.
		if (mCloseWind) {
			swingLfRig = 0;
		} else if ((!mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 1)) {
			swingLfRig = 2;
		} else if ((!mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 2)) {
			swingLfRig = 3;
		} else if ((!mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 3)) {
			swingLfRig = 4;
		} else if ((!mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 4)) {
			swingLfRig = 5;
		} else if ((!mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 5)) {
			swingLfRig = 6;
		} else if ((mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 5)) {
			swingLfRig = 1;
		} else if ((mMoveDouble) && (mStartPosition == 3) && (mEndPosition == 5)) {
			swingLfRig = 7;
		} else if ((mMoveDouble) && (mStartPosition == 2) && (mEndPosition == 5)) {
			swingLfRig = 8;
		} else if ((mMoveDouble) && (mStartPosition == 2) && (mEndPosition == 4)) {
			swingLfRig = 9;
		} else if ((mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 4)) {
			swingLfRig = 10;
		} else if ((mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 3)) {
			swingLfRig = 11;
		} else {
			swingLfRig = 0;
		}

		return swingLfRig;
	}

	/**
	 * Each case sets the positions and flag that getWindData encodes back to the same number. For
	 * example, 9 gives area 2..4, and getWindData returns 9 for it.
	 */
	private void initData() {
		LogUnit.i("up down wind value", ""
				+ mGreeAcInfo.getDnPUDSwing());
		switch (mGreeAcInfo.getDnPUDSwing()) {
		case 1:
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = true;
			break;

		case 2:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = false;
			break;

		case 3:
			mStartPosition = 1;
			mEndPosition = 2;
			mMoveDouble = false;
			break;

		case 4:
			mStartPosition = 1;
			mEndPosition = 3;
			mMoveDouble = false;
			break;

		case 5:
			mStartPosition = 1;
			mEndPosition = 4;
			mMoveDouble = false;
			break;

		case 6:
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = false;
			break;
		// Values 7 through 11 are the partial area spans. Value 1 is the full 1..5 span in area
		// mode, while 6 is the same span in point mode.
		case 7:
			mStartPosition = 3;
			mEndPosition = 5;
			mMoveDouble = true;
			break;
		case 8:
			mStartPosition = 2;
			mEndPosition = 5;
			mMoveDouble = true;
			break;
		case 9:
			mStartPosition = 2;
			mEndPosition = 4;
			mMoveDouble = true;
			break;
		case 10:
			mStartPosition = 1;
			mEndPosition = 4;
			mMoveDouble = true;
			break;
		case 11:
			mStartPosition = 1;
			mEndPosition = 3;
			mMoveDouble = true;
			break;
		// A value of 0 or any unlisted value opens the screen closed with both markers at 1. Only
		// this branch sets mCloseWind, so the others leave its initial false.
		default:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = true;
			mCloseWind = true;
			break;
		}
	}

}
