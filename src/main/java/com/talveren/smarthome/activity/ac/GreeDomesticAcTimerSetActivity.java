/*
 * Lets the user edit one weekly air-conditioner timer: an hour and a minute chosen on two wheels,
 * an on or off action, and seven day toggles. All of this state lives in fields of
 * GreeDomesticAcPresenter (mSwitchState, mWeeks, mHour, mMin, mGreeTimerInfo), which the activity
 * reads and writes directly. Each button handler changes that state and then calls initView to
 * repaint. When the screen is created, QueryDeviceTimerTask reads the device clock and offers to
 * sync it if it is more than three minutes off. SaveTimerTask copies the wheel values and the
 * presenter state into the timer info, encrypts it as JSON, sends it, then decrypts the reply and
 * reports the outcome.
 */
package com.talveren.smarthome.activity.ac;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.EditNameActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.presenter.ac.GreeDomesticAcPresenter;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 定时设置
 */
public class GreeDomesticAcTimerSetActivity extends TitleActivity implements IDomesticAcView {
	// Key used to decrypt packs whose "i" flag is not 0
	private static final String DEFAULT_PACK_KEY = "DEFAULT_PACK_KEY";

	/**
	 * The hour adapter starts at 0, so a wheel index equals the hour it shows; the same holds for
	 * minutes.
	 */
	private WheelView mHourWheelView;//时table
	private WheelView mMinWheelView;//分table
	private TextView mTimerNameView;
	private TextView mDeviceName;
	private Button mTypeOffButton;
	private Button mTypeOnButton;
	private Button mWeek1Button;
	private Button mWeek2Button;
	private Button mWeek3Button;
	private Button mWeek4Button;
	private Button mWeek5Button;
	private Button mWeek6Button;
	private Button mWeek7Button;
	
