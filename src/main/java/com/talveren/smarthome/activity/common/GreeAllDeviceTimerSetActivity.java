/*
 * Edits one timer for a device and a chosen set of its devices, then saves it to the device over
 * the network. onCreate copies the timer passed in the intent, or starts a new one at the phone's
 * current time, into mGreeTimerInfo. The wheels, on/off buttons and weekday buttons edit the
 * fields mHour, mMin, mSwitchState and mWeeks, and initView repaints the buttons after each
 * change. Two child screens supply the timer name and the device list through onActivityResult.
 * Save runs SaveTimerTask, which reads back the existing timers when adding one, picks a free id,
 * encrypts the timer JSON with the device key and reports the reply.
 */
package com.talveren.smarthome.activity.common;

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
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.entity.GreeQueryTimerParmEntity;
import com.talveren.smarthome.entity.GreeQueryTimerResultEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class GreeAllDeviceTimerSetActivity extends TitleActivity {
	
	private WheelView mHourWheelView;

	private WheelView mMinWheelView;
	
	private Button mTypeOnButton;
	
	private Button mTypeOffButton;
	
	private Button mWeek1Button;
	private Button mWeek2Button;
	private Button mWeek3Button;
	private Button mWeek4Button;
	private Button mWeek5Button;
	private Button mWeek6Button;
	private Button mWeek7Button;
	
	private int mHour;
	
	private int mMin;
	
	/**
	 * On/off action the timer sends: 0 means off and anything else means on. It is sent as the
	 * only value in the command's P list.
	 */
	private int mSwitchState;
	
	/**
	 * True when no timer came in the intent. SaveTimerTask then queries the device's timers and
	 * assigns a free id; otherwise the existing id is kept and the "updateT" request is sent.
	 */
	private boolean mAddNewTimer = true;
	
	private TextView mTimerNameView;
	
	private TextView mDeviceInfoView;
	
	/**
	 * MAC of the device whose entry in GreeApplaction.allDeviceList supplies the key, cid, device
	 * type and server for every request; null until a device is known, which blocks saving.
	 */
	private String mMainDeviceMac;
	
	/**
	 * MACs copied into the single command's mac list on save; replaced as a whole by the list
	 * returned from the device picker.
	 */
	private ArrayList<String> mDeviceList = new ArrayList<String>();
	
	/**
	 * Outgoing request body; it is built as a copy of the incoming timer, so editing never touches
	 * the entity passed in the intent.
	 */
	private GreeSetTimerInfoParamEntity mGreeTimerInfo;
	
	//周日~周六是否生效，1为生效
	private int[] mWeeks = new int[7];

	private LinearLayout mSelectDeviceLayout;
	
	private MyProgressDialog myProgressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_set_layout);
		setTitle(R.string.reservation_edit);
		setBackVisible();
		
		// A missing "INTENT_ACTION" extra means a new timer; otherwise its fields are copied one
		// by one.
		GreeDomestiTimerInfoEntity greeTimerInfo = (GreeDomestiTimerInfoEntity) getIntent()
				.getSerializableExtra("INTENT_ACTION");
		mMainDeviceMac = getIntent().getStringExtra("INTENT_MAC");
		if (greeTimerInfo == null) {
			mAddNewTimer = true;
			mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
			mGreeTimerInfo.setHr(CommonUtil.getPhoneHour());
			mGreeTimerInfo.setMin(CommonUtil.getPhoneMin());
			// A new timer starts at the phone's current hour and minute with the "on" action
			// selected (mSwitchState = 1).
			mGreeTimerInfo.setEnable(0);
			mSwitchState = 1;
			//添加定时器时，t指令为"setT"
			mGreeTimerInfo.setT("setT");
		} else {
			mAddNewTimer = false;
			mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable());
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			//修改定时器，t指令为"updateT"
			mGreeTimerInfo.setT("updateT");
			try {
				// Reads the first parameter of the first command as the on/off state; if the
				// command list, its P list or the parse fails, the exception is swallowed and
				// mSwitchState keeps its default of 0 (off).
				mSwitchState = Integer.parseInt(String.valueOf(greeTimerInfo.getCmd().get(0).getP().get(0)));
			} catch (Exception e) {
			}
		}
		
		// Only the first command's MAC list is loaded, since save always writes exactly one
		// command.
		if(!(mGreeTimerInfo.getCmd().isEmpty())){
			mDeviceList.addAll(mGreeTimerInfo.getCmd().get(0).getMac());
		}
		
		mHour = mGreeTimerInfo.getHr();
		mMin = mGreeTimerInfo.getMin();
		// mWeeks now refers to the timer's own week array, so the weekday toggles change it in
		// place.
		mWeeks = mGreeTimerInfo.getWeek();

		// findView must run first because every later step uses the views; initWeelView sets the
		// adapters before initItemWeelView moves the wheels to mHour and mMin.
		findView();
		setListener();
		initWeelView();
		initView();
		initNameView();// 初始化名称控件
		initItemWeelView();
		initSelectView();
		
	}



	private void findView() {
		mHourWheelView = (WheelView) findViewById(R.id.wheel_hour);
		mMinWheelView = (WheelView) findViewById(R.id.wheel_min);
		mTimerNameView = (TextView) findViewById(R.id.timer_name);
		mTypeOffButton = (Button) findViewById(R.id.type_off);
		mTypeOnButton = (Button) findViewById(R.id.type_on);
		mWeek1Button = (Button) findViewById(R.id.week_one);//一
		mWeek2Button = (Button) findViewById(R.id.week_two);//二
		mWeek3Button = (Button) findViewById(R.id.week_three);//三
		mWeek4Button = (Button) findViewById(R.id.week_four);//四
		mWeek5Button = (Button) findViewById(R.id.week_five);//五
		mWeek6Button = (Button) findViewById(R.id.week_six);//六
		mWeek7Button = (Button) findViewById(R.id.week_seven);//日
		mSelectDeviceLayout = (LinearLayout) findViewById(R.id.selected_device_layout);
		mDeviceInfoView = (TextView) findViewById(R.id.device_name);
	}

	private void initWeelView() {
		mHourWheelView.setCyclic(true);
		mMinWheelView.setCyclic(true);
		// Wheel position equals the value, 0–23 and 0–59, so getCurrentItem() can be saved
		// directly as hour and minute.
		mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mHourWheelView.setVisibleItems(3);
		mMinWheelView.setVisibleItems(3);
	}

	private void setListener(){
		
		mTimerNameView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GreeAllDeviceTimerSetActivity.this, EditNameActivity.class);
				intent.putExtra("INTENT_NAME", mTimerNameView.getText().toString());
				// Request code 5 is matched in onActivityResult to take the edited name back.
				startActivityForResult(intent, 5);
				
			}
		});
		
		mSelectDeviceLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
	            intent.setClass(GreeAllDeviceTimerSetActivity.this, GreeDeviceListActivity.class);
	            intent.putExtra("INTENT_ACTION", mMainDeviceMac);
	            intent.putStringArrayListExtra("INTENT_LIST", mDeviceList);
	            // Request code 9 returns a new main MAC and device list; the current list is
	            // passed so the picker can show the current selection.
	            startActivityForResult(intent, 9);
				
			}
		});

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
		mWeek7Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The button labelled Sunday toggles index 0; the other buttons map Monday to
				// Saturday onto indexes 1–6, matching the Sunday-first order of mWeeks.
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

	/** 根据活动时开关时间的状态填充图标显示 **/
	private void initView() {

		// A selected button gets the pressed background and white text, an unselected one the
		// normal background and black text; the same rule is used for every weekday below.
		if (mSwitchState == 0) {
			mTypeOffButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOffButton.setTextColor(getResources().getColor(R.color.white));
			mTypeOnButton.setTextColor(getResources().getColor(R.color.eair_text_black));

		} else {
			mTypeOffButton.setBackgroundResource(R.drawable.btn_normal);
			mTypeOnButton.setBackgroundResource(R.drawable.btn_press);
			mTypeOffButton.setTextColor(getResources().getColor(R.color.eair_text_black));
			mTypeOnButton.setTextColor(getResources().getColor(R.color.white));
		}
		
		if(mWeeks[0] == 1){
			
			mWeek7Button.setBackgroundResource(R.drawable.btn_press);
			mWeek7Button.setTextColor(getResources().getColor(R.color.white));
			
		}else{
			
			mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek7Button.setTextColor(getResources().getColor(R.color.eair_text_black));
			
		}
		
		if(mWeeks[1] == 1){
			
			mWeek1Button.setBackgroundResource(R.drawable.btn_press);
			mWeek1Button.setTextColor(getResources().getColor(R.color.white));
		}else{
			
			mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek1Button.setTextColor(getResources().getColor(R.color.eair_text_black));
			
		}
		
		if(mWeeks[2] == 1){
			
			mWeek2Button.setBackgroundResource(R.drawable.btn_press);
			mWeek2Button.setTextColor(getResources().getColor(R.color.white));
			
		}else{
			
			mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek2Button.setTextColor(getResources().getColor(R.color.eair_text_black));
			
		}
		
		if(mWeeks[3] == 1){
			
			mWeek3Button.setBackgroundResource(R.drawable.btn_press);
			mWeek3Button.setTextColor(getResources().getColor(R.color.white));
			
		}else{
			
			mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek3Button.setTextColor(getResources().getColor(R.color.eair_text_black));
			
		}
		
		if(mWeeks[4] == 1){
			
			mWeek4Button.setBackgroundResource(R.drawable.btn_press);
			mWeek4Button.setTextColor(getResources().getColor(R.color.white));
			
		}else{
			
			mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek4Button.setTextColor(getResources().getColor(R.color.eair_text_black));
			
		}
		
		if(mWeeks[5] == 1){
			
			mWeek5Button.setBackgroundResource(R.drawable.btn_press);
			mWeek5Button.setTextColor(getResources().getColor(R.color.white));
			
		}else{
			
			mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek5Button.setTextColor(getResources().getColor(R.color.eair_text_black));
			
		}
		
		if(mWeeks[6] == 1){
			
			mWeek6Button.setBackgroundResource(R.drawable.btn_press);
			mWeek6Button.setTextColor(getResources().getColor(R.color.white));
			
		}else{
			
			mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek6Button.setTextColor(getResources().getColor(R.color.eair_text_black));
			
		}
	}

	private void initNameView(){
		
		try {
			if(mGreeTimerInfo.getName() != null){
				// The stored name is a string form of the UTF-8 bytes;
				// CommonUtil.parseStringToByte turns it back into bytes, the reverse of
				// CommonUtil.parseData used when saving.
				mTimerNameView.setText(new String(CommonUtil.parseStringToByte(mGreeTimerInfo.getName()), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
	}
	
	/** 保存定时 **/
	private void saveTimer(){
		
		// Finds the entry for mMainDeviceMac; if MACs repeat, the last match wins, and if none
		// matches, device keeps its previous value.
		for(ManageDeviceEntity manageDevice: GreeApplaction.allDeviceList){
			
			if(manageDevice.getMac().equals(mMainDeviceMac)){
				
				device = manageDevice;
			}
		}
		
		String name = mTimerNameView.getText().toString();
		if (TextUtils.isEmpty(name)) {
			CommonUtil.toastShow(this, R.string.input_name);
			return;
		} else {
			try {
				byte[] namrBytes = name.getBytes("utf-8");
				// The limit counts UTF-8 bytes, not characters: "Bedroom" is 7 bytes and passes,
				// while seven three-byte CJK characters make 21 bytes and are rejected.
				if (namrBytes.length > 20) {
					CommonUtil.toastShow(this, R.string.name_lenght_too_much);
					return;
				} else {
					if(mMainDeviceMac == null || mDeviceList.isEmpty()){
						
						CommonUtil.toastShow(this, R.string.no_choose_device_result);
						return;
					}
					// Devices of type 10301 are refused here, so that branch in SaveTimerTask is
					// not reached from this method.
					if(device.getDeviceType() == 10301){
						
						CommonUtil.toastShow(this, R.string.this_device_not_support_this_function);
						return;
					}
					// The name travels to the task in its CommonUtil.parseData form and is stored
					// as the timer name.
					new SaveTimerTask().execute(CommonUtil.parseData(namrBytes));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	private ManageDeviceEntity device;
	
	/**
	 * Sends the timer on a background thread; onPreExecute shows a progress dialog that
	 * onPostExecute always dismisses, whatever the outcome.
	 */
	private class SaveTimerTask extends AsyncTask<String, Void, PackInfoResultEntity>{

		/**
		 * Set in doInBackground and read again in onPostExecute to pick the decryption key, so the
		 * lookup must run before the reply is handled.
		 */
		private ManageDeviceEntity device;
		
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeAllDeviceTimerSetActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResultEntity doInBackground(String... params) {
			
			try {
				
				for(ManageDeviceEntity manageDevice: GreeApplaction.allDeviceList){
					
					if(manageDevice.getMac().equals(mMainDeviceMac)){
						
						device = manageDevice;
					}
				}
				// The hour and minute come straight from the wheels at save time; mHour and mMin
				// only set the starting positions.
				mGreeTimerInfo.setHr(mHourWheelView.getCurrentItem());
				mGreeTimerInfo.setMin(mMinWheelView.getCurrentItem());

				GreeTimerCommadInfoEntity<Integer> commadInfo = new GreeTimerCommadInfoEntity<Integer>();
				commadInfo.getMac().addAll(mDeviceList);
				// The command targets field Pow, except for type 10301, which uses the mode field
				// instead.
				if(device.getDeviceType() == 10301){
					
					commadInfo.getOpt().add(GreeElectricalLifeFieldInfoEntity.mode);
				}else{
					commadInfo.getOpt().add(GreeAcFieldInfoEntity.Pow);
				}
				commadInfo.getP().add(mSwitchState);
				
				// Clearing first leaves exactly one command, replacing whatever the edited timer
				// carried.
				mGreeTimerInfo.getCmd().clear();
				mGreeTimerInfo.getCmd().add(commadInfo);
				
				mGreeTimerInfo.setWeek(mWeeks);
				mGreeTimerInfo.setName(params[0]);
				// Every save writes enable as 0, whatever the incoming timer held.
				mGreeTimerInfo.setEnable(0);
				//通知智能模块新增(或修改)的时间与哪个时区的时间一致
				mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())/3600/1000);
				// Adding needs the current list: a failed query returns null (a network error),
				// ten or more timers return the -10000 marker, and otherwise the lowest free id is
				// used.
				if (mAddNewTimer) {
					ArrayList<GreeDomestiTimerInfoEntity> timeList = queryDeviceTimeList(device);
					if (timeList == null) {
						return null;
					} else if (timeList.size() >= 10) {
						// The entity is built locally and never sent; onPostExecute recognises r
						// == -10000 and shows that error code's message.
						PackInfoResultEntity entity = new PackInfoResultEntity();
						entity.setR(-10000);
						return entity;
					} else {
						mGreeTimerInfo.setId(getTimerId(timeList));
					}
				}
				// The whole timer is serialised to JSON and encrypted with the device's public
				// key; i = 0 in the envelope marks that key choice.
				String pack = DecryptUtil.Encrypt(
						JSON.toJSONString(mGreeTimerInfo),
						device.getPublicKey());
				LogUtil.e("pm", "save timer info:"+JSON.toJSONString(mGreeTimerInfo));
				PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(device.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				// Any exception above, including a failed lookup or encryption, ends in null,
				// which is shown as a network error.
				return GreeApplaction.mGreeNetWorkUtil
						.sendData(device.getMac(), device.getSvr(),
								packInfoParam, PackInfoResultEntity.class);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUtil.toastShow(GreeAllDeviceTimerSetActivity.this,
						R.string.err_network);
			} else {
				if (result.getR() == -10000) {
					GreeErrCodeEntity.showErrMessage(
							GreeAllDeviceTimerSetActivity.this, result.getR());
					return;
				}
				String resultJson;
				// i == 0 means the reply is encrypted with the device key; any other value means
				// it uses the fixed key string.
				if(result.getI() == 0){
					resultJson = DecryptUtil.Decrypt(
							result.getPack(), device.getPublicKey());
				}else{
					resultJson = DecryptUtil.Decrypt(
							result.getPack(), "YOUR_GENERIC_KEY");
				}
				LogUtil.e("pm", "save timer result:"+JSON.toJSONString(result));
				// An empty decrypted body, or one that parses to null, is treated as a network
				// error.
				if (!TextUtils.isEmpty(resultJson)) {
					GreeTimerResultEntity greeTimerResult = JSON.parseObject(
							resultJson, GreeTimerResultEntity.class);
					if (greeTimerResult == null) {
						CommonUtil.toastShow(GreeAllDeviceTimerSetActivity.this,
								R.string.err_network);
					} else if (greeTimerResult.getR() == 200) {
						CommonUtil.toastShow(GreeAllDeviceTimerSetActivity.this,
								R.string.save_success);
						back();
					} else {
						GreeErrCodeEntity.showErrMessage(
								GreeAllDeviceTimerSetActivity.this,
								greeTimerResult.getR());
					}
				} else {
					CommonUtil.toastShow(GreeAllDeviceTimerSetActivity.this,
							R.string.err_network);
				}
			}
		}
		
	}
	
	/** 查询设备上面已有的定时器 **/
	private ArrayList<GreeDomestiTimerInfoEntity> queryDeviceTimeList(ManageDeviceEntity device){
		// Pages through the device's timers one per request, reusing the same envelope and
		// changing only the encrypted index.
		ArrayList<GreeDomestiTimerInfoEntity> greeTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();
		final int QUERY_UNIT = 1;// 一次只查询一条
		GreeQueryTimerParmEntity greeQueryTimerParm = new GreeQueryTimerParmEntity();
		greeQueryTimerParm.setCount(QUERY_UNIT);
		greeQueryTimerParm.setIndex(0);
		PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
		packInfoParam.setPack(DecryptUtil.Encrypt(
				JSON.toJSONString(greeQueryTimerParm),
				device.getPublicKey()));
		packInfoParam.setI(0);
		packInfoParam.setTcid(device.getCid());
		packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
		packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
		GreeQueryTimerResultEntity timeResult = queryTimer(packInfoParam, device);
		// If the first query fails, the method returns null, which the caller reports as a
		// network error.
		if (timeResult == null) {
			return null;
		}
		if (timeResult != null) {
			greeTimerList.addAll(timeResult.getList());
			if (greeTimerList.size() < timeResult.getTotal()) {
				// With QUERY_UNIT 1 the bound is total / 1 + total % 1 = total, so for a total of
				// 4 the indexes 1, 2 and 3 are fetched after index 0, and any failed page returns
				// null for the whole list.
				for (int i = 1; i < timeResult.getTotal() / QUERY_UNIT
						+ timeResult.getTotal() % QUERY_UNIT; i++) {
					greeQueryTimerParm.setIndex(i);
					packInfoParam.setPack(DecryptUtil.Encrypt(
							JSON.toJSONString(greeQueryTimerParm),
							device.getPublicKey()));
					GreeQueryTimerResultEntity otherTimerResult = queryTimer(
							packInfoParam, device);
					if (otherTimerResult == null) {
						return null;
					} else {
						greeTimerList.addAll(otherTimerResult.getList());
					}
				}
			}
		}
		return greeTimerList;
	}
	
	/** 发送查询时间的操作指令 **/
	private GreeQueryTimerResultEntity queryTimer(PackInfoParamEntity packInfoParam,
			ManageDeviceEntity device){
		GreeQueryTimerResultEntity entity = null;
		PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil
				.sendData(device.getMac(), device.getSvr(),
						packInfoParam, PackInfoResultEntity.class);
		// A missing reply or empty pack is null; otherwise the pack is decrypted with the device
		// key when i == 0, or the fixed key otherwise, and parsed into the result entity.
		if (result == null || TextUtils.isEmpty(result.getPack())) {
			return null;
		} else {
			String timerJson;
			if(result.getI() == 0){
				timerJson = DecryptUtil.Decrypt(
						result.getPack(), device.getPublicKey());
			}else{
				timerJson = DecryptUtil.Decrypt(
						result.getPack(), "YOUR_GENERIC_KEY");
			}
			entity = JSON.parseObject(timerJson,
					GreeQueryTimerResultEntity.class);
		}
		
		return entity;
	}
	
	/** 查找一个空闲的定时器id **/
	private int getTimerId(ArrayList<GreeDomestiTimerInfoEntity> allTimerList){
		// Returns the lowest id from 0 to 9 not used by any listed timer: ids {0, 1, 3} give 2; if
		// all ten are taken it falls back to 0.
		for(int i=0;i<10;i++){
			boolean inList = false;
			for(GreeDomestiTimerInfoEntity greeTimerInfo : allTimerList){

				if(i==greeTimerInfo.getId()){
					inList = true;
					break;
				}
			}
			if(inList){
				continue;
			}else{
				return i;
			}
		}
		return 0;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is required, so backing out of either child screen keeps the current MAC,
        // device list and name.
        if(resultCode == RESULT_OK && requestCode == 9){
            mMainDeviceMac = data.getStringExtra("INTENT_ACTION");
            mDeviceList = data.getStringArrayListExtra("INTENT_LIST");
            LogUtil.e("pm", "mMainDeviceMac:"+mMainDeviceMac+"\nmDeviceList:"+mDeviceList);
            initSelectView();
        }else if(resultCode == RESULT_OK && requestCode == 5){
        	
        	mTimerNameView.setText(data.getStringExtra("INTENT_NAME"));
        }
    }
	
	/** 初始化被选中的设备信息 **/
	private void initSelectView(){
        try {
        	// Without a main MAC the label shows the "choose device" prompt; otherwise the labels
        	// depend on the main device's type.
        	if(mMainDeviceMac != null){
        		
        		ManageDeviceEntity mainDevice = new ManageDeviceEntity();
            	
            	for(ManageDeviceEntity manageDevice: GreeApplaction.allDeviceList){
            		
            		if(manageDevice.getMac().equals(mMainDeviceMac)){
            			
            			mainDevice = manageDevice;
            		}
            	}
            	if(mainDevice != null){
            		// Type 10201 resolves each selected MAC against all stored sub-devices; types
            		// 10001 and 10301 resolve them against GreeApplaction.allDeviceList; any other
            		// type leaves the label unchanged.
            		if(mainDevice.getDeviceType() == 10201){
                		
                		StringBuffer deviceInfo = new StringBuffer();
                		for(String mac: mDeviceList){
                			
                			SubDeviceEntity subDevice = null;
                			// The DAO is created and the full sub-device table is read again for
                			// every selected MAC.
                			SubDeviceDao subDeviceDao = new SubDeviceDao(getHelper());
                			List<SubDeviceEntity> list = subDeviceDao.queryAllSubDevice();
                			LogUtil.e("pm", "subdevicedao:"+JSON.toJSONString(list));
                			for(SubDeviceEntity mSubDevice: list){
                				
                				if(mSubDevice.getSubMac().equals(mac)){
                					
                					subDevice = mSubDevice;
                					break;
                				}
                			}
                			// MACs with no matching record are skipped, so the label can list
                			// fewer names than mDeviceList holds.
                			if(subDevice != null){
                				
                				deviceInfo.append(subDevice.getSubDeviceName()).append(",");
                			}
                		}
                		// Drops the trailing comma: "Bedroom,Hall," becomes "Bedroom,Hall"; if
                		// nothing matched, the label keeps its previous text.
                		if(deviceInfo.length() > 0)
                			mDeviceInfoView.setText(deviceInfo.substring(0, deviceInfo.length()-1));
                	}else if(mainDevice.getDeviceType() == 10001 || mainDevice.getDeviceType() == 10301){
                		
                		StringBuffer deviceInfo = new StringBuffer();
                		for(String mac: mDeviceList){
                			
                			ManageDeviceEntity subDevice = null;
                			for(ManageDeviceEntity manageDevice: GreeApplaction.allDeviceList){
                				
                				if(manageDevice.getMac().equals(mac)){
                					
                					subDevice = manageDevice;
                					break;
                				}
                			}
                			if(subDevice != null){
                				
                				deviceInfo.append(subDevice.getDeviceName()).append(",");
                			}
                		}
                		// Same trailing-comma trim as above; an empty result leaves the earlier
                		// label text in place.
                		if(deviceInfo.length() > 0)
                			mDeviceInfoView.setText(deviceInfo.substring(0, deviceInfo.length()-1));
                	}
            	}
        	}else{
        		//提示请选择设备
        		mDeviceInfoView.setText(R.string.plz_choose_device);
        	}
        	
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen goes to the background.
		closeInputMethod();
	}
	
	/**
	 *  屏蔽键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only the initial ACTION_DOWN closes the keyboard; the event is still passed on to the
		// default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);

	}
	
	/**
	 * 隐藏软键盘 
	 */
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Does nothing unless a focused view with a window token exists, since
		// hideSoftInputFromWindow needs that token.
		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() !=  null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
