/*
 * Lets the user pick a daily start and end time on hour and minute wheels, and switch a repeat
 * interval on or off, for a CameraIFTTTEntity passed in under the "INTENT_IFTTT" extra. onCreate
 * reads the entity, binds views, attaches listeners, configures the wheels and the save button,
 * and then copies the entity's values into the UI. That order matters because the wheels need
 * their adapters before their positions are set. Interval edits go straight into the shared mIFTTT
 * field. Saving writes the wheel positions back and returns the entity with result code 2.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.entity.CameraIFTTTEntity;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.OnWheelChangedListener;
import com.talveren.smarthome.view.WheelView;

/**
 * 设置时间
 * 
 */
public class IPCSetTimeActivity extends TitleActivity {

	/**
	 * Tappable start and end rows. Selecting one highlights it and shows only its own wheel pair,
	 * mLayoutStartWheel or mLayoutEndWheel.
	 */
	private LinearLayout mLayoutStartTime;
	private LinearLayout mLayoutEndTime;
	private LinearLayout mLayoutStartWheel;
	private LinearLayout mLayoutEndWheel;

	private TextView mTVStartTime;
	private TextView mTVEndTime;

	private WheelView mWheelStartHour;
	private WheelView mWheelStartMin;
	private WheelView mWheelEndHour;
	private WheelView mWheelEndMin;