	/**
	 * Owns the device, the timer info, the switch state and the day array that the handlers and
	 * initView share.
	 */
	private GreeDomesticAcPresenter mGreeDomesticAcPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_set_layout);
		setTitle(R.string.reservation_edit);
		setBackVisible();
		// The presenter gets this activity both as context and as its view; initTimer runs before
		// the init calls below, which read the presenter's fields.
		mGreeDomesticAcPresenter=new GreeDomesticAcPresenter(this,this);
		mGreeDomesticAcPresenter.initTimer();
		findView();
		setListener();
		// The adapters are installed before initItemWeelView positions the wheels from mHour and
		// mMin.
		initWeelView();
		initView();
		initNameView();
		initItemWeelView();
		mDeviceName.setText(mGreeDomesticAcPresenter.mDevice.getDeviceName());
		// Starts the device-clock check in the background once for each creation of the activity.
		new QueryDeviceTimerTask().execute();
	}

	private void findView(){
		mHourWheelView=(WheelView) findViewById(R.id.wheel_hour);
		mMinWheelView=(WheelView) findViewById(R.id.wheel_min);
		mTimerNameView=(TextView) findViewById(R.id.timer_name);
		mDeviceName=(TextView) findViewById(R.id.device_name);
		mTypeOffButton=(Button) findViewById(R.id.type_off);
		mTypeOnButton=(Button) findViewById(R.id.type_on);
		mWeek1Button=(Button) findViewById(R.id.week_one);
		mWeek2Button=(Button) findViewById(R.id.week_two);
		mWeek3Button=(Button) findViewById(R.id.week_three);
		mWeek4Button=(Button) findViewById(R.id.week_four);
		mWeek5Button=(Button) findViewById(R.id.week_five);
		mWeek6Button=(Button) findViewById(R.id.week_six);
		mWeek7Button=(Button) findViewById(R.id.week_seven);
	}
	/**
	 * Both wheels wrap around, so scrolling past 23 or 59 returns to 00; "%02d" pads each value,
	 * so index 7 shows as "07".
	 */
	private void initWeelView() {
		mHourWheelView.setCyclic(true);
		mMinWheelView.setCyclic(true);

		mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mHourWheelView.setVisibleItems(3);
		mMinWheelView.setVisibleItems(3);
	}
	
	private void setListener(){
		mTimerNameView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				Intent intent  = new Intent();
				intent.setClass(GreeDomesticAcTimerSetActivity.this, EditNameActivity.class);
				intent.putExtra("INTENT_NAME", mTimerNameView.getText().toString());
				// Request code 5 is the value onActivityResult checks before it accepts the
				// returned name.
				startActivityForResult(intent,5);
			}
		});
		mTypeOffButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				// 0 means off; initView treats any other value as on.
				mGreeDomesticAcPresenter.mSwitchState=0;
				initView();
			}
		});
		mTypeOnButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				mGreeDomesticAcPresenter.mSwitchState=1;
				initView();
			}
		});
		mWeek7Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				// mWeeks[0] belongs to the week_seven button, while indexes 1 to 6 belong to
				// week_one to week_six. Each click sets 1 to 0 and any other value to 1.
				mGreeDomesticAcPresenter.mWeeks[0]=mGreeDomesticAcPresenter.mWeeks[0]==1?0:1;
				initView();
			}
		});
		mWeek1Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				mGreeDomesticAcPresenter.mWeeks[1]=mGreeDomesticAcPresenter.mWeeks[1]==1?0:1;
				initView();
			}
		});
		mWeek2Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				mGreeDomesticAcPresenter.mWeeks[2]=mGreeDomesticAcPresenter.mWeeks[2]==1?0:1;
				initView();
			}
		});
		mWeek3Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				mGreeDomesticAcPresenter.mWeeks[3]=mGreeDomesticAcPresenter.mWeeks[3]==1?0:1;
				initView();
			}
		});
		mWeek4Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				mGreeDomesticAcPresenter.mWeeks[4]=mGreeDomesticAcPresenter.mWeeks[4]==1?0:1;
				initView();
			}
		});
		mWeek5Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				mGreeDomesticAcPresenter.mWeeks[5]=mGreeDomesticAcPresenter.mWeeks[5]==1?0:1;
				initView();
			}
		});
		mWeek6Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				mGreeDomesticAcPresenter.mWeeks[6]=mGreeDomesticAcPresenter.mWeeks[6]==1?0:1;
				initView();
			}
		});
		// Save passes the name currently shown in the label to the presenter's setRightAcTimer.
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				String name = mTimerNameView.getText().toString();
				mGreeDomesticAcPresenter.setRightAcTimer(name);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 5 replaces the label, so a cancelled edit keeps the
		// previous name.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 5) {
				String name = data.getStringExtra("INTENT_NAME");
				mTimerNameView.setText(name);
			}
		}
	}
	
	private void initItemWeelView() {
		// Since wheel indexes equal values, the presenter's hour and minute can be used directly
		// as positions.
		mHourWheelView.setCurrentItem(mGreeDomesticAcPresenter.mHour);
		mMinWheelView.setCurrentItem(mGreeDomesticAcPresenter.mMin);
	}

	@Override
	public void initView() {
		// A pressed background with white text marks the chosen action; the other button gets the
		// normal background with black text.
		if(mGreeDomesticAcPresenter.mSwitchState==0){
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
		// The day buttons are offset by one against the array: index 0 drives week_seven and index
		// n drives week n.
		if(mGreeDomesticAcPresenter.mWeeks[0]==1){
			mWeek7Button.setBackgroundResource(R.drawable.btn_press);
			mWeek7Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek7Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mGreeDomesticAcPresenter.mWeeks[1]==1){
			mWeek1Button.setBackgroundResource(R.drawable.btn_press);
			mWeek1Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek1Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mGreeDomesticAcPresenter.mWeeks[2]==1){
			mWeek2Button.setBackgroundResource(R.drawable.btn_press);
			mWeek2Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek2Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mGreeDomesticAcPresenter.mWeeks[3]==1){
			mWeek3Button.setBackgroundResource(R.drawable.btn_press);
			mWeek3Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek3Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mGreeDomesticAcPresenter.mWeeks[4]==1){
			mWeek4Button.setBackgroundResource(R.drawable.btn_press);
			mWeek4Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek4Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mGreeDomesticAcPresenter.mWeeks[5]==1){
			mWeek5Button.setBackgroundResource(R.drawable.btn_press);
			mWeek5Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek5Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if(mGreeDomesticAcPresenter.mWeeks[6]==1){
			mWeek6Button.setBackgroundResource(R.drawable.btn_press);
			mWeek6Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek6Button.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
	}
	
	private void initNameView() {
		try {
			// The stored name goes through CommonUtil.parseStringToByte and is then decoded as
			// UTF-8. A null name leaves the layout's default text in place, and an encoding
			// exception is only printed.
			if (mGreeDomesticAcPresenter.mGreeTimerInfo.getName() != null) {
				mTimerNameView.setText(new String(
						CommonUtil.parseStringToByte(mGreeDomesticAcPresenter.mGreeTimerInfo.getName()), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the timer; params[0] is the name to store.
	 */
	class SaveTimerTask extends AsyncTask<String, Void, PackInfoResultEntity> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the UI thread before the request starts, and onPostExecute
			// dismisses it first, whatever the outcome.
			myProgressDialog = MyProgressDialog.createDialog(GreeDomesticAcTimerSetActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(String... params) {
			// The wheel indexes are stored as the hour and minute because each index equals its
			// value.
			mGreeDomesticAcPresenter.mGreeTimerInfo.setHr(mHourWheelView.getCurrentItem());
			mGreeDomesticAcPresenter.mGreeTimerInfo.setMin(mMinWheelView.getCurrentItem());
			// Builds one command for this device's MAC with the switch state and the Pow field.
			// Clearing cmd first means the timer carries only this command.
			GreeTimerCommadInfoEntity<Integer> info = new GreeTimerCommadInfoEntity<>();
			info.getMac().add(mGreeDomesticAcPresenter.mDevice.getMac());
			info.getP().add(mGreeDomesticAcPresenter.mSwitchState);
			info.getOpt().add(GreeAcFieldInfoEntity.Pow);
			mGreeDomesticAcPresenter.mGreeTimerInfo.getCmd().clear();
			mGreeDomesticAcPresenter.mGreeTimerInfo.getCmd().add(info);
			mGreeDomesticAcPresenter.mGreeTimerInfo.setWeek(mGreeDomesticAcPresenter.mWeeks);
			mGreeDomesticAcPresenter.mGreeTimerInfo.setName(params[0]);
			// Only a whole-hour offset is sent, taken at the current instant. For example, 28800000 ms
			// / 3600000 = 8, and integer division drops any fraction of an hour.
			mGreeDomesticAcPresenter.mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000 * 60 * 60));
			mGreeDomesticAcPresenter.mGreeTimerInfo.setEnable(0);

			// The whole timer info is serialized with fastjson and encrypted with the device's
			// public key; the log line serializes it again.
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(mGreeDomesticAcPresenter.mGreeTimerInfo),
					mGreeDomesticAcPresenter.mDevice.getPublicKey());
			LogUtil.i("set time json", JSON.toJSONString(mGreeDomesticAcPresenter.mGreeTimerInfo));
			PackInfoParamEntity packInfoParams = new PackInfoParamEntity();
			packInfoParams.setPack(pack);
			packInfoParams.setI(0);
			// The device's cid is sent as tcid, and the user id and user cid come from the
			// application-wide user unit.
			packInfoParams.setTcid(mGreeDomesticAcPresenter.mDevice.getCid());
			packInfoParams.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParams.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			return GreeApplaction.mGreeNetWorkUtil.sendData(mGreeDomesticAcPresenter.mDevice.getMac(),
					mGreeDomesticAcPresenter.mDevice.getSvr(), packInfoParams,
					PackInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity resultEntity) {
			super.onPostExecute(resultEntity);
			myProgressDialog.dismiss();
			// A null result or an empty pack is shown as a network error.
			if (resultEntity != null && !TextUtils.isEmpty(resultEntity.getPack())) {
				if (resultEntity.getPack() != null) {
					String json = null;
					// The reply's getI value picks the key: 0 means the device public key, any
					// other value means DEFAULT_PACK_KEY.
					if (resultEntity.getI() == 0) {
						json = DecryptUtil.Decrypt(resultEntity.getPack(), mGreeDomesticAcPresenter.mDevice.getPublicKey());
					} else {
						json = DecryptUtil.Decrypt(resultEntity.getPack(),
								DEFAULT_PACK_KEY);
					}
					LogUtil.i("Json", json + "");
					// An empty decryption or an unparsable reply shows a system error. A getR
					// value of 200 shows success and closes the screen; any other value goes to
					// GreeErrCodeEntity.showErrMessage.
					if (!TextUtils.isEmpty(json)) {
						GreeTimerResultEntity timerResultEntity = JSON.parseObject(json, GreeTimerResultEntity.class);
						if (timerResultEntity == null) {
							CommonUtil.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.err_system);
						} else if (timerResultEntity.getR() == 200) {
							CommonUtil.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.save_success);
							back();
						} else {
							GreeErrCodeEntity.showErrMessage(GreeDomesticAcTimerSetActivity.this, timerResultEntity.getR());
						}
					} else {
						CommonUtil.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.err_system);
					}
				}
			} else {
				CommonUtil.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.err_network);
			}
		}
	}
	
	/**
	 * Called only from the sync alert below; the presenter's setPhoneTime does the work.
	 */
	private void setDevicePhoneTime(){
		mGreeDomesticAcPresenter.setPhoneTime();
	}
	
	
	/**
	 * Asks the device for its clock so that drift against the phone can be shown before the timer
	 * is saved.
	 */
	public class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity> {

		@Override
		protected PackInfoResultEntity doInBackground(Void... Params) {
			QueryDeviceStateParamEntity queryDeviceStateParamEntity = new QueryDeviceStateParamEntity();
			queryDeviceStateParamEntity.setMac(mGreeDomesticAcPresenter.mDevice.getMac());
			// Exactly one column is requested, which is why onPostExecute reads index 0 of the
			// returned data.
			queryDeviceStateParamEntity.getCols().add(GreeAcFieldInfoEntity.deviceTime);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryDeviceStateParamEntity),
					mGreeDomesticAcPresenter.mDevice.getPublicKey());

			PackInfoParamEntity packInfoParams = new PackInfoParamEntity();
			packInfoParams.setPack(pack);
			packInfoParams.setI(0);
			packInfoParams.setTcid(mGreeDomesticAcPresenter.mDevice.getCid());
			packInfoParams.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParams.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			return GreeApplaction.mGreeNetWorkUtil.sendData(mGreeDomesticAcPresenter.mDevice.getMac(),
					mGreeDomesticAcPresenter.mDevice.getSvr(), packInfoParams,
					PackInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity resultEntity) {
			super.onPostExecute(resultEntity);

			// Any exception in this block is swallowed, for example a ParseException from a bad
			// time string or an index error when the data list is empty, so the check ends with no
			// alert.
			try {
				// The isFinishing check keeps the alert from opening on an activity that is
				// closing.
				if (!isFinishing() && resultEntity != null) {
					if (!TextUtils.isEmpty(resultEntity.getPack())) {
						String json = null;
						if (resultEntity.getI() == 0) {
							json = DecryptUtil.Decrypt(resultEntity.getPack(), mGreeDomesticAcPresenter.mDevice.getPublicKey());
						} else {
							json = DecryptUtil.Decrypt(resultEntity.getPack(),
									DEFAULT_PACK_KEY);
						}

						if (json != null) {
							QueryDeviceStateResultEntity<String> queryDeviceStateResultEntity = JSON.parseObject(json,
									QueryDeviceStateResultEntity.class);
							if (queryDeviceStateResultEntity != null) {
								String deviceTime = queryDeviceStateResultEntity.getDat().get(0);
								LogUtil.i("device time", deviceTime + "");
								// The device time is parsed in the phone's default time zone with
								// the pattern yyyy-MM-dd HH:mm:ss.
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date deviceDate = format.parse(deviceTime);
								// offer to sync when the device clock is more than 3 minutes off
								if (Math.abs(deviceDate.getTime() - System.currentTimeMillis()) > (1000 * 60 * 3)) {
									BLAlert.showAlert(GreeDomesticAcTimerSetActivity.this, getString(R.string.hint),
											getString(R.string.device_time_diff_hint, deviceTime),
											getString(R.string.synchro), getString(R.string.not_synchro),
											new BLAlert.OnAlertSelectId() {
												
												@Override
												public void onClick(int whichButton) {
													// Button index 0 runs the sync; any other choice
													// leaves the device clock as it is.
													if (whichButton == 0)
														setDevicePhoneTime();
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
	 * This and the other empty callbacks from IDomesticAcView have no effect on this screen.
	 */
	@Override
	public void startAnimation(Animation animation, int statu) {
		
	}

	@Override
	public void setCompoundDrawablesWith(int left, int top, int right, int bottom) {
		
	}

	@Override
	public void toActivity() {
		
	}

	@Override
	public void backActivity() {
		// Lets the presenter close this screen through the base class's back().
		back();
	}

	@Override
	public void setViewVisibility(int type, int visib) {
		
	}

	@Override
	public void setViewText(int type, int string) {
		
	}

	/**
	 * Maps a wheel's view id to its current index, which is also the hour or minute value; any
	 * other id returns 0.
	 */
	@Override
	public int getWheelValue(int type) {
		int intTimeValues=0;
		switch (type) {
		case R.id.wheel_hour:
			intTimeValues=mHourWheelView.getCurrentItem();
			break;
		case R.id.wheel_min:
			intTimeValues=mMinWheelView.getCurrentItem();
			break;
		}
		return intTimeValues;
	}

	@Override
	public void setAddView(View view) {
		
	}

	@Override
	public Boolean setViewCheck() {
		return null;
	}

	@Override
	public void upateCheck(String text) {
		
	}

	@Override
	public void initTempUnitView() {
		
	}
}
