/*
 * Runs a control screen for the lamp device held in GreeApplaction.mControlDevice. The user
 * toggles three lamp channels, drags brightness and temperature sliders, taps six preset images or
 * picks a color. Each change is written into the shared HonyarSlconfig, encoded by
 * BLHonyarDataParse and sent through NewModuleNetUnit, and the device's reply is parsed back into
 * that config before the widgets are repainted from it. While the screen is resumed, a Timer logs
 * in silently every three seconds, reloads the config and periodic tasks, and recomputes a
 * countdown per channel. Which widgets are visible depends on device type 0x2714 or 0x2715.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarSlconfig;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CheckSerDataUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.EditSp2TimerUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.SettingUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.LoginUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.CircleProgress;
import com.talveren.smarthome.view.HonyarColorPickerView;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for clicks, long clicks, both sliders and the color picker, so
 * every callback branches on the view id or the seek bar id.
 */
public class HonyarSlActivity extends TitleActivity implements View.OnClickListener,
		View.OnLongClickListener, SeekBar.OnSeekBarChangeListener,
		HonyarColorPickerView.onColorChangedListener,
		HonyarColorPickerView.onInitFinishListener {

	/**
	 * The tiny, head and color lamp buttons map to channel indexes 0, 1 and 2 in onClick,
	 * onLongClick and the timer arrays.
	 */
	private Button mbt_tinyLamp, mbt_headLamp, mbt_colorLamp;
	private SeekBar msb_light, msb_tem;
	private HonyarColorPickerView mColorPickerView;
	private ManageDevice mContrDevice;
	private TextView mtv_timerDelay_tiny, mtv_timerDelay_head,
			mtv_timerDelay_color;
	/**
	 * Ring views that show the minutes left until each channel's next timer event; they are filled
	 * through updateProcess.
	 */
	private CircleProgress mcp_tiny, mcp_head, mcp_color;
	private LinearLayout mll_tiny, mll_color;
	private RelativeLayout mrl_A_shortcuts;
	/**
	 * The six preset images; each one writes a fixed brightness and temperature pair in onClick.
	 */
	private ImageView miv_a0, miv_a1, miv_a2, miv_a3, miv_a4, miv_a5;

	private Context mContext = this;
	/**
	 * Stateless encoder and decoder shared by every send: honyarSlControl builds the bytes and
	 * parseHonyarSlControlResult reads the reply.
	 */
	private BLHonyarDataParse mBlHonyarDataParse;
	/**
	 * The working lamp state. It is reloaded from mContrDevice in onResume and on each silent
	 * login, and replaced by the parsed reply after each successful send, so local edits last only
	 * until the next refresh.
	 */
	private HonyarSlconfig mHonyarSlconfig;
	private LoginUnit mLoginUnit;
	private SettingUnit mSettingUnit;
	/**
	 * Non-null only between onResume and onPause; onPause cancels it and sets it to null so the
	 * next onResume schedules a fresh one.
	 */
	private Timer mCheckDelayTimer;
	/**
	 * Set per channel in checkDelayTime when the current minute equals that channel's shown timer
	 * minute.
	 */
	private boolean[] shouldRefreshState = new boolean[3];

	/**
	 * Sentinel for "no pending time" in showHour and showMin. It lies above any real hour or
	 * minute, including the hour+24 values used for tomorrow.
	 */
	private int ERR_TIME = 100;
	/**
	 * Earliest pending timer hour and minute per channel. They persist across checkDelayTime runs,
	 * so each run can only move a channel to an earlier time until the display pass resets it to
	 * ERR_TIME.
	 */
	private int[] showHour = new int[3];
	private int[] showMin = new int[3];
	/**
	 * Whether the time in showHour/showMin for a channel is an off event (showColseTime) or an on
	 * event (showOpenTime); the display pass shows the close text when both are set.
	 */
	private boolean[] showColseTime = new boolean[3];
	private boolean[] showOpenTime = new boolean[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honyar_sl_layout);
		setBackVisible();
		setTitleColor(getResources().getColor(R.color.switch_title_color));
		mContrDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mBlHonyarDataParse = new BLHonyarDataParse();
		mLoginUnit = new LoginUnit(mContext, getHelper());
		// Per-device settings keyed by MAC; initViews reads from it whether the countdown rings
		// are shown.
		mSettingUnit = new SettingUnit(mContext, mContrDevice.getMac());
		findViews();
		setListener();
	}

	private void findViews() {
		mbt_tinyLamp = (Button) findViewById(R.id.bt_tiny_lamp);
		mbt_headLamp = (Button) findViewById(R.id.bt_head_lamp);
		mbt_colorLamp = (Button) findViewById(R.id.bt_color_lamp);
		msb_light = (SeekBar) findViewById(R.id.sb_light);
		msb_tem = (SeekBar) findViewById(R.id.sb_tem);
		mColorPickerView = (HonyarColorPickerView) findViewById(R.id.cp_sl);
		mtv_timerDelay_tiny = (TextView) findViewById(R.id.delay_time_text_tiny);
		mtv_timerDelay_head = (TextView) findViewById(R.id.delay_time_text_head);
		mtv_timerDelay_color = (TextView) findViewById(R.id.delay_time_text_color);
		mcp_tiny = (CircleProgress) findViewById(R.id.cp_timer_tiny);
		mcp_head = (CircleProgress) findViewById(R.id.cp_timer_head);
		mcp_color = (CircleProgress) findViewById(R.id.cp_timer_color);
		mll_tiny = (LinearLayout) findViewById(R.id.ll_sl_tiny);
		mll_color = (LinearLayout) findViewById(R.id.ll_sl_color);
		mrl_A_shortcuts = (RelativeLayout) findViewById(R.id.rl_a);
		miv_a0 = (ImageView) findViewById(R.id.iv_a_0);
		miv_a1 = (ImageView) findViewById(R.id.iv_a_1);
		miv_a2 = (ImageView) findViewById(R.id.iv_a_2);
		miv_a3 = (ImageView) findViewById(R.id.iv_a_3);
		miv_a4 = (ImageView) findViewById(R.id.iv_a_4);
		miv_a5 = (ImageView) findViewById(R.id.iv_a_5);
	}

	private void initViews() {
		setTitle(mContrDevice.getDeviceName());
		// The slider ranges match the raw values in the presets and in getHonyarSlParam_tem.
		// Brightness is used directly (0 to 400). Temperature runs 0 to 201 and is stored as 202
		// minus the slider value.
		msb_light.setMax(400);
		msb_tem.setMax(201);
		Drawable lightProgressDraw = getResources().getDrawable(
				R.drawable.seekbar_light_on);
		Drawable lightThumbdraw = getResources().getDrawable(
				R.drawable.seekbar_dot_on);
		// The new drawable copies the old drawable's bounds so the bar keeps its laid-out size
		// after the swap.
		lightProgressDraw.setBounds(msb_light.getProgressDrawable().getBounds());
		msb_light.setProgressDrawable(lightProgressDraw);
		lightThumbdraw.setBounds(new Rect(0, 0, lightThumbdraw
				.getIntrinsicWidth(), lightThumbdraw.getIntrinsicHeight()));
		msb_light.setThumb(lightThumbdraw);
		msb_light.setEnabled(true);
		if (mSettingUnit.getSlShowState()) {
			mcp_tiny.setVisibility(View.VISIBLE);
			mcp_head.setVisibility(View.VISIBLE);
			mcp_color.setVisibility(View.VISIBLE);
		} else {
			mcp_tiny.setVisibility(View.INVISIBLE);
			mcp_head.setVisibility(View.INVISIBLE);
			mcp_color.setVisibility(View.INVISIBLE);
		}
		// The preset images default to the Chinese artwork, and English versions are swapped in
		// for any other locale.
		if (!CommonUnit.isZh(mContext)) {
			miv_a0.setImageResource(R.drawable.sl_0_en);
			miv_a1.setImageResource(R.drawable.sl_1_en);
			miv_a2.setImageResource(R.drawable.sl_2_en);
			miv_a3.setImageResource(R.drawable.sl_3_en);
			miv_a4.setImageResource(R.drawable.sl_4_en);
			miv_a5.setImageResource(R.drawable.sl_5_en);
		}
	}

	/**
	 * Long clicks are attached only to the three lamp buttons. A short click toggles a channel,
	 * and a long click opens its timer list.
	 */
	private void setListener() {
		mbt_tinyLamp.setOnClickListener(this);
		mbt_headLamp.setOnClickListener(this);
		mbt_colorLamp.setOnClickListener(this);
		mbt_tinyLamp.setOnLongClickListener(this);
		mbt_headLamp.setOnLongClickListener(this);
		mbt_colorLamp.setOnLongClickListener(this);
		msb_light.setOnSeekBarChangeListener(this);
		msb_tem.setOnSeekBarChangeListener(this);
		mColorPickerView.setOnColorChangedListener(this);
		mColorPickerView.setonInitFinishListener(this);

		miv_a0.setOnClickListener(this);
		miv_a1.setOnClickListener(this);
		miv_a2.setOnClickListener(this);
		miv_a3.setOnClickListener(this);
		miv_a4.setOnClickListener(this);
		miv_a5.setOnClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		// Passes the channel index 0, 1 or 2 to the timer list screen.
		switch (v.getId()) {
		case R.id.bt_tiny_lamp:
			gotoTimerActivity(0);
			break;
		case R.id.bt_head_lamp:
			gotoTimerActivity(1);
			break;
		case R.id.bt_color_lamp:
			gotoTimerActivity(2);
			break;
		default:
			break;
		}
		// Returning true consumes the long press, so the button's short-click toggle does not also
		// fire.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Every preset forces power on, sets brightness and temperature, moves the brightness
		// slider, re-enables the temperature slider and sends the whole config at once. The
		// temperature slider position itself is updated only after the reply arrives through
		// refreshViews.
		switch (v.getId()) {
		case R.id.iv_a_0:
			mHonyarSlconfig.powerState = 1;
			mHonyarSlconfig.light = 400;
			// Slider value 20 is stored as tem 182 (202 - 20).
			setHonyarSlParam_tem(20);
			msb_light.setProgress(mHonyarSlconfig.light);
			setTemSeekBarView(true);
			commitSlConfig();
			break;
		case R.id.iv_a_1:
			mHonyarSlconfig.powerState = 1;
			mHonyarSlconfig.light = 120;
			setHonyarSlParam_tem(30);
			msb_light.setProgress(mHonyarSlconfig.light);
			setTemSeekBarView(true);
			commitSlConfig();
			break;
		case R.id.iv_a_2:
			mHonyarSlconfig.powerState = 1;
			mHonyarSlconfig.light = 200;
			setHonyarSlParam_tem(80);
			msb_light.setProgress(mHonyarSlconfig.light);
			setTemSeekBarView(true);
			commitSlConfig();
			break;
		case R.id.iv_a_3:
			mHonyarSlconfig.powerState = 1;
			mHonyarSlconfig.light = 360;
			setHonyarSlParam_tem(80);
			msb_light.setProgress(mHonyarSlconfig.light);
			setTemSeekBarView(true);
			commitSlConfig();
			break;
		case R.id.iv_a_4:
			mHonyarSlconfig.powerState = 1;
			mHonyarSlconfig.light = 400;
			// Slider value 201 is the temperature maximum and is stored as tem 1.
			setHonyarSlParam_tem(201);
			msb_light.setProgress(mHonyarSlconfig.light);
			setTemSeekBarView(true);
			commitSlConfig();
			break;
		case R.id.iv_a_5:
			mHonyarSlconfig.powerState = 1;
			mHonyarSlconfig.light = 380;
			setHonyarSlParam_tem(110);
			msb_light.setProgress(mHonyarSlconfig.light);
			setTemSeekBarView(true);
			commitSlConfig();
			break;
		case R.id.bt_tiny_lamp:
			controlSlSwitch(0);
			break;
		case R.id.bt_head_lamp:
			controlSlSwitch(1);
			break;
		case R.id.bt_color_lamp:
			controlSlSwitch(2);
			break;
		default:
			break;
		}

	}

	/**
	 * Left empty so that dragging sends nothing; the device is contacted only once, when the
	 * finger lifts, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The value is read when the finger lifts, so one drag produces one send.
		int val = seekBar.getProgress();
		switch (seekBar.getId()) {
		case R.id.sb_light:
			// Moving brightness while the lamp is off also switches it on. Both branches send the
			// new brightness through controlSlLight, which commits powerState together with light.
			if (mHonyarSlconfig.powerState != 1) {
				mHonyarSlconfig.powerState = 1;
				setTemSeekBarView(true);
				controlSlLight(val);
			} else {
				controlSlLight(val);
			}
			break;
		case R.id.sb_tem:
			// On type 0x2715 the temperature slider sets saturation at color 40 instead of tem.
			// Example: value 100 gives 100 * 17 / 201 = 8 in integer math.
			if (mContrDevice.getDeviceType() == 0x2715) {
				controlSlColor(40, (int) val * 17 / 201);
			} else {
				controlSlTem(val);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onColorChanged(int color, int saturation) {
		LogUnit.e("devuser", "(" + color + "," + saturation + ")");
		controlSlColor(color, saturation);
		// Hues 31 to 49 count as the color that the temperature slider controls on 0x2715, so the
		// slider follows the picked saturation. Example: saturation 8 gives 8 * 201 / 17 = 94, so
		// a slider value of 100 sent earlier comes back as 94.
		if (mContrDevice.getDeviceType() == 0x2715
				&& Math.abs(color - 40) < 10) {
			msb_tem.setProgress(saturation * 201 / 17);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up the config as the device object holds it; refreshViews is not called here but
		// runs from onInitFinish, the silent login and each send reply.
		mHonyarSlconfig = mContrDevice.getHonyarSlconfig();
		initLayoutParam();
		initViews();
		// Clears the carried-over earliest times so that countdowns from an earlier visit cannot
		// win the earlier-time comparisons in checkDelayTime.
		Arrays.fill(showHour, ERR_TIME);
		Arrays.fill(showMin, ERR_TIME);
		Arrays.fill(showColseTime, false);
		// The null check prevents a second Timer if onResume runs again without onPause.
		if (mCheckDelayTimer == null) {
			mCheckDelayTimer = new Timer();
			mCheckDelayTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The Timer thread only posts the login onto the UI thread, so the callbacks
					// below can touch views directly.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mLoginUnit.honyarSlLogin_silently(mContrDevice,
									new LoginUnit.LoginCallBack() {

										@Override
										public void success(Object manageDevice) {
											mContrDevice = (ManageDevice) manageDevice;
											// A login result with no lamp config is ignored and
											// the previous state stays on screen.
											if (mContrDevice
													.getHonyarSlconfig() != null) {
												mHonyarSlconfig = mContrDevice
														.getHonyarSlconfig();
												// checkDelayTime runs before refreshViews so the
												// countdowns use the task list from this login.
												checkDelayTime();
												refreshViews();
											}

										}
									});
						}
					});
				}
			}, 0, 3000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}

	/**
	 * Any type other than 0x2714 and 0x2715 keeps the visibility from the inflated layout. 0x2714
	 * shows presets without the picker, and 0x2715 shows the picker without presets.
	 */
	private void initLayoutParam() {
		switch (mContrDevice.getDeviceType()) {
		case 0x2714:
			mll_tiny.setVisibility(View.INVISIBLE);
			mll_color.setVisibility(View.INVISIBLE);
			mrl_A_shortcuts.setVisibility(View.VISIBLE);
			mColorPickerView.setVisibility(View.GONE);
			break;
		case 0x2715:
			mll_tiny.setVisibility(View.INVISIBLE);
			mll_color.setVisibility(View.INVISIBLE);
			mrl_A_shortcuts.setVisibility(View.GONE);
			mColorPickerView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void refreshViews() {
		// Repaints only from mHonyarSlconfig, so it must run after that field has been replaced by
		// a reply or a login.
		if (mHonyarSlconfig.powerState == 1) {
			mbt_headLamp.setBackgroundResource(R.drawable.honyar_sl_power_on_selector);
			msb_light.setProgress(mHonyarSlconfig.light);
			if (mContrDevice.getDeviceType() != 0x2715) {
				// On types other than 0x2715 the slider shows 202 minus tem. Example: tem 182 puts
				// the thumb at 20.
				msb_tem.setProgress(getHonyarSlParam_tem());
			} else if (Math.abs(mHonyarSlconfig.color - 40) < 10) {
				msb_tem.setProgress(mHonyarSlconfig.saturation * 201 / 17);
			}
			setTemSeekBarView(true);
		} else {
			mbt_headLamp.setBackgroundResource(R.drawable.honyar_sl_power_off_selector);
			msb_light.setProgress(0);
			setTemSeekBarView(false);
		}

		if (mHonyarSlconfig.tinyLampState == 1) {
			mbt_tinyLamp.setBackgroundResource(R.drawable.honyar_sl_tiny_lamp_on_selector);
		} else {
			mbt_tinyLamp.setBackgroundResource(R.drawable.honyar_sl_tiny_lamp_off_selector);
		}

		// Java's && binds tighter than ||, so the color lamp shows as on when the device is 0x2715
		// and powered, or when colorLampState is 1 on any type.
		if (mContrDevice.getDeviceType() == 0x2715
				&& mHonyarSlconfig.powerState == 1
				|| mHonyarSlconfig.colorLampState == 1) {
			mbt_colorLamp
					.setBackgroundResource(R.drawable.honyar_sl_color_lamp_on_selector);
			mColorPickerView.setEnabled(true);
		} else {
			mbt_colorLamp
					.setBackgroundResource(R.drawable.honyar_sl_color_lamp_off_selector);
			mColorPickerView.setEnabled(false);
		}
		// The picker position is set even when it is disabled, so it matches the device's color
		// and saturation when it becomes enabled again.
		mColorPickerView.setPosition(mHonyarSlconfig.color,
				mHonyarSlconfig.saturation);
	}

	/**
	 * Swaps the temperature slider's drawables and enabled flag together, so an off lamp shows a
	 * greyed slider the user cannot drag. Each call loads fresh drawables and copies the current
	 * bar bounds.
	 */
	private void setTemSeekBarView(boolean isOn) {
		if (!isOn) {
			Drawable lightProgressDraw = getResources().getDrawable(
					R.drawable.seekbar_light_off);
			Drawable lightThumbdraw = getResources().getDrawable(
					R.drawable.seekbar_dot_off);
			lightProgressDraw.setBounds(msb_tem.getProgressDrawable()
					.getBounds());
			msb_tem.setProgressDrawable(lightProgressDraw);
			lightThumbdraw
					.setBounds(new Rect(0, 0, lightThumbdraw
							.getIntrinsicWidth(), lightThumbdraw
							.getIntrinsicHeight()));
			msb_tem.setThumb(lightThumbdraw);
			msb_tem.setEnabled(false);
		} else {
			Drawable lightProgressDraw = getResources().getDrawable(
					R.drawable.seekbar_tem);
			Drawable lightThumbdraw = getResources().getDrawable(
					R.drawable.seekbar_dot_on);
			lightProgressDraw.setBounds(msb_tem.getProgressDrawable()
					.getBounds());
			msb_tem.setProgressDrawable(lightProgressDraw);
			lightThumbdraw
					.setBounds(new Rect(0, 0, lightThumbdraw
							.getIntrinsicWidth(), lightThumbdraw
							.getIntrinsicHeight()));
			msb_tem.setThumb(lightThumbdraw);
			msb_tem.setEnabled(true);
		}
	}

	/**
	 * Channel 0 toggles the tiny lamp, 1 toggles main power and 2 toggles the color lamp. Every
	 * case changes the config first, and the single commit at the end sends it.
	 */
	private void controlSlSwitch(int type) {
		switch (type) {
		case 0:
			if (mHonyarSlconfig.tinyLampState == 1) {
				mHonyarSlconfig.tinyLampState = 0;
			} else {
				mHonyarSlconfig.tinyLampState = 1;
			}
			break;
		case 1:
			// Turning power off also clears both sub-lamps and zeroes the brightness slider; the
			// stored light value is kept so power-on can restore it.
			if (mHonyarSlconfig.powerState == 1) {
				mHonyarSlconfig.powerState = 0;
				mHonyarSlconfig.tinyLampState = 0;
				mHonyarSlconfig.colorLampState = 0;
				msb_light.setProgress(0);
				setTemSeekBarView(false);
			} else {
				mHonyarSlconfig.powerState = 1;
				msb_light.setProgress(mHonyarSlconfig.light);
				if (mContrDevice.getDeviceType() != 0x2715) {
					msb_tem.setProgress(getHonyarSlParam_tem());
				}
				setTemSeekBarView(true);
				// On 0x2715, turning power on also turns on the color lamp; refreshViews follows
				// the same rule.
				if (mContrDevice.getDeviceType() == 0x2715) {
					mHonyarSlconfig.colorLampState = 1;
				}
			}
			break;
		case 2:
			if (mHonyarSlconfig.colorLampState == 1) {
				mHonyarSlconfig.colorLampState = 0;
			} else {
				// Turning the color lamp on also powers the lamp, while turning it off leaves
				// power as it is.
				mHonyarSlconfig.powerState = 1;
				mHonyarSlconfig.colorLampState = 1;
				msb_light.setProgress(mHonyarSlconfig.light);
				setTemSeekBarView(true);
			}
			break;
		default:
			break;
		}
		commitSlConfig();
	}

	private void controlSlLight(int lightVal) {
		mHonyarSlconfig.light = lightVal;
		commitSlConfig();
	}

	private void controlSlTem(int temVal) {
		setHonyarSlParam_tem(temVal);
		commitSlConfig();
	}

	private void controlSlColor(int colorVal, int saturation) {
		mHonyarSlconfig.color = colorVal;
		mHonyarSlconfig.saturation = saturation;
		commitSlConfig();
	}

	/**
	 * Every control path ends here and sends the whole HonyarSlconfig, not only the changed field.
	 * A new NewModuleNetUnit is created per send.
	 */
	private void commitSlConfig() {
		NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
		byte[] sendData = mBlHonyarDataParse.honyarSlControl(mHonyarSlconfig);

		newModuleNetUnit.sendData(mContrDevice, sendData,
				new AsyncTaskCallBack() {
					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						// The progress dialog is held in a field of the callback so that
						// onPostExecute dismisses the same one it showed.
						myProgressDialog = MyProgressDialog
								.createDialog(mContext);
						myProgressDialog.setMessage(R.string.controling);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						myProgressDialog.dismiss();
						// A null result only dismisses the dialog, with no message, and the config
						// and views stay as the user left them.
						if (resultData != null) {
							if (resultData.resultCode == 0) {
								// The parsed reply replaces the local config, so the screen shows
								// what the device reports rather than what was requested.
								mHonyarSlconfig = mBlHonyarDataParse
										.parseHonyarSlControlResult(resultData.data);
								mContrDevice
										.setHonyarSlconfig(mHonyarSlconfig);
								refreshViews();
								// A zero GreeApplaction.mTimeDiff triggers a one-off background
								// fetch of the server time difference; checkDelayTime subtracts
								// that value from every timer time.
								if (GreeApplaction.mTimeDiff == 0) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit();
											checkSerDataUnit
													.getSerDateDiff();
										}
									}).start();
								}
							} else {
								CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(
										mContext, resultData.resultCode));
							}
						}
					}
				});
	}

	/**
	 * For each channel, finds the nearest future on or off event across all periodic tasks,
	 * removes one-shot tasks whose on and off both report done, and writes the countdown text and
	 * ring. Times are compared as minutes since midnight, and an event moved to tomorrow is given
	 * hour + 24.
	 */
	private void checkDelayTime() {
		int currentWeek = CommonUnit.getWeekByDate();
		int curentHours = CommonUnit.getPhoneHour();
		int curentMin = CommonUnit.getPhoneMin();
		// Only the flags are cleared on each run; showHour and showMin keep their earlier values.
		Arrays.fill(shouldRefreshState, false);
		Arrays.fill(showOpenTime, false);
		Arrays.fill(showColseTime, false);
		if (mContrDevice != null
				&& mContrDevice.getSp2PeriodicTaskList() != null) {
			ArrayList<BLSP2PeriodicTaskInfo> periodicInfoList = mContrDevice
					.getSp2PeriodicTaskList();
			// A task can drive several channels: bit i of enable selects channel i. Example:
			// enable 5 (binary 101) applies the task to channels 0 and 2.
			for (BLSP2PeriodicTaskInfo mPeriodicInfo : periodicInfoList) {
				int[] weeks = mPeriodicInfo.weeks;
				for (int i = 0; i < 3; i++) {
					boolean isRepeatCheck = ((mPeriodicInfo.enable >> i) & 1) == 1;
					// The task is considered when it is one-shot (no weekday set) or when it
					// repeats today or tomorrow.
					if (isRepeatCheck
							&& (checkTimerNever(weeks)
									|| weeks[currentWeek] == 1 || weeks[CommonUnit.getWeekByDate_tomorrow()] == 1)) {
						long time_on = CommonUnit.changeDataToMill(
								mPeriodicInfo.onHour, mPeriodicInfo.onMin)
								- GreeApplaction.mTimeDiff;
						long time_off = CommonUnit.changeDataToMill(
								mPeriodicInfo.offHour, mPeriodicInfo.offMin)
								- GreeApplaction.mTimeDiff;

						int onHour;
						int onMin;
						// Hour and minute fields outside a valid clock range are converted from
						// time_on with 24 added to the hour and 60 added to the minute; those
						// values make onTime larger than any same-day time.
						if (mPeriodicInfo.onHour < 0 || mPeriodicInfo.onHour >= 24
								|| mPeriodicInfo.onMin < 0
								|| mPeriodicInfo.onMin >= 60) {
							onHour = CommonUnit.getHourByMill(time_on) + 24;
							onMin = CommonUnit.getMinByMill(time_on) + 60;
						} else {
							onHour =  CommonUnit.getHourByMill(time_on);
							onMin = CommonUnit.getMinByMill(time_on);
						}
						// Minutes since midnight. Example: 07:30 gives 450.
						int onTime = onHour * 60 + onMin;

						int offHour;
						int offMin;
						if (mPeriodicInfo.offHour < 0 || mPeriodicInfo.offHour >= 24
								|| mPeriodicInfo.offMin < 0
								|| mPeriodicInfo.offMin >= 60) {
							offHour = CommonUnit.getHourByMill(time_off) + 24;
							offMin = CommonUnit.getMinByMill(time_off) + 60;
						} else {
							offHour =  CommonUnit.getHourByMill(time_off);
							offMin = CommonUnit.getMinByMill(time_off);
						}
						int offTime = offHour * 60 + offMin;

						if (onTime < offTime) { //先开灯后关灯
							if (mPeriodicInfo.onHour >= 0
									&& mPeriodicInfo.onHour < 24
									&& mPeriodicInfo.onMin >= 0
									&& mPeriodicInfo.onMin < 60 && (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0 || weeks[currentWeek] == 1)) {// 开灯定时未执行并且是重复模式或者只执行一次
								if (onTime > curentHours * 60 + curentMin) {
									// The first candidate fills an empty slot. Later ones replace
									// it only when they are at the same time or earlier, so across
									// tasks the channel keeps the earliest pending event.
									if (showHour[i] == ERR_TIME) {
										showHour[i] = onHour;
										showMin[i] = onMin;
										showOpenTime[i] = true;
									} else if (showHour[i] * 60 + showMin[i] >= onHour * 60
											+ onMin) {
										showHour[i] = onHour;
										showMin[i] = onMin;
										showOpenTime[i] = true;
									}
								} else {
									showOpenTime[i] = false;
								}
							} else {
								showOpenTime[i] = false;
							}

							// The off event is considered only when no on event was chosen for
							// this channel, so one channel shows one direction at a time.
							if (mPeriodicInfo.offHour >= 0
									&& mPeriodicInfo.offHour < 24
									&& mPeriodicInfo.offMin >= 0
									&& mPeriodicInfo.offMin < 60 && (checkTimerNever(weeks) && mPeriodicInfo.offTimeDone == 0 || weeks[currentWeek] == 1)
									&& !showOpenTime[i]) {// 关灯定时未执行并且是重复模式或者只执行一次
								if (offTime > curentHours * 60 + curentMin) {
									if (showHour[i] == ERR_TIME) {
										showHour[i] = offHour;
										showMin[i] = offMin;
										showColseTime[i] = true;
									} else if (showHour[i] * 60 + showMin[i] >= offHour * 60
											+ offMin) {
										showHour[i] = offHour;
										showMin[i] = offMin;
										showColseTime[i] = true;
									}
								} else {
									showColseTime[i] = false;
								}
							} else {
								showColseTime[i] = false;
							}

							// One-shot task with nothing done and its off time already past: the
							// on event is shown as tomorrow, with hour + 24.
							if (checkTimerNever(weeks)
									&& offTime < curentHours * 60 + curentMin
									&& mPeriodicInfo.onTimeDone == 0
									&& mPeriodicInfo.offTimeDone == 0) {
								showHour[i] = onHour + 24;
								showMin[i] = onMin;
								showColseTime[i] = false;
								showOpenTime[i] = true;

							} else if (checkTimerNever(weeks)
									&& mPeriodicInfo.onTimeDone == 0
									&& mPeriodicInfo.offTimeDone == 1
									&& onTime < curentHours * 60 + curentMin) {
								showHour[i] = onHour + 24;
								showMin[i] = onMin;
								showColseTime[i] = false;
								showOpenTime[i] = true;
								
							} else if (checkTimerNever(weeks)
									&& mPeriodicInfo.onTimeDone == 1
									&& mPeriodicInfo.offTimeDone == 1) {
								// one-shot task fully executed: remove it from the device
								ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
								spTimerInfos.addAll(periodicInfoList);
								spTimerInfos.remove(periodicInfoList
										.indexOf(mPeriodicInfo));
								commitTimerTaskChange(mContrDevice, spTimerInfos);
								showOpenTime[i] = false;
								showColseTime[i] = false;
							} else if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && onTime < curentHours * 60 + curentMin) {
								showHour[i] = onHour + 24;
								showMin[i] = onMin;
								showColseTime[i] = false;
								showOpenTime[i] = true;
							}
						} else { //先关灯后开灯
							// Unlike the on-then-off branch, this off check also requires
							// offTimeDone to be 0 for repeating tasks.
							if (mPeriodicInfo.offHour >= 0
									&& mPeriodicInfo.offHour < 24
									&& mPeriodicInfo.offMin >= 0
									&& mPeriodicInfo.offMin < 60 && (checkTimerNever(weeks) && mPeriodicInfo.offTimeDone == 0 || weeks[currentWeek] == 1)
									&& mPeriodicInfo.offTimeDone == 0) {// 关灯定时未执行
								if (offTime > curentHours * 60 + curentMin) {
									if (showHour[i] == ERR_TIME) {
										showHour[i] = offHour;
										showMin[i] = offMin;
										showColseTime[i] = true;
									} else if (showHour[i] * 60 + showMin[i] >= offHour * 60
											+ offMin) {
										showHour[i] = offHour;
										showMin[i] = offMin;
										showColseTime[i] = true;
									}
								} else {
									showColseTime[i] = false;
								}
							} else {
								showColseTime[i] = false;
							}

							if (mPeriodicInfo.onHour >= 0
									&& mPeriodicInfo.onHour < 24
									&& mPeriodicInfo.onMin >= 0
									&& mPeriodicInfo.onMin < 60 && (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0 || weeks[currentWeek] == 1)
									&& !showColseTime[i]) {// 开灯定时未执行并且是重复模式或者只执行一次
								if (onTime > curentHours * 60 + curentMin) {
									if (showHour[i] == ERR_TIME) {
										showHour[i] = onHour;
										showMin[i] = onMin;
										showOpenTime[i] = true;
									} else if (showHour[i] * 60 + showMin[i] >= onHour * 60
											+ onMin) {
										showHour[i] = onHour;
										showMin[i] = onMin;
										showOpenTime[i] = true;
									}
								} else {
									showOpenTime[i] = false;
								}
							} else {
								showOpenTime[i] = false;
							}

							// Mirror of the on-then-off branch: when the one-shot on time has
							// passed and nothing is done, the off event is shown for tomorrow.
							if (checkTimerNever(weeks)
									&& onTime < curentHours * 60 + curentMin
									&& mPeriodicInfo.onTimeDone == 0
									&& mPeriodicInfo.offTimeDone == 0) {
								showHour[i] = offHour + 24;
								showMin[i] = offMin;
								showColseTime[i] = true;
								showOpenTime[i] = false;
								
							} else if (checkTimerNever(weeks)
									&& mPeriodicInfo.onTimeDone == 1
									&& mPeriodicInfo.offTimeDone == 0
									&& offTime < curentHours * 60 + curentMin) {
								showHour[i] = offHour + 24;
								showMin[i] = offMin;
								showColseTime[i] = true;
								showOpenTime[i] = false;
								
							} else if (checkTimerNever(weeks)
									&& mPeriodicInfo.onTimeDone == 1
									&& mPeriodicInfo.offTimeDone == 1) {
								// one-shot task fully executed: remove it from the device
								ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
								spTimerInfos.addAll(periodicInfoList);
								spTimerInfos.remove(periodicInfoList.indexOf(mPeriodicInfo));
								commitTimerTaskChange(mContrDevice,
										spTimerInfos);
								showOpenTime[i] = false;
								showColseTime[i] = false;
								
							} else if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && offTime < curentHours * 60 + curentMin) {
								showHour[i] = offHour + 24;
								showMin[i] = offMin;
								showColseTime[i] = true;
								showOpenTime[i] = false;
							}
						}
					}
				}
			}
			// Posted to the UI thread because the text and ring views are updated here.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String[] showString = new String[3];
					for (int i = 0; i < 3; i++) {
						if (showHour[i] != ERR_TIME
								&& (showOpenTime[i] || showColseTime[i])) {
							if (showColseTime[i]) {
								// Example: now 22:10 and a shown time of hour 30, minute 30
								// (tomorrow 06:30) gives (30 - 22) * 60 + 30 - 10 = 500 minutes,
								// shown as 08:20.
								int delayTime = (showHour[i] - curentHours) * 60
										+ showMin[i] - curentMin;
								showString[i] = getString(
										R.string.format_close_ms3,
										formatDelayTime(delayTime));
								updateProcess(i,
										delayTime);
							} else {
								int delayTime = (showHour[i] - curentHours) * 60
										+ showMin[i] - curentMin;
								showString[i] = getString(
										R.string.format_open_ms3,
										formatDelayTime(delayTime));
								updateProcess(i,
										delayTime);
							}
						} else {
							// A channel with no pending event is reset to ERR_TIME, which also
							// releases its slot for the next run's earliest-time comparison.
							showHour[i] = ERR_TIME;
							showMin[i] = ERR_TIME;
							showString[i] = getString(R.string.err_time);
							updateProcess(i, 0);
						}
						// The comparison is made after any reset above. A reset channel has 100 *
						// 60 + 100 on the right, which a real clock time never reaches.
						if (curentHours*60+curentMin == showHour[i]*60+showMin[i]) {
							shouldRefreshState[i] = true;
						}
					}
					mtv_timerDelay_tiny.setText(showString[0]);
					mtv_timerDelay_head.setText(showString[1]);
					mtv_timerDelay_color.setText(showString[2]);
				}
			});
		}
	}

	/**
	 * Channel index 0, 1 or 2 selects the tiny, head or color ring; any other index is ignored.
	 */
	private void updateProcess(int type, int processVal) {
		switch (type) {
		case 0:
			mcp_tiny.setMainProgress((int) processVal);
			break;
		case 1:
			mcp_head.setMainProgress((int) processVal);
			break;
		case 2:
			mcp_color.setMainProgress((int) processVal);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the new periodic task list to the device together with its current timer task list.
	 * The local list is replaced only after a zero result code, so a failed edit leaves the task
	 * visible and it is found again on the next poll.
	 */
	private void commitTimerTaskChange(final ManageDevice mDevice,
			final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
				editSp2TimerUnit.editTimerTask(mContrDevice, sp2PeriodicTaskList,
						mContrDevice.getSp2TimerTaskInfoList(),
						new AsyncTaskCallBack() {
							MyProgressDialog myProgressDialog;

							@Override
							public void onPreExecute() {
								myProgressDialog = MyProgressDialog
										.createDialog(mContext);
								myProgressDialog.setMessage(R.string.controling);
								myProgressDialog.show();
							}

							@Override
							public void onPostExecute(
									SendDataResultInfo resultData) {
								myProgressDialog.dismiss();
								if (resultData != null
										&& resultData.resultCode == 0) {
									mContrDevice.setSp2PeriodicTaskList(sp2PeriodicTaskList);
								} else if (resultData != null) {
									CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(
											mContext, resultData.resultCode));
								} else {
									// A null result is reported as a network error here, unlike
									// commitSlConfig, which shows nothing in that case.
									CommonUnit.toastShow(mContext, R.string.err_network);
								}
							}
						});
			}
		});
	}

	/**
	 * Formats minutes as two-digit hours and minutes. Example: 135 becomes "02:15".
	 */
	private String formatDelayTime(int delayTime) {
		return new StringBuilder(String.format("%02d", delayTime / 60))
				.append(":").append(String.format("%02d", delayTime % 60))
				.toString();
	}

	/**
	 * True when no entry equals 1, meaning the task has no weekday set and runs once; an empty
	 * array also gives true.
	 */
	private boolean checkTimerNever(final int[] weeks) {
		boolean isNever = true;
		for (int week : weeks) {
			if (week == 1) {
				isNever = false;
				break;
			}
		}
		return isNever;
	}

	/**
	 * The timer list screen reads the channel index from the "INTENT_ACTION" extra.
	 */
	private void gotoTimerActivity(int type) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_ACTION", type);
		intent.setClass(mContext, HonyarSlTimerListActivity.class);
		startActivity(intent);
	}

	@Override
	public void onInitFinish() {
		refreshViews();
	}

	/**
	 * The device stores temperature inverted against the slider: tem 1 maps to slider 201 and tem
	 * 202 maps to slider 0.
	 */
	private int getHonyarSlParam_tem() {
		return 202 - mHonyarSlconfig.tem;
	}

	private void setHonyarSlParam_tem(int honyarSlParam_tem) {
		mHonyarSlconfig.tem = 202 - honyarSlParam_tem;
	}
}
