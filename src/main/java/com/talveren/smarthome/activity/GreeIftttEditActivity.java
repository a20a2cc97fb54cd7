/*
 * Android screen that edits one linkage rule: a condition on a device, an optional time window
 * with weekdays, and a command to run. onCreate starts from a rule passed in the intent or from a
 * new one. Tapping a row opens a selector screen, and the edited rule comes back through
 * onActivityResult (time) or onNewIntent (condition or command). onResume redraws the summaries
 * from the current rule. Saving needs mDevice, which only initConditionView sets, by matching the
 * rule's mac against the application's device list, plus a command and at least one condition.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.talveren.ac.parse.GreeAcParse;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.net.data.GreeIftttInfo;
import com.talveren.smarthome.util.IftttTool;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.tencent.mm.algorithm.Base64;

import java.io.Serializable;

public class GreeIftttEditActivity extends TitleActivity {

	private LinearLayout mSetEnviromentLayout;
	private LinearLayout mTimeLayout;
	private LinearLayout mOrderLayout;

	private TextView mEnviromentView;
	private TextView mTimerView;
	private TextView mTimerWeekView;
	private TextView mOrderView;

	/**
	 * Device found by mac in initConditionView; it stays null until a match is found, and
	 * saveIfttt refuses to save without it.
	 */
	private ManageDevice mDevice;
	/**
	 * The rule being edited; results from the other screens replace the whole object rather than
	 * merging into it.
	 */
	private GreeIftttInfo mGreeIftttInfo;
	private GreeNewProtocolPackControlUnit mGreeNewProtocolPackControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ifttt_edit_layout);
		setTitle(R.string.add_linkage);
		setBackVisible();
		mGreeNewProtocolPackControlUnit = new GreeNewProtocolPackControlUnit(
				this);
		findView();
		setListener();
		GreeIftttInfo giftttInfo = (GreeIftttInfo) getIntent()
				.getSerializableExtra("INTENT_ACTION");
		// With no rule in the intent, a blank rule is marked with setIFTTT; a passed-in rule is
		// marked with updateIFTTT, so the same save path either creates or updates.
		if (giftttInfo == null) {
			mGreeIftttInfo = new GreeIftttInfo();
			mGreeIftttInfo.setT("setIFTTT");
		} else {
			mGreeIftttInfo = giftttInfo;
			mGreeIftttInfo.setT("updateIFTTT");
		}
	}

	private void findView() {
		mSetEnviromentLayout = (LinearLayout) findViewById(R.id.set_environment_layout);
		mTimeLayout = (LinearLayout) findViewById(R.id.set_time_layout);
		mOrderLayout = (LinearLayout) findViewById(R.id.set_command_layout);

		mEnviromentView = (TextView) findViewById(R.id.enviromental_value);
		mTimerView = (TextView) findViewById(R.id.exectue_time);
		mTimerWeekView = (TextView) findViewById(R.id.exectue_week);
		mOrderView = (TextView) findViewById(R.id.command_value);
	}

	private void setListener() {
		mSetEnviromentLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// The same selector screen is used for both rows; false here asks it for a
				// condition, and true in the command row asks it for a command.
				intent.putExtra("INTENT_ACTION", false);
				intent.setClass(GreeIftttEditActivity.this,
						GreeIftttSelectDevieActivity.class);
				intent.putExtra("INTENT_IFTTT", mGreeIftttInfo);
				startActivity(intent);
			}
		});

		mTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GreeIftttEditActivity.this,
						GreeIftttTimeSetActivity.class);
				intent.putExtra("INTENT_IFTTT", mGreeIftttInfo);
				// Request code 2 is the only one onActivityResult checks, so changes from this
				// screen arrive only through that method.
				startActivityForResult(intent, 2);
			}
		});

		mOrderLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", true);
				intent.setClass(GreeIftttEditActivity.this,
						GreeIftttSelectDevieActivity.class);
				intent.putExtra("INTENT_IFTTT", mGreeIftttInfo);
				startActivity(intent);
			}
		});
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				saveIfttt();
			}
		});
	}

	private void saveIfttt() {
		// Both checks share one error path: with no command the toast asks for a command,
		// otherwise the missing device means no condition device was chosen.
		if (mDevice != null && mGreeIftttInfo.getCmd() != null) {
			if (mGreeIftttInfo.getCondit().isEmpty()) {
				CommonUnit.toastShow(this,
						R.string.err_select_enviromental_param);
				return;
			} else {
				// Sends the rule to the matched device behind a progress dialog; only success
				// closes the screen, and fail leaves it open with nothing changed.
				mGreeNewProtocolPackControlUnit.accesserDialog(mDevice,
						getResources().getString(R.string.saving),
						mGreeIftttInfo, null,
						new GreeNewProtocolPackControlUnit.ControlLister() {
							@Override
							public <T> void success(T obj) {
								CommonUnit.toastShow(
										GreeIftttEditActivity.this,
										R.string.save_success);
								back();
							}

							@Override
							public void fail() {
							}
						});
			}
		} else {
			CommonUnit.toastShow(this,
					mGreeIftttInfo.getCmd() == null ? R.string.unselected_executive_command
							: R.string.err_select_enviromental_param);
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			// A cancelled or failed time screen keeps the current rule unchanged.
			if (resultCode == RESULT_OK) {
				mGreeIftttInfo = (GreeIftttInfo) data
						.getSerializableExtra("INTENT_IFTTT");
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GreeIftttInfo giftttInfo = (GreeIftttInfo) intent
				.getSerializableExtra("INTENT_IFTTT");
		// A whole rule in the intent replaces the current one; otherwise the intent carries a
		// selected device and raw command bytes, which are turned into the rule's encoded command.
		if (giftttInfo != null) {
			mGreeIftttInfo = giftttInfo;
		} else {
			Serializable device = intent
					.getSerializableExtra("INTENT_DEVICE");
			GreeAcParse greeAcParse = GreeAcParse.getInstance();
			if (device instanceof ManageDevice) {
				ManageDevice ms = (ManageDevice) device;
				String mac = ms.getMac();
				byte[] cmd = intent
						.getByteArrayExtra("INTENT_CODE_DATA");
				byte[] iot_cmd = null;
				// Types 20002 and 20001 use the received bytes unchanged and mark devtype 1; every
				// other type is wrapped with the device key and marked devtype 0.
				if (((ManageDevice) device).getDeviceType() == 20002
						|| ((ManageDevice) device).getDeviceType() == 20001) {
					iot_cmd = cmd;
					mGreeIftttInfo.setDevtype(1);
				} else {
					byte[] aesKey = CommonUnit.parseStringToByte(ms
							.getPublicKey());
					// Types below 10000 are first wrapped by sendV1Device with the device password
					// before the outer packing.
					if (ms.getDeviceType() < 10000) {
						BLNetworkDataParse mParse = BLNetworkDataParse
								.getInstance();
						cmd = mParse.sendV1Device(ms.getDevicePassword(),
								101, ms.getDeviceType(), ms.getMac(), cmd);
					}
					iot_cmd = greeAcParse.packIftttCmdData(
							ms.getTerminalId(), mac, 0,
							ms.getDeviceType(), aesKey, cmd);
					mGreeIftttInfo.setDevtype(0);
				}
				LogUnit.i("iot_cmd",
						CommonUnit.parseData(iot_cmd) + "");
				// Removing CRLF pairs keeps the Base64 command on one line before it is stored in
				// the rule.
				String commad = Base64.encodeToString(iot_cmd, true).replace(
						"\r\n", "");
				LogUnit.i("commad", commad + "");
				mGreeIftttInfo.tMac = ms.getMac();
				mGreeIftttInfo.setCmd(commad);
			} else {
				// Any device that is not a ManageDevice is handled as a SubDevice; its bytes are
				// encoded unchanged, marked devtype 1, and targeted by the sub-device mac.
				SubDevice subDevice = (SubDevice) device;
				subDevice.getMac();
				byte[] iot_cmd = intent
						.getByteArrayExtra("INTENT_CODE_DATA");
				String commad = Base64.encodeToString(iot_cmd, true).replace(
						"\r\n", "");
				LogUnit.i("commad", commad + "");
				mGreeIftttInfo.setDevtype(1);
				mGreeIftttInfo.tMac = subDevice.getMac();
				mGreeIftttInfo.setCmd(commad);
			}
			String name = intent
					.getStringExtra("INTENT_NAME");
			// Only the first six characters are kept, so "Living room" becomes "Living"; getBytes
			// uses the platform charset, so six characters can give more than six bytes.
			if (name.length() > 6) {
				name = name.substring(0, 6);
			}
			byte[] namrBytes = name.getBytes();
			mGreeIftttInfo.setName(CommonUnit.parseData(namrBytes));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs after every return from a selector screen, so the summaries always reflect the
		// latest rule object.
		initView();
	}

	private void initView()
	{
		initConditionView();// 初始化环境类型参数
		// Start and end are [hour, minute] arrays; the time rows are hidden if either is missing.
		// For example, start {8,5} and end {22,30} show "08:05-22:30".
		if (mGreeIftttInfo.getStart() == null | mGreeIftttInfo.getEnd() == null) {
			mTimerView.setVisibility(View.GONE);
			mTimerWeekView.setVisibility(View.GONE);
		} else {
			mTimerView.setVisibility(View.VISIBLE);
			mTimerWeekView.setVisibility(View.VISIBLE);
			mTimerView.setText(String
					.format("%02d:%02d-%02d:%02d",
							mGreeIftttInfo.getStart()[0],
							mGreeIftttInfo.getStart()[1],
							mGreeIftttInfo.getEnd()[0],
							mGreeIftttInfo.getEnd()[1]));
			mTimerWeekView.setText(getweeks(mGreeIftttInfo.getWeek()));
		}
		// The command summary appears only once a name is set, which onNewIntent does together
		// with the command.
		if (!(mGreeIftttInfo == null || mGreeIftttInfo.getName() == null)) {// 初始化执行命令
			mOrderView.setText(IftttTool.getOrderName(this, mGreeIftttInfo));
		}
	}

	/**
	 * Each week[i] equal to 1 selects the weekday name at the same index of week_array. No
	 * selected days returns the run-once text, and all selected returns every day. Otherwise the
	 * names are joined, for example {1,0,1,0,0,0,0} gives the names at index 0 and 2 separated by
	 * a comma, with the trailing comma cut off.
	 */
	private String getweeks(int[] week) {
		String[] weeks = getResources().getStringArray(R.array.week_array);
		StringBuffer sb = new StringBuffer();
		boolean isallWeek = true;
		for (int i = 0; i < week.length; i++) {
			int j = week[i];
			if (j == 1) {
				sb.append(weeks[i]).append(",");
			} else
				isallWeek = false;
		}
		if (TextUtils.isEmpty(sb)) {
			return getString(R.string.run_one_time);
		} else if (isallWeek) {
			return getString(R.string.every_day);
		} else
			return sb.toString().substring(0,
					sb.toString().lastIndexOf(","));
	}

	// 初始化环境类型参数
	private void initConditionView() {
		String deviceName = null;
		// Without a mac nothing is matched or shown, so mDevice stays as it was and saving stays
		// blocked.
		if (!TextUtils.isEmpty(mGreeIftttInfo.getMac())) {
			// Any exception in the lookup or formatting is caught and ignored, leaving the
			// condition text as it was.
			try {
				for (ManageDevice deviceInfo : GreeApplaction.allDeviceList) {
					if (deviceInfo.getMac().equals(mGreeIftttInfo.getMac())) {
						mDevice = deviceInfo;
						break;
					}
				}
				if (mDevice != null) {

					deviceName = mDevice.getDeviceName();

					// When a sub-device mac is also set, the matching sub-device's name replaces
					// the main device name in the summary.
					if (!TextUtils.isEmpty(mGreeIftttInfo.getMac())
							&& !TextUtils.isEmpty(mGreeIftttInfo.sMac)) {
						SubDevice dev = null;
						for (SubDevice mSubDevice : GreeApplaction.allSubDeviceList) {
							if (mSubDevice.getSubMac().equals(
									mGreeIftttInfo.sMac)) {
								dev = mSubDevice;
								break;
							}
						}

						if (dev != null) {
							deviceName = dev.getSubDeviceName();
						}
					}

					// Each condition is an int array read as [kind, limit, value]. For type 0,
					// kind 0 is power (value 0 close, 1 open), kind 1 is mode (0 to 4; anything
					// else shows auto), and kind 2 is temperature, where the middle element picks
					// up or down limit and the value is shown with the unit. Several conditions of
					// one kind append into the same buffer without a separator.
					if (mGreeIftttInfo.getType() == 0) {
						StringBuffer message = new StringBuffer();
						StringBuffer powerMessage = new StringBuffer();
						StringBuffer modeMessage = new StringBuffer();
						StringBuffer temMessage = new StringBuffer();
						message.append(deviceName);
						for (int i = 0; i < mGreeIftttInfo.getCondit().size(); i++) {
							if (mGreeIftttInfo.getCondit().get(i)[0] == 0) {
								switch (mGreeIftttInfo.getCondit().get(i)[2]) {
								case 0:
									powerMessage.append(getString(R.string.close));
									break;
								case 1:
									powerMessage.append(getString(R.string.open));
									break;
								default:
									break;
								}

							} else if (mGreeIftttInfo.getCondit().get(i)[0] == 1) {
								modeMessage.append(getString(R.string.mode));
								modeMessage.append(getString(R.string.equal));
								switch (mGreeIftttInfo.getCondit().get(i)[2]) {
								case 0:
									modeMessage
											.append(getString(R.string.mode_auto));
									break;
								case 1:
									modeMessage
											.append(getString(R.string.mode_cool));
									break;
								case 2:
									modeMessage
											.append(getString(R.string.mode_dry));
									break;
								case 3:
									modeMessage
											.append(getString(R.string.mode_blast));
									break;
								case 4:
									modeMessage
											.append(getString(R.string.mode_heat));
									break;
								default:
									modeMessage
											.append(getString(R.string.mode_auto));
									break;
								}
							} else if (mGreeIftttInfo.getCondit().get(i)[0] == 2) {
								temMessage.append(getString(R.string.tmp));
								switch (mGreeIftttInfo.getCondit().get(i)[1]) {
								case 0:
									temMessage
											.append(getString(R.string.up_limit));
									break;
								case 1:
									temMessage
											.append(getString(R.string.down_limit));
									break;
								default:
									break;
								}
								temMessage.append(getString(
										R.string.format_tem_unit, mGreeIftttInfo
												.getCondit().get(i)[2]));
							}
						}
						// Parts follow the device name directly, each ending in a comma; the comma
						// after the last part is then cut off. For example, name N with power and
						// temperature parts P and T gives NP,T.
						if (powerMessage.length() > 0) {
							message.append(powerMessage).append(",");
						}
						if (modeMessage.length() > 0) {
							message.append(modeMessage).append(",");
						}
						if (temMessage.length() > 0) {
							message.append(temMessage).append(",");
						}
						// With no condition part, only the device name is shown, whole even when it
						// holds a comma.
						if (powerMessage.length() + modeMessage.length() + temMessage.length() > 0) {
							mEnviromentView.setText(getString(
									R.string.format_when, message.substring(0,
											message.toString().lastIndexOf(","))));
						} else {
							mEnviromentView.setText(getString(
									R.string.format_when, message.toString()));
						}
					} else if (mGreeIftttInfo.getType() == 1) {
						StringBuffer message = new StringBuffer();
						StringBuffer lightMessage = new StringBuffer();
						StringBuffer modeMessage = new StringBuffer();
						StringBuffer temMessage = new StringBuffer();
						message.append(deviceName);
						for (int i = 0; i < mGreeIftttInfo.getCondit().size(); i++) {

							if (mGreeIftttInfo.getCondit().get(i)[0] == 4) {
								lightMessage
										.append(getString(R.string.lamplight));
								switch (mGreeIftttInfo.getCondit().get(i)[2]) {
								case 0:
									lightMessage
											.append(getString(R.string.close));
									break;
								case 1:
									lightMessage
											.append(getString(R.string.open));
									break;
								default:
									break;
								}
							} else if (mGreeIftttInfo.getCondit().get(i)[0] == 1) {
								modeMessage.append(getString(R.string.mode));
								modeMessage.append(getString(R.string.equal));
								switch (mGreeIftttInfo.getCondit().get(i)[2]) {
								case 0:
									modeMessage
											.append(getString(R.string.eair_mode_close));
									break;
								case 1:
									modeMessage
											.append(getString(R.string.eair_mode_auto));
									break;
								case 2:
									modeMessage
											.append(getString(R.string.eair_mode_sleep));
									break;
								case 3:
									modeMessage
											.append(getString(R.string.eair_mode_manual));
									break;
								case 4:
									modeMessage
											.append(getString(R.string.eair_mode_detection));
									break;
								default:
									break;
								}
							} else if (mGreeIftttInfo.getCondit().get(i)[0] == 3) {
								temMessage.append(getString(R.string.wind));
								switch (mGreeIftttInfo.getCondit().get(i)[1]) {
								case 0:
									temMessage
											.append(getString(R.string.up_limit));
									break;
								case 1:
									temMessage
											.append(getString(R.string.down_limit));
									break;
								default:
									break;
								}
								temMessage.append(mGreeIftttInfo.getCondit()
										.get(i)[2]);
							}
						}
						if (lightMessage.length() > 0) {
							message.append(lightMessage).append(",");
						}
						if (modeMessage.length() > 0) {
							message.append(modeMessage).append(",");
						}
						if (temMessage.length() > 0) {
							message.append(temMessage).append(",");
						}
						// Same joining as for type 0: with at least one part, the text is cut at
						// its last comma; otherwise only the name is shown.
						if (lightMessage.length() + modeMessage.length() + temMessage.length() > 0) {
							mEnviromentView.setText(getString(
									R.string.format_when, message.substring(0,
											message.toString().lastIndexOf(","))));
						} else {
							mEnviromentView.setText(getString(
									R.string.format_when, message.toString()));
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
