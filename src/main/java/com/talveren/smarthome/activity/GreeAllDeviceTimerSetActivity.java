/*
 * Lets the user create or edit a weekly timer that is stored on one main device and switches a
 * list of target devices. onCreate builds a GreeSetTimerInfoParam, either from defaults or from a
 * timer passed in the intent. It copies hour, minute, week flags and targets into fields that the
 * wheels, toggle buttons and two child screens then edit. Saving checks the name and the
 * selection, then SaveTimerTask runs off the UI thread. For a new timer it first pages through the
 * device's existing timers to pick a free id, then sends the timer JSON encrypted with the device
 * public key. The decrypted reply is shown to the user, and code 200 closes the screen.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeEairFieldInfo;
import com.talveren.smarthome.data.GreeErrCode;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.net.data.GreeDomestiTimerInfo;
import com.talveren.smarthome.net.data.GreeQueryTimerParm;
import com.talveren.smarthome.net.data.GreeQueryTimerResult;
import com.talveren.smarthome.net.data.GreeSetTimerInfoParam;
import com.talveren.smarthome.net.data.GreeTimerCommadInfo;
import com.talveren.smarthome.net.data.GreeTimerResult;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TimeZone;

public class GreeAllDeviceTimerSetActivity extends TitleActivity {
	private WheelView mHourWheelView;
	private WheelView mMinWheelView;
	private TextView mTimerNameView;
	private TextView mDeviceInfoView;

	private Button mWeek1Button, mWeek2Button, mWeek3Button, mWeek4Button,
			mWeek5Button, mWeek6Button, mWeek7Button;
	private Button mTypeOnButton, mTypeOffButton;
	private LinearLayout mSelectDeviceLayout;

	private int mHour, mMin;

	/**
	 * Seven 0/1 day flags. Index 0 drives mWeek7Button and indices 1 to 6 drive mWeek1Button to
	 * mWeek6Button. onCreate replaces this initial array with the timer's week array.
	 */
	private int[] mWeeks = new int[7];

	/**
	 * 0 selects the off button and any other value the on button. The value becomes the only
	 * parameter of the saved command.
	 */
	private int mSwitchState;

	private GreeSetTimerInfoParam mGreeTimerInfo;
	/**
	 * Mac of the device that stores the timer and whose public key encrypts the traffic. Null
	 * means no device has been chosen yet, which blocks saving.
	 */
	private String mMainDeviceMac;

	/**
	 * True when the intent carried no timer. Only then does saving look up the existing timers to
	 * assign an id.
	 */
	private boolean mAddNewTimer = true;

	/**
	 * Macs of the devices the timer switches. It is seeded from an edited timer's first command,
	 * replaced by the picker result and sent in the new command. An empty list blocks saving.
	 */
	private ArrayList<String> mDeviceList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_set_layout);
		setTitle(R.string.reservation_edit);
		setBackVisible();

		// A null extra means a new timer is being created. Otherwise the passed timer's fields are
		// copied into a fresh request object.
		GreeDomestiTimerInfo greeTimerInfo = (GreeDomestiTimerInfo) getIntent()
				.getSerializableExtra("INTENT_ACTION");
		mMainDeviceMac = getIntent().getStringExtra("INTENT_MAC");

		if (greeTimerInfo == null) {
			mAddNewTimer = true;

			mGreeTimerInfo = new GreeSetTimerInfoParam();
			// A new timer starts at the phone's current time, disabled (enable 0), with the switch
			// on and request type "setT".
			mGreeTimerInfo.setHr(CommonUnit.getPhoneHour());
			mGreeTimerInfo.setMin(CommonUnit.getPhoneMin());
			mGreeTimerInfo.setEnable(0);
			mSwitchState = 1;
			mGreeTimerInfo.setT("setT");

		} else {
			mAddNewTimer = false;

			mGreeTimerInfo = new GreeSetTimerInfoParam();
			// Keeping the existing id, together with type "updateT", makes the device overwrite
			// that timer's slot.
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable());
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			mGreeTimerInfo.setT("updateT");

			try {
				// Reads the first parameter of the first command. An empty command list or a
				// non-numeric value throws, which leaves the field at 0.
				mSwitchState = Integer.parseInt(String
						.valueOf(((GreeTimerCommadInfo<Integer>) greeTimerInfo
								.getCmd().get(0)).getP().get(0)));
			} catch (Exception e) {
				// no usable command: keep the default switch state
			}
		}

		// Only the first command's mac list is taken as the target selection.
		if (!mGreeTimerInfo.getCmd().isEmpty()) {
			mDeviceList.addAll(((GreeTimerCommadInfo) mGreeTimerInfo.getCmd()
					.get(0)).getMac());
		}

		mHour = mGreeTimerInfo.getHr();
		mMin = mGreeTimerInfo.getMin();
		mWeeks = mGreeTimerInfo.getWeek();

		// Views must be looked up before listeners and init methods touch them. The wheel adapters
		// must be set in initWeelView before initItemWeelView positions them.
		findView();
		setListener();

		initWeelView();
		initView();
		initNameView();
		initItemWeelView();
		initSelectView();
	}

	private void findView() {
		mHourWheelView = (WheelView) findViewById(R.id.wheel_hour);
		mMinWheelView = (WheelView) findViewById(R.id.wheel_min);

		mTimerNameView = (TextView) findViewById(R.id.timer_name);

		mTypeOffButton = (Button) findViewById(R.id.type_off);
		mTypeOnButton = (Button) findViewById(R.id.type_on);

		mWeek1Button = (Button) findViewById(R.id.week_one);
		mWeek2Button = (Button) findViewById(R.id.week_two);
		mWeek3Button = (Button) findViewById(R.id.week_three);
		mWeek4Button = (Button) findViewById(R.id.week_four);
		mWeek5Button = (Button) findViewById(R.id.week_five);
		mWeek6Button = (Button) findViewById(R.id.week_six);
		mWeek7Button = (Button) findViewById(R.id.week_seven);

		mSelectDeviceLayout = (LinearLayout) findViewById(R.id.selected_device_layout);
		mDeviceInfoView = (TextView) findViewById(R.id.device_name);

	}

	private void initWeelView() {
		mHourWheelView.setCyclic(true);
		mMinWheelView.setCyclic(true);

		// Items run 0 to 23 and 0 to 59 from position 0, so a wheel position equals its value. For
		// example, position 7 shows "07". Both setCurrentItem here and getCurrentItem at save time
		// rely on this.
		mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

		mHourWheelView.setVisibleItems(3);
		mMinWheelView.setVisibleItems(3);

	}

	private void setListener() {
		mTimerNameView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GreeAllDeviceTimerSetActivity.this,
						EditNameActivity.class);
				intent.putExtra("INTENT_NAME", mTimerNameView.getText()
						.toString());
				// Request code 5 is matched in onActivityResult to take the edited name.
				startActivityForResult(intent, 5);
			}
		});

		mSelectDeviceLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GreeAllDeviceTimerSetActivity.this,
						GreeDeviceListActivity.class);
				intent.putExtra("INTENT_ACTION", mMainDeviceMac);
				intent.putStringArrayListExtra("INTENT_LIST", mDeviceList);
				// Request code 9 returns a new main device and target list. The current ones are
				// passed so the picker can start from them.
				startActivityForResult(intent, 9);
			}
		});

		mTypeOffButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mSwitchState = 0;
				// Every toggle only changes state and repaints. initView rebuilds all button
				// styles from mSwitchState and mWeeks.
				initView();
			}
		});

		mTypeOnButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mSwitchState = 1;
				initView();
			}
		});

		mWeek7Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Flips between 1 and 0. Any value other than 1 becomes 1.
				mWeeks[0] = mWeeks[0] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek1Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[1] = mWeeks[1] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek2Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[2] = mWeeks[2] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek3Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[3] = mWeeks[3] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek4Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[4] = mWeeks[4] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek5Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[5] = mWeeks[5] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek6Button.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mWeeks[6] = mWeeks[6] == 1 ? 0 : 1;
				initView();
			}
		});

		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				saveTimer();
			}
		});
	}

	private void initItemWeelView() {
		mHourWheelView.setCurrentItem(mHour);
		mMinWheelView.setCurrentItem(mMin);
	}

	/**
	 * Redraws the two switch buttons and seven day buttons as pressed or normal. It is cheap
	 * enough to be called after each tap.
	 */
	private void initView() {
		if (mSwitchState == 0) {
			mTypeOffButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_normal);

			mTypeOffButton.setTextColor(getResources().getColor(R.color.white));
			mTypeOnButton.setTextColor(getResources()
					.getColor(R.color.eair_text_black));
		} else {
			mTypeOffButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_press);

			mTypeOffButton.setTextColor(getResources().getColor(
					R.color.eair_text_black));
			mTypeOnButton.setTextColor(getResources().getColor(R.color.white));
		}

		// Index 0 belongs to mWeek7Button, so the array order is seven, one, two and so on up to
		// six by button name.
		if (mWeeks[0] == 1) {
			mWeek7Button.setBackgroundResource(R.drawable.btn_press);
			mWeek7Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek7Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[1] == 1) {
			mWeek1Button.setBackgroundResource(R.drawable.btn_press);
			mWeek1Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek1Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[2] == 1) {
			mWeek2Button.setBackgroundResource(R.drawable.btn_press);
			mWeek2Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek2Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[3] == 1) {
			mWeek3Button.setBackgroundResource(R.drawable.btn_press);
			mWeek3Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek3Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[4] == 1) {
			mWeek4Button.setBackgroundResource(R.drawable.btn_press);
			mWeek4Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek4Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[5] == 1) {
			mWeek5Button.setBackgroundResource(R.drawable.btn_press);
			mWeek5Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek5Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[6] == 1) {
			mWeek6Button.setBackgroundResource(R.drawable.btn_press);
			mWeek6Button.setTextColor(getResources().getColor(R.color.white));
		} else {
			mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek6Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}
	}

	private void initNameView() {
		try {
			if (mGreeTimerInfo.getName() != null) {
				// The stored name is converted to bytes by CommonUnit.parseStringToByte and
				// decoded as UTF-8. Saving uses the reverse path through parseData.
				mTimerNameView.setText(new String(CommonUnit
						.parseStringToByte(mGreeTimerInfo.getName()), "utf-8"));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存定时
	 */
	private void saveTimer() {
		// Checks run in order: name not empty, name at most 20 bytes in UTF-8, then a main device
		// and at least one target. For example, seven three-byte CJK characters make 21 bytes and
		// are rejected, while 20 ASCII letters pass.
		String name = mTimerNameView.getText().toString();

		if (TextUtils.isEmpty(name)) {
			CommonUnit.toastShow(this, R.string.input_name);
		} else {
			try {
				byte[] byteName = name.getBytes("utf-8");

				if (byteName.length > 20) {
					CommonUnit.toastShow(this, R.string.name_lenght_too_much);
				} else {
					if (mMainDeviceMac == null || mDeviceList.isEmpty()) {
						CommonUnit.toastShow(this,
								R.string.select_device_add_to_timer);
					} else {
						// The encoded name becomes params[0] of the task and is stored as the
						// timer name.
						new SaveTimerTask().execute(CommonUnit
								.parseData(byteName));
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取所有的定时列表
	 */
	private ArrayList<GreeDomestiTimerInfo> queryDeviceTimeList(
			ManageDevice device) {
		// Fetches one timer per request, starting at index 0. The first reply also gives the total
		// count. The loop bound is total/1 + total%1, which equals total, so for a total of 3 the
		// loop asks for indices 1 and 2. A null return makes the caller abort instead of choosing
		// an id from a partial list.
		int i = 0;
		final int QUERY_UNIT = 1;
		ArrayList<GreeDomestiTimerInfo> greeTimerList = new ArrayList<GreeDomestiTimerInfo>();

		GreeQueryTimerParm greeQueryTimerParm = new GreeQueryTimerParm();
		greeQueryTimerParm.setCount(QUERY_UNIT);
		greeQueryTimerParm.setIndex(i);

		// The same parameter object is reused for every page. Only the encrypted pack changes, as
		// the index is updated. I=0 marks the pack as encrypted with the device key, and uid and
		// cid come from the logged-in user.
		PackInfoParam packInfoParam = new PackInfoParam();
		packInfoParam.setPack(DecryptUnit.Encrypt(
				JSON.toJSONString(greeQueryTimerParm), device.getPublicKey()));
		packInfoParam.setI(0);
		packInfoParam.setTcid(device.getCid());
		packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
		packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

		GreeQueryTimerResult timeResult = queryTimer(packInfoParam, device);

		if (timeResult != null) {
			greeTimerList.addAll(timeResult.getList());

			if (greeTimerList.size() < timeResult.getTotal()) {
				for (i = 1; i < timeResult.getTotal() / QUERY_UNIT
						+ timeResult.getTotal() % QUERY_UNIT; i++) {
					greeQueryTimerParm.setIndex(i);
					packInfoParam.setPack(DecryptUnit.Encrypt(
							JSON.toJSONString(greeQueryTimerParm),
							device.getPublicKey()));

					GreeQueryTimerResult otherTimerResult = queryTimer(
							packInfoParam, device);

					if (otherTimerResult != null) {
						greeTimerList.addAll(otherTimerResult.getList());
					} else {
						// A failed later page returns null, just as a failed first query does.
						return null;
					}
				}
			}
		} else {
			return null;
		}

		return greeTimerList;
	}

	private GreeQueryTimerResult queryTimer(PackInfoParam packInfoParam,
			ManageDevice device) {
		PackInfoResult timerResult = GreeApplaction.mGreeNetWorkUint.sendData(
				device.getMac(), device.getSvr(), packInfoParam,
				PackInfoResult.class);

		if (timerResult != null && !TextUtils.isEmpty(timerResult.getPack())) {
			String json;

			if (timerResult.getI() == 0) {
				json = DecryptUnit.Decrypt(timerResult.getPack(),
						device.getPublicKey());
			} else {
				json = DecryptUnit.Decrypt(timerResult.getPack(),
						"GENERIC_KEY_PLACEHOLDER");
			}

			return JSON.parseObject(json, GreeQueryTimerResult.class);
		} else {
			return null;
		}
	}

	/**
	 * 根据服务器端返回的列表获取timeId
	 */
	private int getTimerId(ArrayList<GreeDomestiTimerInfo> allTimerList) {
		// Returns the lowest id from 0 to 9 that no listed timer uses. For example, ids {0, 1, 3}
		// give 2. The fallback 0 is not reached from SaveTimerTask, which stops at ten timers
		// first.
		for (int i = 0; i < 10; i++) {
			boolean isInList = false;

			for (GreeDomestiTimerInfo greeTimerInfo : allTimerList) {
				if (i == greeTimerInfo.getId()) {
					isInList = true;
					break;
				}

			}

			if (!isInList) {
				return i;
			}
		}

		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 9 replaces both the main device and the target list, then refreshes the label.
		// Request 5 only sets the name text.
		if (resultCode == RESULT_OK && requestCode == 9) {
			mMainDeviceMac = data.getStringExtra("INTENT_ACTION");
			mDeviceList = data.getStringArrayListExtra("INTENT_LIST");
			initSelectView();
		} else if (resultCode == RESULT_OK
				&& requestCode == 5) {
			mTimerNameView.setText(data.getStringExtra("INTENT_NAME"));
		}
	}

	/**
	 * Builds a comma-separated list of target names. Main device type 20049 looks up each mac in
	 * the sub-device list, while types 20001 and 20002 look it up in the device list. Other types
	 * leave the label as it was. For example, names A and B give "A,B" once the trailing comma is
	 * cut. Exceptions are printed and leave the label unchanged.
	 */
	private void initSelectView() {
		try {
			if (mMainDeviceMac != null) {
				ManageDevice mainDevice = new ManageDevice();
				// The loop has no break, so the last device with a matching mac wins.
				for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
					if (manageDevice.getMac().equals(mMainDeviceMac)) {
						mainDevice = manageDevice;
					}
				}

				if (mainDevice != null) {
					if (mainDevice.getDeviceType() == 20049) {
						StringBuffer deviceInfo = new StringBuffer();

						for (String mac : mDeviceList) {
							SubDevice subDevice = null;

							for (SubDevice mSubDevice : GreeApplaction.allSubDeviceList) {
								if (mSubDevice.getSubMac().equals(mac)) {
									subDevice = mSubDevice;
									break;
								}
							}

							if (subDevice != null) {
								deviceInfo.append(
										subDevice.getSubDeviceName()).append(
										",");
							}
						}

						if (deviceInfo.length() > 0) {
							mDeviceInfoView.setText(deviceInfo.substring(0,
									deviceInfo.length() - 1));
						}
					} else if (mainDevice.getDeviceType() == 20001
							|| mainDevice.getDeviceType() == 20002) {
						StringBuffer deviceInfo = new StringBuffer();

						for (String mac : mDeviceList) {
							ManageDevice subDevice = null;

							for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
								if (manageDevice.getMac().equals(mac)) {
									subDevice = manageDevice;
									break;
								}
							}

							if (subDevice != null) {
								deviceInfo.append(subDevice.getDeviceName())
										.append(",");
							}
						}

						if (deviceInfo.length() > 0) {
							mDeviceInfoView.setText(deviceInfo.substring(0,
									deviceInfo.length() - 1));
						}
					}
				}
			} else {
				mDeviceInfoView.setText(R.string.plz_choose_device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The progress dialog is shown and dismissed on the UI thread, and the request runs in
	 * doInBackground. A null result reports a network error, and R = -10000 marks the ten-timer
	 * limit. Any other result is decrypted with the device found in the background step.
	 */
	private class SaveTimerTask extends AsyncTask<String, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private ManageDevice device;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			myProgressDialog = MyProgressDialog
					.createDialog(GreeAllDeviceTimerSetActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(String... params) {
			PackInfoResult result = null;

			try {
				// If no device matches, device stays null and the next dereference throws. The
				// catch then leaves the result null, so the user sees the network error.
				for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
					if (manageDevice.getMac().equals(mMainDeviceMac)) {
						device = manageDevice;
					}
				}

				// Wheel positions equal the hour and minute values, so they are stored directly.
				mGreeTimerInfo.setHr(mHourWheelView.getCurrentItem());
				mGreeTimerInfo.setMin(mMinWheelView.getCurrentItem());

				// One command carries all target macs, the switch state as its parameter and one
				// field name. Type 20002 uses GreeEairFieldInfo.mode, and every other type uses
				// GreeAcFieldInfo.Pow.
				GreeTimerCommadInfo<Integer> commadInfo = new GreeTimerCommadInfo<Integer>();
				commadInfo.getMac().addAll(mDeviceList);
				commadInfo.getP().add(mSwitchState);

				if (device.getDeviceType() == 20002) {
					commadInfo.getOpt().add(GreeEairFieldInfo.mode);
				} else {
					commadInfo.getOpt().add(GreeAcFieldInfo.Pow);
				}

				// Clearing first makes an edited timer carry only the new command and not the one
				// it was loaded with.
				mGreeTimerInfo.getCmd().clear();
				mGreeTimerInfo.getCmd().add(commadInfo);

				mGreeTimerInfo.setWeek(mWeeks);
				mGreeTimerInfo.setName(params[0]);
				// The offset is taken now, including daylight saving, and is truncated to whole
				// hours. For example, 28,800,000 ms gives 8, and 19,800,000 ms gives 5.
				mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())
						/ (60 * 60 * 1000));

				// Only a new timer needs an id. An edited timer keeps the one copied in onCreate.
				if (mAddNewTimer) {
					ArrayList<GreeDomestiTimerInfo> timeList = queryDeviceTimeList(device);

					if (timeList == null) {
						return null;
					} else {
						// With ten or more timers already on the device, nothing is sent, and
						// -10000 is returned for the error message.
						if (timeList.size() >= 10) {
							result = new PackInfoResult();
							result.setR(-10000);

							return result;
						}

						mGreeTimerInfo.setId(getTimerId(timeList));
					}
				}

				// The whole timer object is serialised and encrypted with the device key. The log
				// line below records the unencrypted JSON and the server.
				String json = DecryptUnit.Encrypt(
						JSON.toJSONString(mGreeTimerInfo),
						device.getPublicKey());

				LogUnit.i("set time json", JSON.toJSONString(mGreeTimerInfo)
						+ device.getSvr());

				PackInfoParam packInfoParam = new PackInfoParam();
				packInfoParam.setPack(json);
				packInfoParam.setI(0);
				packInfoParam.setTcid(device.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

				// The reply is returned still encrypted and is decoded in onPostExecute.
				result = GreeApplaction.mGreeNetWorkUint.sendData(
						device.getMac(), device.getSvr(), packInfoParam,
						PackInfoResult.class);
			} catch (Exception e) {
				// any failure is reported as a network error
			}

			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			// The dialog is closed before any toast, on every path.
			myProgressDialog.dismiss();

			if (result == null) {
				CommonUnit.toastShow(GreeAllDeviceTimerSetActivity.this,
						R.string.err_network);
			} else if (result.getR() == -10000) {
				GreeErrCode.showErrMessage(GreeAllDeviceTimerSetActivity.this,
						result.getR());
			} else {
				String json;

				// Uses the same key choice as queryTimer: I=0 selects the device public key, any
				// other value the fixed key string.
				if (result.getI() == 0) {
					json = DecryptUnit.Decrypt(result.getPack(),
							device.getPublicKey());
				} else {
					json = DecryptUnit.Decrypt(result.getPack(),
							"GENERIC_KEY_PLACEHOLDER");
				}

				LogUnit.i("Json", String.valueOf(json));

				if (!TextUtils.isEmpty(json)) {
					GreeTimerResult greeTimerResult = JSON.parseObject(json,
							GreeTimerResult.class);

					if (greeTimerResult == null) {
						CommonUnit.toastShow(
								GreeAllDeviceTimerSetActivity.this,
								R.string.err_system);
					} else {
						// Only code 200 counts as saved and leaves the screen. Other codes are
						// turned into messages by GreeErrCode.
						if (greeTimerResult.getR() == 200) {
							CommonUnit.toastShow(
									GreeAllDeviceTimerSetActivity.this,
									R.string.save_success);
							back();
						} else {
							GreeErrCode.showErrMessage(
									GreeAllDeviceTimerSetActivity.this,
									greeTimerResult.getR());
						}
					}
				} else {
					CommonUnit.toastShow(GreeAllDeviceTimerSetActivity.this,
							R.string.err_system);
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hides the keyboard whenever the screen loses the foreground, for example when a child
		// screen opens.
		closeInputMethod();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity, outside any view that consumes it, hides the
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}

		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Hiding needs a focused view attached to a window. Without one, there is no token to
		// pass.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
