/*
 * Lets the user create or edit one sensor-triggered rule on the controlled device: its trigger
 * conditions, an optional time window with weekdays, a delay, and the device or scene commands to
 * run. The rule lives in mIfttt, which is passed to the trigger, time and command picker screens
 * and replaced by what each returns; initView redraws all summaries from it. Saving runs one of
 * two background tasks. Each uploads the rule as JSON to the cloud, sends the returned id and a
 * download address to the device, then polls the device once a second until it reports a status
 * other than 1.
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
import cn.com.broadlink.blnetworkdataparse.S1IFTTT;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.alibaba.fastjson.JSON;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.BLAesHttpAccessor;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.S1AddIftttParamEntity;
import com.talveren.smarthome.entity.S1AddIftttResultEntity;
import com.talveren.smarthome.entity.S1CloudIftttInfoEntity;
import com.talveren.smarthome.entity.S1CloudSensorInfoEntity;
import com.talveren.smarthome.entity.S1CommandDevicelInfoEntity;
import com.talveren.smarthome.entity.S1CommandSceneInfoEntity;
import com.talveren.smarthome.entity.S1IftttSensorInfoEntity;
import com.talveren.smarthome.entity.S1UpdateIftttParamEntity;
import com.talveren.smarthome.util.S1SensorUtil;
import com.talveren.smarthome.util.thirdpart.ConvertWeekUtil;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the application's static mControlDevice being a ManageDeviceEntity with its sensor
 * list loaded before this screen starts.
 */
public class S1AddIFTTTActivity extends TitleActivity{

