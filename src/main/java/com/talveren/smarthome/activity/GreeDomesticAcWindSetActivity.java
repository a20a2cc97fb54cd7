/*
 * Lets the user choose the air conditioner's fan speed on a circular picker or through turbo, auto
 * and mute buttons, then sends speed, quiet, turbo and a zero noise setting together. onCreate
 * loads the working copies mWind, mMute and mTur from the device info. Each button and the picker
 * edit them. initView normalizes them and redraws buttons, dial and label, while initMidView
 * refreshes only the label. On confirm the combination is checked by GreeAcEmutualExclusionUnit
 * and sent; on success it is stored back into the device info and optionally announced by speech
 * before the screen closes.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeAcEmutualExclusionUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.SpeechSynthesizerHelper;
import com.talveren.smarthome.view.CirclePickerView;
import com.talveren.smarthome.view.OnSingleClickListener;

/**
 * @ClassName: GreeDomesticAcWindSetActivity
 */
public class GreeDomesticAcWindSetActivity extends GreeAcBottomActivity {

	private ManageDevice mSubDevice;
	private Button mWindBestButton;
	private Button mWindAutoButton;
	private Button mWindMuteButton;
	private CirclePickerView mWindTouchView;
	private TextView mCurrentStateView;

	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	
	/**
	 * Degrees per speed step: the dial's 360 degrees split into five steps of 72, so speed n sits
	 * at n times 72.
	 */
	private final float UNIT = (float) (360.0/5);

	private int mTur;// 最佳风
	private int mWind;// 普通风
	private int mMute;// 静音

	/**
	 * Read once in the constructor, before onCreate runs, and not read again while the screen is
	 * open.
	 */
	private boolean CanSpeak;

	public GreeDomesticAcWindSetActivity() {
		CanSpeak = GreeApplaction.mSettingUnit.getSpeak();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_set_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// These are working copies; the device info changes only in the success callback, so
		// leaving without confirming keeps its values.
		mWind = mGreeAcInfo.getWind();
		mMute = mGreeAcInfo.getMute();
		mTur = mGreeAcInfo.getTurWind();
		findView();
		setListener();
		
		initView();
	}

	/**
	 * findView
	 */
	private void findView() {
		mWindTouchView = (CirclePickerView) findViewById(R.id.wind_touch_view);
		mWindBestButton = (Button) findViewById(R.id.btn_wind_best);
		mWindAutoButton = (Button) findViewById(R.id.btn_wind_auto);
		mWindMuteButton = (Button) findViewById(R.id.btn_wind_mute);
		mCurrentStateView = (TextView) findViewById(R.id.current_wind_state);
	}

