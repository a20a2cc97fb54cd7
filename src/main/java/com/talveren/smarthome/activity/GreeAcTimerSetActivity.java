/*
 * Lets the user create or edit one timer for the globally selected sub-device and sends it,
 * encrypted, to that device's main device. onCreate builds a GreeSetTimerInfoParam from scratch or
 * from the timer passed in the intent. The hour and minute wheels, the on/off buttons and the
 * seven weekday toggles then edit mHour, mMin, mSwitchState and mWeeks, and initView repaints the
 * buttons after each change. At start QueryDeviceTimerTask reads the device clock and offers to
 * overwrite it with phone time if the two differ by more than three minutes. Save checks the name,
 * and SaveTimerTask copies the edited values into the param, encrypts and sends it, and closes the
 * screen only when the reply reports 200.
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
import com.talveren.smarthome.data.GreeErrCode;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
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

/**
 * 编辑定时信息界面
 */
public class GreeAcTimerSetActivity extends TitleActivity {
	//通用解密密钥
	private static final String AES_KEY = "GENERIC_AES_KEY_PLACEHOLDER";
	
	private WheelView mHourWheelView;
	private WheelView mMinWheelView;
	
	private TextView mDeviceName;
	private int mHour;
	private int mMin;
	private Button mTypeOnButton;
	private Button mTypeOffButton;
	
	private Button mWeek1Button,mWeek2Button,mWeek3Button,mWeek4Button,mWeek5Button,mWeek6Button,mWeek7Button;
	/**
	 * Seven 0/1 flags, one per weekday button, where 1 draws the button as pressed. Index 0
	 * belongs to mWeek7Button and indices 1 to 6 to mWeek1Button through mWeek6Button. The array
	 * is replaced in onCreate by the param's own week array.
	 */
	private int mWeeks[] = new int[7];
	/**
	 * 0 draws the Off button as selected and any other value draws On. On save this value becomes
	 * the single command value sent for GreeAcFieldInfo.Pow.
	 */
	private int mSwitchState;
	
	private TextView mTimerNameView;
	
	/**
	 * Timer request built in onCreate and filled in by SaveTimerTask before it is serialised to
	 * JSON.
	 */
	private GreeSetTimerInfoParam mGreeTimerInfo;
	
	//设备
	private SubDevice mSubDevice;
	
