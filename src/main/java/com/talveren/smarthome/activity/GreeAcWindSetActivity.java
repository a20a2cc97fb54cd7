/*
 * Lets the user choose a fan speed for the air conditioner held in GreeApplaction.mControlDevice,
 * using a circular picker and three preset buttons. onCreate copies wind and mute from the
 * device's info into mWind and mMute. Every listener edits those two fields and then redraws,
 * either fully through initView or, while dragging, only the label through initMidView. The base
 * click listener packs the chosen values into a control request and sends it through
 * GreeNewProtocolPackControlUnit. Only on success are the stored info updated and the screen
 * closed.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.view.CirclePickerView;
import com.talveren.smarthome.view.OnSingleClickListener;

public class GreeAcWindSetActivity extends GreeAcBottomActivity {

	/**
	 * Degrees of picker travel per wind level, so levels 0 to 6 span 0 to 360 degrees.
	 */
	private final float UNIT = 60.0f;
	private CirclePickerView mWindTouchView;
	private Button mWindBestButton;
	private Button mWindAutoButton;
	private Button mWindMuteButton;
	private TextView mCurrentStateView;

	private GreeDomesticDoAcInfo mGreeAcInfo;
	/**
	 * Working wind level: per initMidView's labels, 0 is auto, 1 to 5 run low to high, and 6 is
	 * super wind.
	 */
	private int mWind;

	/**
	 * 1 means mute is selected; it is always paired with wind level 1.
	 */
	private int mMute;

	private SubDevice mSubDevice;
	private GreeNewProtocolPackControlUnit mGreeAcControlUnit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_set_layout);
		mSubDevice = (SubDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// A zero or negative stored wind is treated as 0, which is auto.
		mWind = mGreeAcInfo.getWind() <= 0 ? 0 : mGreeAcInfo.getWind();
		mMute = mGreeAcInfo.getMute();
		mGreeAcControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mWindTouchView = (CirclePickerView) findViewById(R.id.wind_touch_view);
		mWindBestButton = (Button) findViewById(R.id.btn_wind_best);
		mWindAutoButton = (Button) findViewById(R.id.btn_wind_auto);
		mWindMuteButton = (Button) findViewById(R.id.btn_wind_mute);
		mCurrentStateView = (TextView) findViewById(R.id.current_wind_state);
	}

	private void setListener() {
		mWindBestButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Best selects super wind and clears mute, then initView redraws the picker,
				// buttons and label.
				mWind = 6;
				mMute = 0;
				initView();
			}
		});
		mWindAutoButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWind = 0;
				mMute = 0;
				initView();
			}
		});
		mWindMuteButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Mute sets level 1 together with the flag, matching the 60-degree angle initView
				// draws for mute.
				mWind = 1;
				mMute = 1;
				initView();
			}
		});

		// Each wind level covers UNIT degrees; the angle is rounded to the nearest level.
		mWindTouchView.setOnTouchCicleListener(new CirclePickerView.OnTouchCicleListener() {

			@Override
			public void onTouch(int angle) {
				LogUnit.i("mLastAngle", "" + angle);
				// Example: angle 100 gives 100/60 = 1, and 100 % 60 = 40 exceeds 30, so wind
				// becomes 2. At angle 90 the remainder is exactly 30 and not greater, so wind
				// stays 1.
				int wind = (int) (angle / UNIT);
				if (angle % UNIT > (float) UNIT / 2) {
					wind += 1;
				}

				// While dragging, only the label is redrawn, and only when the level changes; mute
				// is left as it is until the finger lifts.
				if (wind != mWind) {
					mWind = wind;
					initMidView();
				}
			}

			@Override
			public void onTouchUp(int angle) {
				int wind = (int) (angle / UNIT);
				if (angle % UNIT > (float) UNIT / 2) {
					wind += 1;
				}
				// Lifting the finger always commits the level and clears mute. The full redraw
				// then snaps the picker to that level's angle.
				mWind = wind;
				mMute = 0;
				initView();
			}
		});

		setOnBaseClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Super wind is only allowed in cool (1) or heat (4) mode
				if (mWind == 6&&mGreeAcInfo.getMode()!=1&&mGreeAcInfo.getMode()!=4) {
					CommonUnit.toastShow(GreeAcWindSetActivity.this, R.string.mode_cool_heat_can_set_tur_wind);
				}else{
					// The opt and p lists are parallel: the value at each index belongs to the
					// field at the same index.
					DeviceControlParam<Integer> p = new DeviceControlParam<Integer>();
					p.setSub(mSubDevice.getSubMac());
					p.getOpt().add(GreeAcFieldInfo.WdSpd);
					p.getP().add(mWind);
					// Super wind sends only WdSpd. Every other level also sends Quiet, so choosing
					// a normal level sends Quiet 0.
					if (mWind != 6) {
						p.getOpt().add(GreeAcFieldInfo.Quiet);
						p.getP().add(mMute);
					}
					LogUnit.d("_broadlink", "mWind:" + mWind + ",mMute:" + mMute);
					mGreeAcControlUnit.accesserDialog(mSubDevice.getMainDevice(), p, null, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public <T> void success(T t) {
							// Local info changes only after the device confirms; on fail nothing
							// is updated and the screen stays open.
							mGreeAcInfo.setWind(mWind);
							mGreeAcInfo.setMute(mMute);
							back();
						}
						
						@Override
						public void fail() {
							
						}
					});
				}
			}
		});
	}

	private void initView() {
		LogUnit.d("_broadlink", "Angle:" + (int) (UNIT * mWind));
		// Mute overrides the level: the picker is drawn at 60 degrees and only the mute button is
		// highlighted.
		if (mMute == 1) {
			mWindTouchView.setAngle(60);
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_press);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		} else {
			mWindTouchView.setAngle((int) (UNIT * mWind));
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			if (mWind == 6) {
				mWindBestButton.setBackgroundResource(R.drawable.wind_best_press);
			} else {
				mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
			}
			if (mWind == 0) {
				mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_press);
			} else {
				mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
			}
		}
		initMidView();
	}

	/**
	 * Mute takes precedence over the level. A wind value outside 0 to 6 leaves the label and icon
	 * unchanged.
	 */
	private void initMidView() {
		if (mMute == 1) {
			mCurrentStateView.setText(R.string.mute);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
		} else {
			switch (mWind) {
			case 0:
				mCurrentStateView.setText(R.string.auto);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_auto, 0, 0);
				break;
			case 1:
				mCurrentStateView.setText(R.string.low_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
				break;
			case 2:
				mCurrentStateView.setText(R.string.mid_low_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
				break;
			case 3:
				mCurrentStateView.setText(R.string.mid_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
				break;
			case 4:
				mCurrentStateView.setText(R.string.mid_high_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
				break;
			case 5:
				mCurrentStateView.setText(R.string.high_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
				break;
			case 6:
				mCurrentStateView.setText(R.string.super_wind);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_super_best, 0, 0);
				break;
			default:
				break;
			}
		}
	}
}
