/*
 * Screen that controls a networked lamp device with three switchable parts (tiny, head and color
 * lamp), brightness, temperature, color and preset shortcuts, and shows a countdown to each part's
 * next timer action. User input edits the shared mHonyarSlconfig in place; commitSlConfig then
 * encodes it with BLHonyarDataParse, sends it, and replaces it with the device's parsed reply
 * before refreshViews redraws. While the screen is resumed, a Timer fires every 3 seconds, logs in
 * silently, reloads the device entity and its config, and then runs checkDelayTime and
 * refreshViews; onPause stops that Timer. checkDelayTime turns the device's periodic tasks into
 * per-lamp arrays indexed 0 tiny, 1 head, 2 color, and removes one-shot tasks whose on and off
 * actions are both done. The handlers rely on onResume having loaded mHonyarSlconfig, because
 * onCreate does not set it.
 */
package com.talveren.smarthome.activity.thirdpart;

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
import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.CheckSerDataUtil;
import com.talveren.smarthome.util.EditSp2TimerUtil;
import com.talveren.smarthome.util.LoginUtil;
import com.talveren.smarthome.util.SettingUtil;
import com.talveren.smarthome.view.CircleProgressView;
import com.talveren.smarthome.view.HonyarColorPickerView;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for buttons, long presses, both seek bars and the color picker, so all
 * input is routed through the switch statements below by view id.
 */