	/**
	 * 设置监听事件
	 * 
	 */
	private void setListener() {
		mWindBestButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Turning turbo on clears mute and sets the top speed 5; turning it off leaves
				// mWind at whatever value it had.
				if (mTur == 0) {
					mTur = 1;
					mMute = 0;
					mWind = 5;
				} else {
					mTur = 0;
				}
				initView();
			}
		});
		mWindAutoButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Auto is all three fields at 0, which initView shows by pressing the auto button.
				mMute = 0;
				mTur = 0;
				mWind = 0;
				initView();
			}
		});
		mWindMuteButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				
				// Turning mute on sets mMute to 2 and clears turbo. initView then resets mWind to
				// 0 because mMute is above 0, so the 1 set here is replaced before display and
				// sending.
				if (mMute == 0) {
					mTur = 0;
					mMute = 2;
					mWind = 1;
				} else {
					mMute = 0;
				}
				initView();
			}
		});

		mWindTouchView.setOnTouchCicleListener(new CirclePickerView.OnTouchCicleListener() {

			@Override
			public void onTouch(int lastAngle) {
				// Rounds the angle to the nearest step: 110 degrees gives 1 with remainder 38,
				// which is over half a step (36), so the result is 2. Exactly 108 degrees stays 1.
				int tmp = (int) ((lastAngle) / UNIT );
				if ( (lastAngle) % UNIT > UNIT/2 ) {
					tmp++;
				}
				// While dragging, only the label is refreshed, and only when the step changes.
				// Turbo and mute are left as they were, so the label can keep showing them.
				if (tmp != mWind) {
					mWind = tmp;
					initMidView();
				}
			}

			@Override
			public void onTouchUp(int lastAngle) {
				
				int tmp = (int) ((lastAngle) / UNIT );
				if ( (lastAngle) % UNIT > UNIT/2 ) {
					tmp++;
				}
				// On release, the rounded step becomes the speed and turbo and mute are cleared;
				// initView then snaps the dial to the step's exact angle.
				mWind = tmp;
				mTur = 0;
				mMute = 0;
				
				initView();
			}
		});

		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Nothing is sent unless the exclusion check returns true.
				if(GreeAcEmutualExclusionUnit.checkDomesticAcSetWind(GreeDomesticAcWindSetActivity.this, mGreeAcInfo,mWind,
						mTur,mMute)){
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					// Field names and values are matched by position, so the order of the opt and
					// p additions must agree; NoiseSet is sent as 0.
					param.getOpt().add(GreeAcFieldInfo.WdSpd);
					param.getOpt().add(GreeAcFieldInfo.Quiet);
					param.getOpt().add(GreeAcFieldInfo.Tur);
					param.getOpt().add(GreeAcFieldInfo.NoiseSet);

					param.getP().add(mWind);
					param.getP().add(mMute);
					param.getP().add(mTur);
					param.getP().add(0);

					mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

						@Override
						public <T> void success(T resTOs) {
							mGreeAcInfo.setTurWind(mTur);
							mGreeAcInfo.setMute(mMute);
							mGreeAcInfo.setWind(mWind);
							// Speech plays only for speeds 1 to 5; auto (0) closes without an
							// announcement.
							if (CanSpeak) {
								switch (mWind) {
								case 1:
									SpeechSynthesizerHelper
											.speak("\u5df2\u4e3a\u60a8\u8bbe\u5b9a\u4f4e\u901f\u98ce");
									break;
								case 2:
									SpeechSynthesizerHelper
											.speak("\u5df2\u4e3a\u60a8\u8bbe\u5b9a\u4e2d\u4f4e\u98ce");
									break;
								case 3:
									SpeechSynthesizerHelper
											.speak("\u5df2\u4e3a\u60a8\u8bbe\u5b9a\u4e2d\u901f\u98ce");
									break;
								case 4:
									SpeechSynthesizerHelper
											.speak("\u5df2\u4e3a\u60a8\u8bbe\u5b9a\u4e2d\u9ad8\u98ce");
									break;
								case 5:
									SpeechSynthesizerHelper
											.speak("\u5df2\u4e3a\u60a8\u8bbe\u5b9a\u9ad8\u901f\u98ce");
									break;
								}
							}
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

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Mute forces speed 0, so a muted state is drawn and sent with speed 0.
		if (mMute > 0) {
			mWind = 0;
		}
		// Speed 7 keeps the dial where it is; other values set it to speed times 72, so 3 gives
		// 216.
		if (mWind != 7) {
			mWindTouchView.setAngle((int) (mWind * UNIT));
		}
		// Turbo takes priority over mute and auto: it moves the dial to the full 360 and presses
		// only the best button. With no mode active, no button is pressed.
		if (mTur == 1) {
			mWindTouchView.setAngle(360);
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_press);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		} else if (mMute != 0) {
			
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_press);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		} else if (mWind == 0) {

			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_press);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
		} else {
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		}
		initMidView();
	}

	/**
	 * initMidView
	 */
	private void initMidView() {
		// Uses the same priority as initView: turbo, then mute, then the plain speed. A speed
		// outside 0 to 5 leaves the previous text and icon in place.
		if (mTur == 1) {
			mCurrentStateView.setText(R.string.super_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
		} else if (mMute != 0) {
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
			}

		}
	}
}
