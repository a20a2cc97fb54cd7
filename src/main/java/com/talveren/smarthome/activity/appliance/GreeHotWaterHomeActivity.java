/*
 * Shows a hot-water unit's status from the device's cached info and lets the user power it on or
 * off and open its mode, temperature and timer screens. init picks one of three states: the error
 * overlay when Werr is 1, the on panels with set and measured temperature, mode and timer when
 * Power is 1, or the off panels otherwise. The power button switches the panels to the opposite
 * state locally and then asks the presenter to send the command. The presenter's refresh timer
 * runs from onResume to onPause, and initView posts each redraw to the UI thread.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.manager.PowerManager;
import com.talveren.smarthome.presenter.ac.GreeHotWaterHomeActivityPresenter;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.GreeHotWaterView;
import com.talveren.smarthome.view.TemTextView;

public class GreeHotWaterHomeActivity extends TitleActivity implements
		ICommonView {
	private GreeHotWaterView mColor;
	private View mError;
	private TextView mMode;
	private TextView mTimer, mTimer2;
	/**
	 * Snapshot of the device's cached status, re-read from mSubDevice on every init; it stays null
	 * until init first runs, which is why the power click checks it.
	 */
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private TextView mModeValue;
	private TextView mTimerView;
	private TextView mTimerViewclose;
	private RelativeLayout mTem;
	private LinearLayout mControl;
	private RelativeLayout mTemClose;
	private LinearLayout mControlClose;
	private LinearLayout mSetTemValue;
	private TextView mSetTemTextValue;
	private GreeHotWaterHomeActivityPresenter mGreeHotWaterPresenter; // presenter
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private TemTextView mWSenTem;
	private TemTextView mCloseTem;
	private View mCloseView;
	/**
	 * Zero-padded strings filled by showTimer and read by the getString call that follows; they
	 * hold whatever the last showTimer call produced.
	 */
	private String mHour, mMin;
	private ManageDeviceEntity mSubDevice;
	private boolean mShouldRefresh;
	PowerManager powerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_hotwater_home_layout);
		setTitle(R.string.hotwater_name);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		powerManager = new PowerManager(mGreeControlUnit);
		// The device comes from the application-wide mControlDevice field; anything other than a
		// ManageDeviceEntity there makes this cast throw ClassCastException.
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mSubDevice.lockInfo = false;
		findView();
		// runOnUiThread runs init inline because onCreate is already on the UI thread, so
		// mGreeAcInfo is filled before it is passed to the presenter below; building the presenter
		// before this call would hand it null.
		initView();
		setListener();
		mGreeHotWaterPresenter = new GreeHotWaterHomeActivityPresenter(this,
				mSubDevice, mGreeAcInfo, this);
	}

	/**
	 * Looks up the views of the layout.
	 */
	private void findView() {
		mColor = (GreeHotWaterView) findViewById(R.id.ghwv_color);
		mError = findViewById(R.id.err_float_view);
		mTem = (RelativeLayout) findViewById(R.id.hotwater_info_layout);
		mControl = (LinearLayout) findViewById(R.id.ll_control);
		mTemClose = (RelativeLayout) findViewById(R.id.close_hotwater_layout);
		mControlClose = (LinearLayout) findViewById(R.id.ll_control_close);
		mSetTemValue = (LinearLayout) findViewById(R.id.ll_set_sum);
		mCloseView = findViewById(R.id.close_device_view);
		mCloseTem = (TemTextView) findViewById(R.id.close_temp_view);
		mCloseTem.setControlWhite(true);
		mTimerView = (TextView) findViewById(R.id.tv_hotwater_timer);
		mTimerViewclose = (TextView) findViewById(R.id.tv_hotwater_timer_close);
		mModeValue = (TextView) findViewById(R.id.tv_hotwater_mode);
		mMode = (TextView) findViewById(R.id.tv_mode);
		mTimer = (TextView) findViewById(R.id.tv_timer);
		mTimer2 = (TextView) findViewById(R.id.tv_timer1);
		mSetTemTextValue = (TextView) findViewById(R.id.tv_set_tem_value);
		mWSenTem = (TemTextView) findViewById(R.id.ttv_wsentem);
		mWSenTem.setControlWhite(true);
	}

	/**
	 * Splits a minute count into hour and minute strings. For example, 125 gives "02" and "05",
	 * and 600 gives "10" and "00". Hours are not wrapped, so 1500 gives "25".
	 */
	private void showTimer(int Timer) {
		if (Timer == 0) {
			mHour = "00";
			mMin = "00";
		} else {
			if (Timer / 60 < 10) {
				mHour = "0" + Timer / 60;
			} else {
				mHour = "" + Timer / 60;
			}
			if (Timer % 60 >= 10) {
				mMin = "" + Timer % 60;
			} else {
				mMin = "0" + Timer % 60;
			}
		}
	}

	private void setListener() {
		/** 开关机监听 */
		setControlButtonOnClick(new OnSingleClickListener() {
			public void doOnClick(View view) {
				// Clicks do nothing until device info is loaded, and while the error flag Werr is
				// 1.
				if (mGreeAcInfo != null && mGreeAcInfo.getWerr() != 1) {
					// The panels switch to the opposite power state right away, before the
					// presenter sends the command. When the device is on (Power 1), the click
					// shows the off panels with the unclamped water temperature.
					if (mGreeAcInfo.getPower() == 1) {
						mTem.setVisibility(View.GONE);
						mControl.setVisibility(View.GONE);
						mTemClose.setVisibility(View.VISIBLE);
						mControlClose.setVisibility(View.VISIBLE);
						mCloseView.setVisibility(View.VISIBLE);
						mCloseTem.setValue(mGreeAcInfo.getWatTmp() - 100);
						if (mGreeAcInfo.getWschOn() == 1) {
							showTimer(mGreeAcInfo.getWschOnMin());
							mTimerView.setVisibility(View.VISIBLE);
							mTimerView.setText(getString(
									R.string.hotwater_timer_outlook_open, mHour,
									mMin));
						} else {
							mTimerView.setVisibility(View.GONE);
						}
						mImageRightButton
								.setImageResource(R.drawable.btn_close_white);
						mImageRightWord.setText(R.string.switch_on);
					} else {
						mTem.setVisibility(View.VISIBLE);
						mControl.setVisibility(View.VISIBLE);
						mTemClose.setVisibility(View.GONE);
						mControlClose.setVisibility(View.GONE);
						mCloseView.setVisibility(View.GONE);
						if (mGreeAcInfo.getWschOn() == 1) {
							showTimer(mGreeAcInfo.getWschOnMin());
							mTimerViewclose.setVisibility(View.VISIBLE);
							mTimerViewclose.setText(getString(
									R.string.hotwater_timer_outlook_open, mHour,
									mMin));
						} else {
							mTimerViewclose.setVisibility(View.GONE);
						}
						mImageRightButton.setImageResource(R.drawable.btn_open);
						mImageRightWord.setText(R.string.switch_off);
						mTimerView.setText(getString(
								R.string.hotwater_timer_outlook_open, mHour,
								mMin));

						// Water temperature carries an offset of 100 and is clamped to 0..75 for
						// display. For example, raw 145 shows 45, raw 90 shows 0 and raw 190 shows
						// 75.
						if (mGreeAcInfo.getWatTmp() - 100 >= 0
								&& mGreeAcInfo.getWatTmp() - 100 <= 75) {
							mWSenTem.setValue(mGreeAcInfo.getWatTmp() - 100);
						} else if (mGreeAcInfo.getWatTmp() - 100 < 0) {
							mWSenTem.setValue(0);
						} else {
							mWSenTem.setValue(75);
						}
					}
					mGreeHotWaterPresenter.controlDomesticAcPower();
				}
			}

		});
		// The mode label and its value both open the mode screen, and both timer labels hand off
		// to the presenter.
		mMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toActivity(GreeHotWaterHomeActivity.this,
						GreeHotWaterModeSetActivity.class);
			}
		});

		mTimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mGreeHotWaterPresenter.timer();
			}
		});

		mTimer2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mGreeHotWaterPresenter.timer();
			}
		});
		mSetTemValue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toActivity(GreeHotWaterHomeActivity.this,
						GreeHotWaterTempSetActivity.class);
			}
		});

		mModeValue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toActivity(GreeHotWaterHomeActivity.this,
						GreeHotWaterModeSetActivity.class);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 定时器不工作
		mGreeHotWaterPresenter.stopRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on each resume so the screen reads the cached info again after returning from
		// the mode, temperature or timer screens.
		initView();
		// 定时器启动
		mGreeHotWaterPresenter.startRefreshGreeAcInfoTimer();
	}

	@Override
	public void initView() {
		// Wrapping init in runOnUiThread lets this ICommonView method be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				init();
			}
		});
	}

	private void init() {
		// init requires the cached info to exist, because its fields are read without a null
		// check.
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		setTitle(mSubDevice.getDeviceName());
		// Werr 1 shows the error overlay and gives the power button its on-state look, leaving the
		// other panels as they were.
		if (mGreeAcInfo.getWerr() == 1) {
			mError.setVisibility(View.VISIBLE);
			mImageRightButton.setImageResource(R.drawable.btn_open);
			mImageRightWord.setText(R.string.switch_off);
			mImageRightButton.setVisibility(View.VISIBLE);
		} else {
			mError.setVisibility(View.GONE);
			// mRunnable redraws the colour gauge; it runs inline because init is already on the UI
			// thread.
			runOnUiThread(mRunnable);
			if (mGreeAcInfo.getPower() == 1) {
				mTem.setVisibility(View.VISIBLE);
				mControl.setVisibility(View.VISIBLE);
				mTemClose.setVisibility(View.GONE);
				mControlClose.setVisibility(View.GONE);
				mCloseView.setVisibility(View.GONE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
				mImageRightWord.setText(R.string.switch_off);
				// A set temperature of 0 leaves the previous text. Otherwise the value is shown
				// after integer division by 10, so 455 shows 45.
				if (mGreeAcInfo.getWsetTmp() != 0) {
					mSetTemTextValue.setText(String.valueOf(mGreeAcInfo
							.getWsetTmp() / 10));
				}

				if (mGreeAcInfo.getWatTmp() - 100 >= 0
						&& mGreeAcInfo.getWatTmp() - 100 <= 75) {
					mWSenTem.setValue(mGreeAcInfo.getWatTmp() - 100);
				} else if (mGreeAcInfo.getWatTmp() - 100 < 0) {
					mWSenTem.setValue(0);
				} else {
					mWSenTem.setValue(75);
				}

				// Modes 0, 1 and 2 map to normal, save and fast; any other value leaves the label
				// unchanged.
				switch (mGreeAcInfo.getWmod()) {
				case 0:
					mModeValue.setText(R.string.hotwater_mode_normal);
					break;
				case 1:
					mModeValue.setText(R.string.hotwater_mode_save);
					break;
				case 2:
					mModeValue.setText(R.string.hotwater_mode_fast);
					break;
				}

				if (mGreeAcInfo.getWschOn() == 1) {
					showTimer(mGreeAcInfo.getWschOnMin());
					mTimerView.setVisibility(View.VISIBLE);
					mTimerView.setText(getString(
							R.string.hotwater_timer_outlook_open, mHour, mMin));
				} else {
					mTimerView.setVisibility(View.GONE);
				}
			} else {
				if (mGreeAcInfo.getWschOn() == 1) {
					showTimer(mGreeAcInfo.getWschOnMin());
					LogUtil.i("timer", "timer:" + mHour + "-----" + mMin);
					mTimerViewclose.setVisibility(View.VISIBLE);
					mTimerViewclose.setText(getString(
							R.string.hotwater_timer_outlook_open, mHour, mMin));
				} else {
					mTimerViewclose.setVisibility(View.GONE);
				}
				mTem.setVisibility(View.GONE);
				mControl.setVisibility(View.GONE);
				mTemClose.setVisibility(View.VISIBLE);
				mControlClose.setVisibility(View.VISIBLE);
				mCloseView.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_close_white);
				mImageRightWord.setText(R.string.switch_on);
				// The off panel gets the offset-adjusted value without the 0..75 clamp used on the
				// on panel.
				mCloseTem.setValue(mGreeAcInfo.getWatTmp() - 100);
			}
		}
	}

	/**
	 * Feeds the gauge two sensor readings, each minus the same offset of 100. With WsenNub 0 the
	 * low reading fills both slots; otherwise the high and low readings are passed. invalidate
	 * then forces a redraw.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			if (mGreeAcInfo.getWsenNub() == 0) {
				mColor.setLgs(mGreeAcInfo.getWsenTmpL() - 100,
						mGreeAcInfo.getWsenTmpL() - 100);
			} else {
				mColor.setLgs(mGreeAcInfo.getWsenTmpH() - 100,
						mGreeAcInfo.getWsenTmpL() - 100);
			}
			mColor.invalidate();
		}
	};

	/**
	 * ICommonView callback that opens the timer list screen.
	 */
	@Override
	public void toActivity() {
		Intent intent = new Intent();
		intent.setClass(GreeHotWaterHomeActivity.this,
				GreeHotWaterTimerListActivity.class);
		startActivity(intent);
	}

	@Override
	public void backActivity() {
	}
}