	private S1CloudIftttInfoEntity mIfttt;
	private LinearLayout mSetOrderLayout;
	private LinearLayout mSetTimerLayout;
	private LinearLayout mSetEnviromentLayout;
	private TextView mDelayTimeText;
	private TextView mExectueTimeText;
	private TextView mExectueWeekText;
	private TextView mEnviromentText;
	private TextView mOrderText;
	/**
	 * Copy of the device's sensor list, used to look up sensor names and indexes when building the
	 * trigger summary.
	 */
	private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<S1SensorInfo>();
	private ArrayList<String> mS1SelectedValueNameList;
	private ManageDeviceEntity mControlDevice;
	/**
	 * Picks which save task runs: true posts a new rule to the upload endpoint, false sends a
	 * change to the modify endpoint.
	 */
	private boolean mAddNewIfttt = true;
	private TextView mNextDayText;
	/**
	 * Device-side record of the rule being edited; its id and index are needed only by the edit
	 * task.
	 */
	private S1IFTTT mS1IFTTT;
	private S1SensorUtil mS1DowLoadSensorUnit;
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Number of rules the caller reports as already existing; saving is refused once it reaches
	 * MAX_IFFF_COUNT.
	 */
	private int mIftttCount;
	public static final int MAX_IFFF_COUNT = 16;
	/**
	 * Weekday labels indexed like the flag array that getweeks receives, so the array must have at
	 * least as many entries as that array.
	 */
	private String[] mWeeksDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_add_ifttt_layout);
		setTitle(R.string.ifttt,R.color.white);
		setBackVisible();
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mS1DowLoadSensorUnit = new S1SensorUtil(this);
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mControlDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
		// The list is copied into this screen's own list.
		mS1SensorInfoList.addAll(mControlDevice.getS1SensorInfoList());
		// Defaults to 0 when the caller sends no count, which never blocks saving.
		mIftttCount = getIntent().getIntExtra("INTENT_INDEX", 0);

		// A missing rule extra means a new empty rule; any rule passed in switches the screen to
		// edit mode.
		if(getIntent().getSerializableExtra("INTENT_ACTION") == null){
			mIfttt = new S1CloudIftttInfoEntity();
			mAddNewIfttt = true;
		}else{
			mIfttt = (S1CloudIftttInfoEntity) getIntent().getSerializableExtra("INTENT_ACTION");
			mAddNewIfttt = false;
		}
		mS1IFTTT = (S1IFTTT)getIntent().getSerializableExtra("INTENT_IFTTT");

		mWeeksDay = getResources().getStringArray(R.array.week_array);
		findView();
		setListener();
	}


	private void findView(){

		mSetEnviromentLayout = (LinearLayout) findViewById(R.id.set_environment_layout);
		mSetTimerLayout = (LinearLayout) findViewById(R.id.set_time_layout);
		mSetOrderLayout = (LinearLayout) findViewById(R.id.set_command_layout);

		mEnviromentText = (TextView) findViewById(R.id.environment_value);
		mExectueTimeText = (TextView) findViewById(R.id.exectue_time);

		mNextDayText = (TextView) findViewById(R.id.the_next_day_view);

		mExectueWeekText = (TextView) findViewById(R.id.exectue_week);
		mDelayTimeText = (TextView) findViewById(R.id.delay_time);

		mOrderText = (TextView) findViewById(R.id.command);

	}

	/**
	 * 设置点击事件
	 */
	private void setListener(){

		mSetEnviromentLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(S1AddIFTTTActivity.this, S1SelectTriggerActivity.class);
				startActivityForResult(intent,0);
			}
		});

		mSetTimerLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(S1AddIFTTTActivity.this, S1SelectTimeActivity.class);
				startActivityForResult(intent,2);
			}
		});

		mSetOrderLayout.setOnClickListener(new  OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(S1AddIFTTTActivity.this, S1SelectCommandActivity.class);
				startActivityForResult(intent, 3);
			}
		});
		
		setRightButtonOnClick(R.string.save,R.color.black, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Checks run in order: rule limit, at least one trigger, then at least one device
				// or scene command. Only the first failing check is shown.
				if (mIftttCount >= MAX_IFFF_COUNT) {
					CommonUtil.toastShow(S1AddIFTTTActivity.this, R.string.error_s1_max_time_list);
				} else if (mIfttt.getSensorList().isEmpty()) {
					CommonUtil.toastShow(S1AddIFTTTActivity.this, R.string.err_select_enviromental_param);
				} else if (mIfttt.getCommandInfo().getDeviceCommandList().isEmpty() && mIfttt.getCommandInfo().getSceneCommandList().isEmpty()) {
					CommonUtil.toastShow(S1AddIFTTTActivity.this, R.string.please_set_order);
				} else {
					if (mAddNewIfttt) {
						new SaveS1ToCloudeIftttTask().execute();
					} else {
						new EditS1ToCloudeIftttTask().execute();
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Request codes 0, 2 and 3 match the trigger, time and command pickers started above;
			// each returns the whole updated rule, which replaces mIfttt.
			if(requestCode == 0 || requestCode == 2 || requestCode == 3){
				mIfttt = (S1CloudIftttInfoEntity)data.getSerializableExtra("INTENT_ACTION");
				mS1SelectedValueNameList = (ArrayList<String>) data.getSerializableExtra("INTENT_S1_IF_VALUE");
			}
		}
		// Runs even when the picker was cancelled, so the summaries always match the current
		// mIfttt.
		initView();
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		S1CloudIftttInfoEntity iffEntity = (S1CloudIftttInfoEntity)intent.getSerializableExtra("INTENT_ACTION");
		// Keeps the current rule when the new intent carries none.
		if (iffEntity != null) {
			mIfttt = iffEntity;
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	/**
	 * Rebuilds the trigger, time window, weekday, delay and command summaries from mIfttt. It is
	 * called from onResume, onActivityResult and onNewIntent, so it must be safe to run many
	 * times.
	 */
	private void initView() {
		List<S1IftttSensorInfoEntity> mSensorList = mIfttt.getSensorList();
		final StringBuffer ifValue = new StringBuffer();
		for (final S1IftttSensorInfoEntity sensorEntity:mSensorList) {
			// Entries with sensor code 0x40 are shown as the caution string and need no cloud
			// lookup.
			if (sensorEntity.getSensor() == 0x40) {
				ifValue.append(getString(R.string.caution) + ",");
				continue;
			}
			final S1SensorInfo s1SensorInfo = new S1SensorInfo();
			s1SensorInfo.setDevice_id(sensorEntity.getDevice_id());
			s1SensorInfo.setVendor_id(sensorEntity.getVendor_id());
			s1SensorInfo.setProduct_id(sensorEntity.getProduct_id());
			// The text is set right after this loop, so the trigger summary holds only the names
			// the listener has appended by that point.
			mS1DowLoadSensorUnit.getS1CloudSensorInfo(s1SensorInfo, new S1SensorUtil.OnLoadSensorInfoListener() {
				
				@Override
				public void onLoad(S1CloudSensorInfoEntity info) {
					if (info != null) {
						// Joins the stored integer and decimal parts into one value in tenths,
						// e.g. integer 25 and decimal 3 give 253.
						int value = sensorEntity.getInteger() * 10 + sensorEntity.getDecimal();
						String name = mS1DowLoadSensorUnit.getSensroName(s1SensorInfo,mS1SensorInfoList) + " " + mS1DowLoadSensorUnit.getSensorState(info.getSensor(), 
								value, sensorEntity.getSensor(),mS1DowLoadSensorUnit.getSensorIndex(s1SensorInfo,mS1SensorInfoList));
						ifValue.append(name + ",");
					}
				}
			});
		}
		// Drops the trailing comma, e.g. "A,B," becomes "A,B"; with no entries the text is empty.
		mEnviromentText.setText(ifValue.toString().contains(",") ? ifValue.toString().substring(0, ifValue.toString().lastIndexOf(",")) : ifValue.toString());
		if (mIfttt.getTimerEnable() == 1) {
			mExectueTimeText.setVisibility(View.VISIBLE);
			mExectueWeekText.setVisibility(View.VISIBLE);


			// The stored hour and minute are turned into millis and shifted by the application's
			// time difference before display. Both window ends get the same shift.
			long onTime = CommonUtil.changeDataToMill(mIfttt.getStartTimerHour(), mIfttt.getStartTimerMin());
			onTime = onTime - GreeApplaction.mTimeDiff;

			long endTime = CommonUtil.changeDataToMill(mIfttt.getEndTimerHour(), mIfttt.getEndTimerMin());
			endTime = endTime - GreeApplaction.mTimeDiff;

			int OnHour = CommonUtil.getHourByMill(onTime);
			int OnMin = CommonUtil.getMinByMill(onTime);

			int endHour = CommonUtil.getHourByMill(endTime);
			int endMin = CommonUtil.getMinByMill(endTime);

			mExectueTimeText.setText(formatTime(OnHour, OnMin, endHour, endMin));

			// A start not before the end means the window wraps past midnight. For example, 22:00
			// to 06:00 gives 1320 >= 360, so the next-day label shows; equal times also show it.
			if (OnHour * 60 + OnMin >= endHour * 60 + endMin) {
				mNextDayText.setVisibility(View.VISIBLE);
			} else {
				mNextDayText.setVisibility(View.GONE);
			}
			// The weekday flags are moved by the day difference between the unshifted and shifted
			// start time, so a start that crosses midnight also moves the days shown.
			mExectueWeekText.setText(getweeks(ConvertWeekUtil.getNewWeeksFromDeviceToPhone(
							mIfttt.getWeek(),
							ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(mIfttt.getStartTimerHour(), mIfttt.getStartTimerMin()), onTime))));
		}else {
			mExectueTimeText.setVisibility(View.GONE);
			mExectueWeekText.setVisibility(View.GONE);
			mNextDayText.setVisibility(View.GONE);
		}
		// The delay line appears only when keepEnable is 1, built from the keep hours and minutes.
		if (mIfttt.getKeepEnable() == 1) {
			mDelayTimeText.setText(getString(R.string.format_delay_time,mIfttt.getKeepHour(),mIfttt.getKeepMin()));
			mDelayTimeText.setVisibility(View.VISIBLE);
		} else {
			mDelayTimeText.setVisibility(View.GONE);
		}
		StringBuffer thenValue = new StringBuffer();
		ArrayList<String> deviceMacList = new ArrayList<String>();
		// Device command names come first, then scene names. The MAC list filled here is not read
		// again in this method.
		for (S1CommandDevicelInfoEntity commandDevice:mIfttt.getCommandInfo().getDeviceCommandList()) {
			thenValue.append(commandDevice.getCommandName());
			thenValue.append(",");
			deviceMacList.add(commandDevice.getMac());
		}
		for(S1CommandSceneInfoEntity entity : mIfttt.getCommandInfo().getSceneCommandList()) {
			thenValue.append(entity.getName());
			thenValue.append(",");
		}
		mOrderText.setText(thenValue.toString().contains(",") ? thenValue.toString().substring(0, thenValue.toString().lastIndexOf(",")) : thenValue.toString());
	}

	/**
	 * Zero-pads each field, e.g. 9, 5, 18, 0 gives "09:05 - 18:00".
	 */
	private String formatTime(int startHour, int startMin, int endHour, int endMin) {
		return String.format("%02d:%02d - %02d:%02d", startHour,startMin,endHour,endMin);
	}
    /**
     * Edit save flow. It uploads the changed rule to the modify endpoint and sends the update
     * packet for the existing device slot. It then polls that slot's status and returns the last
     * device reply, or null if any step fails or polling runs out.
     */
    private class EditS1ToCloudeIftttTask extends AsyncTask<Void, Void, SendDataResultInfo>{
		MyProgressDialog myProgressDialog;
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(S1AddIFTTTActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}
		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			// Sets the enabled flag on the shared rule before serializing, so the uploaded JSON
			// always has it set to 1.
			mIfttt.setIftttEnable(1);
			String ifttJsonString = JSON.toJSONString(mIfttt);
			S1UpdateIftttParamEntity updateParam = new S1UpdateIftttParamEntity();
			updateParam.setDeviceid(mControlDevice.getMac());
			// Needs mS1IFTTT, so the edit path depends on the caller passing the INTENT_IFTTT
			// extra with the rule.
			updateParam.setMd5(CommonUtil.parseData(mS1IFTTT.getId()));

			BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1AddIFTTTActivity.this);
			S1AddIftttResultEntity addResult = mBlAesHttpAccessor.execute(CommonUtil.getDistrictUrl("http://%1$s-ifttt.cloud.example/sensor/tasklist/modify"), updateParam, ifttJsonString, S1AddIftttResultEntity.class);
			if(addResult != null){
				int code = addResult.getCode();
				try {
					if (code == 200) {
						// The packet holds the existing slot index, the cloud id parsed to bytes
						// and the UTF-8 download address. Any cloud code other than 200 skips it
						// and returns null.
						byte[] ids = mBlNetworkDataParse.s1UpdateIfttt(mS1IFTTT.getIndex(), CommonUtil.parseStringToByte(addResult.getId()), CommonUtil.getDistrictUrl("http://%1$s-ifttt.cloud.example/sensor/tasklist/download").getBytes("utf-8"));
						SendDataResultInfo result = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), ids, 4, 5, 1);
						// A failed or missing send is retried once with the same packet; a second
						// failure is returned as it is.
						if (result == null || result.resultCode != 0) {
							result = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), ids, 4, 5, 1);
						}
						int state = 1;
						if (result != null && result.resultCode == 0) {
							// Moves onto the UI thread to change the dialog text to the
							// downloading message.
							publishProgress();
							// Runs at most 11 polls, i = 0 through 10, each after a one-second
							// sleep. Status 1 keeps polling, any other status returns that reply
							// at once, and a failed query returns right away.
							for (int i = 0; i <= 10; i++) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								SendDataResultInfo queryResult = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), mBlNetworkDataParse.s1QueryAddIftttStatus(mS1IFTTT.getIndex()), 2, 3, 2);
								if (queryResult != null && queryResult.resultCode == 0) {
									 state = mBlNetworkDataParse.s1ParseAddIftttStatus(queryResult.data);
									if (state == 1) {
										 continue;
									} else {
										return queryResult;
									}
								} else {
									return queryResult;
								}
							}
							// Status was still 1 after every poll, so the task reports null and
							// the user sees the network error.
							return null;
						} else {
							return result;
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
    	@Override
    	protected void onProgressUpdate(Void... values) {
    		super.onProgressUpdate(values);
    		myProgressDialog.setMessage(R.string.downing);
    	}
    	@Override
    	protected void onPostExecute(SendDataResultInfo resultData) {
    		super.onPostExecute(resultData);
    		myProgressDialog.dismiss();
    		// Parses the returned reply again: status 0 closes the screen, and any other status
    		// reports a failed download to the device. A non-zero send code is turned into its
    		// error text.
    		if (resultData != null && resultData.resultCode == 0) {
    			int state = mBlNetworkDataParse.s1ParseAddIftttStatus(resultData.data);
    	    	if (state == 0) {
    	    		CommonUtil.toastShow(S1AddIFTTTActivity.this, R.string.save_success);
        			S1AddIFTTTActivity.this.finish();
    	    	} else {
    	    		CommonUtil.toastShow(S1AddIFTTTActivity.this, R.string.down_s1_ifttt_fail);
    	    	}
			} else if (resultData != null && resultData.resultCode != 0) {
				CommonUtil.toastShow(S1AddIFTTTActivity.this, ErrCodeParseUtil.parser(S1AddIFTTTActivity.this, resultData.resultCode));
			}else {
				CommonUtil.toastShow(S1AddIFTTTActivity.this, R.string.err_network);
			}
    	}
    }

	/**
	 * Add save flow. It matches the edit task, but posts to the upload endpoint without an id and
	 * takes the slot index from the device's reply to the add packet.
	 */
	class SaveS1ToCloudeIftttTask extends AsyncTask<Void, Void, SendDataResultInfo>{
		MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(S1AddIFTTTActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}
		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			mIfttt.setIftttEnable(1);
			String ifttJsonString = JSON.toJSONString(mIfttt);
			LogUtil.e("ifttJsonString", ifttJsonString);
			S1AddIftttParamEntity addParam = new S1AddIftttParamEntity();
			addParam.setDeviceid(mControlDevice.getMac());
			BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1AddIFTTTActivity.this);
			S1AddIftttResultEntity addResult = mBlAesHttpAccessor.execute(CommonUtil.getDistrictUrl("http://%1$s-ifttt.cloud.example/sensor/tasklist/upload"), addParam, ifttJsonString, S1AddIftttResultEntity.class);

			if(addResult != null){
				int code = addResult.getCode();
				try {
					if (code == 200) {
						// The add packet carries only the cloud id and the download address; the
						// device picks the slot.
						byte[] ids = mBlNetworkDataParse.s1AddIfttt(CommonUtil.parseStringToByte(addResult.getId()), CommonUtil.getDistrictUrl("http://%1$s-ifttt.cloud.example/sensor/tasklist/download").getBytes("utf-8"));
						SendDataResultInfo result = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), ids, 4, 5, 1);
						if (result == null || result.resultCode != 0) {
							result = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), ids, 4, 5, 1);
						}
						int state = 1;
						if (result != null && result.resultCode == 0) {
							publishProgress();
							// The slot index chosen by the device is read from the add reply and
							// used for every status poll below.
							int index = mBlNetworkDataParse.s1ParseAddIftttResult(result.data);
							for (int i = 0; i <= 10; i++) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Each poll asks the device for that slot's status. Status 1 means
								// keep waiting, any other value ends the loop, and onPostExecute
								// treats only 0 as success.
								SendDataResultInfo queryResult = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), mBlNetworkDataParse.s1QueryAddIftttStatus(index), 2, 3, 2);
								if (queryResult != null && queryResult.resultCode == 0) {
									state = mBlNetworkDataParse.s1ParseAddIftttStatus(queryResult.data);
									if (state == 1) {
										continue;
									} else {
										return queryResult;
									}
								} else {
									return queryResult;
								}
							}
							// Every poll reported status 1, so null is returned and the user sees
							// the network error.
							return null;
						} else {
							return result;
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage(R.string.downing);
		}
		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			super.onPostExecute(resultData);
			myProgressDialog.dismiss();
			// The status is read from the same reply that ended polling, so it is never 1 here
			// unless that reply parses differently.
			if (resultData != null && resultData.resultCode == 0) {
				int state = mBlNetworkDataParse.s1ParseAddIftttStatus(resultData.data);
				if (state == 0) {
					CommonUtil.toastShow(S1AddIFTTTActivity.this, R.string.save_success);
					S1AddIFTTTActivity.this.finish();
				} else {
					CommonUtil.toastShow(S1AddIFTTTActivity.this, R.string.down_s1_ifttt_fail);
				}
			} else if (resultData != null && resultData.resultCode != 0) {
				CommonUtil.toastShow(S1AddIFTTTActivity.this, ErrCodeParseUtil.parser(S1AddIFTTTActivity.this, resultData.resultCode));
			}else {
				CommonUtil.toastShow(S1AddIFTTTActivity.this, R.string.err_network);
			}
		}
	}

    /**
     * Builds the weekday summary from 0/1 flags. If no flag is set it shows the current-day text,
     * and if all are set it shows the every-day text; otherwise it lists the set days in order.
     */
    private String getweeks(int[] weeks) {
		StringBuffer weekDay = new StringBuffer();
		boolean all = true;
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				weekDay.append(mWeeksDay[i]).append(",");
			} else {
				all = false;
			}
		}
		// For example, flags 1,0,1,0,0,0,0 list week labels 0 and 2 joined by a comma, with the
		// trailing comma removed.
		return TextUtils.isEmpty(weekDay) ? getString(R.string.excute_current_day) : all ? getString(R.string.every_day) : weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
	}
}
