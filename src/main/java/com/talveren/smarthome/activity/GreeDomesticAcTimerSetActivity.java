/*
 * Creates or edits one weekly timer that switches the controlled device on or off at a chosen hour
 * and minute. onCreate copies the timer passed in the intent, or builds defaults for a new one,
 * into a GreeSetTimerInfoParam marked "updateT" or "setT". It also starts QueryDeviceTimerTask,
 * which reads the device clock and offers to sync it when it is more than three minutes off.
 * Button listeners change mSwitchState and mWeeks, and initView redraws from them. Save checks the
 * name, then SaveTimerTask puts the wheel time, power command, weekday flags, name and zone offset
 * into the param, encrypts it and sends it, and closes the screen on reply code 200.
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

public class GreeDomesticAcTimerSetActivity  extends TitleActivity{
	private WheelView mHourWheelView;
	private WheelView mMinWheelView;
	private Button mWeek1Button;
	private Button mWeek2Button;
	private Button mWeek3Button;
	private Button mWeek4Button;
	private Button mWeek5Button;
	private Button mWeek6Button;
	private Button mWeek7Button;
	private TextView mTimerNameView;
	private Button mTypeOffButton;
	private Button mTypeOnButton;
	private TextView mDeviceName;
	/**
	 * Selected action: 0 when the off button is chosen, any other value shows the on button. It is
	 * sent as the Pow value of the timer command. New timers start at 1; for an edited timer a
	 * failed parse leaves the int default 0.
	 */
	private int mSwitchState;
	
	/**
	 * Seven 0/1 day flags. Index 0 is toggled by mWeek7Button and indices 1 to 6 by mWeek1Button
	 * to mWeek6Button. initView reads all seven, so the array set in onCreate needs at least seven
	 * entries.
	 */
	private int[] mWeeks = new int[7];
	/**
	 * Request body for the save. It is serialized to JSON and encrypted in SaveTimerTask.
	 */
	private GreeSetTimerInfoParam mGreeTimerInfo;
	private ManageDevice mSubDevice;
	/**
	 * Starting wheel positions only. Saving reads the wheels, not these fields.
	 */
	private int mHour;
	private int mMin;
	
	/**
	 * Timers already on the device, taken from the INTENT_LIST extra and used only to pick a free
	 * id.
	 */
	private ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_set_layout);
		setTitle(R.string.reservation_edit);
		setBackVisible();
		// The device being controlled is read from application-wide state rather than from the
		// intent.
		mSubDevice = (ManageDevice)GreeApplaction.mControlDevice;
		mAllTimerList = (ArrayList<GreeDomestiTimerInfo>)getIntent().getSerializableExtra("INTENT_LIST");
		GreeDomestiTimerInfo greeTimerInfo = (GreeDomestiTimerInfo)getIntent().getSerializableExtra("INTENT_ACTION");
		// No INTENT_ACTION extra means a new timer. It defaults to the phone's current hour and
		// minute, enable 0, the on action and the first unused id.
		if(greeTimerInfo==null){
			mGreeTimerInfo = new GreeSetTimerInfoParam();
			mGreeTimerInfo.setHr(CommonUnit.getPhoneHour());
			mGreeTimerInfo.setMin(CommonUnit.getPhoneMin());
			mGreeTimerInfo.setEnable(0);
			mGreeTimerInfo.setId(getTimerId());
			mSwitchState = 1;
			mGreeTimerInfo.setT("setT");
		}else{
			// A new param object is filled field by field from the passed timer, and its type
			// marker is "updateT" instead of "setT".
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
			try{
				// The power value is expected as the first parameter of the first command. A null
				// command list, an empty list or a non-integer value is swallowed and leaves
				// mSwitchState unchanged.
				mSwitchState = Integer.parseInt(String.valueOf(greeTimerInfo.getCmd().get(0).getP().get(0)));
			}catch(Exception e){
				
			}
		}
		// Hour and minute are kept so initItemWeelView can position the wheels after initWeelView
		// has given them adapters.
		mHour= mGreeTimerInfo.getHr();
		mMin = mGreeTimerInfo.getMin();
		mWeeks = mGreeTimerInfo.getWeek();
		// Views must be looked up first, because the listener, wheel and redraw steps all
		// dereference them.
		findView();
		setListener();
		initWeelView();
		initView();
		initNameView();
		initItemWeelView();
		mDeviceName.setText(mSubDevice.getDeviceName());
		(new QueryDeviceTimerTask()).execute();
	}
	
	/**
	 * Returns the smallest id from 0 to 9 that no existing timer uses. For example, ids {0,1,3}
	 * give 2. If all ten are taken it falls back to 0, which matches an existing timer.
	 */
	private int getTimerId(){
		for(int i=0;i<10;i++){
			boolean isFind = false;
			for(GreeDomestiTimerInfo greeTimerInfo:mAllTimerList){
				if(i==greeTimerInfo.getId()){
					isFind = true;
					break;
				}
			}
			if(!isFind){
				return i;
			}
		}
		return 0;
	}
	
	private void findView(){
		mHourWheelView = (WheelView)findViewById(R.id.wheel_hour);
		mMinWheelView = (WheelView)findViewById(R.id.wheel_min);
		mTimerNameView = (TextView)findViewById(R.id.timer_name);
		mDeviceName = (TextView)findViewById(R.id.device_name);
		mTypeOffButton = (Button) findViewById(R.id.type_off);
		mTypeOnButton =  (Button) findViewById(R.id.type_on);
		mWeek1Button = (Button)findViewById(R.id.week_one);
		mWeek2Button =(Button) findViewById(R.id.week_two);
		mWeek3Button =(Button)  findViewById(R.id.week_three);
		mWeek4Button =(Button) findViewById(R.id.week_four);
		mWeek5Button =(Button) findViewById(R.id.week_five);
		mWeek6Button =(Button) findViewById(R.id.week_six);
		mWeek7Button =(Button) findViewById(R.id.week_seven);
	}
	
	/**
	 * Both adapters start at 0, so a wheel's item index equals its value. That lets the save read
	 * getCurrentItem directly as hour (0-23) or minute (0-59). Cyclic wheels wrap from 59 back to
	 * 00.
	 */
	private void initWeelView(){
		mHourWheelView.setCyclic(true);
		mMinWheelView.setCyclic(true);
		mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23,"%02d"));
		mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
		mHourWheelView.setVisibleItems(3);
		mMinWheelView.setVisibleItems(3);
	}
	
	private void setListener(){
		// Opens the name editor with the current text under request code 5. onActivityResult
		// writes the edited name back.
		mTimerNameView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GreeDomesticAcTimerSetActivity.this, EditNameActivity.class);
				intent.putExtra("INTENT_NAME", mTimerNameView.getText().toString());
				startActivityForResult(intent, 5);
			}
		});
		// The off and on buttons only change mSwitchState and redraw. Nothing is sent until save.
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
		// Each day button flips its flag between 1 and 0 and redraws. Note that the seventh button
		// owns index 0.
		mWeek7Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mWeeks[0] = mWeeks[0]==1?0:1;
				initView();
			}
		});
		mWeek1Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mWeeks[1] = mWeeks[1]==1?0:1;
				initView();
			}
		});
		mWeek2Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mWeeks[2] = mWeeks[2]==1?0:1;
				initView();
			}
		});
		mWeek3Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mWeeks[3] = mWeeks[3]==1?0:1;
				initView();
			}
		});
		mWeek4Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mWeeks[4] = mWeeks[4]==1?0:1;
				initView();
			}
		});
		mWeek5Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mWeeks[5] = mWeeks[5]==1?0:1;
				initView();
			}
		});
		mWeek6Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mWeeks[6] = mWeeks[6]==1?0:1;
				initView();
			}
		});
		// Saving requires a non-empty name whose UTF-8 encoding fits the limit from
		// CommonUnit.getAcTimerNameLen. The bytes are then converted by CommonUnit.parseData and
		// passed as the task's only parameter.
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String name = mTimerNameView.getText().toString();
				if(TextUtils.isEmpty(name)){
					CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.input_name);
				}else{
					try {
						byte[] nameBytes = name.getBytes("utf-8");
						// The length is measured in UTF-8 bytes, so a non-ASCII character counts
						// two to four toward the limit.
						if(nameBytes.length>CommonUnit.getAcTimerNameLen(name)){
							CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.name_lenght_too_much);
						}else{
							(new SaveTimerTask()).execute(CommonUnit.parseData(nameBytes));
						}
					}catch (UnsupportedEncodingException e) {
						// UTF-8 support is required on every Java platform, so this branch does
						// not run in practice.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 5 updates the name. Cancelling the editor
		// keeps the old text.
		if(resultCode==RESULT_OK && requestCode==5){
			mTimerNameView.setText(data.getStringExtra("INTENT_NAME"));
		}
	}
	/**
	 * The wheels must already have adapters from initWeelView for these positions to apply.
	 */
	private void initItemWeelView(){
		mHourWheelView.setCurrentItem(mHour);
		mMinWheelView.setCurrentItem(mMin);
	}
	/**
	 * Redraws the on/off pair and all seven day buttons from mSwitchState and mWeeks. A selected
	 * button gets the pressed drawable with white text, an unselected one the normal drawable with
	 * black text.
	 */
	private void initView(){
		if(mSwitchState==0){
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
		if(mWeeks[0]==1){
			mWeek7Button.setBackgroundResource(R.drawable.btn_press);
			mWeek7Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek7Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mWeeks[1]==1){
			mWeek1Button.setBackgroundResource(R.drawable.btn_press);
			mWeek1Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek1Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mWeeks[2]==1){
			mWeek2Button.setBackgroundResource(R.drawable.btn_press);
			mWeek2Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek2Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mWeeks[3]==1){
			mWeek3Button.setBackgroundResource(R.drawable.btn_press);
			mWeek3Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek3Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mWeeks[4]==1){
			mWeek4Button.setBackgroundResource(R.drawable.btn_press);
			mWeek4Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek4Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mWeeks[5]==1){
			mWeek5Button.setBackgroundResource(R.drawable.btn_press);
			mWeek5Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek5Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mWeeks[6]==1){
			mWeek6Button.setBackgroundResource(R.drawable.btn_press);
			mWeek6Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek6Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
	}
	/**
	 * Names are stored as CommonUnit.parseData of their UTF-8 bytes, as the save listener shows.
	 * Here the stored string is turned back into bytes and decoded as UTF-8. A null name leaves
	 * the field's layout text in place.
	 */
	private void initNameView(){
		try {
			if(mGreeTimerInfo.getName()!=null){
				mTimerNameView.setText(new String(CommonUnit.parseStringToByte(mGreeTimerInfo.getName()),"utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the phone's current local time, formatted yyyy-MM-dd HH:mm:ss, to the device time
	 * field. The call goes through GreeNewProtocolPackControlUnit with a syncing message. Success
	 * shows a toast and failure is ignored.
	 */
	private void setDevicePhoneTime(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String phoneTime = df.format(new Date(System.currentTimeMillis()));
		DeviceControlParam<String> param = new DeviceControlParam<String>();
		param.setSub(mSubDevice.getMac());
		param.getOpt().add(GreeAcFieldInfo.deviceTime);
		param.getP().add(phoneTime);
		GreeNewProtocolPackControlUnit controlUnit = new GreeNewProtocolPackControlUnit(this);
		controlUnit.accesserDialog(mSubDevice, getString(R.string.synchroing), param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
			@Override
			public <T>void success(T data) {
			    CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.synchro_success);
			}
			@Override
			public void fail() {
				
			}
		});
	}
	class QueryDeviceTimerTask extends AsyncTask<Void,Void,PackInfoResult>{
		@Override
		protected PackInfoResult doInBackground(Void... params) {
			QueryDeviceStateParam param = new QueryDeviceStateParam();
			param.setMac(mSubDevice.getMac());
			param.getCols().add(GreeAcFieldInfo.deviceTime);
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(param), mSubDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
			return result;
		}
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			// Any error while decrypting, parsing or reading the time is swallowed, so the screen
			// just shows no prompt.
			try{
				// Nothing is done if the activity is finishing or the reply is missing or empty,
				// because the alert needs a live activity.
				if(!GreeDomesticAcTimerSetActivity.this.isFinishing() && result!=null && !TextUtils.isEmpty(result.getPack())){
					String data;
					if(result.getI()==0){
						data =DecryptUnit.Decrypt(result.getPack(),mSubDevice.getPublicKey());
					}else{
						data = DecryptUnit.Decrypt(result.getPack(),"PASS_KEY_PLACEHOLDER");
					}
					if(data!=null){
						QueryDeviceStateResult<String> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
						if(stateResult!=null){
							 // The first entry of dat is the device time in the same yyyy-MM-dd
							 // HH:mm:ss form that setDevicePhoneTime writes.
							 String time =stateResult.getDat().get(0);
							 LogUnit.i("device time", time+"");
							 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							 Date sd = df.parse(time);
							 // The threshold is 3*60*1000 = 180000 ms in either direction. For
							 // example, device 10:00:00 against phone 10:04:00 differs by 240000
							 // ms and triggers the prompt.
							 if(Math.abs(sd.getTime()-System.currentTimeMillis())>3*60*1000L){
								   BLAlert.showAlert(GreeDomesticAcTimerSetActivity.this, getString(R.string.hint),
										    getString(R.string.device_time_diff_hint,time), getString(R.string.synchro), getString(R.string.not_synchro), 
										    new BLAlert.OnAlertSelectId() {
										@Override
										public void onClick(int whichButton) {
											// Button 0 is the sync choice. The other choice leaves
											// the device clock as it is.
											if(whichButton==0){
												setDevicePhoneTime();
											}
										}
							        });
							 }
						}
					}
				}
			}catch(Exception e){
			}
		}
	}
	/**
	 * Shows a progress dialog before sending and dismisses it when the reply arrives, whatever the
	 * outcome.
	 */
	class SaveTimerTask extends AsyncTask<String, Void, PackInfoResult>{
		MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog =  MyProgressDialog.createDialog(GreeDomesticAcTimerSetActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}
		@Override
		protected PackInfoResult doInBackground(String... params) {
			// The wheel indices are the hour and minute themselves, because both adapters start at
			// 0.
			mGreeTimerInfo.setHr(mHourWheelView.getCurrentItem());
			mGreeTimerInfo.setMin(mMinWheelView.getCurrentItem());
			GreeTimerCommadInfo<Integer> commadInfo = new GreeTimerCommadInfo<Integer>();
			commadInfo.getMac().add(mSubDevice.getMac());
			// The timer carries one command: this device's mac, the Pow field, and mSwitchState as
			// its value.
			commadInfo.getP().add(mSwitchState);
			commadInfo.getOpt().add(GreeAcFieldInfo.Pow);
			// Clearing first replaces any commands copied from the edited timer, so only the new
			// power command is saved.
			mGreeTimerInfo.getCmd().clear();
			mGreeTimerInfo.getCmd().add(commadInfo);
			mGreeTimerInfo.setWeek(mWeeks);
			// params[0] is the name string produced by CommonUnit.parseData in the save listener.
			mGreeTimerInfo.setName(params[0]);
			// Offset of the default zone measured at the current time, including daylight saving,
			// in whole hours; integer division truncates, so UTC+8 gives 28800000/3600000 = 8 and
			// UTC+5:30 gives 19800000/3600000 = 5.
			mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())/3600000);//时区
			// The whole param, including its type marker and id, is encrypted with the device
			// public key and sent the same way as the time query.
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(mGreeTimerInfo), mSubDevice.getPublicKey());
			LogUnit.i("set time json", JSON.toJSONString(mGreeTimerInfo)+"");
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
			return result;
		}
		
		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on every path.
			myProgressDialog.dismiss();
			// A null reply or an empty pack is treated as a network failure.
			if(result==null ||  TextUtils.isEmpty(result.getPack())){
				  CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.err_network);
			}else{
				if(result.getPack()!=null){
					String resultJson;
					if(result.getI()==0){
						resultJson =DecryptUnit.Decrypt(result.getPack(),mSubDevice.getPublicKey());
					}else{
						resultJson = DecryptUnit.Decrypt(result.getPack(),"PASS_KEY_PLACEHOLDER");
					}
					LogUnit.i("Json", resultJson+"");
					// An empty decrypted reply, or one that parses to null, is reported as a
					// system error.
					if(!TextUtils.isEmpty(resultJson)){
						GreeTimerResult greeTimerResult =  JSON.parseObject(resultJson, GreeTimerResult.class);
						if(greeTimerResult ==null){
							CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.err_system);
						}else{
							// Reply code 200 means the timer was stored, and the screen closes.
							// Any other code is shown through GreeErrCode, and the screen stays
							// open with the edits.
							if(greeTimerResult.getR()==200){
								CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.save_success);
								back();
							}else{
								GreeErrCode.showErrMessage(GreeDomesticAcTimerSetActivity.this, greeTimerResult.getR());
							}
						}
					}else{
						CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.err_system);
					}
				}
			}	
		}
	}
}
