/*
 * Edits one on/off schedule for the current controlled device and saves it to the device over the
 * network. onCreate seeds a GreeSetTimerInfoParam from the intent's timer, or from the phone clock
 * for a new one, and copies its hour, minute, on/off choice and seven-slot day array into fields
 * the buttons and wheels then change. Saving runs SaveTimerTask, which writes those fields back
 * into the same parameter object, encrypts it as JSON with the device key and checks the decrypted
 * reply for code 200. QueryDeviceTimerTask reads the device clock and, when it differs from the
 * phone by more than three minutes, offers setDevicePhoneTime to push the phone's time.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeEairFieldInfo;
import com.talveren.smarthome.data.GreeErrCode;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.GreeDomestiTimerInfo;
import com.talveren.smarthome.net.data.GreeSetTimerInfoParam;
import com.talveren.smarthome.net.data.GreeTimerCommadInfo;
import com.talveren.smarthome.net.data.GreeTimerResult;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class GreeAirTimerSetActivity extends TitleActivity
{
	// Key used to decrypt responses that are not encrypted with the device key
	private static final String DEFINE_PASSWORD = "YOUR_DEFAULT_DEVICE_KEY";

	/**
	 * Device taken from GreeApplaction.mControlDevice; its MAC, key, cid and server address go
	 * into every request built here.
	 */
	private ManageDevice mSubDevice;

	private TextView mTimerNameView;

	private TextView mDeviceName;

	private WheelView mHourWheelView;

	private WheelView mMinWheelView;

	private Button mTypeOffButton, mTypeOnButton;

	private Button mWeek1Button, mWeek2Button, mWeek3Button, mWeek4Button,
			mWeek5Button, mWeek6Button, mWeek7Button;

	/**
	 * Wheel positions restored by initItemWeelView; saving reads the wheels again and does not use
	 * these fields.
	 */
	private int mHour;

	private int mMin;

	/**
	 * 1 selects the on button and 0 the off button; it is sent as the single value of the timer
	 * command.
	 */
	private int mSwitchState;

	/**
	 * Seven 0/1 flags edited in place by the day buttons; index 0 belongs to the seventh day
	 * button and indexes 1 to 6 to the first to sixth.
	 */
	private int[] mWeeks = new int[7];

	/**
	 * Single request object shared by onCreate, initNameView and SaveTimerTask; saving overwrites
	 * its time, command, days, name and time zone.
	 */
	private GreeSetTimerInfoParam mGreeTimerInfo;
	
	private ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_set_layout);
		setTitle(R.string.reservation_edit);
		setBackVisible();
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mAllTimerList = (ArrayList<GreeDomestiTimerInfo>) getIntent().getSerializableExtra("INTENT_LIST");
		GreeDomestiTimerInfo greeTimerInfo = (GreeDomestiTimerInfo) getIntent()
				.getSerializableExtra("INTENT_ACTION");
		// With no timer in the intent a new disabled entry with id 0 is built at the phone's
		// current hour and minute, defaulting to on.
		if (greeTimerInfo == null)
		{
			mGreeTimerInfo = new GreeSetTimerInfoParam();
			mGreeTimerInfo.setHr(CommonUnit.getPhoneHour());
			mGreeTimerInfo.setMin(CommonUnit.getPhoneMin());
			mGreeTimerInfo.setEnable(0);
			mGreeTimerInfo.setId(0);
			mSwitchState = 1;
			// The T value picks the request kind: "setT" for a new timer here, "updateT" for an
			// existing one below.
			mGreeTimerInfo.setT("setT");
		} else
		{
			mGreeTimerInfo = new GreeSetTimerInfoParam();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable());
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			mGreeTimerInfo.setT("updateT");
			try
			{
				// Reads the first value of the first command as the on/off state; if the list is
				// empty or the value is not a number the exception is swallowed and mSwitchState
				// keeps its default of 0, so the off button shows.
				mSwitchState = Integer.parseInt(String.valueOf(greeTimerInfo
						.getCmd().get(0).getP().get(0)));

			} catch (Exception e)
			{
			}
		}
		mHour = mGreeTimerInfo.getHr();
		mMin = mGreeTimerInfo.getMin();
		mWeeks = mGreeTimerInfo.getWeek();
		// Views must be found before listeners, adapters and colours are applied, and the wheel
		// adapters are set before initItemWeelView moves the wheels.
		findView();
		setListener();
		initWeelView();
		initView();
		initNameView();
		initItemWeelView();
		mDeviceName.setText(mSubDevice.getDeviceName());
	}

	private void findView()
	{
		mHourWheelView = (WheelView) findViewById(R.id.wheel_hour);
		mMinWheelView = (WheelView) findViewById(R.id.wheel_min);
		mTimerNameView = (TextView) findViewById(R.id.timer_name);
		mDeviceName = (TextView) findViewById(R.id.device_name);

		mTypeOffButton = (Button) findViewById(R.id.type_off);
		mTypeOnButton = (Button) findViewById(R.id.type_on);

		mWeek1Button = (Button) findViewById(R.id.week_one);
		mWeek2Button = (Button) findViewById(R.id.week_two);
		mWeek3Button = (Button) findViewById(R.id.week_three);
		mWeek4Button = (Button) findViewById(R.id.week_four);
		mWeek5Button = (Button) findViewById(R.id.week_five);
		mWeek6Button = (Button) findViewById(R.id.week_six);
		mWeek7Button = (Button) findViewById(R.id.week_seven);

	}

	private void initWeelView()
	{
		mHourWheelView.setCyclic(true);// 可循环滚动
		mMinWheelView.setCyclic(true);

		// The adapters start at 0, so an item index equals the value it shows: item 7 on the hour
		// wheel is hour 7, which SaveTimerTask sends as is.
		mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

		mHourWheelView.setVisibleItems(3);
		mMinWheelView.setVisibleItems(3);

	}

	private void setListener()
	{
		mTimerNameView.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(GreeAirTimerSetActivity.this,
						EditNameActivity.class);
				intent.putExtra("INTENT_NAME",
						mTimerNameView.getText().toString());
				// Request code 5 is matched in onActivityResult to take the edited name back.
				startActivityForResult(intent, 5);
			}
		});

		mTypeOffButton.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				mSwitchState = 0;
				initView();
			}
		});

		mTypeOnButton.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				mSwitchState = 1;
				initView();
			}
		});

		// Each day button flips its flag between 0 and 1 and then repaints every button through
		// initView.
		mWeek7Button.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				mWeeks[0] = mWeeks[0] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek1Button.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				mWeeks[1] = mWeeks[1] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek2Button.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				mWeeks[2] = mWeeks[2] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek3Button.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				mWeeks[3] = mWeeks[3] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek4Button.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				mWeeks[4] = mWeeks[4] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek5Button.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				mWeeks[5] = mWeeks[5] == 1 ? 0 : 1;
				initView();
			}
		});

		mWeek6Button.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				mWeeks[6] = mWeeks[6] == 1 ? 0 : 1;
				initView();
			}
		});

		// Save checks the name first: empty names and names over 20 UTF-8 bytes stop with a toast
		// and send nothing.
		setRightButtonOnClick(R.string.save, new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				String name = mTimerNameView.getText().toString();
				if (TextUtils.isEmpty(name))
				{
					CommonUnit.toastShow(GreeAirTimerSetActivity.this,
							R.string.input_name);
				} else
				{
					try
					{
						byte[] namrBytes = name.getBytes("utf-8");
						// The limit counts bytes, not characters: 20 ASCII letters pass, while
						// seven CJK characters at 3 bytes each make 21 and are refused.
						if (namrBytes.length > 20)
						{
							CommonUnit.toastShow(GreeAirTimerSetActivity.this,
									R.string.name_lenght_too_much);
						} else
						{
							// The name bytes go through CommonUnit.parseData before sending;
							// initNameView reverses this with parseStringToByte and UTF-8
							// decoding.
							new SaveTimerTask().execute(CommonUnit.parseData(namrBytes));
						}
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or another request code leaves the current name unchanged.
		if (resultCode == RESULT_OK
				&& requestCode == 5)
		{
			mTimerNameView.setText(data
					.getStringExtra("INTENT_NAME"));
		}
	}

	private void initItemWeelView()
	{
		mHourWheelView.setCurrentItem(mHour);
		mMinWheelView.setCurrentItem(mMin);
	}

	/**
	 * Repaints the on/off pair and all seven day buttons from mSwitchState and mWeeks, pressed
	 * style with white text when selected.
	 */
	private void initView()
	{
		if (mSwitchState == 0)
		{
			mTypeOffButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOffButton.setTextColor(getResources().getColor(R.color.white));
			mTypeOnButton.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		} else
		{
			mTypeOffButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOffButton.setTextColor(getResources().getColor(
					R.color.eair_text_black));
			mTypeOnButton.setTextColor(getResources().getColor(R.color.white));
		}

		if (mWeeks[0] == 1)
		{
			mWeek7Button.setBackgroundResource(R.drawable.btn_press);
			mWeek7Button.setTextColor(getResources().getColor(R.color.white));
		} else
		{
			mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek7Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[1] == 1)
		{
			mWeek1Button.setBackgroundResource(R.drawable.btn_press);
			mWeek1Button.setTextColor(getResources().getColor(R.color.white));
		} else
		{
			mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek1Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[2] == 1)
		{
			mWeek2Button.setBackgroundResource(R.drawable.btn_press);
			mWeek2Button.setTextColor(getResources().getColor(R.color.white));
		} else
		{
			mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek2Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[3] == 1)
		{
			mWeek3Button.setBackgroundResource(R.drawable.btn_press);
			mWeek3Button.setTextColor(getResources().getColor(R.color.white));
		} else
		{
			mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek3Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[4] == 1)
		{
			mWeek4Button.setBackgroundResource(R.drawable.btn_press);
			mWeek4Button.setTextColor(getResources().getColor(R.color.white));
		} else
		{
			mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek4Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[5] == 1)
		{
			mWeek5Button.setBackgroundResource(R.drawable.btn_press);
			mWeek5Button.setTextColor(getResources().getColor(R.color.white));
		} else
		{
			mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek5Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

		if (mWeeks[6] == 1)
		{
			mWeek6Button.setBackgroundResource(R.drawable.btn_press);
			mWeek6Button.setTextColor(getResources().getColor(R.color.white));
		} else
		{
			mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek6Button.setTextColor(getResources().getColor(
					R.color.eair_text_black));
		}

	}

	/**
	 * Shows the stored name only when one exists, so a new timer starts with the layout's own
	 * text.
	 */
	private void initNameView()
	{
		try
		{
			if (mGreeTimerInfo.getName() != null)
			{
				mTimerNameView.setText(new String(CommonUnit.parseStringToByte(mGreeTimerInfo.getName()),"utf-8"));
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Shows a progress dialog, sends the timer on a background thread and reports the device's
	 * answer on the UI thread.
	 */
	class SaveTimerTask extends AsyncTask<String, Void, PackInfoResult>
	{
		MyProgressDialog	myProgressDialog;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeAirTimerSetActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}
		@Override
		protected PackInfoResult doInBackground(String... params)
		{
			// The wheels are read at save time, so the time sent is what the user last scrolled
			// to.
			mGreeTimerInfo.setHr(mHourWheelView.getCurrentItem());
			mGreeTimerInfo.setMin(mMinWheelView.getCurrentItem());

			GreeTimerCommadInfo<Integer> commadInfo = new GreeTimerCommadInfo<Integer>();
			commadInfo.getMac().add(mSubDevice.getMac());
			commadInfo.getP().add(mSwitchState);
			commadInfo.getOpt().add(GreeEairFieldInfo.mode);
			// Clearing first leaves exactly one command: this device's MAC, the mode field and the
			// chosen on/off value.
			mGreeTimerInfo.getCmd().clear();
			mGreeTimerInfo.getCmd().add(commadInfo);

			mGreeTimerInfo.setWeek(mWeeks);
			
			// params[0] is the name already converted by parseData in the save listener.
			mGreeTimerInfo.setName(params[0]);

			// This is whole hours east of UTC, taken at the current instant. Integer
			// division drops fractions: UTC+8 gives 28800000 / 3600000 = 8, and UTC+5:30 gives 5.
			mGreeTimerInfo
					.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(mGreeTimerInfo),
					mSubDevice.getPublicKey());
			LogUnit.i("set time json", JSON.toJSONString(mGreeTimerInfo));
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			// Sent with the device MAC and server address; the returned PackInfoResult may be
			// null, which onPostExecute treats as a network error.
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
			return packInfoResult;
		}

		@Override
		protected void onPostExecute(PackInfoResult result)
		{
			super.onPostExecute(result);
			// The dialog is closed before any outcome is reported, so each path below ends without
			// it.
			myProgressDialog.dismiss();
			String resultJson = null;
			if (result == null || TextUtils.isEmpty(result.getPack()))
			{
				CommonUnit.toastShow(GreeAirTimerSetActivity.this, R.string.err_network);
			} else
			{
				if (result.getPack() != null)
				{
					if (result.getI() == 0)
					{
						resultJson = DecryptUnit.Decrypt(result.getPack(),
								mSubDevice.getPublicKey());
					} else
					{
						resultJson = DecryptUnit.Decrypt(result.getPack(),
								DEFINE_PASSWORD);
					}
					LogUnit.i("Json", resultJson + "");
					if (!TextUtils.isEmpty(resultJson))
					{
						GreeTimerResult greeTimerResult = JSON.parseObject(
								resultJson, GreeTimerResult.class);
						if (greeTimerResult == null)
						{
							CommonUnit.toastShow(GreeAirTimerSetActivity.this, R.string.err_system);
						} else
						{
							// Only code 200 counts as saved and closes the screen through back();
							// every other code goes to GreeErrCode for its message.
							if (greeTimerResult.getR() == 200)
							{
								CommonUnit.toastShow(GreeAirTimerSetActivity.this, R.string.save_success);
								back();

							} else
							{
								GreeErrCode.showErrMessage(GreeAirTimerSetActivity.this, greeTimerResult.getR());
							}
						}
					} else
					{
						CommonUnit.toastShow(GreeAirTimerSetActivity.this, R.string.err_system);
					}
				}
			}
		}
	}

	/**
	 * Asks the device for its clock value and compares it with the phone's clock once the reply
	 * arrives.
	 */
	class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResult>
	{
		@Override
		protected PackInfoResult doInBackground(Void... params)
		{
			QueryDeviceStateParam param = new QueryDeviceStateParam();
			param.setMac(mSubDevice.getMac());
			// Only the device time column is requested, so the reply's dat list is read at index
			// 0.
			param.getCols().add(GreeAcFieldInfo.deviceTime);
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(param),
					mSubDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
		}
		@Override
		protected void onPostExecute(PackInfoResult result)
		{
			super.onPostExecute(result);
			try
			{
				// Stops silently if the screen is closing or the reply is missing or empty.
				if (isFinishing() || result == null
						|| TextUtils.isEmpty(result.getPack()))
				{
					return;
				}
				String data = null;
				if (result.getI() == 0)
				{
					data = DecryptUnit.Decrypt(result.getPack(),
							mSubDevice.getPublicKey());
				} else
				{
					data = DecryptUnit.Decrypt(result.getPack(),
							DEFINE_PASSWORD);
				}
				if (data == null)
				{
					return;
				}
				QueryDeviceStateResult<String> stateResult = JSON
						.parseObject(data, QueryDeviceStateResult.class);
				if (stateResult == null)
				{
					return;
				}
				// An empty dat list or a time not in "yyyy-MM-dd HH:mm:ss" format throws here, and
				// the catch below drops it, so no prompt is shown.
				String time = stateResult.getDat().get(0);
				LogUnit.i("device time", time + "");
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// The device string is parsed in the phone's default zone: device 10:00:00 against
				// phone 10:04:00 differs by 240000 ms, above the limit, so the prompt appears.
				Date sd = df.parse(time);
				// Offer to synchronise when the device clock is off by more than 3 minutes
				if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 180000L)
				{
					BLAlert.showAlert(GreeAirTimerSetActivity.this,
							getString(R.string.hint), getString(
									R.string.device_time_diff_hint, time),
							getString(R.string.synchro),
							getString(R.string.not_synchro),
							new BLAlert.OnAlertSelectId()
							{
								@Override
								public void onClick(int whichButton)
								{
									// Only button 0 from the alert starts a sync; any other choice
									// does nothing.
									if (whichButton == 0)
									{
										setDevicePhoneTime();
									}
								}
							});
				}

			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * Sends the phone's current local time to the device as its time field through
	 * GreeNewProtocolPackControlUnit, which shows the syncing message while it works.
	 */
	private void setDevicePhoneTime()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		// The time is formatted in the same pattern QueryDeviceTimerTask parses, so both sides of
		// the comparison use one format.
		String time = df.format(new Date(System.currentTimeMillis()));

		DeviceControlParam<String> param = new DeviceControlParam<String>();
		param.setSub(mSubDevice.getMac());
		param.getOpt().add(GreeAcFieldInfo.deviceTime);
		param.getP().add(time);
		GreeNewProtocolPackControlUnit controlUnit = new GreeNewProtocolPackControlUnit(this);
		controlUnit.accesserDialog(mSubDevice,getString(R.string.synchroing), param, null,
				new GreeNewProtocolPackControlUnit.ControlLister()
		{
			@Override
			public <T> void success(T t)
			{
				// Success only shows a toast; the timer being edited is not changed.
				CommonUnit.toastShow(GreeAirTimerSetActivity.this, R.string.synchro_success);
			}

			// A failed sync gives no feedback here.
			@Override
			public void fail()
			{
			}
		});
	}
}
