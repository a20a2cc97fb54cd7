/*
 * Lets the user pick the air conditioner's up/down swing setting and send it to the device.
 * onCreate reads the stored swing value from the shared control device. initData turns that value
 * into a start/end position pair and a mode, and initView pushes this state to the wind view and
 * the two button images. The mode buttons and the view's slip callback change the state. The base
 * click listener turns it back into a value with getWindData, sends it under SwUpDn, and on
 * success stores it and leaves the screen.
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

/**
 * 上下风向
 */
public class GreeDomesticAcWindUpDownActivity extends GreeAcBottomActivity {
	/**
	 * Draws the selectable positions; its slip callback is the only source of new mStartPosition
	 * and mEndPosition values after initData.
	 */
	private GreenWindPanView mWindStateView;
	private Button mPointWindButton;
	private Button mAreaWindButton;

	private ManageDevice mSubDevice;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	private GreeDomesticDoAcInfo mGreeAcInfo;

	/**
	 * mCloseWind true means swing is off and overrides mMoveDouble. Otherwise, mMoveDouble false
	 * is the mode whose start is fixed at 1 (values 2..6), and true is the mode where both ends
	 * move (values 1, 7..11).
	 */
	private boolean mMoveDouble = false;
	/**
	 * Mode button presses leave these alone, so switching modes keeps the last picked pair and may
	 * turn it into a pair with no matching value.
	 */
	private int mStartPosition;
	private int mEndPosition;
	private boolean mCloseWind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_up_down_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();
		// initData must run before initView, because initView renders the fields that initData
		// fills.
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
		// Runs before initData, against the raw stored value; 0 is also what getWindData produces
		// when swing is closed or no pair matches.
		if (mGreeAcInfo.getUpdownWind() == 0) {
			CommonUnit.toastShow(this, R.string.swing_select_area_first);
		}
		mPointWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Point button cycles closed to single mode, single mode to closed, and two-point
				// mode to single mode.
				if (mCloseWind) {
					mCloseWind = false;
					mMoveDouble = false;
				} else {
					mCloseWind = !mMoveDouble;
					mMoveDouble = mMoveDouble ? false : true;
				}
				initView();
			}
		});
		mAreaWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Area button cycles closed to two-point, single to two-point, and two-point to
				// closed; that closed state leaves mMoveDouble false, which getWindData ignores
				// because it tests mCloseWind first.
				if (mCloseWind) {
					mCloseWind = false;
					mMoveDouble = true;
				} else {
					mCloseWind = mMoveDouble;
					mMoveDouble = mMoveDouble ? false : true;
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
				// Kept final so the success callback stores exactly the value that was sent.
				final int swingLfRig = getWindData();
				DeviceControlParam<Integer> dataParam = new DeviceControlParam<Integer>();
				dataParam.getOpt().add(GreeAcFieldInfo.SwUpDn);
				dataParam.getP().add(swingLfRig);
				// fail is empty, so on failure mGreeAcInfo and the screen stay as they were; only
				// success saves the value and calls back().
				mGreeControlUnit.accesserDialog(mSubDevice, dataParam, null,
						new GreeNewProtocolPackControlUnit.ControlLister() {

							@Override
							public void fail() {
							}

							@Override
							public <T> void success(T data) {
								mGreeAcInfo.setUpdownWind(swingLfRig);
								back();
							}
						});
			}
		});
	}

	private void initView() {
		// The view gets the mode and positions first; then closed shows both buttons normal,
		// two-point presses the area button, and single mode presses the point button.
		mWindStateView.setCloseMove(mCloseWind);
		mWindStateView.setCanMoveDouble(mMoveDouble);
		mWindStateView.putPointPosition(mStartPosition, mEndPosition);
		if (mCloseWind) {
			mPointWindButton
					.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
			mAreaWindButton
					.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);

		} else if (mMoveDouble) {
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

	// 将选中的起止位置转换为上下扫风值，无匹配时为 0
	private int getWindData() {
		// Example: two-point mode with start 2 and end 4 gives 9, and initData maps 9 back to the
		// same pair; single mode with start 1 and end 3 gives 4; a single-mode pair whose start is
		// not 1 falls through to 0.
		int value = 0;
		if (mCloseWind) {
			value = 0;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 1) {
			value = 2;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 2) {
			value = 3;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
			value = 4;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
			value = 5;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
			value = 6;
		} else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
			value = 1;
		} else if (mMoveDouble && mStartPosition == 3 && mEndPosition == 5) {
			value = 7;
		} else if (mMoveDouble && mStartPosition == 2 && mEndPosition == 5) {
			value = 8;
		} else if (mMoveDouble && mStartPosition == 2 && mEndPosition == 4) {
			value = 9;
		} else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
			value = 10;
		} else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
			value = 11;
		}
		return value;
	}

	private void initData() {
		LogUnit.i("up down wind value", mGreeAcInfo.getUpdownWind()+"");
		// Inverse of getWindData; any value outside 1..11, including 0, selects the closed state
		// with positions 1..1.
		switch (mGreeAcInfo.getUpdownWind()) {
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

		default:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = true;
			mCloseWind = true;
			break;
		}
	}
}
