/*
 * Lets the user choose a target state for the lamp device passed in under "INTENT_DEVICE" and
 * hands the encoded command to the next screen. Toggle buttons, seek bars, a color picker and six
 * preset thumbnails all write into one config object, mCacheSlconfig, taken from that device.
 * refreshViews copies the config back into the widgets once the picker reports it is ready and
 * after each preset. On save, the toggle flags are written into the config and the config is
 * encoded to bytes by BLHonyarDataParse. A readable action name is also built, and the int passed
 * as "INTENT_SENSOR" picks the destination activity before this screen finishes.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarSlconfig;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseIntentFrameActivity;
import com.talveren.smarthome.activity.common.GreeIftttEditActivity;
import com.talveren.smarthome.activity.common.SceneEditActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneContentCmdEntity;
import com.talveren.smarthome.view.HonyarColorPickerView;

import java.util.ArrayList;

public class HonyarSlSelectNewActivity extends BaseIntentFrameActivity
		implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, HonyarColorPickerView.onColorChangedListener, HonyarColorPickerView.onInitFinishListener {
	private Context mContext = this;
	private final String TAG = this.getClass().getName();
	private SeekBar msb_light;
	private SeekBar msb_tem;
	private HonyarColorPickerView mColorPickerView;
	private LinearLayout mll_shortcut;
	private ImageView miv_a0;
	private ImageView miv_a1;
	private ImageView miv_a2;
	private ImageView miv_a3;
	private ImageView miv_a4;
	private ImageView miv_a5;
	private Button mbt_tinyLamp;
	private Button mbt_headLamp;
	private Button mbt_colorLamp;
	private LinearLayout mll_light;
	private LinearLayout mll_color;
	private LinearLayout mll_tem;
	private RelativeLayout mrl_toggle_tiny;
	private RelativeLayout mrl_toggle_head;
	private RelativeLayout mrl_toggle_color;
	private Button mbt_save;
	private Button mbt_back;
	private TextView mtv_title;
	private BLHonyarDataParse mBlHonyarDataParse;
	/**
	 * Obtained from the device entity in onCreate; every listener edits this object and save
	 * encodes it, so it always holds the state about to be sent.
	 */
	private HonyarSlconfig mCacheSlconfig;
	private ManageDeviceEntity mContrDevice;
	/**
	 * The three toggle flags start on and are turned into 1/0 fields of the config only at save
	 * time.
	 */
	private boolean isTinyOn = true;
	private boolean isHeadOn = true;
	private boolean isColor = true;

	/**
	 * Read from "INTENT_SENSOR" with default 0; it only chooses the destination on save, and -1
	 * marks scene editing.
	 */
	private int mDeviceType;

	private OnSingleClickListener mOnSingleClickListener = new OnSingleClickListener() {

		@Override
		public void doOnClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_save:
				// One open or close phrase is appended per controlled lamp, so three-lamp devices
				// get three phrases in a row.
				StringBuilder actionName = new StringBuilder();
				String mName = mContrDevice.getDeviceName().trim();
				// Types 10022 and 10023 carry three lamps, written in the order tiny lamp,
				// lighting lamp, color lamp, both to the text and to the config.
				if (mContrDevice.getDeviceType() == 10022 || mContrDevice.getDeviceType() == 10023) {
					if (TextUtils.isEmpty(mName)) {
						mName = getString(R.string.sl_head_lamp_default);
					}
					// 小夜灯
					actionName.append(isTinyOn? getString(R.string.format_device_open, getString(R.string.sl_tiny_toggle)) : getString(R.string.format_device_close, getString(R.string.sl_tiny_toggle)) );
					mCacheSlconfig.tinyLampState = isTinyOn ? 1 : 0;
					// 照明灯
					actionName.append(isHeadOn? getString(R.string.format_device_open, getString(R.string.sl_head_toggle)):  getString(R.string.format_device_close, getString(R.string.sl_head_toggle)));
					mCacheSlconfig.powerState = isHeadOn ? 1: 0;
					// 彩灯
					actionName.append(isColor? getString(R.string.format_device_open, getString(R.string.sl_color_toggle)) : getString(R.string.format_device_close, getString(R.string.sl_color_toggle)));
					mCacheSlconfig.colorLampState = isColor? 1 : 0;
				}else if(mContrDevice.getDeviceType() == 10020) {
						if (TextUtils.isEmpty(mName)) {
							mName = getString(R.string.sl_scene_lamp_A);
						}
						actionName.append(isHeadOn ? getString(R.string.format_device_open, mName):  getString(R.string.format_device_close, mName) );
						mCacheSlconfig.powerState = isHeadOn ? 1 : 0;
				}else if(mContrDevice.getDeviceType() == 10021) {
					if (TextUtils.isEmpty(mName)) {
						mName = getString(R.string.sl_scene_lamp_B);
					}
					actionName.append(isHeadOn ? getString(R.string.format_device_open, mName):  getString(R.string.format_device_close, mName) );
					mCacheSlconfig.powerState = isHeadOn ? 1 : 0;
				}
				// Other device types append nothing, so the action name is empty and the config's
				// on/off fields keep their loaded values.
				Intent intent = new Intent();
				// Encoding must follow the flag writes above, or the bytes would carry the
				// previous on/off states.
				byte[] sendData = mBlHonyarDataParse.honyarSlControl(mCacheSlconfig);
				// Arrays do not override toString, so this logs the array's identity rather than
				// its bytes.
				LogUtil.i("commad","honyar cmd data INTENT_CODE_DATA:"+sendData.toString());
				intent.putExtra("INTENT_CODE_DATA", sendData);
				intent.putExtra("INTENT_DEVICE", mContrDevice);
				intent.putExtra("INTENT_NAME", actionName.toString());
				LogUtil.i("commad","honyar action name INTENT_NAME:"+actionName.toString());
				// 10017, 10018 and 10004 each go to a fixed activity; -1 goes to scene editing;
				// anything else, including the default 0, goes to GreeIftttEditActivity.
				if (mDeviceType == 10017) {
					intent.setClass(HonyarSlSelectNewActivity.this, IPCSetIFTTTActivity.class);
				} else if (mDeviceType == 10018) {
					intent.setClass(HonyarSlSelectNewActivity.this, S1SelectCommandActivity.class);
				}else if (mDeviceType == 10004) {
					intent.setClass(HonyarSlSelectNewActivity.this, A1AddIFTTTActivity.class);
				} else if(mDeviceType==-1){ //场景中
					// The scene editor additionally receives the same bytes converted by
					// CommonUtil.parseData, wrapped as a one-item command list under
					// "INTENT_ACTION".
					ArrayList<SceneContentCmdEntity> cmdList = new ArrayList<>();
					SceneContentCmdEntity cmdData = new SceneContentCmdEntity();
					cmdData.setCmd(CommonUtil.parseData(sendData));
					cmdList.add(cmdData);
					intent.putExtra("INTENT_ACTION", cmdList);
					intent.setClass(HonyarSlSelectNewActivity.this,SceneEditActivity.class);

				}else{
					intent.setClass(HonyarSlSelectNewActivity.this, GreeIftttEditActivity.class);
				}
				startActivity(intent);
				// Finishing here means backing out of the next screen does not return to this
				// selector.
				finish();
				break;
			// Each switch flips its flag and icon, then shows or hides the settings panels;
			// turning any switch off hides all panels, and turning one on restores the device
			// layout whatever the other switches hold.
			case R.id.btn_tiny_switch:
				if (isTinyOn) {
					isTinyOn = false;
					mbt_tinyLamp.setBackgroundResource(R.drawable.switch_off);
					setSlSettingsVisible(isTinyOn);
				} else {
					isTinyOn = true;
					mbt_tinyLamp.setBackgroundResource(R.drawable.switch_on);
					setSlSettingsVisible(isTinyOn);
				}
				break;
			case R.id.btn_head_switch:
				if (isHeadOn) {
					isHeadOn = false;
					mbt_headLamp.setBackgroundResource(R.drawable.switch_off);
					setSlSettingsVisible(isHeadOn);
				} else {
					isHeadOn = true;
					mbt_headLamp.setBackgroundResource(R.drawable.switch_on);
					setSlSettingsVisible(isHeadOn);
				}
				break;
			case R.id.btn_color_switch:
				if (isColor) {
					isColor = false;
					mbt_colorLamp.setBackgroundResource(R.drawable.switch_off);
					setSlSettingsVisible(isColor);
				} else {
					isColor = true;
					mbt_colorLamp.setBackgroundResource(R.drawable.switch_on);
					setSlSettingsVisible(isColor);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_honyar_sl_new_layout);
		// The device extra is required: it is dereferenced on the next line and again by the save
		// and layout code.
		mContrDevice = (ManageDeviceEntity) getIntent().getSerializableExtra("INTENT_DEVICE");
		mCacheSlconfig = mContrDevice.getHonyarSlconfig();
		mBlHonyarDataParse = new BLHonyarDataParse();
		mDeviceType = getIntent().getIntExtra(
				"INTENT_SENSOR",
				0);
		findViews();
		setListener();
		mtv_title.setText(mContrDevice.getDeviceName());
	}

	private void findViews() {
		msb_light = (SeekBar) findViewById(R.id.sb_light);
		msb_tem = (SeekBar) findViewById(R.id.sb_tem);
		mColorPickerView = (HonyarColorPickerView) findViewById(R.id.cp_sl);

		miv_a0 = (ImageView) findViewById(R.id.iv_a_0);
		miv_a1 = (ImageView) findViewById(R.id.iv_a_1);
		miv_a2 = (ImageView) findViewById(R.id.iv_a_2);
		miv_a3 = (ImageView) findViewById(R.id.iv_a_3);
		miv_a4 = (ImageView) findViewById(R.id.iv_a_4);
		miv_a5 = (ImageView) findViewById(R.id.iv_a_5);

		mbt_tinyLamp = (Button) findViewById(R.id.btn_tiny_switch);
		mbt_headLamp = (Button) findViewById(R.id.btn_head_switch);
		mbt_colorLamp = (Button) findViewById(R.id.btn_color_switch);

		mll_light = (LinearLayout) findViewById(R.id.sl_ll_light);
		mll_color = (LinearLayout) findViewById(R.id.sl_ll_color);
		mll_tem = (LinearLayout) findViewById(R.id.sl_ll_tem);
		mll_shortcut = (LinearLayout) findViewById(R.id.sl_ll_shortcut);
		mrl_toggle_tiny = (RelativeLayout) findViewById(R.id.sl_rl_tiny);
		mrl_toggle_head = (RelativeLayout) findViewById(R.id.sl_rl_head);
		mrl_toggle_color = (RelativeLayout) findViewById(R.id.sl_rl_color);
		mbt_save = (Button) findViewById(R.id.btn_save);
		mbt_back = (Button) findViewById(R.id.btn_back);
		mtv_title = (TextView) findViewById(R.id.title);
	}

	private void setListener() {
		mbt_save.setOnClickListener(mOnSingleClickListener);
		mbt_back.setOnClickListener(mOnSingleClickListener);
		mbt_tinyLamp.setOnClickListener(mOnSingleClickListener);
		mbt_headLamp.setOnClickListener(mOnSingleClickListener);
		mbt_colorLamp.setOnClickListener(mOnSingleClickListener);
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

	/**
	 * Light runs 0 to 400; temperature progress runs 0 to 201, which the 202-minus mapping turns
	 * into stored values 202 down to 1.
	 */
	private void initViews() {
		msb_light.setMax(400);
		msb_tem.setMax(201);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Panel visibility is rebuilt on every resume, so a panel hidden by a switch comes back
		// after the activity returns to the foreground.
		initLayoutParam();
		initViews();
	}

	/**
	 * The light panel is always shown; 10020 adds presets and temperature, 10021 adds color, and
	 * 10022/10023 relabel the head button and show the extra toggles, while other types keep the
	 * layout's own visibility.
	 */
	private void initLayoutParam() {
		mll_light.setVisibility(View.VISIBLE);
		switch (mContrDevice.getDeviceType()) {
		case 10020:
			mll_shortcut.setVisibility(View.VISIBLE);
			mll_tem.setVisibility(View.VISIBLE);
			mll_color.setVisibility(View.GONE);
			break;
		case 10021:
			mll_shortcut.setVisibility(View.GONE);
			mll_tem.setVisibility(View.GONE);
			mll_color.setVisibility(View.VISIBLE);
			break;
		case 10022:
		case 10023:
			mbt_headLamp.setText(R.string.sl_head_toggle);
			mrl_toggle_tiny.setVisibility(View.VISIBLE);
			mrl_toggle_color.setVisibility(View.VISIBLE);
		default:
			break;
		}
	}

	/**
	 * false hides all four panels; true defers to initLayoutParam, so the result depends only on
	 * the device type.
	 */
	private void setSlSettingsVisible(boolean enable) {
		if (enable) {
			initLayoutParam();
		} else {
			mll_shortcut.setVisibility(View.GONE);
			mll_tem.setVisibility(View.GONE);
			mll_color.setVisibility(View.GONE);
			mll_light.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The picker reports hue and saturation, stored unchanged and sent with the next save.
	 */
	@Override
	public void onColorChanged(int hue, int saturation) {
		mCacheSlconfig.color = hue;
		mCacheSlconfig.saturation = saturation;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * The config is updated only when a drag ends, so the value in effect is the bar's final
	 * position.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.sb_light:
			mCacheSlconfig.light = seekBar.getProgress();
			break;
		case R.id.sb_tem:
			setHonyarSlParam_tem(seekBar.getProgress());
			break;
		default:
			break;
		}
	}

	/**
	 * Converts stored temperature to bar progress, e.g. tem 182 gives progress 20, so the bar runs
	 * opposite to the stored value.
	 */
	private int getHonyarSlParam_tem() {
		return 202 - mCacheSlconfig.tem;
	}

	/**
	 * Inverse of the getter: progress 20 stores 182 and progress 201 stores 1, so the pair
	 * round-trips.
	 */
	private void setHonyarSlParam_tem(int honyarSlParam_tem) {
		mCacheSlconfig.tem = (202 - honyarSlParam_tem);
	}

	/**
	 * Pushes light, temperature and color from the config into the widgets; it is only called
	 * after the picker's init callback and after presets, so the picker can be positioned.
	 */
	private void refreshViews() {
		msb_light.setProgress(mCacheSlconfig.light);
		msb_tem.setProgress(getHonyarSlParam_tem());
		mColorPickerView.setPosition(mCacheSlconfig.color, mCacheSlconfig.saturation);
	}

	@Override
	public void onInitFinish() {
		refreshViews();
	}

	/**
	 * Each thumbnail sets a fixed light and temperature-progress pair, e.g. iv_a_0 gives light 400
	 * and progress 20, stored as tem 182; hue and saturation are left unchanged.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_a_0:
			mCacheSlconfig.light = 400;
			setHonyarSlParam_tem(20);
			break;
		case R.id.iv_a_1:
			mCacheSlconfig.light = 120;
			setHonyarSlParam_tem(30);
			break;
		case R.id.iv_a_2:
			mCacheSlconfig.light = 200;
			setHonyarSlParam_tem(80);
			break;
		case R.id.iv_a_3:
			mCacheSlconfig.light = 360;
			setHonyarSlParam_tem(80);
			break;
		case R.id.iv_a_4:
			mCacheSlconfig.light = 400;
			setHonyarSlParam_tem(201);
			break;
		case R.id.iv_a_5:
			mCacheSlconfig.light = 380;
			setHonyarSlParam_tem(110);
			break;
		default:
			break;
		}
		// Without this refresh the seek bars would still show the old values while the config
		// already holds the preset.
		refreshViews();
	}
}