public class HonyarSlActivity extends TitleActivity implements
		View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener,
		HonyarColorPickerView.onColorChangedListener, HonyarColorPickerView.onInitFinishListener {

	private Context mContext = this;
	// UI
	private Button mbt_tinyLamp;
	private Button mbt_headLamp;
	private Button mbt_colorLamp;
	private SeekBar msb_light;
	private SeekBar msb_tem;
	private HonyarColorPickerView mColorPickerView;
	private TextView mtv_timerDelay_tiny;
	private TextView mtv_timerDelay_head;
	private TextView mtv_timerDelay_color;
	/**
	 * Circular progress views, one per lamp, whose main progress is set to the minutes left until
	 * that lamp's next timer action, or to 0 when there is none.
	 */
	private CircleProgressView mcp_tiny;
	private CircleProgressView mcp_head;
	private CircleProgressView mcp_color;
	// A
	private LinearLayout mll_tiny;
	private LinearLayout mll_color;
	// A
	private RelativeLayout mrl_A_shortcuts;
	/**
	 * Six preset shortcut images; each one applies a fixed brightness and temperature pair in
	 * onClick.
	 */
	private ImageView miv_a0;
	private ImageView miv_a1;
	private ImageView miv_a2;
	private ImageView miv_a3;
	private ImageView miv_a4;
	private ImageView miv_a5;
	// data
	private LoginUtil mLoginUtil;
	/**
	 * Replaced by the entity returned from each silent login poll, so other code must read it
	 * through this field rather than keep its own copy.
	 */
	private ManageDeviceEntity mContrDevice;
	private BLHonyarDataParse mBlHonyarDataParse;
	/**
	 * Device state edited in place by every control method and overwritten by the parsed reply
	 * after each successful send.
	 */
	private HonyarSlconfig mHonyarSlconfig;
	// tool
	private Timer mCheckDelayTimer;
	/**
	 * Set per lamp when the shown timer time equals the current phone minute.
	 */
	private boolean[] shouldRefreshState = new boolean[3];
	/**
	 * Sentinel stored in showHour/showMin to mean that a lamp has no pending timer time to show.
	 */
	private int ERR_TIME = 100;
	/**
	 * Earliest pending hour and minute per lamp; an hour can exceed 23 when the action falls on
	 * the next day. These values persist between polls, so a later poll only replaces them with an
	 * equal or earlier time.
	 */
	private int[] showHour = new int[3];
	private int[] showMin = new int[3];
	/**
	 * Whether the time in showHour/showMin for a lamp is an off action; the label then uses the
	 * close format.
	 */
	private boolean[] showColseTime = new boolean[3];
	/**
	 * Whether the time in showHour/showMin for a lamp is an on action; if neither flag is set, the
	 * lamp shows the error text.
	 */
	private boolean[] showOpenTime = new boolean[3];
	/**
	 * Per-device settings keyed by the device MAC; only read here to decide whether the countdown
	 * circles are shown.
	 */
	private SettingUtil mSettingUtil;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only binds views and listeners here; the device config and the initial view state are
		// loaded in onResume, which runs on every return to the screen.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.honyar_sl_layout);
		setBackVisible();
		this.setTitleColor(this.getResources().getColor(
				R.color.switch_title_color));

		// data
		mContrDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mBlHonyarDataParse = new BLHonyarDataParse();
		mLoginUtil = new LoginUtil(mContext, getHelper());
		// Uses the MAC of the device taken from GreeApplaction.mControlDevice, so that field must
		// be set before this screen starts.
		mSettingUtil = new SettingUtil(mContext, mContrDevice.getMac());

		// findViews
		findViews();
		// Listener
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
		mcp_tiny = (CircleProgressView) findViewById(R.id.cp_timer_tiny);
		mcp_head = (CircleProgressView) findViewById(R.id.cp_timer_head);
		mcp_color = (CircleProgressView) findViewById(R.id.cp_timer_color);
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

	/**
	 * @todo 初始化控件显示
	 */
	private void initViews() {
		// Runs on every onResume after the config is loaded, so the title, ranges and drawables
		// are reapplied each time.
		setTitle(mContrDevice.getDeviceName());
		// Brightness ranges over 0..400 and the temperature slider over 0..201; the presets and
		// the conversions in this class assume these ranges.
		msb_light.setMax(400);
		msb_tem.setMax(201);
		Drawable progress = getResources().getDrawable(
				R.drawable.seekbar_light_on);
		Drawable thumb = getResources().getDrawable(R.drawable.seekbar_dot_on);
		// The new progress drawable takes the old one's bounds, and the thumb gets its intrinsic
		// size, so swapping drawables keeps the bar's layout.
		progress.setBounds(msb_light.getProgressDrawable().getBounds());
		msb_light.setProgressDrawable(progress);
		thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb
				.getIntrinsicHeight()));
		msb_light.setThumb(thumb);
		msb_light.setEnabled(true);
		// The countdown circles are shown or hidden together from the stored per-device setting.
		if (mSettingUtil.getSlShowState()) {
			mcp_tiny.setVisibility(View.VISIBLE);
			mcp_head.setVisibility(View.VISIBLE);
			mcp_color.setVisibility(View.VISIBLE);
		} else {
			mcp_tiny.setVisibility(View.INVISIBLE);
			mcp_head.setVisibility(View.INVISIBLE);
			mcp_color.setVisibility(View.INVISIBLE);
		}
		
		// Outside a Chinese locale, the preset images are swapped for their English versions.
		if(!CommonUtil.isZh(mContext)){
			miv_a0.setImageResource(R.drawable.sl_0_en);
			miv_a1.setImageResource(R.drawable.sl_1_en);
			miv_a2.setImageResource(R.drawable.sl_2_en);
			miv_a3.setImageResource(R.drawable.sl_3_en);
			miv_a4.setImageResource(R.drawable.sl_4_en);
			miv_a5.setImageResource(R.drawable.sl_5_en);
		}

	}

	/**
	 * Every control sends a command, except long presses, which open the timer list for the
	 * pressed lamp.
	 */
	private void setListener() {
		mbt_tinyLamp.setOnClickListener(this);
		mbt_headLamp.setOnClickListener(this);
		mbt_colorLamp.setOnClickListener(this);
		// a long press opens the lamp's timers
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
		// Returns true so the long press is consumed and the ordinary click, which would toggle
		// the lamp, does not also fire.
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
		return true;
	}

	@Override
	public void onClick(View v) {
		// Lamp buttons toggle through controlSlSwitch; each preset image turns the power on, sets
		// brightness and temperature, and sends the new config.
		switch (v.getId()) {
		case R.id.bt_tiny_lamp:
			controlSlSwitch(0);
			break;
		case R.id.bt_head_lamp:
			controlSlSwitch(1);
			break;
		case R.id.bt_color_lamp:
			controlSlSwitch(2);
			break;
		case R.id.iv_a_0:
			// Presets set only the brightness slider here; the temperature slider moves when the
			// device reply is applied by refreshViews. For example, a preset temperature of 20 is
			// stored as tem 182 by setHonyarSlParam_tem.
			mHonyarSlconfig.powerState = 1;
			mHonyarSlconfig.light = 400;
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
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * @todo 松开手的时候，发送数据
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Commands are sent only when the finger is released, not on every progress change, so a
		// drag produces one send.
		int val = seekBar.getProgress();
		switch (seekBar.getId()) {
		case R.id.sb_light:
			// Moving the brightness slider while the power is off also turns the power on and
			// re-enables the temperature slider before sending.
			if (mHonyarSlconfig.powerState == 1) {
				controlSlLight(val);
			} else {
				mHonyarSlconfig.powerState = 1;
				setTemSeekBarView(true);
				controlSlLight(val);
			}
			break;
		case R.id.sb_tem:
			// For device type 10021 the temperature slider drives saturation at color 40 instead.
			// For example, slider 100 gives 100*17/201 = 8, and slider 201 gives 17.
			if (mContrDevice.getDeviceType() == 10021) {
				controlSlColor(40, val * 17 / 201);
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
		// Every picker change is sent at once, unlike the seek bars, which send only on release.
		LogUtil.e("echoj", "(" + color + "," + saturation + ")");
		controlSlColor(color, saturation);
		if (mContrDevice.getDeviceType() == 10021) {
			// The slider is synced only for colors 31..49. Saturation 8 maps back to 8*201/17 =
			// 94, so integer division means a round trip from slider 100 lands on 94.
			if (Math.abs(color - 40) < 10) {
				msb_tem.setProgress(saturation * 201 / 17);
			}
		}
	}

	@Override
	protected void onResume() {
		// Reloads the config from the device entity, reapplies the layout and views, and starts
		// the polling Timer.
		super.onResume();
		// Taken from the device entity each time the screen resumes, so changes made elsewhere are
		// picked up before any handler uses it.
		mHonyarSlconfig = mContrDevice.getHonyarSlconfig();
		initLayoutParam();
		initViews();

		// 延时
		Arrays.fill(showHour, this.ERR_TIME);
		Arrays.fill(showMin, this.ERR_TIME);
		Arrays.fill(showColseTime, false);
		// showHour/showMin are reset to the sentinel and the close flags cleared just above, so
		// countdowns start fresh. The Timer is created only when none is running; it fires at once
		// and then every 3000 ms, and each tick moves to the UI thread before logging in.
		if (mCheckDelayTimer == null) {
			mCheckDelayTimer = new Timer();
			mCheckDelayTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					HonyarSlActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// On success, the returned entity replaces mContrDevice, and the timer
							// display and the views are rebuilt from its config.
							mLoginUtil.honyarSlLogin_silently(mContrDevice,
									new LoginUtil.LoginCallBack() {

										@Override
										public void success(Object deviceEntity) {
											mContrDevice = (ManageDeviceEntity) deviceEntity;

											// A login result without a config leaves the previous
											// config and views untouched.
											if (mContrDevice
													.getHonyarSlconfig() != null) {
												mHonyarSlconfig = mContrDevice
														.getHonyarSlconfig();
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
		// Cancelling and nulling the Timer lets the next onResume create a fresh one; a cancelled
		// java.util.Timer cannot be rescheduled.
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}

	/**
	 * @todo 根据型号初始化布局
	 */
	private void initLayoutParam() {
		// Type 10020 shows the preset shortcuts and hides the picker, and type 10021 does the
		// reverse; both hide the tiny and color rows. Any other type keeps the layout from the
		// XML.
		switch (mContrDevice.getDeviceType()) {
		case 10020:
			mll_tiny.setVisibility(View.INVISIBLE);
			mll_color.setVisibility(View.INVISIBLE);
			mrl_A_shortcuts.setVisibility(View.VISIBLE);
			mColorPickerView.setVisibility(View.GONE);
			break;
		case 10021:
			mll_tiny.setVisibility(View.INVISIBLE);
			mll_color.setVisibility(View.INVISIBLE);
			mrl_A_shortcuts.setVisibility(View.GONE);
			mColorPickerView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * @todo 根据实际值设置UI显示
	 */
	private void refreshViews() {
		// head
		if (mHonyarSlconfig.powerState == 1) {// 开
			// With the power on, the sliders show the stored brightness and temperature; with it
			// off, brightness shows 0 and the temperature slider is disabled. The head lamp button
			// reflects the overall power state.
			mbt_headLamp
					.setBackgroundResource(R.drawable.honyar_sl_power_on_selector);
			msb_light.setProgress(mHonyarSlconfig.light);
			if (mContrDevice.getDeviceType() != 10021) {
				msb_tem.setProgress(getHonyarSlParam_tem());
			} else {
				// Type 10021 has no temperature value in use, so the slider is derived from
				// saturation, and only when the color is within 10 of 40.
				if (Math.abs(mHonyarSlconfig.color - 40) < 10) {
					msb_tem.setProgress(mHonyarSlconfig.saturation * 201 / 17);
				}
			}
			setTemSeekBarView(true);
		} else {
			mbt_headLamp
					.setBackgroundResource(R.drawable.honyar_sl_power_off_selector);
			msb_light.setProgress(0);
			setTemSeekBarView(false);
		}
		// tiny
		if (mHonyarSlconfig.tinyLampState == 1) {
			mbt_tinyLamp
					.setBackgroundResource(R.drawable.honyar_sl_tiny_lamp_on_selector);
		} else {
			mbt_tinyLamp
					.setBackgroundResource(R.drawable.honyar_sl_tiny_lamp_off_selector);
		}
		// color
		if (mContrDevice.getDeviceType() == 10021
				&& mHonyarSlconfig.powerState == 1
				|| mHonyarSlconfig.colorLampState == 1) {
			// Java binds && before ||, so the color button shows as on either for a powered type
			// 10021 device or whenever colorLampState is 1; the picker is enabled in the same
			// cases.
			mbt_colorLamp
					.setBackgroundResource(R.drawable.honyar_sl_color_lamp_on_selector);
			mColorPickerView.setEnabled(true);
		} else {
			mbt_colorLamp
					.setBackgroundResource(R.drawable.honyar_sl_color_lamp_off_selector);
			mColorPickerView.setEnabled(false);
		}
		// The picker is positioned from the config even when it is disabled.
		mColorPickerView.setPosition(mHonyarSlconfig.color,
				mHonyarSlconfig.saturation);
	}

	/**
	 * @todo 设置色温进度条是否可用
	 * @param flag
	 */
	private void setTemSeekBarView(boolean flag) {
		// Swaps the temperature slider between the off drawables (disabled) and the temperature
		// gradient drawables (enabled), keeping the current bounds.
		if (flag == false) {
			Drawable progress = getResources().getDrawable(
					R.drawable.seekbar_light_off);
			Drawable thumb = getResources().getDrawable(
					R.drawable.seekbar_dot_off);
			progress.setBounds(msb_tem.getProgressDrawable().getBounds());
			msb_tem.setProgressDrawable(progress);
			thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb
					.getIntrinsicHeight()));
			msb_tem.setThumb(thumb);
			msb_tem.setEnabled(false);
		} else {
			Drawable progress = getResources().getDrawable(
					R.drawable.seekbar_tem);
			Drawable thumb = getResources()
					.getDrawable(R.drawable.seekbar_dot_on);
			progress.setBounds(msb_tem.getProgressDrawable().getBounds());
			msb_tem.setProgressDrawable(progress);
			thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb
					.getIntrinsicHeight()));
			msb_tem.setThumb(thumb);
			msb_tem.setEnabled(true);
		}
	}

	/**
	 * @todo 控制开和关
	 * @param type
	 */
	private void controlSlSwitch(int type) {

		// Each type toggles its lamp state in the config; the sliders are updated at once, ahead
		// of the device reply.
		switch (type) {
		case 0:
			if (mHonyarSlconfig.tinyLampState == 1) {
				mHonyarSlconfig.tinyLampState = 0;
			} else {
				mHonyarSlconfig.tinyLampState = 1;
			}
			break;
		case 1:
			// Turning the head lamp off also clears the tiny and color lamp states, so all three
			// are sent as off in one command.
			if (mHonyarSlconfig.powerState == 1) {
				mHonyarSlconfig.powerState = 0;
				mHonyarSlconfig.tinyLampState = 0;
				mHonyarSlconfig.colorLampState = 0;
				msb_light.setProgress(0);
				setTemSeekBarView(false);
			} else {
				// Turning the power on restores the stored brightness on the slider. Type 10021
				// also switches its color lamp on, and its temperature slider is left to
				// refreshViews.
				mHonyarSlconfig.powerState = 1;
				msb_light.setProgress(mHonyarSlconfig.light);
				if (mContrDevice.getDeviceType() != 10021) {
					msb_tem.setProgress(getHonyarSlParam_tem());
				}
				setTemSeekBarView(true);
				if (mContrDevice.getDeviceType() == 10021) {
					mHonyarSlconfig.colorLampState = 1;
				}
			}
			break;
		case 2:
			// Turning the color lamp on also forces the power on; turning it off leaves the power
			// state alone.
			if (mHonyarSlconfig.colorLampState == 1) {
				mHonyarSlconfig.colorLampState = 0;
			} else {
				mHonyarSlconfig.powerState = 1;
				mHonyarSlconfig.colorLampState = 1;
				msb_light.setProgress(mHonyarSlconfig.light);
				setTemSeekBarView(true);
			}
			break;

		default:
			break;
		}
		// Sent for every type, including one not matched above, in which case the unchanged config
		// is resent.
		commitSlConfig();
	}

	/**
	 * @todo 控制亮度
	 * @param lightVal
	 */
	private void controlSlLight(int lightVal) {
		// The slider value 0..400 is stored as the brightness unchanged.
		mHonyarSlconfig.light = lightVal;
		commitSlConfig();
	}

	/**
	 * @todo 控制色温
	 * @param temVal
	 */
	private void controlSlTem(int temVal) {
		// Converted from slider units to the stored temperature, so slider 201 stores tem 1.
		setHonyarSlParam_tem(temVal);
		commitSlConfig();
	}

	/**
	 * @todo 控制颜色
	 * @param colorVal
	 */
	private void controlSlColor(int colorVal, int satu) {
		// Color and saturation are both overwritten on each call, so a type 10021 temperature move
		// also resets the color to 40.
		mHonyarSlconfig.color = colorVal;
		mHonyarSlconfig.saturation = satu;
		commitSlConfig();
	}

	/**
	 * @todo 发送控制码
	 */
	private void commitSlConfig() {
		// Encodes the whole current config into one control packet, so every command carries all
		// fields and not just the changed one.
		NewModuleNetUtil netUtil = new NewModuleNetUtil();
		byte[] sendData = mBlHonyarDataParse
				.honyarSlControl(mHonyarSlconfig);
		netUtil.sendData(GreeCommonApplication.mBlNetworkUnit, mContrDevice,
				sendData, new AsyncTaskCallBack() {
					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog
								.createDialog(mContext);
						myProgressDialog.setMessage(R.string.controling);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						// The dialog is dismissed before the result is checked, so it also closes
						// on failure or on a null result.
						myProgressDialog.dismiss();
						if (resultData != null) {
							// On success, the device reply becomes the new config, is stored on
							// the entity and is redrawn, which corrects any optimistic slider
							// changes.
							if (resultData.resultCode == 0) {
								mHonyarSlconfig = mBlHonyarDataParse
										.parseHonyarSlControlResult(resultData.data);
								mContrDevice.setHonyarSlconfig(mHonyarSlconfig);
								refreshViews();
								// While GreeApplaction.mTimeDiff is still 0, a background thread
								// computes it through CheckSerDataUtil. checkDelayTime subtracts
								// that offset from timer times.
								if (GreeApplaction.mTimeDiff == 0) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											CheckSerDataUtil serDataUtil = new CheckSerDataUtil();
											serDataUtil.getSerDateDiff();
										}
									}).start();
								}
							} else {
								// A nonzero result code is shown as a toast; the config keeps its
								// locally edited values until the next poll.
								CommonUtil.toastShow(mContext,
										ErrCodeParseUtil.parser(mContext,
												resultData.resultCode));
							}
						}
					}
				});
	}

	/**
	 * @todo 检测计时器并显示（小夜灯 0，大灯 1，涂鸦灯 2）
	 */
	private void checkDelayTime() {
		// The phone's day, hour and minute are read once, so every task is compared against the
		// same moment.
		final int currentWeek = CommonUtil.getWeekByDate();
		final int curentHours = CommonUtil.getPhoneHour();
		final int curentMin = CommonUtil.getPhoneMin();

		// Flags are rebuilt each poll, while showHour/showMin keep earlier values, so a lamp keeps
		// the earliest time seen until the UI pass resets it.
		Arrays.fill(this.shouldRefreshState, false);
		Arrays.fill(this.showOpenTime, false);
		Arrays.fill(this.showColseTime, false);

		// With no device or no task list, it returns before the UI pass, so the labels and circles
		// keep their previous text and progress.
		if (mContrDevice == null) {
			return;
		}
		if (mContrDevice.getSp2PeriodicTaskList() == null) {
			return;
		}
		ArrayList<BLSP2PeriodicTaskInfo> periodicInfoList;
		periodicInfoList = mContrDevice.getSp2PeriodicTaskList();

		// Every task is applied to each lamp slot whose enable bit is set.
		for (BLSP2PeriodicTaskInfo mPeriodicInfo : periodicInfoList) {
			int[] weeks = mPeriodicInfo.weeks;
			for (int i = 0; i < this.showOpenTime.length; i++) {
				// Bit i of enable selects lamp i. For example, enable 5 (binary 101) applies the
				// task to the tiny and color lamps only.
				if (((mPeriodicInfo.enable) >> i & 1) == 1) { // 开启
					// Repeating tasks flagged neither today nor tomorrow are skipped; one-shot
					// tasks always continue.
					if (!checkTimerNever(weeks) && weeks[currentWeek] != 1 && weeks[CommonUtil.getWeekByDate_tomorrow()] != 1) {
						continue;
					}
					// Task times are converted to milliseconds and shifted by the offset in
					// GreeApplaction.mTimeDiff before they are split back into hour and minute.
					long time_on = CommonUtil.changeDataToMill(mPeriodicInfo.onHour, mPeriodicInfo.onMin) - (GreeApplaction.mTimeDiff);
					long time_off = CommonUtil.changeDataToMill(mPeriodicInfo.offHour, mPeriodicInfo.offMin) - (GreeApplaction.mTimeDiff);

					/* 计算 开和关时间 */
					int onHour;
					int onMin;
					// An hour or minute outside 0..23 or 0..59 adds 24 hours and 60 minutes, which
					// raises the total by 1500 minutes and places it beyond any valid time of day.
					if ((mPeriodicInfo.onHour >= 0 && mPeriodicInfo.onHour < 24)
							&& (mPeriodicInfo.onMin >= 0 && mPeriodicInfo.onMin < 60)) {
						onHour = CommonUtil.getHourByMill(time_on);
						onMin = CommonUtil.getMinByMill(time_on);
					} else {
						onHour = CommonUtil.getHourByMill(time_on) + 24;
						onMin = CommonUtil.getMinByMill(time_on) + 60;
					}
					// Minutes since midnight, so 07:15 gives 435 and is compared with
					// hour*60+minute of the phone clock.
					int onTime = onHour * 60 + onMin;
					int offHour;
					int offMin;
					if ((mPeriodicInfo.offHour >= 0 && mPeriodicInfo.offHour < 24)
							&& (mPeriodicInfo.offMin >= 0 && mPeriodicInfo.offMin < 60)) {
						offHour = CommonUtil.getHourByMill(time_off);
						offMin = CommonUtil.getMinByMill(time_off);
					} else {
						offHour = CommonUtil.getHourByMill(time_off) + 24;
						offMin = CommonUtil.getMinByMill(time_off) + 60;
					}
					int offTime = offHour * 60 + offMin;

					// When on comes before off, the on time is considered first, and the off time
					// is shown only if no on time was chosen.
					if (onTime < offTime) {
						if ((mPeriodicInfo.onHour >= 0 && mPeriodicInfo.onHour < 24)
								&& (mPeriodicInfo.onMin >= 0 && mPeriodicInfo.onMin < 60)) {
							// The on time counts if the task is one-shot and its on action is not
							// yet done, or if it repeats today.
							if (((checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0) || weeks[currentWeek] == 1)) {
								if (onTime > curentHours * 60 + curentMin) {
									// Takes the first time found for the lamp, otherwise only a
									// time that is equal or earlier, so the nearest action across
									// all tasks wins.
									if (this.showHour[i] == this.ERR_TIME) {
										this.showHour[i] = onHour;
										this.showMin[i] = onMin;
										this.showOpenTime[i] = true;
									} else {
										if (this.showHour[i] * 60 + this.showMin[i] >= onHour * 60 + onMin) {
											this.showHour[i] = onHour;
											this.showMin[i] = onMin;
											this.showOpenTime[i] = true;
										} else {// 大于原时间则不显示
										}
									}
								} else {// 小于当前时间则不显示
									this.showOpenTime[i] = false;
								}
							} else {// 不生效的不显示
								this.showOpenTime[i] = false;
							}
						} else {// 非法时间不显示
							this.showOpenTime[i] = false;
						}
						// The off time is used only if it is valid, still pending (one-shot not
						// done, or repeating today), and no on time was chosen for this lamp.
						if ((mPeriodicInfo.offHour >= 0 && mPeriodicInfo.offHour < 24)
								&& (mPeriodicInfo.offMin >= 0 && mPeriodicInfo.offMin < 60)
								&& ((checkTimerNever(weeks) && mPeriodicInfo.offTimeDone == 0) || weeks[currentWeek] == 1)
								&& this.showOpenTime[i] == false) {
							if (offTime > curentHours * 60 + curentMin) {
								if (this.showHour[i] == this.ERR_TIME) {
									this.showHour[i] = offHour;
									this.showMin[i] = offMin;
									this.showColseTime[i] = true;
								} else {
									if (this.showHour[i] * 60 + this.showMin[i] >= offHour * 60 + offMin) {
										this.showHour[i] = offHour;
										this.showMin[i] = offMin;
										this.showColseTime[i] = true;
									} else {// 大于原时间则不显示
									}
								}
							} else {// 小于当前时间则不显示
								this.showColseTime[i] = false;
							}
						} else {// 非法时间不显示
							this.showColseTime[i] = false;
						}

						// 时间到了自动删除
						if ((checkTimerNever(weeks) && offTime < curentHours * 60 + curentMin) && (mPeriodicInfo.onTimeDone == 0) && (mPeriodicInfo.offTimeDone == 0)) {
							// For a one-shot task whose off time has already passed with neither
							// action done, the on time is moved to the next day, which overrides
							// the choice above.
							this.showHour[i] = onHour + 24;
							this.showMin[i] = onMin;
							this.showColseTime[i] = false;
							this.showOpenTime[i] = true;
						} else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0 && mPeriodicInfo.offTimeDone == 1 && onTime < curentHours * 60 + curentMin) {
							// A one-shot task whose off action is done but whose on time has
							// passed likewise shows its on time tomorrow.
							this.showHour[i] = onHour + 24;
							this.showMin[i] = onMin;
							this.showColseTime[i] = false;
							this.showOpenTime[i] = true;
						} else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 1) {
							// Once both actions of a one-shot task are done, the task is removed
							// from a copy of the list, so the loop over the original is not
							// disturbed, and the shortened list is sent to the device.
							ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
							spTimerInfos.addAll(periodicInfoList);
							spTimerInfos.remove(periodicInfoList.indexOf(mPeriodicInfo));
							this.commitTimerTaskChange(mContrDevice, spTimerInfos);
							this.showOpenTime[i] = false;
							this.showColseTime[i] = false;
						} else if (weeks[CommonUtil.getWeekByDate_tomorrow()] == 1 && onTime < curentHours * 60 + curentMin) {
							// A repeating task flagged for tomorrow whose on time has passed today
							// shows tomorrow's on time as hour+24.
							this.showHour[i] = onHour + 24;
							this.showMin[i] = onMin;
							this.showColseTime[i] = false;
							this.showOpenTime[i] = true;
						}

					} else {// offCmd
						// When off is at or before on, the close action is considered first, and
						// it must not already be done.
						if (((mPeriodicInfo.offHour >= 0 && mPeriodicInfo.offHour < 24)
								&& (mPeriodicInfo.offMin >= 0 && mPeriodicInfo.offMin < 60))
								&& ((checkTimerNever(weeks) && mPeriodicInfo.offTimeDone == 0) || weeks[currentWeek] == 1)
								&& mPeriodicInfo.offTimeDone == 0) {
							if (offTime > curentHours * 60 + curentMin) {
								if (this.showHour[i] == this.ERR_TIME) {
									this.showHour[i] = offHour;
									this.showMin[i] = offMin;
									this.showColseTime[i] = true;
								} else {
									if (this.showHour[i] * 60 + this.showMin[i] >= offHour * 60 + offMin) {
										this.showHour[i] = offHour;
										this.showMin[i] = offMin;
										this.showColseTime[i] = true;
									} else {// 大于原时间则不显示
									}
								}
							} else {// 小于当前时间则不显示
								this.showColseTime[i] = false;
							}
						} else {// 非法时间不显示
							this.showColseTime[i] = false;
						}
						// The on time is considered only if no close time was chosen for this lamp
						// in this branch.
						if (((mPeriodicInfo.onHour >= 0 && mPeriodicInfo.onHour < 24)
								&& (mPeriodicInfo.onMin >= 0 && mPeriodicInfo.onMin < 60)
								&& ((checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0) || weeks[currentWeek] == 1)) && this.showColseTime[i] == false) {
							if (onTime > curentHours * 60 + curentMin) {
								if (this.showHour[i] == this.ERR_TIME) {
									this.showHour[i] = onHour;
									this.showMin[i] = onMin;
									this.showOpenTime[i] = true;
								} else {
									if (this.showHour[i] * 60 + this.showMin[i] >= onHour * 60 + onMin) {
										this.showHour[i] = onHour;
										this.showMin[i] = onMin;
										this.showOpenTime[i] = true;
									} else {// 大于原时间则不显示
									}
								}
							} else {// 小于当前时间则不显示
								this.showOpenTime[i] = false;
							}
						} else {// 非法时间不显示
							this.showOpenTime[i] = false;
						}
						// 时间到了自动删除
						if ((checkTimerNever(weeks) && onTime < curentHours * 60 + curentMin) && (mPeriodicInfo.onTimeDone == 0) && (mPeriodicInfo.offTimeDone == 0)) {
							// These cases mirror the ladder above with on and off swapped, so the
							// next-day time shown is the close time.
							this.showHour[i] = offHour + 24;
							this.showMin[i] = offMin;
							this.showColseTime[i] = true;
							this.showOpenTime[i] = false;
						} else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 0 && offTime < curentHours * 60 + curentMin) {
							this.showHour[i] = offHour + 24;
							this.showMin[i] = offMin;
							this.showColseTime[i] = true;
							this.showOpenTime[i] = false;
						} else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 1) {
							ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
							spTimerInfos.addAll(periodicInfoList);
							spTimerInfos.remove(periodicInfoList.indexOf(mPeriodicInfo));
							this.commitTimerTaskChange(mContrDevice, spTimerInfos);
							this.showOpenTime[i] = false;
							this.showColseTime[i] = false;
						} else if (weeks[CommonUtil.getWeekByDate_tomorrow()] == 1 && offTime < curentHours * 60 + curentMin) {
							this.showHour[i] = offHour + 24;
							this.showMin[i] = offMin;
							this.showColseTime[i] = true;
							this.showOpenTime[i] = false;
						}
					}

				}
			}
		}
		// checkDelayTime is already called on the UI thread; this posts the label and circle
		// updates there explicitly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String[] showString = new String[3];
				for (int i = 0; i < 3; i++) {
					// 显示
					if (HonyarSlActivity.this.showHour[i] == HonyarSlActivity.this.ERR_TIME
							|| (HonyarSlActivity.this.showOpenTime[i] == false && HonyarSlActivity.this.showColseTime[i] == false)) {// 错误时间
						// A lamp with no chosen action is reset to the sentinel, shows the error
						// text and gets a zero progress circle.
						HonyarSlActivity.this.showHour[i] = HonyarSlActivity.this.ERR_TIME;
						HonyarSlActivity.this.showMin[i] = HonyarSlActivity.this.ERR_TIME;
						showString[i] = getString(R.string.err_time);
						HonyarSlActivity.this.updateProcess(i, 0);
					} else {
						if (HonyarSlActivity.this.showColseTime[i]) {
							// Minutes left are derived from the stored hour, which may exceed 23.
							// For example, at 22:30 with a close time stored as 31:15, the result
							// is (31-22)*60+15-30 = 525, which is shown as 08:45.
							int delayTime = (HonyarSlActivity.this.showHour[i] - curentHours) * 60 + HonyarSlActivity.this.showMin[i] - curentMin;
							showString[i] = getString(
									R.string.format_close_ms3, formatDelayTime(delayTime));
							HonyarSlActivity.this.updateProcess(i, delayTime);
						} else {// 开机定时
							int delayTime = (HonyarSlActivity.this.showHour[i] - curentHours) * 60 + HonyarSlActivity.this.showMin[i] - curentMin;
							showString[i] = getString(
									R.string.format_open_ms3, formatDelayTime(delayTime));

							HonyarSlActivity.this.updateProcess(i, delayTime);
						}
					}

					// 刷新UI
					if ((curentHours * 60 + curentMin) == (HonyarSlActivity.this.showHour[i] * 60 + HonyarSlActivity.this.showMin[i])) {
						// Compares the displayed time with the current minute; a sentinel time of
						// 100:100 never matches.
						HonyarSlActivity.this.shouldRefreshState[i] = true;
					}
				}
				// Labels are assigned after the loop in fixed order: tiny, head, color.
				HonyarSlActivity.this.mtv_timerDelay_tiny.setText(showString[0]);
				HonyarSlActivity.this.mtv_timerDelay_head.setText(showString[1]);
				HonyarSlActivity.this.mtv_timerDelay_color.setText(showString[2]);
			}
		});

	}

	/**
	 * @todo 更新圆
	 * @param type
	 * @param processVal
	 */
	private void updateProcess(int type, int processVal) {
		// Maps lamp index 0, 1, 2 to its circle; any other index is ignored.
		switch (type) {
		case 0:// 小夜灯
			mcp_tiny.setMainProgress(processVal);
			break;
		case 1:// 头灯
			mcp_head.setMainProgress(processVal);
			break;
		case 2:// 涂鸦灯
			mcp_color.setMainProgress(processVal);
			break;

		default:
			break;
		}
	}

	/**
	 * @todo 提交定时器修改
	 * @param mDevice
	 * @param sp2PeriodicTaskList
	 */
	private void commitTimerTaskChange(ManageDeviceEntity mDevice,
			final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList) {

		// The passed device parameter is not read; the edit uses mContrDevice and its current
		// timer task list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditSp2TimerUtil editTimerUtil = new EditSp2TimerUtil();
				editTimerUtil.editTimerTask(mContrDevice, sp2PeriodicTaskList,
						mContrDevice.getSp2TimerTaskInfoList(),
						new AsyncTaskCallBack() {
							MyProgressDialog myProgressDialog;

							@Override
							public void onPreExecute() {
								myProgressDialog = MyProgressDialog
										.createDialog(mContext);
								myProgressDialog
										.setMessage(R.string.controling);
								myProgressDialog.show();
							}

							@Override
							public void onPostExecute(
									SendDataResultInfo resultData) {
								myProgressDialog.dismiss();

								// Only on success does the device entity take the shortened list;
								// a failure shows the decoded error, and a null result shows a
								// network error.
								if ((resultData != null)
										&& (resultData.resultCode == 0)) {
									mContrDevice
											.setSp2PeriodicTaskList(sp2PeriodicTaskList);
								} else if (resultData != null) {
									CommonUtil
											.toastShow(
													mContext,
													ErrCodeParseUtil
															.parser(mContext,
																	resultData.resultCode));
								} else {
									CommonUtil.toastShow(mContext,
											R.string.err_network);
								}
							}
						});
			}
		});
	}

	/**
	 * @todo 时间解析
	 * @param delayTime
	 * @return
	 */
	private String formatDelayTime(int delayTime) {
		// Splits a minute count into two-digit hours and minutes; 525 gives "08:45", and values of
		// 6000 or more give three-digit hours.
		return String.format("%02d", delayTime / 60) + ":"
				+ String.format("%02d", delayTime % 60);
	}

	/**
	 * @todo 计时器单次还是重复
	 * @param weeks
	 * @return
	 */
	private boolean checkTimerNever(int[] weeks) {
		// Returns false as soon as any day entry is 1 (a repeating timer), and true otherwise (a
		// one-shot timer), including for an empty array.
		boolean ret = false;
		for (int i : weeks) {
			if (i == 1) {// 任意 一天有标志位则是重复计时器
				return ret;
			}
		}
		ret = true;
		return ret;
	}

	/**
	 * @todo 进入定时页面
	 * @param type
	 */
	private void gotoTimerActivity(int type) {
		// The lamp index 0, 1 or 2 is passed as the INTENT_ACTION extra to the timer list screen.
		Intent intent = new Intent();
		intent.putExtra("INTENT_ACTION", type);
		intent.setClass(mContext, HonyarSlTimerListActivity.class);
		startActivity(intent);
	}

	@Override
	public void onInitFinish() {
		// Redraws once the picker has finished initialising, so its position matches the config.
		refreshViews();
	}

	private int getHonyarSlParam_tem() {
		// The stored temperature runs opposite to the slider: stored 182 shows as slider 20, and
		// stored 1 as slider 201.
		return 202 - mHonyarSlconfig.tem;
	}

	private void setHonyarSlParam_tem(int honyarSlParam_tem) {
		// Inverse of the getter, so a slider range of 0..201 stores values 202 down to 1.
		mHonyarSlconfig.tem = 202 - honyarSlParam_tem;
	}

}
