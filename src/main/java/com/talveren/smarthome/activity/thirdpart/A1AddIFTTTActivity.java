/*
 * Edits one IFTTT rule held in mIfttt and sends it to the controlled device. Each settings row
 * passes the current rule to a sub-screen under "INTENT_ACTION". The timer screen's answer comes
 * back through onActivityResult, and intents delivered to onNewIntent may carry a chosen device,
 * its command data or a whole rule. After each change initView redraws the summary, and onResume
 * greys or enables the save button. Saving checks the rule, stamps today's date and sends it from
 * EditIftttTask; on success the device's rule list is replaced and the user goes to A1Activity.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkdataparse.IFTTT;
import cn.com.broadlink.blnetworkdataparse.IFTTTResult;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class A1AddIFTTTActivity extends TitleActivity{
	private LinearLayout mSetEnviromentLayout;
	
	private LinearLayout mSetTimerLayout;
	
	private LinearLayout mSetOrderLayout;
	
	private TextView mArrowEnviromentText;
	
	private TextView mArrowTimeText;
	
	private TextView mArrowOrderText;
	
	private TextView mEnviromentText;
	
	private TextView mExectueTimeText;
	
	private TextView mExectueWeekText;
	
	private TextView mOrderText;
	
	/**
	 * Shared by every method here: the listeners send it out, returned intents replace or patch
	 * it, and saveIfttt encodes it.
	 */
	private IFTTT mIfttt;
	
	/**
	 * Indexed by mIfttt.eairSensorType in initView.
	 */
	private String[] mEairSensorNamList;
	
	/**
	 * Indexed by position in the rule's weeks array, so its order must match that array.
	 */
	private String[] mWeeksDay;
	
	private BLNetworkDataParse mBlNetworkDataParse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_add_ifttt_layout);
		setBackVisible();
		setTitle(R.string.ifttt);
		mIfttt = new IFTTT();
		mEairSensorNamList = getResources().getStringArray(R.array.eair_sensor_array);
		mWeeksDay = getResources().getStringArray(R.array.week_array);
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		// Views are looked up before setListener attaches handlers to them.
		findView();
		setListener();
	}
	
	
	private void findView() {
		mSetEnviromentLayout = (LinearLayout)findViewById(R.id.set_environment_layout);
		mSetTimerLayout = (LinearLayout)findViewById(R.id.set_time_layout);
		mSetOrderLayout = (LinearLayout)findViewById(R.id.set_command_layout);
		mEnviromentText = (TextView)findViewById(R.id.environment_value);
		mExectueTimeText = (TextView)findViewById(R.id.exectue_time);
		mExectueWeekText = (TextView)findViewById(R.id.exectue_week);
		mOrderText = (TextView)findViewById(R.id.command);
		mArrowEnviromentText = (TextView)findViewById(R.id.arrow_environment);
		mArrowTimeText = (TextView)findViewById(R.id.arrow_time);
		mArrowOrderText = (TextView)findViewById(R.id.arrow_order);
		
	}
	
	private void setListener(){
		mSetEnviromentLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(A1AddIFTTTActivity.this, A1SetEnvironmentActivity.class);
				startActivity(intent);
				
			}
		});
		
		mSetTimerLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(A1AddIFTTTActivity.this, A1SetTimeActivity.class);
				// Only this screen is started for a result. onActivityResult checks just
				// resultCode, so request code 2 is not used to tell results apart.
				startActivityForResult(intent, 2);
				
			}
		});
		
		mSetOrderLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(A1AddIFTTTActivity.this, A1SelectDeviceAvtivity.class);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen leaves mIfttt unchanged. An OK result must carry the INTENT_ACTION
		// extra, which replaces the whole rule.
		if( RESULT_OK == resultCode) {
			mIfttt = (IFTTT) data.getSerializableExtra("INTENT_ACTION");
			initView();
		}
		
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}


	/**
	 * Applies what a returning screen sent. A device under INTENT_DEVICE fills the rule's target
	 * and command. A rule under INTENT_ACTION is read afterwards and replaces mIfttt, which drops
	 * the target fields just written to the old object.
	 */
	private void getIntentData(Intent intent) {
		Serializable obj = intent.getSerializableExtra("INTENT_DEVICE");
		if(obj != null && obj instanceof ManageDeviceEntity){
			ManageDeviceEntity mSelectDevice = (ManageDeviceEntity) obj;
			mArrowOrderText.setText(mSelectDevice.getDeviceName());
			mIfttt.id = mSelectDevice.getTerminalId();
			mIfttt.mac = mSelectDevice.getMac();
			// In this branch CommonUtil parses the stored key string, while the sub-device branch
			// below takes the raw bytes of the parent's key string.
			mIfttt.publicKey = CommonUtil.parseStringToByte(mSelectDevice.getPublicKey());
			if(mSelectDevice.getDeviceType() == 10002){
				mIfttt.deviceVersion = 0;
				CodeDataEntity selectCode = (CodeDataEntity) intent.getSerializableExtra("INTENT_CODE_DATA");
				// The selected IR code is wrapped by the parse library into the bytes the rule
				// will send.
				BLRM2Irda blrm2Irda = new BLRM2Irda();
				blrm2Irda.irda = selectCode.getIrCode();
				mIfttt.data = 	mBlNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda);
				mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
			}else if(mSelectDevice.getDeviceType() == 10001
					|| mSelectDevice.getDeviceType() == 10016
					|| mSelectDevice.getDeviceType() == 10024) {
				mIfttt.deviceVersion = 0;
				// The command repeats the device's current switch state. State 1 labels it open, 0
				// labels it close, and any other value leaves the previous label.
				mIfttt.data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSelectDevice.getSwitchState());
				switch (mSelectDevice.getSwitchState()) {
				case 0:
					mOrderText.setText(getString(R.string.format_device_close, mSelectDevice.getDeviceName()));
					break;
					
				case 1:
					mOrderText.setText(getString(R.string.format_device_open, mSelectDevice.getDeviceName()));
					break;

				default:
					break;
				}
					
			}else if(mSelectDevice.getDeviceType() == 10015){
				mIfttt.deviceVersion = 0;
				mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
				mIfttt.data = intent.getByteArrayExtra("INTENT_CODE_DATA");
			}
			
		}else if(obj != null){
			// Any other non-null extra is treated as a sub-device, and its key comes from the main
			// device stored under the same mac.
			SubDeviceEntity mSelectDevice = (SubDeviceEntity)obj ;
			try{
				mArrowOrderText.setText(mSelectDevice.getSubDeviceName());
				// mac is set before the parent lookup; if the lookup fails it is cleared, so the
				// rule cannot be saved with a stale key and data.
				mIfttt.mac = mSelectDevice.getMac();
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
				ManageDeviceEntity mainDevice = manageDeviceDao.queryForId(mSelectDevice.getMac());
				mIfttt.publicKey = mainDevice.getPublicKey().getBytes();
				mIfttt.deviceVersion = 0;
				mIfttt.data = intent.getByteArrayExtra("INTENT_CODE_DATA");
				mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
			} catch (Exception e) {
				mIfttt.mac = null;
			}
		}
		IFTTT ifttt = (IFTTT) intent.getSerializableExtra("INTENT_ACTION");
		if(ifttt != null){
			mIfttt = ifttt;
		}
		// Android calls onResume after onNewIntent, so the save button state is refreshed after
		// this as well.
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initSaveButton();
	}
	
	private void initSaveButton(){
		// Only the sensor and the target are checked here; an empty command is caught later by
		// saveIfttt.
		if(mIfttt.eairSensorType == -1 || TextUtils.isEmpty(mIfttt.mac)){
			setRightButtonTextColor(getResources().getColor(R.color.eair_text_gray));
		}else{
			setRightButtonTextColor(getResources().getColor(R.color.title_btn_text_selector));
		}
	}

	private void initView() {
		// A sensor type of -1 means none is chosen, so the environment summary keeps its previous
		// text.
		if(mIfttt.eairSensorType != - 1){
			mArrowEnviromentText.setText(mEairSensorNamList[mIfttt.eairSensorType]);
			StringBuffer triggerValue = new StringBuffer() ;
			triggerValue.append(mEairSensorNamList[mIfttt.eairSensorType]);
			// For sensor type 3 the up/down wording is swapped: trigger 0 reads down there and up
			// elsewhere, and trigger 1 the reverse. For example, type 0 with trigger 0 and value
			// 25 gives the type-0 name, the up text and the temperature format filled with 25.
			switch (mIfttt.eairTrigger) {
			case 0:
				if(mIfttt.eairSensorType == 3){
					triggerValue.append(getString(R.string.down));
				}else{
					triggerValue.append(getString(R.string.up));
				}
				break;
			case 1:
				if(mIfttt.eairSensorType == 3){
					triggerValue.append(getString(R.string.up));
				}else{
					triggerValue.append(getString(R.string.down));
				}
				break;
			default:
				break;
			}
			switch (mIfttt.eairSensorType) {
			case 0:
				mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.temperature_2, 0, 0, 0);
				triggerValue.append(getResources().getString(R.string.format_tem_unit, mIfttt.eairSensorValueInteger));
				break;
				
			case 1:
				mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.water_2, 0, 0, 0);
				triggerValue.append(getResources().getString(R.string.format_tem_percent, mIfttt.eairSensorValueInteger));
				break;
				
			case 2:
				mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.sun2, 0, 0, 0);
				// For types 2 to 4 the value is an index into a label array, so it must lie within
				// that array.
				String ligts[] = getResources().getStringArray(R.array.light_array);
				triggerValue.append(ligts[mIfttt.eairSensorValueInteger]);
				break;
				
			case 3:
				mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.air_2, 0, 0, 0);
				String airs[] = getResources().getStringArray(R.array.air_array);
				triggerValue.append(airs[mIfttt.eairSensorValueInteger]);
				break;
				
			case 4:
				mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.sound_2, 0, 0, 0);
				String voices[] = getResources().getStringArray(R.array.voice_array);
				triggerValue.append(voices[mIfttt.eairSensorValueInteger]);
				break;

			default:
				break;
			}

			mEnviromentText.setText(triggerValue);
		}
		
		// timeEnable 1 shows the start and end times and the days taken from the start time's
		// weeks; any other value hides both lines.
		if(mIfttt.timeEnable == 1){
			mExectueTimeText.setVisibility(View.VISIBLE);
			mExectueWeekText.setVisibility(View.VISIBLE);
			mExectueTimeText.setText(formatTime(mIfttt.mStartEairTimeInfo.hour, mIfttt.mStartEairTimeInfo.minute, mIfttt.mEndEairTimeInfo.hour, mIfttt.mEndEairTimeInfo.minute));
			mExectueWeekText.setText(getweeks(mIfttt.mStartEairTimeInfo.weeks));
			mArrowTimeText.setText(R.string.open);
		}else{
			mExectueTimeText.setVisibility(View.GONE);
			mExectueWeekText.setVisibility(View.GONE);
			mArrowTimeText.setText(R.string.close);
		}
	}

	/**
	 * Builds the day list from the flags. All zero, or an empty array, gives the run-once text,
	 * and all ones gives every day. Otherwise each set day is followed by a comma, so flags
	 * 1,1,0,0,0,0,0 give the first two names, each with a trailing comma, and the last comma is
	 * kept.
	 */
	private String getweeks(int[] weeks) {
		boolean all = true;
		StringBuffer weekDay  = new StringBuffer(); 
		for (int i = 0; i < weeks.length; i++) {
			if(weeks[i] == 1){
				weekDay.append(mWeeksDay[i]).append(",");
			}else{
				all = false;
			}
		}
		if(TextUtils.isEmpty(weekDay)){
			return getString(R.string.run_one_time);
		}else if (all){
			return getString(R.string.every_day);
		}
		
		return weekDay.toString();
	}

	private String formatTime(int shour, int sminuter,int ehour, int eminuter){
		// Zero-pads each part, so 7, 5, 22, 30 gives "07:05 - 22:30".
		return String.format("%02d:%02d - %02d:%02d", shour, sminuter, ehour, eminuter);
	}
	
	private void saveIfttt(){
		// Checks run in order, so only the first missing part is reported: sensor, then target
		// mac, then command bytes.
		if(mIfttt.eairSensorType == -1){
			CommonUtil.toastShow(this, R.string.err_select_enviromental_param);
		}else if(TextUtils.isEmpty(mIfttt.mac)){
			CommonUtil.toastShow(this, R.string.please_contorl_device);
		}else if(mIfttt.data == null || mIfttt.data.length == 0){
			CommonUtil.toastShow(this, R.string.hint_select_order);
		}else{
			try {
				// The item name is the command label shown on screen, stored as UTF-8 bytes. If
				// the encoding fails, itemName keeps its previous value and saving goes on.
				mIfttt.itemName = mOrderText.getText().toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Only the start date is stamped, from the current time, before the rule is encoded.
			mIfttt.mStartEairTimeInfo.year = CommonUtil.getYearByMill(System.currentTimeMillis());
			mIfttt.mStartEairTimeInfo.month = CommonUtil.getMonthByMill(System.currentTimeMillis());
			mIfttt.mStartEairTimeInfo.day = CommonUtil.getDayByMill(System.currentTimeMillis());
			new EditIftttTask().execute();
		}
	}
	
	
	/**
	 * Runs the save off the UI thread. The dialog opens before the send and is closed first thing
	 * in onPostExecute.
	 */
	class EditIftttTask extends AsyncTask<Void, Void, SendDataResultInfo>{
		MyProgressDialog myProgressDialog ;

		@Override
		public void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(A1AddIFTTTActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			byte[] addIftttData = mBlNetworkDataParse.
					setIFTTT(mIfttt);
			// The rule goes to the controlled device's mac, not to mIfttt.mac, which names the
			// device the rule acts on.
			return GreeApplaction.mBlNetworkUnit.sendData(((ManageDeviceEntity)GreeApplaction.mControlDevice).getMac(), addIftttData, 1, 3, 3);
		}

		@Override
		public void onPostExecute(SendDataResultInfo resultData) {
			myProgressDialog.dismiss();
			// A null result is reported as a network error, and a non-zero code is turned into a
			// message by ErrCodeParseUtil.
			if(resultData != null){
				if(resultData.resultCode == 0){
					// The reply is parsed as the device's rule list, which replaces the list
					// stored on the controlled device.
					IFTTTResult iftttResult = mBlNetworkDataParse.parseIFTTTList(resultData.data);
					((ManageDeviceEntity)GreeApplaction.mControlDevice).setIftttList(iftttResult.iftttList);
					Intent intent = new Intent();
					intent.setClass(A1AddIFTTTActivity.this, A1Activity.class);
					startActivity(intent);
					// A1Activity is started before this screen closes, which returns the user to
					// the home screen.
					back();
				}else {
					CommonUtil.toastShow(A1AddIFTTTActivity.this, ErrCodeParseUtil.parser(A1AddIFTTTActivity.this, resultData.resultCode));
				}	
			}else{
				CommonUtil.toastShow(A1AddIFTTTActivity.this, R.string.err_network);
			}
		}
	}
	
	
}