	//所有定时列表
	private ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_set_layout);
		setTitle(R.string.reservation_edit);
		setBackVisible();
		// Requires the globally selected control device to be a SubDevice; any other type makes
		// this cast throw.
		mSubDevice = (SubDevice) GreeApplaction.mControlDevice;
		
		//获取数据
		Intent intent = getIntent();
		// The caller must supply INTENT_LIST, because getTimerId walks this list when a new timer
		// is created.
		mAllTimerList = (ArrayList<GreeDomestiTimerInfo>) intent.getSerializableExtra("INTENT_LIST");
		GreeDomestiTimerInfo greeTimerInfo = (GreeDomestiTimerInfo) intent.getSerializableExtra("INTENT_ACTION");
		//设置
		if (greeTimerInfo == null) {
			mGreeTimerInfo = new GreeSetTimerInfoParam();
			mGreeTimerInfo.setHr(CommonUnit.getPhoneHour());
			mGreeTimerInfo.setMin(CommonUnit.getPhoneMin());
			mGreeTimerInfo.setEnable(0);
			mGreeTimerInfo.setId(getTimerId());
			// A new timer defaults to the On state.
			mSwitchState = 1;
			mGreeTimerInfo.setT("setT");
		}else{
			//修改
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
			try {
				// Takes the first value of the first stored command as the switch state. Any
				// failure, such as an empty command list or a non-numeric value, is swallowed and
				// leaves mSwitchState at 0, so Off is shown.
				mSwitchState = Integer.parseInt(String.valueOf(((GreeTimerCommadInfo) greeTimerInfo.getCmd().get(0)).getP().get(0)));
			} catch (Exception e) {
			}
		}
		mHour = mGreeTimerInfo.getHr();
		mMin = mGreeTimerInfo.getMin();
		// initView reads indices 0 to 6, so the array returned here must hold at least seven
		// entries.
		mWeeks = mGreeTimerInfo.getWeek();
		// Views must be found before listeners and state are applied. Adapters must be set in
		// initWeelView before initItemWeelView selects the current items.
		findView();
		setListener();
		initWeelView();
		initView();
		initNameView();
		initItemWeelView();
		mDeviceName.setText(mSubDevice.getSubDeviceName());
		//查询设备的时间
		new QueryDeviceTimerTask().execute();
	}
	
	/**
	 * 获取定时ID，用于重复判断
	 */
	private int getTimerId(){
		// Returns the smallest id from 0 to 9 that no timer in mAllTimerList uses. For ids {0, 1,
		// 3} the loop finds 2. If all ten ids are taken it falls through and returns 0, which is
		// already in use.
		for (int i = 0; i < 10; i++) {
			boolean isUse = false;
			for (GreeDomestiTimerInfo greeTimerInfo : mAllTimerList) {
				if (i == greeTimerInfo.getId()) {
					isUse = true;
					break;
				}
			}
			if (!isUse) {
				return i;
			}
		}
		return 0;
	}
	
	private void findView(){
		mDeviceName = (TextView) findViewById(R.id.device_name);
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
	}
	
	private void initWeelView(){
		mHourWheelView.setCyclic(true);
		mMinWheelView.setCyclic(true);
		// Both adapters start at 0, so a wheel index equals the hour or minute it shows; for
		// example, index 7 displays as "07". With cyclic wheels, scrolling past 23 or 59 wraps
		// back to 00.
		mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23,"%02d"));
		mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
		mHourWheelView.setVisibleItems(3);
		mMinWheelView.setVisibleItems(3);
	}
	
	private void setListener(){
		//设置定时名称
		mTimerNameView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GreeAcTimerSetActivity.this, EditNameActivity.class);
				intent.putExtra("INTENT_NAME", mTimerNameView.getText().toString());
				// Request code 5 is matched in onActivityResult, which writes the returned name
				// back into mTimerNameView.
				startActivityForResult(intent, 5);
			}
		});
		//设置状态
		mTypeOffButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				 mSwitchState = 0;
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
		
		//设置星期的点击事件
		mWeek7Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The seventh weekday button toggles index 0 of mWeeks, not index 6; the other
				// buttons map to indices 1 to 6 in order.
				mWeeks[0] = mWeeks[0] == 1?0:1;
				initView();
			}
		});
		
		mWeek1Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mWeeks[1] = mWeeks[1] == 1?0:1;
				initView();
			}
		});
		
		mWeek2Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mWeeks[2] = mWeeks[2] == 1?0:1;
				initView();
			}
		});
		
		mWeek3Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mWeeks[3] = mWeeks[3] == 1?0:1;
				initView();
			}
		});
		
		mWeek4Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mWeeks[4] = mWeeks[4] == 1?0:1;
				initView();
			}
		});
		
		mWeek5Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mWeeks[5] = mWeeks[5] == 1?0:1;
				initView();
			}
		});
		
		mWeek6Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mWeeks[6] = mWeeks[6] == 1?0:1;
				initView();
			}
		});
		
		//保存定时
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String name = mTimerNameView.getText().toString();
				if (TextUtils.isEmpty(name)) {
					CommonUnit.toastShow(GreeAcTimerSetActivity.this, R.string.input_name);
				}else{
					//名称编码
					try {
						// The 20 limit counts UTF-8 bytes, not characters. Twenty ASCII letters
						// pass, but seven CJK characters take 21 bytes and are rejected.
						byte[] namrBytes = name.getBytes("utf-8");
						if (namrBytes.length > 20) {
							//提示用户名称过长
							CommonUnit.toastShow(GreeAcTimerSetActivity.this, R.string.name_lenght_too_much);
						}else{
							 // The encoded name reaches SaveTimerTask as params[0] and is stored
							 // as the timer name. initNameView reverses this with
							 // parseStringToByte.
							 new SaveTimerTask().execute(CommonUnit.parseData(namrBytes));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
	}
	
	private void initItemWeelView(){
		// Hour 8 selects wheel index 8, because both adapters begin at 0.
		mHourWheelView.setCurrentItem(mHour);
		mMinWheelView.setCurrentItem(mMin);
	}
	
	/**
	 * Redraws every state button from mSwitchState and mWeeks instead of only the one that
	 * changed, so each toggle handler simply calls this after flipping a value.
	 */
	private void initView(){
		//初始化开关按钮状态
		if (mSwitchState == 0) {
			mTypeOffButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOffButton.setTextColor(getResources().getColor(R.color.white));
			mTypeOnButton.setTextColor(getResources().getColor(R.color.eair_text_black));
		}else{
			mTypeOffButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOffButton.setTextColor(getResources().getColor(R.color.eair_text_black));
			mTypeOnButton.setTextColor(getResources().getColor(R.color.white));
		}
		//初始化星期列表状态
		if (mWeeks[0] == 1) {
			mWeek7Button.setBackgroundResource(R.drawable.btn_press);
			mWeek7Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek7Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if (mWeeks[1] == 1) {
			mWeek1Button.setBackgroundResource(R.drawable.btn_press);
			mWeek1Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek1Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if (mWeeks[2] == 1) {
			mWeek2Button.setBackgroundResource(R.drawable.btn_press);
			mWeek2Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek2Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if (mWeeks[3] == 1) {
			mWeek3Button.setBackgroundResource(R.drawable.btn_press);
			mWeek3Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek3Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if (mWeeks[4] == 1) {
			mWeek4Button.setBackgroundResource(R.drawable.btn_press);
			mWeek4Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek4Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if (mWeeks[5] == 1) {
			mWeek5Button.setBackgroundResource(R.drawable.btn_press);
			mWeek5Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek5Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		
		if (mWeeks[6] == 1) {
			mWeek6Button.setBackgroundResource(R.drawable.btn_press);
			mWeek6Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek6Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
	}
	
	private void initNameView(){
		//初始化名称
		try {
			if (mGreeTimerInfo.getName() != null) {
				// Stored names are kept in the encoded form made on save; they are turned back
				// into bytes and decoded as UTF-8 for display.
				mTimerNameView.setText(new String(CommonUnit.parseStringToByte(mGreeTimerInfo.getName()),"utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Assumes data is non-null whenever the name editor returns RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == 5) {
			mTimerNameView.setText(data.getStringExtra("INTENT_NAME"));
		}
	}
	
	/**
	 * 设置设备当前时间
	 */
	private void setDevicePhoneTime(){
		// Writes the phone's local time, formatted yyyy-MM-dd HH:mm:ss, to the main device's
		// deviceTime field through accesserDialog, with a syncing message shown. Only success
		// shows a toast. A missing main device, a failed call or any exception ends silently.
		try {
			ManageDevice mainDevice = mSubDevice.getMainDevice();
			if (mainDevice != null) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String phoneTime = df.format(new Date(System.currentTimeMillis()));
				
				DeviceControlParam<String> param = new DeviceControlParam<String>();
				param.setSub(mainDevice.getMac());
				param.getOpt().add(GreeAcFieldInfo.deviceTime);
				param.getP().add(phoneTime);
				
				GreeNewProtocolPackControlUnit controlUnit = new GreeNewProtocolPackControlUnit(GreeAcTimerSetActivity.this);
				controlUnit.accesserDialog(mainDevice, getString(R.string.synchroing), param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
					
					@Override
					public <T> void success(T t) {
						CommonUnit.toastShow(GreeAcTimerSetActivity.this, R.string.synchro_success);
					}
					
					@Override
					public void fail() {
					}
				});
			}
		} catch (Exception e) {
			//ignore
		}
	}
	
	/**
	 * 查询设备时间
	 */
	class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResult>{
		/**
		 * Set in doInBackground and read again in onPostExecute to pick the decryption key.
		 */
		private ManageDevice mainDevice;
		@Override
		protected PackInfoResult doInBackground(Void... params) {
			try {
				mainDevice = mSubDevice.getMainDevice();
				if (mainDevice != null) {
					
					QueryDeviceStateParam param = new QueryDeviceStateParam();
					param.setMac(mainDevice.getMac());
					param.getCols().add(GreeAcFieldInfo.deviceTime);
					// The query JSON is encrypted with the main device's public key before it is
					// wrapped in the pack.
					String pack = DecryptUnit.Encrypt(JSON.toJSONString(param),mainDevice.getPublicKey());
					PackInfoParam packInfoParam = new PackInfoParam();
					packInfoParam.setPack(pack);
					packInfoParam.setI(0);
					packInfoParam.setTcid(mainDevice.getCid());
					packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
					
					PackInfoResult infoResult = GreeApplaction.mGreeNetWorkUint.sendData(mainDevice.getMac(),mainDevice.getSvr(), packInfoParam, PackInfoResult.class);
					return infoResult;
				}
			} catch (Exception e) {
				//ignore
			}
			// Reached when there is no main device or any step throws; onPostExecute then does
			// nothing.
			return null;
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			
			try {
				// Skips the alert when the activity is already closing.
				if (!isFinishing()) {
					if (result != null && !TextUtils.isEmpty(result.getPack())) {
						String data ;
						// When getI() is 0 the reply is decrypted with the device's public key;
						// any other value uses AES_KEY.
						if (result.getI() == 0) {
							 data = DecryptUnit.Decrypt(result.getPack(), mainDevice.getPublicKey());
						}else{
							 data = DecryptUnit.Decrypt(result.getPack(), AES_KEY);
						}
						
						if (data != null) {
							QueryDeviceStateResult<String> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
							if (stateResult != null) {
								// Only the first returned value is read, because the query asked
								// for the single deviceTime column.
								String time = stateResult.getDat().get(0);
								LogUnit.i("device time", time + "");
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date sd = df.parse(time);
								// 3000 * 60 ms is 180000 ms, or three minutes, checked in either
								// direction. A device at 10:00:00 and a phone at 10:04:00 differ
								// by 240000 ms and trigger the alert. The device string is parsed
								// in the phone's default time zone.
								if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 3000 * 60) {
									
									BLAlert.showAlert(GreeAcTimerSetActivity.this, getString(R.string.hint), getString(R.string.device_time_diff_hint, time), getString(R.string.synchro), getString(R.string.not_synchro), new BLAlert.OnAlertSelectId() {
										
										@Override
										public void onClick(int whichButton) {
											// Only button 0 starts the sync; any other choice
											// leaves the device clock as it is.
											if (whichButton == 0) {
												setDevicePhoneTime();
											}
										}
									});
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Takes the encoded timer name as its single parameter and shows a progress dialog from
	 * onPreExecute until onPostExecute, whatever the result.
	 */
	class SaveTimerTask extends AsyncTask<String, Void, PackInfoResult>{
		MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeAcTimerSetActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResult doInBackground(String... params) {
			// Wheel indices equal the hour and minute values, so they are stored directly.
			mGreeTimerInfo.setHr(mHourWheelView.getCurrentItem());
			mGreeTimerInfo.setMin(mMinWheelView.getCurrentItem());
			
			GreeTimerCommadInfo<Integer> commadInfo = new GreeTimerCommadInfo<Integer>();
			commadInfo.getMac().add(mSubDevice.getSubMac());
			commadInfo.getP().add(mSwitchState);
			commadInfo.getOpt().add(GreeAcFieldInfo.Pow);
			// Clearing first leaves exactly one command, so commands copied from an edited timer
			// are replaced and not added to.
			mGreeTimerInfo.getCmd().clear();
			mGreeTimerInfo.getCmd().add(commadInfo);
			
			mGreeTimerInfo.setWeek(mWeeks);
			mGreeTimerInfo.setName(params[0]);
			// The offset is truncated to whole hours by integer division. UTC+5:30 gives 19800000
			// / 3600000 = 5.
			mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())/(60 * 60 *  1000));
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(mGreeTimerInfo), mSubDevice.getMainDevice().getPublicKey());
			LogUnit.i("set time json", JSON.toJSONString(mGreeTimerInfo) + "");
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			
			// Addressed to the sub-device's MAC but routed through the main device's server.
			PackInfoResult infoResult = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),mSubDevice.getMainDevice().getSvr(), packInfoParam, PackInfoResult.class);
			return infoResult;
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A null reply or an empty pack is reported as a network error.
			if (result == null || TextUtils.isEmpty(result.getPack())) {
				CommonUnit.toastShow(GreeAcTimerSetActivity.this, R.string.err_network);
			}else{
				String resultJson;
				if (result.getPack() != null) {
					// The key is chosen the same way as in QueryDeviceTimerTask: getI() of 0 uses
					// the device public key, anything else uses AES_KEY.
					if (result.getI() == 0) {
						 resultJson = DecryptUnit.Decrypt(result.getPack(),mSubDevice.getMainDevice().getPublicKey());
					}else{
						 resultJson = DecryptUnit.Decrypt(result.getPack(), AES_KEY);
					}
					
					LogUnit.i("Json", resultJson+ "");
					// A reply that decrypts to nothing, or a body that parses to null, is reported
					// as a system error.
					if (TextUtils.isEmpty(resultJson)) {
						CommonUnit.toastShow(GreeAcTimerSetActivity.this, R.string.err_system);
					}else{
						GreeTimerResult greeTimerResult = JSON.parseObject(resultJson, GreeTimerResult.class);
						if (greeTimerResult == null) {
							CommonUnit.toastShow(GreeAcTimerSetActivity.this, R.string.err_system);
						}else{
							// Only a value of 200 shows success and leaves the screen; every other
							// value is passed to GreeErrCode.showErrMessage, and the screen stays
							// open.
							if (greeTimerResult.getR() == 200) {
								CommonUnit.toastShow(GreeAcTimerSetActivity.this, R.string.save_success);
								back();
							}else{
								GreeErrCode.showErrMessage(GreeAcTimerSetActivity.this, greeTimerResult.getR());
							}
						}
					}
				}
			}
		}
	}
	
}
