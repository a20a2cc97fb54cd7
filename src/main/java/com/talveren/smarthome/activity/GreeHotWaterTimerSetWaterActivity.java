/*
 * Lets the user pick an hour and minute on two cyclic wheels, preset to the phone's current time.
 * On Save it sends one control that writes 0 to WschOn and WschOff and enables the first free
 * timer slot of three (Wtmr1, Wtmr2, Wtmr3) with the time as minutes since midnight. On success it
 * updates the cached device info and closes. At startup a background task reads the device clock,
 * and if it is more than three minutes off the phone clock the user is offered a push of the phone
 * time to the device.
 */
package com.talveren.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GreeHotWaterTimerSetWaterActivity extends TitleActivity {
	private WheelView mHourWheelView;
	private WheelView mMinWheelView;
	/**
	 * Starting wheel positions taken from the phone clock; Save reads the wheels directly, not
	 * these fields.
	 */
	private int mHour;
	private int mMin;
	private TextView mDeviceName;
	private ManageDevice mSubDevice;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	/**
	 * Cached state of the device: read to choose a timer slot and written after a successful save,
	 * so screens that read this object see the new timer without a re-query.
	 */
	private GreeDomesticDoAcInfo mGreeAcInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gree_hotwater_timer_set_water);
		this.setTitle(R.string.hotwater_timer_water_name);
		this.setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// Requires the global control device to have been set to a ManageDevice before this screen
		// opens; any other type throws ClassCastException here, and null fails on the next line.
		mSubDevice = (ManageDevice)GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mHour = CommonUnit.getPhoneHour();
		mMin = CommonUnit.getPhoneMin();
		// findView has to run first because every init method below dereferences the wheel and
		// text fields. initWeelView gives the wheels their adapters before initItemWeelView
		// positions them.
		findView();
		setListener();
		initWeelView();
		initView();
		initNameView();
		initItemWeelView();
		// Runs after the screen is built; its result can only raise a clock-sync alert and does
		// not block editing.
		new QueryDeviceTimerTask().execute();
	}

	private void findView(){
		mHourWheelView = (WheelView)findViewById(R.id.wheel_hour);
		mMinWheelView = (WheelView)findViewById(R.id.wheel_min);
		mDeviceName = (TextView)findViewById(R.id.device_name);
	}
	
	private void initItemWeelView(){
		// Both adapters start at 0, so item index equals the value; a phone time of 14:05 selects
		// items 14 and 5.
		mHourWheelView.setCurrentItem(mHour);
		mMinWheelView.setCurrentItem(mMin);
	}
	
	private void initNameView(){
		mDeviceName.setText(mSubDevice.getDeviceName());
	}
	
	private void initView(){
		// Save always writes 0 to WschOn and WschOff, so the user is told about this when WschOn
		// is already 1.
		if(mGreeAcInfo.getWschOn() == 1){
			CommonUnit.toastShow(this, R.string.hotwater_timer_mutex);
		}
	}
	
	private void initWeelView(){
		mHourWheelView.setCyclic(true);
		mMinWheelView.setCyclic(true);
		// Cyclic wheels wrap, so scrolling past 23 or 59 returns to 00. "%02d" shows 7 as "07".
		mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));	
		mHourWheelView.setVisibleItems(3);
		mMinWheelView.setVisibleItems(3);
	}
	
	private void setListener(){
		setRightButtonOnClick(R.string.save,new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				// opt and p are parallel lists: the value at each index of p belongs to the field
				// at the same index of opt, so adds must stay in pairs.
				DeviceControlParam<Integer> control = new DeviceControlParam<Integer>();
				control.getOpt().add(GreeAcFieldInfo.WschOn);
				control.getP().add(0);
				control.getOpt().add(GreeAcFieldInfo.WschOff);
				control.getP().add(0);
				// The first slot whose flag is 0 is used. If Wtmr1 and Wtmr2 are both non-zero,
				// Wtmr3 is written whatever its flag. The value is hour*60+minute, so 07:30 gives
				// 450.
				if(mGreeAcInfo.getWtmr1() == 0){
					control.getOpt().add(GreeAcFieldInfo.Wtmr1);
					control.getP().add(1);
					control.getOpt().add(GreeAcFieldInfo.Wtmr1Min);
					control.getP().add(mHourWheelView.getCurrentItem()*60+mMinWheelView.getCurrentItem());
				}else if(mGreeAcInfo.getWtmr2() == 0){
					control.getOpt().add(GreeAcFieldInfo.Wtmr2);
					control.getP().add(1);
					control.getOpt().add(GreeAcFieldInfo.Wtmr2Min);
					control.getP().add(mHourWheelView.getCurrentItem()*60+mMinWheelView.getCurrentItem());
				}else{
					control.getOpt().add(GreeAcFieldInfo.Wtmr3);
					control.getP().add(1);
					control.getOpt().add(GreeAcFieldInfo.Wtmr3Min);
					control.getP().add(mHourWheelView.getCurrentItem()*60+mMinWheelView.getCurrentItem());
				}
				// On failure nothing is changed and the screen stays open.
				mGreeControlUnit.accesser(mSubDevice, control, null, new GreeNewProtocolPackControlUnit.ControlLister(){
					@Override
					public void fail() {
					}
					@Override
					public <T> void success(T t) {
						// Repeats the same slot test on the still unchanged cache, so the slot
						// updated here matches the slot that was sent. The minutes are recomputed
						// from the wheels at callback time.
						if(mGreeAcInfo.getWtmr1() == 0){
							mGreeAcInfo.setWtmr1(1);
							mGreeAcInfo.setWtmr1Min(mHourWheelView.getCurrentItem()*60+mMinWheelView.getCurrentItem());
							mGreeAcInfo.setWschOn(0);
							mGreeAcInfo.setWschOff(0);
						}else if(mGreeAcInfo.getWtmr2() == 0){
							mGreeAcInfo.setWtmr2(1);
							mGreeAcInfo.setWtmr2Min(mHourWheelView.getCurrentItem()*60+mMinWheelView.getCurrentItem());
							mGreeAcInfo.setWschOn(0);
							mGreeAcInfo.setWschOff(0);
						}else{
							mGreeAcInfo.setWtmr3(1);
							mGreeAcInfo.setWtmr3Min(mHourWheelView.getCurrentItem()*60+mMinWheelView.getCurrentItem());
							mGreeAcInfo.setWschOn(0);
							mGreeAcInfo.setWschOff(0);
						}
						back();
					}
				});
			}
		});
	}
	
	/**
	 * Formats the phone's current time as "yyyy-MM-dd HH:mm:ss" in the default time zone. It
	 * writes that string to the deviceTime field of the device addressed by its MAC, showing the
	 * synchronising text while the request runs.
	 */
	private void setDevicePhoneTime(){
		String timeStr;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		timeStr = df.format(date);
		DeviceControlParam<String> control = new DeviceControlParam<String>();
		control.setSub(mSubDevice.getMac());
		control.getOpt().add(GreeAcFieldInfo.deviceTime);
		control.getP().add(timeStr);
		GreeNewProtocolPackControlUnit controlUnit = new GreeNewProtocolPackControlUnit(this);
		controlUnit.accesserDialog(mSubDevice, this.getString(R.string.synchroing), control,null, new GreeNewProtocolPackControlUnit.ControlLister(){
			@Override
			public void fail() {
			}

			@Override
			public <T> void success(T t) {
				CommonUnit.toastShow(GreeHotWaterTimerSetWaterActivity.this, R.string.synchro_success);
			}
		});
	}
	
	/**
	 * Builds a state query for the deviceTime column only, serialises it to JSON and encrypts it
	 * with the device public key. It wraps the result with i set to 0, the device cid and the
	 * user's id and cid, and sends it to the device's server off the main thread. The raw reply,
	 * possibly null, goes to onPostExecute.
	 */
	class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResult> {

		@Override
		protected PackInfoResult doInBackground(Void... params) {
			QueryDeviceStateParam dataParam = new QueryDeviceStateParam();
			dataParam.setMac(mSubDevice.getMac());
			dataParam.getCols().add(GreeAcFieldInfo.deviceTime);
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(dataParam),mSubDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult info = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), 
					mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
			return info;
		}
		
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			// Any exception from decryption, JSON parsing, an empty dat list or an unparseable
			// time is caught below and ignored, so a bad reply shows nothing.
			try {
				// The activity may have closed while the request ran; no alert is shown on a
				// finishing screen.
				if (isFinishing()) { 
					return ;
				}
				if(null != result && !TextUtils.isEmpty(result.getPack())){
					String data;
					// The reply's i value chooses the key: 0 decrypts with the device public key,
					// any other value uses the fixed key string.
					if(result.getI() == 0){
						data = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
					}else{
						data = DecryptUnit.Decrypt(result.getPack(), "DEVICE_KEY_PLACEHOLDER");
					}
					if(null != data){
						QueryDeviceStateResult<String> dst = JSON.
								parseObject(data,QueryDeviceStateResult.class);
						if(null != dst){
							// Only deviceTime was requested, so the first dat entry is the device
							// clock string.
							String time = (String)dst.getDat().get(0);
							LogUnit.i("device time", time+"");
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date sd = df.parse(time);
							// The threshold 1000*60*3 is 180000 ms. A device at 10:00:00 with the
							// phone at 10:04:00 differs by 240000 ms and triggers the alert, and
							// the absolute value catches either direction.
							if(Math.abs(sd.getTime()-System.currentTimeMillis()) > 1000*60*3){
								BLAlert.showAlert(GreeHotWaterTimerSetWaterActivity.this, GreeHotWaterTimerSetWaterActivity.this.getString(R.string.hint),getString(R.string.device_time_diff_hint,time), getString(R.string.synchro), getString(R.string.not_synchro), new BLAlert.OnAlertSelectId() {		
									@Override
									public void onClick(int whichButton) {
										// Button index 0 starts the sync; any other choice leaves
										// the device clock as it is.
										if(whichButton == 0){
											setDevicePhoneTime();
										}
									}
								});
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