	/**
	 * Switch, minute label and row for the interval. The row is hidden while the interval is 0,
	 * which means off.
	 */
	private Button mIntervalTimeEnabeButton;
	private TextView mIntervalTimeView;
	private RelativeLayout mIntervalTimeLayout;
	/**
	 * Entity being edited, taken from the intent and sent back on save. Interval changes are
	 * written to it at once, times only on save.
	 */
	private CameraIFTTTEntity mIFTTT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_set_time_layout);
		mIFTTT = (CameraIFTTTEntity) getIntent().getSerializableExtra(
				"INTENT_IFTTT");

		findView();
		setListener();
		init();

		// Must run after init, so the wheels already have their 0-based adapters when their
		// positions are set from mIFTTT.
		initView();
	}

	private void findView() {
		mLayoutStartTime = (LinearLayout) findViewById(R.id.layout_starttime);
		mLayoutEndTime = (LinearLayout) findViewById(R.id.layout_endtime);
		mLayoutStartWheel = (LinearLayout) findViewById(R.id.layout_startwheel);
		mLayoutEndWheel = (LinearLayout) findViewById(R.id.layout_endwheel);
		mTVStartTime = (TextView) findViewById(R.id.tv_starttime);
		mTVEndTime = (TextView) findViewById(R.id.tv_endtime);
		mWheelStartHour = (WheelView) findViewById(R.id.wheel_starthour);
		mWheelStartMin = (WheelView) findViewById(R.id.wheel_startmin);
		mWheelEndHour = (WheelView) findViewById(R.id.wheel_endhour);
		mWheelEndMin = (WheelView) findViewById(R.id.wheel_endmin);
		this.mIntervalTimeEnabeButton = (Button) findViewById(R.id.btn_interval);
		this.mIntervalTimeView = (TextView) findViewById(R.id.interval_time);
		this.mIntervalTimeLayout = (RelativeLayout) findViewById(R.id.interval_time_layout);
	}

	private void setListener() {
		mLayoutStartTime.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// Highlights the start row, resets the end row to its normal selector and swaps
				// which wheel pair is visible. The end-row handler mirrors this.
				mLayoutStartTime.setBackgroundColor(getResources().getColor(
						R.color.eair_item_press));
				mLayoutEndTime
						.setBackgroundResource(R.drawable.list_item_white_selector);
				mLayoutStartWheel.setVisibility(View.VISIBLE);
				mLayoutEndWheel.setVisibility(View.GONE);
			}
		});

		mLayoutEndTime.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				mLayoutStartTime
						.setBackgroundResource(R.drawable.list_item_white_selector);
				mLayoutEndTime.setBackgroundColor(getResources().getColor(
						R.color.eair_item_press));
				mLayoutStartWheel.setVisibility(View.GONE);
				mLayoutEndWheel.setVisibility(View.VISIBLE);
			}
		});

		// Each wheel listener rebuilds its label from the new value plus the partner wheel's
		// current item. For example, hour 7 with minute 5 gives "07:05".
		mWheelStartHour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				mTVStartTime.setText(String.format("%02d:%02d", newValue,
						mWheelStartMin.getCurrentItem()));
			}
		});
		mWheelStartMin.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				mTVStartTime.setText(String.format("%02d:%02d",
						mWheelStartHour.getCurrentItem(), newValue));
			}
		});
		mWheelEndHour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				mTVEndTime.setText(String.format("%02d:%02d", newValue,
						mWheelEndMin.getCurrentItem()));
			}
		});
		mWheelEndMin.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				mTVEndTime.setText(String.format("%02d:%02d",
						mWheelEndHour.getCurrentItem(), newValue));
			}
		});

		this.mIntervalTimeEnabeButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				// Toggles the interval between off (0) and 60 seconds, so switching on always
				// starts at one minute.
				mIFTTT.setInterval(mIFTTT.getInterval() == 0 ? 60 : 0);
				refreshIntervalView();
			}
		});
		this.mIntervalTimeLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				BLListAlert.showAlert(IPCSetTimeActivity.this,
						getString(R.string.cooling_time),
						getResources().getStringArray(
								R.array.camera_interval_time_array),
						new BLListAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {

								// Maps the chosen list position to an interval in seconds. For
								// example, position 2 gives 300, shown as 5 minutes. Any position
								// outside 0 to 5 falls back to 3600.
								switch (whichButton) {
								case 0:
									mIFTTT.setInterval(60);
									break;
								case 1:
									mIFTTT.setInterval(180);
									break;
								case 2:
									mIFTTT.setInterval(300);
									break;
								case 3:
									mIFTTT.setInterval(600);
									break;
								case 4:
									mIFTTT.setInterval(1200);
									break;
								case 5:
									mIFTTT.setInterval(2400);
									break;
								default:
									mIFTTT.setInterval(3600);
									break;
								}
								refreshIntervalView();
							}
						});
			}
		});
	}

	private void init() {
		// Each range starts at 0, so a wheel's item index equals the hour or minute it shows. The
		// save handler and initView rely on this when they pass indexes and values straight
		// through.
		mWheelStartHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheelStartHour.setCyclic(true);
		mWheelStartHour.setVisibleItems(5);
		mWheelStartHour.setLabel(getString(R.string.alert_hour));

		mWheelStartMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mWheelStartMin.setCyclic(true);
		mWheelStartMin.setVisibleItems(5);
		mWheelStartMin.setLabel(getString(R.string.alert_min));

		mWheelEndHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheelEndHour.setCyclic(true);
		mWheelEndHour.setVisibleItems(5);
		mWheelEndHour.setLabel(getString(R.string.alert_hour));

		mWheelEndMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mWheelEndMin.setCyclic(true);
		mWheelEndMin.setVisibleItems(5);
		mWheelEndMin.setLabel(getString(R.string.alert_min));

		setBackVisible();
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				// Wheel indexes are stored directly as hour and minute. The interval was already
				// written by its own handlers.
				mIFTTT.setStartHour(mWheelStartHour.getCurrentItem());
				mIFTTT.setStartMin(mWheelStartMin.getCurrentItem());
				mIFTTT.setEndHour(mWheelEndHour.getCurrentItem());
				mIFTTT.setEndMin(mWheelEndMin.getCurrentItem());
				finishForResult();
			}
		});
	}

	private void initView() {

		// Both labels are formatted here directly from mIFTTT, so they show the loaded times
		// without depending on the wheel listeners.
		this.mWheelStartHour.setCurrentItem(mIFTTT.getStartHour());
		this.mWheelStartMin.setCurrentItem(mIFTTT.getStartMin());
		this.mWheelEndHour.setCurrentItem(mIFTTT.getEndHour());
		this.mWheelEndMin.setCurrentItem(mIFTTT.getEndMin());
		this.mTVStartTime.setText(String.format("%02d:%02d",
				mIFTTT.getStartHour(), mIFTTT.getStartMin()));
		this.mTVEndTime.setText(String.format("%02d:%02d",
				mIFTTT.getEndHour(), mIFTTT.getEndMin()));

		refreshIntervalView();
	}

	private void refreshIntervalView() {
		// An interval of 0 shows the switch off and hides the picker row. Any other value shows it
		// on with the row visible.
		if (this.mIFTTT.getInterval() == 0) {
			this.mIntervalTimeEnabeButton.setBackgroundResource(R.drawable.switch_off);
			this.mIntervalTimeLayout.setVisibility(View.GONE);
		} else {
			this.mIntervalTimeEnabeButton.setBackgroundResource(R.drawable.switch_on);
			this.mIntervalTimeLayout.setVisibility(View.VISIBLE);
		}
		// Converts seconds to whole minutes by integer division. For example, 180 gives 3 and 0
		// gives 0.
		this.mIntervalTimeView.setText(getString(R.string.format_minute, mIFTTT.getInterval()/60));
	}

	private void finishForResult() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_IFTTT", mIFTTT);
		// Returns the edited entity under the same "INTENT_IFTTT" key it arrived with, using
		// result code 2, then leaves through back().
		setResult(2, intent);
		back();
	}
}
