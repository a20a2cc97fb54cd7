/*
 * Backs one air-conditioner sub-device screen by keeping static shared state (the current
 * sub-device, the hosting activity and two timer lists) that the timer list adapter and the nested
 * AsyncTasks read and update. Static helpers map wind speed and energy-saving limits onto widgets.
 * An instance decodes the device's Base64 power-usage blob into hour, day and month arrays, then
 * derives chart bounds from them. The timer tasks each encrypt a JSON request with the main
 * device's public key, send it through the application network helper, and on the UI thread
 * decrypt the reply, check its result code 200 and refresh the adapter. getTimerAdapter must run,
 * with mContext set, before any timer task, because the tasks call mTimerAdapter directly.
 */
package com.talveren.smarthome.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeAcElcLineActivity;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDeleteTimerParamEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeQueryTimerParmEntity;
import com.talveren.smarthome.entity.GreeQueryTimerResultEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.util.TimerListUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.tencent.mm.algorithm.Base64;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GreeAcModel {
	/**
	 * Sub-device read by TimerAdapter, EditTimerEnableTask, QueryTimerListTask and
	 * DeleteTimerTask; the other tasks are handed their own sub-device and ignore this one.
	 */
	public static SubDeviceEntity mSubDeviceEntity;
	/**
	 * Activity used to build the adapter and to show dialogs and toasts from the edit, query and
	 * delete timer tasks.
	 */
	public static Activity mContext;
	/**
	 * Every timer returned by the last query, whatever device it targets; its size tells the
	 * paging loop where to resume.
	 */
	public static volatile ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();
	/**
	 * Only the timers that passed validation and carry a command for the current sub-device; this
	 * is the list the adapter shows.
	 */
	public static volatile ArrayList<GreeDomestiTimerInfoEntity> mTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();
	public static TimerAdapter mTimerAdapter;
	/**
	 * True from the start of QueryTimerListTask until its result is delivered on the UI thread.
	 */
	public static boolean mInQuerTimerList = false;
	/**
	 * While true, queryTimer sends nothing and returns null, so a running query stops fetching
	 * further pages.
	 */
	public static boolean mFinished = false;
	
	/**
	 * Hex text of the decoded power blob, two characters per byte, so byte n sits at characters 2n
	 * to 2n+2.
	 */
	private String ElcDat;
	private String ElcP;
	private int mElcP;
	private int mElcTodaykwh;
	private String ElcTodaykwh;
	/**
	 * Slot 0 of each array comes from the blob header and the remaining slots from its per-period
	 * blocks.
	 */
	private int[] hourDatas = new int[24];
	private int[] dayDatas = new int[31];
	private int[] monthDatas = new int[12];
	/**
	 * Cursor into ElcDat counted in hex characters, not bytes.
	 */
	private int position;
	/**
	 * Chart bounds, filled by CalcMaxMinData and then adjusted by calcY, so the two must be called
	 * in that order.
	 */
	private int MaxData;
	private int MinData;
	private int singleYUnit;
	
	public static void initWind(GreeDomesticDoAcInfoEntity mGreeAcInfo, Button mWindButton){
		// Mute takes precedence, so the wind value is ignored while mute equals 1.
		if(mGreeAcInfo.getMute() == 1){
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
			mWindButton.setText(R.string.mute);
		}else{
			// Wind levels 0 to 6; any other value leaves the button's icon and text as they were.
			switch (mGreeAcInfo.getWind()) {
			case 0:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_auto, 0, 0);
				mWindButton.setText(R.string.auto);
				break;
			case 1:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_low, 0, 0);
				mWindButton.setText(R.string.low_wind);
				break;
			case 2:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midlow, 0, 0);
				mWindButton.setText(R.string.mid_low_wind);
				break;
			case 3:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mid, 0, 0);
				mWindButton.setText(R.string.mid_wind);
				break;
			case 4:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midhigh, 0, 0);
				mWindButton.setText(R.string.mid_high_wind);
				break;
			case 5:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_high, 0, 0);
				mWindButton.setText(R.string.high_wind);
				break;
			case 6:
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_super, 0, 0);
				mWindButton.setText(R.string.super_wind);
				break;
			default:
				break;
			}
		}
	}
	
	public static void initMidView(int mWind,TextView mCurrentStateView){
		// Levels 1 to 5 share one icon and differ only in text; only 0 and 6 get icons of their
		// own.
		switch (mWind) {
		case 0:
			mCurrentStateView.setText(R.string.auto);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_auto, 0, 0);
			break;
		case 1:
			mCurrentStateView.setText(R.string.low_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
			break;
		case 2:
			mCurrentStateView.setText(R.string.mid_low_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
			break;
		case 3:
			mCurrentStateView.setText(R.string.mid_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
			break;
		case 4:
			mCurrentStateView.setText(R.string.mid_high_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
			break;
		case 5:
			mCurrentStateView.setText(R.string.high_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
			break;
		case 6:
			mCurrentStateView.setText(R.string.super_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_super_best, 0, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns false and shows a toast when an energy-saving limit rejects the requested
	 * temperature tem, otherwise true.
	 */
	public static boolean checkEngerSaving(Context mContext,int tem,GreeDomesticDoAcInfoEntity mGreeAcInfo){
		// Limits apply only when energy saving equals 1 and the mode is 1, 4 or 2; every other
		// mode passes unchecked.
		if (mGreeAcInfo.getEnergySaving() == 1) {
			if (mGreeAcInfo.getMode() == 1) {
				// Cooling rejects temperatures below the limit: with a cool limit of 26, tem 24 is
				// refused and tem 27 is allowed.
				if(tem < mGreeAcInfo.getCoolSetTem()){
					CommonUtil.toastShow(mContext, mContext.getString(R.string.set_tem_le_engery_tem, mContext.getString(R.string.mode_cool), mGreeAcInfo.getCoolSetTem()));
					return false;
				}
			}else if (mGreeAcInfo.getMode() == 4) {
				// Heating is the reverse: a temperature above the heat limit is refused.
				if(tem > mGreeAcInfo.getHeatSetTem()){
					CommonUtil.toastShow(mContext, mContext.getString(R.string.set_tem_ge_engery_tem, mContext.getString(R.string.mode_heat), mGreeAcInfo.getHeatSetTem()));
					return false;
				}
			}else if (mGreeAcInfo.getMode() == 2) {
				if(tem < mGreeAcInfo.getArefactionSetTem()){
					CommonUtil.toastShow(mContext, mContext.getString(R.string.set_tem_le_engery_tem, mContext.getString(R.string.mode_dry), mGreeAcInfo.getArefactionSetTem()));
					return false;
				}
			}
		}
		return true;
	}
	
	public int GetElcP(){
		return mElcP;
	}
	
	public int[] GetHourDatas(){
		return hourDatas;
	}
	
	public int[] GetDayDatas(){
		return dayDatas;
	}
	
	public int[] GetMonthDatas(){
		return monthDatas;
	}
	
	public int GetMaxData(){
		return MaxData;
	}
	
	public int GetMinData(){
		return MinData;
	}
	
	public int GetSingleYUnit(){
		return singleYUnit;
	}
	
	public int GetElcTodaykwh(){
		return mElcTodaykwh;
	}
	
	public void parseElecData(GreeDomesticDoAcInfoEntity mGreeAcInfo){
		// Base64-decodes the ElcDat field and turns the bytes into hex, so every later substring
		// reads one byte as two characters.
		ElcDat = CommonUtil.bytesToHexString(Base64.decode(mGreeAcInfo.getElcDat()));
		// The third byte of the blob is exposed through GetElcP.
		ElcP = ElcDat.substring(4,6);
		mElcP = CommonUtil.parseString2Int(ElcP);
		// Header bytes four, five and six fill slot 0 of the hour, day and month arrays; the fifth
		// byte is also kept as today's total.
		hourDatas[0] = CommonUtil.parseString2Int(ElcDat.substring(6,8));
		ElcTodaykwh = ElcDat.substring(8,10); // Byte
		mElcTodaykwh = CommonUtil.parseString2Int(ElcTodaykwh);
		dayDatas[0] = mElcTodaykwh;
		
		monthDatas[0] = CommonUtil.parseString2Int(ElcDat.substring(10,12));
		
		// The hourly block starts at character 24 (byte 12) and fills slots 1 to 23, leaving the
		// cursor at 24 + 23 × 2 = 70.
		position = 24;
		for(int i=1;i<24;i++){
			hourDatas[i] = CommonUtil.parseString2Int(ElcDat.substring(position, position + 2));
			position=position+2;
			Log.i("ElcLine", "hourDatas:"+hourDatas[i]);
		}
		Log.i("ElcLine", "position:"+position);
		int month2dayNum;
		// month2dayNum sets how many daily bytes follow; for month 2 the leap-year rule applies,
		// so a year of 2024 or 2000 gives 29 and 1900 gives 28.
		int month = CommonUtil.getMonth() - 1;
		if(month == 0 || month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12){
			month2dayNum = 31;
		}else if(month == 2){
			int year = CommonUtil.getYear();
			if(year % 4 == 0 && year % 100 != 0 || year % 400 == 0){
				month2dayNum = 29;
			}else{
				month2dayNum = 28;
			}
		}else{
			month2dayNum = 30;
		}
		// Reads month2dayNum − 1 bytes into slots 1 onward, continuing from character 70; with 31
		// days the cursor ends at 130, with 30 at 128.
		for(int i=1;i<month2dayNum;i++){
			dayDatas[i] = CommonUtil.parseString2Int(ElcDat.substring(position, position + 2));
			position=position+2;
			Log.i("ElcLine", "dayDatas:"+dayDatas[i]);
		}
		Log.i("ElcLine", "position:"+position);
		// The monthly block always begins at character 130, whatever the day count was, and fills
		// slots 1 to 11, ending at 152; a blob shorter than 76 bytes makes substring throw
		// StringIndexOutOfBoundsException.
		position=130;
		for(int i=1;i<12;i++){
			monthDatas[i] = CommonUtil.parseString2Int(ElcDat.substring(position, position + 2));
			position=position+2;
			Log.i("ElcLine", "monthDatas:"+monthDatas[i]);
		}
		
		Log.i("ElcLine", "position:"+position);
	}
	/**
	 * Picks the hour (0), day (1) or month (2) array and records its extremes; any other value
	 * scans a fresh array of 31 zeros, giving Max 0 and Min 0.
	 */
	public void CalcMaxMinData(int mControlLayout){
		MaxData = 0;
		// 0x8000 is 32768, above any single byte value, so the first element always replaces it;
		// Max starts at 0, so it never goes below 0.
		MinData = 0x8000;
		int[] Temdata = new int[31];
		
		switch (mControlLayout) {
		case 0:
			Temdata=hourDatas;
			break;
		case 1:
			Temdata=dayDatas;
			break;
		case 2:
			Temdata=monthDatas;
			break;
		default:
			break;
		}
		// Every slot of the chosen array takes part, so for day data the slots past the current
		// month's length count with whatever they hold.
		for(int i=0;i<Temdata.length;i++){
			if(Temdata[i]<MinData)
				MinData=Temdata[i];
			if(Temdata[i]>MaxData)
				MaxData=Temdata[i];
		}
	}
	
	/**
	 * Splits the range into four steps rounded up, then either lowers MinData one step or, when
	 * MinData is smaller than a step, sets the floor to 0 and splits MaxData into five steps.
	 */
	public void calcY(){
		singleYUnit=MaxData-MinData;
		if(singleYUnit%4!=0)
			singleYUnit=singleYUnit-singleYUnit%4+4;
		singleYUnit=singleYUnit/4;
		// Example: Max 100 and Min 30 give a step of 18 and a floor of 12; Max 100 and Min 10 give
		// a step of 23, and since 10 < 23 the floor becomes 0 and the step 100 / 5 = 20.
		if(MinData<singleYUnit){
			MinData=0;
			singleYUnit=MaxData-MinData;
			if(singleYUnit%5!=0)
				singleYUnit=singleYUnit-singleYUnit%5+5;
			singleYUnit=singleYUnit/5;
		}else{
			MinData-=singleYUnit;
		}
		Log.i("lhy", "MinData="+MinData+";singleYUnit:"+singleYUnit);
	}
	
	/**
	 * Builds a new adapter over mTimerList on every call and stores it in mTimerAdapter, where the
	 * tasks look for it; mContext must already be set.
	 */
	public static TimerAdapter getTimerAdapter(){
		mTimerAdapter = new TimerAdapter(mContext, mTimerList);
		return mTimerAdapter;
	}
	
	/**
	 * Shows each timer of mTimerList as one row holding its time, weekdays, name and an enable
	 * switch that toggles it on the device.
	 */
	public static class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfoEntity> {
		private String[] mWeeksDay;
		private Activity mContext;
		
		public TimerAdapter(Activity context, List<GreeDomestiTimerInfoEntity> objects) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, 0, objects);
			
			mContext = context;
			// Week names line up by index with a timer's week array, so index i of the week array
			// labels mWeeksDay[i].
			mWeeksDay = mContext.getResources().getStringArray(R.array.week_array);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the tag, so the views are looked up only when
			// a row is first inflated.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(R.layout.gree_ac_timer_list_item_layout, null);
				
				viewHolder.base = (LinearLayout)convertView.findViewById(R.id.layout_base);
				viewHolder.taskTimer =(TextView) convertView.findViewById(R.id.task_time);
				viewHolder.taskWeek =(TextView) convertView.findViewById(R.id.task_week);
				viewHolder.taskName = (TextView) convertView.findViewById(R.id.task_name);
				viewHolder.taskEnable = (ImageView) convertView.findViewById(R.id.task_enable);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final GreeDomestiTimerInfoEntity timerInfo = getItem(position);
			viewHolder.taskWeek.setText(getweeks(timerInfo.getWeek()));
			// An enable value of 0 is drawn as switched on, and any other value as switched off
			// with a gray row.
			if (timerInfo.getEnable() == 0) {
				viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
			}else {
				viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
			}
			// The first parameter of the first command chooses the on or off label, so every
			// listed timer needs at least one command with one parameter.
			if (Integer.parseInt(String.valueOf(timerInfo.getCmd().get(0).getP().get(0))) == 1) {
				viewHolder.taskTimer.setText(mContext.getString(R.string.time_on, timerInfo.getHr(), timerInfo.getMin()));
			} else {
				viewHolder.taskTimer.setText(mContext.getString(R.string.time_off, timerInfo.getHr(), timerInfo.getMin()));
			}
			try {
				// The stored name is turned into bytes by CommonUtil.parseStringToByte, decoded as
				// UTF-8 and followed by the sub-device name.
				viewHolder.taskName.setText(new String(CommonUtil.parseStringToByte(timerInfo.getName()), "utf-8") + ":" + mSubDeviceEntity.getSubDeviceName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The listener is set on every bind, so a recycled row always toggles the timer it
			// currently shows.
			viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					new EditTimerEnableTask().execute(timerInfo);
				}
			});
			return convertView;
		}
		
		/**
		 * For week {1,0,1,0,0,0,0} the loop builds the first and third names each followed by a
		 * dot, then the prefix is added and the last dot dropped; no ones gives run-once text and
		 * all ones gives every-day text.
		 */
		private String getweeks(int[] weeks) {
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(mWeeksDay[i]).append(".");
				} else {
					all = false;
				}
			}
			String string;
			if (TextUtils.isEmpty(weekDay)) {
				string = mContext.getString(R.string.run_one_time);
			} else if (all) {
				string = mContext.getString(R.string.every_day);
			} else {
				weekDay.insert(0, mContext.getString(R.string.week_add_front));
				weekDay.deleteCharAt(weekDay.length() - 1);
				string = weekDay.toString();
			}
			return string;
		}
		
		class ViewHolder {
			LinearLayout base;
			TextView taskTimer;
			TextView taskWeek;
			TextView taskName;
			ImageView taskEnable;
		}
	}
	
	/**
	 * 编辑定时器使能的任务
	 */
	public static class EditTimerEnableTask extends AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity>{
		/**
		 * Sends the timer back with its enable flag inverted, and flips the local copy only after
		 * the device answers with code 200.
		 */
		private MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfoEntity greeTimerInfo;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}
		
		/**
		 * Copies every field of the tapped timer into a set request, so only the enable flag
		 * changes on the device.
		 */
		@Override
		protected PackInfoResultEntity doInBackground(GreeDomestiTimerInfoEntity... params) {
			greeTimerInfo = params[0];
			
			GreeSetTimerInfoParamEntity mGreeTimerInfo = new GreeSetTimerInfoParamEntity();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			// 0 becomes 1 and any other value becomes 0, the same rule onPostExecute applies
			// locally.
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			// The zone offset at the current instant, in whole hours, truncated toward zero. UTC+8
			// gives 8, and UTC+5:30 gives 5.
			mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())/(60*60*1000));
			mGreeTimerInfo.setT("updateT");
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(mGreeTimerInfo), GreeAcModel.mSubDeviceEntity.getMainDevice().getPublicKey());
			LogUtil.i("set time json", "" + JSON.toJSONString(mGreeTimerInfo));
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			// i = 0 marks a pack encrypted with the main device's public key; replies use the same
			// flag, and a nonzero value makes them decrypt with a fixed key string.
			packInfoParam.setI(0);
			packInfoParam.setTcid(GreeAcModel.mSubDeviceEntity.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUtil.sendData(GreeAcModel.mSubDeviceEntity.getMac(), GreeAcModel.mSubDeviceEntity.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
		}
		
		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			
			myProgressDialog.dismiss();
			// A null reply or an empty pack is reported as a network error, while a pack that
			// decrypts to nothing or unparsable JSON is reported as a system error.
			if (result == null || TextUtils.isEmpty(result.getPack())) {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}else{
				if (result.getPack() != null) {
					String resultJson;
					if(result.getI() == 0){
						resultJson = DecryptUtil.Decrypt(result.getPack(), GreeAcModel.mSubDeviceEntity.getMainDevice().getPublicKey());
					}else{
						resultJson = DecryptUtil.Decrypt(result.getPack(), "PLACEHOLDER_DEFAULT_KEY");
					}
					LogUtil.i("Json", "" + resultJson);
					if(!TextUtils.isEmpty(resultJson)){
						GreeTimerResultEntity greeTimerResult = JSON.parseObject(resultJson, GreeTimerResultEntity.class);
						if(greeTimerResult == null){
							CommonUtil.toastShow(mContext, R.string.err_system);
						}else if(greeTimerResult.getR() == 200){
							// The list entity is changed in place, so notifyDataSetChanged redraws
							// the row with its new switch state.
							greeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0?1:0);
							mTimerAdapter.notifyDataSetChanged();
						}else{
							GreeErrCodeEntity.showErrMessage(mContext, greeTimerResult.getR());
						}
					}else{
						CommonUtil.toastShow(mContext, R.string.err_system);
					}
				}
			}
		}
	}
	
	/**
	 * 查询定时器列表
	 */
	public static class QueryTimerListTask extends AsyncTask<Void, GreeDomestiTimerInfoEntity, GreeQueryTimerResultEntity>{
		/**
		 * Timers are requested one per call, so a list of N timers costs up to N requests.
		 */
		private final int QUERY_UNIT = 1;
		private boolean showProgress = true;
		private MyProgressDialog myProgressDialog;
		
		public QueryTimerListTask(boolean showProgress) {
			this.showProgress = showProgress;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both lists are emptied and the adapter refreshed before any request, so rows from a
			// previous query never mix with new ones.
			mInQuerTimerList = true;
			if(showProgress){
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			
			mAllTimerList.clear();
			mTimerList.clear();
			mTimerAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected GreeQueryTimerResultEntity doInBackground(Void... params) {
			GreeQueryTimerParmEntity greeQueryTimerParm = new GreeQueryTimerParmEntity();
			// The first request asks for index 0 and also returns the total that drives the paging
			// loop below.
			greeQueryTimerParm.setCount(QUERY_UNIT);
			greeQueryTimerParm.setIndex(0);
			
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDeviceEntity.getMainDevice().getPublicKey());
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDeviceEntity.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			GreeQueryTimerResultEntity timeResult = queryTimer(packInfoParam);
			if(timeResult != null){
				GreeDomestiTimerInfoEntity greeTimerInfo;
				List<GreeDomestiTimerInfoEntity> listInfo = timeResult.getList();
				LogUtil.i("lzj", timeResult.getTotal());
				// Every timer is cached in mAllTimerList. Only valid ones with a command for the
				// current sub-device reach mTimerList, each added on the UI thread with a list refresh.
				if(timeResult.getTotal() != 0){ 
					// 缓存全部任务
					mAllTimerList.addAll(listInfo);
					for(int index = 0;index < listInfo.size(); index ++){
						greeTimerInfo = listInfo.get(index);
						// 过滤掉非法任务和无效任务
						if (TimerListUtil.validateTimer(greeTimerInfo)) {
							// 过滤掉子设备无关的任务
							for (GreeTimerCommadInfoEntity<?> subDeviceInfo : greeTimerInfo.getCmd()) {
								if (check(subDeviceInfo)) {
									publishProgress(greeTimerInfo);
								}
							}
						}
					}
				}
				
				// Resumes at the number of timers already cached: with a total of 5 and one timer
				// from the first page, indexes 1 to 4 are fetched. The index advances even when a
				// page fails, so a failed page is not retried.
				for(int index = mAllTimerList.size(); index < timeResult.getTotal(); index++){
					greeQueryTimerParm.setIndex(index);
					packInfoParam.setPack(DecryptUtil.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDeviceEntity.getMainDevice().getPublicKey()));
					GreeQueryTimerResultEntity otherTimerResult = queryTimer(packInfoParam);
					if(otherTimerResult != null && otherTimerResult.getList().size() != 0){
						mAllTimerList.addAll(otherTimerResult.getList());
						// A timer is published once for each of its commands that names the
						// current sub-device.
						for (GreeDomestiTimerInfoEntity greeDomestiTimerInfoEntity : otherTimerResult.getList()) {
							// 过滤掉非法任务和无效任务
							if (TimerListUtil.validateTimer(greeDomestiTimerInfoEntity)) {
								// 过滤掉子设备无关的任务
								for (GreeTimerCommadInfoEntity<?> subDeviceInfo : greeDomestiTimerInfoEntity.getCmd()) {
									if (check(subDeviceInfo)) {
										publishProgress(greeDomestiTimerInfoEntity);
									}
								}
							}
						}
					}
				}
			}
			// Only the first page's result is returned, so a null here is the one case reported as
			// a network error.
			return timeResult;
		}
		
		@Override
		protected void onPostExecute(GreeQueryTimerResultEntity result) {
			super.onPostExecute(result);
			mInQuerTimerList = false;
			if(myProgressDialog != null){
				myProgressDialog.dismiss();
			}
			if (result != null) {
				if(mTimerList.size() == 0){
					CommonUtil.toastShow(mContext, R.string.gree_no_timerlist);
				}
				mTimerAdapter.notifyDataSetChanged();
			}else{
				CommonUtil.toastShow(mContext, R.string.err_network);
			}
		}
		
		@Override
		protected void onProgressUpdate(GreeDomestiTimerInfoEntity... values) {
			// Runs on the UI thread, which is why publishProgress is used instead of adding to
			// mTimerList from the background thread.
			Collections.addAll(mTimerList, values);
			mTimerAdapter.notifyDataSetChanged();
		}
		
		/**
		 * True when any MAC in the command equals the current sub-device's sub MAC.
		 */
		private boolean check(GreeTimerCommadInfoEntity<?> subDeviceInfo){
			boolean inCurrentSubDevice = false;
			for (int i = 0; i < subDeviceInfo.getMac().size(); i++) {
				if (subDeviceInfo.getMac().get(i).equals(mSubDeviceEntity.getSubMac())) {
					inCurrentSubDevice = true;
					break;
				}
			}
			return inCurrentSubDevice;
		}
		
		/**
		 * Sends the request at most twice, stopping at the first non-null reply, then decrypts and
		 * parses it; it returns null when mFinished is set, when both attempts fail or when the
		 * pack is empty.
		 */
		private GreeQueryTimerResultEntity queryTimer(PackInfoParamEntity packInfoParam){
			GreeQueryTimerResultEntity entity = null;
			if (!mFinished) {
				PackInfoResultEntity result = null;
				for (int i = 0; i < 2; i++) {
					result = GreeApplaction.mGreeNetWorkUtil.sendData(GreeAcModel.mSubDeviceEntity.getMac(), GreeAcModel.mSubDeviceEntity.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
					if (result != null) {
						break;
					}
				}
				if (result != null && !TextUtils.isEmpty(result.getPack())) {
					String timerJson;
					if(result.getI() == 0){
						timerJson = DecryptUtil.Decrypt(result.getPack(), GreeAcModel.mSubDeviceEntity.getMainDevice().getPublicKey());
					}else{
						timerJson = DecryptUtil.Decrypt(result.getPack(), "PLACEHOLDER_DEFAULT_KEY");
					}
					entity = JSON.parseObject(timerJson, GreeQueryTimerResultEntity.class);
				}
			}
			return entity;
		}
	}
	
	public static class DeleteTimerTask extends AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity>{
		/**
		 * Deletes one timer on the device and, on code 200, removes that same object from both
		 * lists.
		 */
		MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfoEntity greeDomestiTimerInfo;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResultEntity doInBackground(GreeDomestiTimerInfoEntity... params) {
			greeDomestiTimerInfo = params[0];
			
			GreeDeleteTimerParamEntity deleteTimerParam = new GreeDeleteTimerParamEntity();
			deleteTimerParam.setId(greeDomestiTimerInfo.getId());
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(deleteTimerParam), mSubDeviceEntity.getMainDevice().getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDeviceEntity.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUtil.sendData(mSubDeviceEntity.getMac(), mSubDeviceEntity.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
		}
		
		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			
			myProgressDialog.dismiss();
			// Only a null reply or a null pack counts as a network error here; an empty pack goes
			// on to decryption.
			if (result == null || (result != null && result.getPack() == null)) {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}else{
				String resultJson;
				if(result.getI() == 0){
					resultJson = DecryptUtil.Decrypt(result.getPack(), mSubDeviceEntity.getMainDevice().getPublicKey());
				}else{
					resultJson = DecryptUtil.Decrypt(result.getPack(), "PLACEHOLDER_DEFAULT_KEY");
				}
				LogUtil.i("Json", "" + resultJson);
				if(!TextUtils.isEmpty(resultJson)){
					GreeTimerResultEntity greeTimerResult = JSON.parseObject(resultJson, GreeTimerResultEntity.class);
					if(greeTimerResult == null){
						CommonUtil.toastShow(mContext, R.string.err_system);
					}else if(greeTimerResult.getR() == 200){
						// Removal uses equals, so the entity passed to execute must be the one
						// held in the lists.
						mTimerList.remove(greeDomestiTimerInfo);
						mAllTimerList.remove(greeDomestiTimerInfo);
						mTimerAdapter.notifyDataSetChanged();
					}else{
						GreeErrCodeEntity.showErrMessage(mContext, greeTimerResult.getR());
					}
				}else{
					CommonUtil.toastShow(mContext, R.string.err_system);
				}
			}
		}
	}
	
	public static class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity>{
		/**
		 * This task carries its own sub-device and activity, so the static sub-device and mContext
		 * are not used here.
		 */
		private ManageDeviceEntity mainDevice;
		private Activity mActity;
		private SubDeviceEntity mSubDeviceEntity;
		
		public QueryDeviceTimerTask(SubDeviceEntity subDeviceEntity, Activity activity) {
			mActity = activity;
			mSubDeviceEntity = subDeviceEntity;
		}
		
		@Override
		protected PackInfoResultEntity doInBackground(Void... params) {
			try {
				// Any exception, or a sub-device without a main device, ends in a null result and
				// no alert.
				mainDevice = mSubDeviceEntity.getMainDevice();
				if (mainDevice != null) {
					QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
					param.setMac(mainDevice.getMac());
					// Asks only for the device clock column on the main device's MAC.
					param.getCols().add(GreeAcFieldInfoEntity.deviceTime);
					String pack = DecryptUtil.Encrypt(JSON.toJSONString(param), mainDevice.getPublicKey());
					PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
					packInfoParam.setPack(pack);
					packInfoParam.setI(0);
					packInfoParam.setTcid(mainDevice.getCid());
					packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
					return GreeApplaction.mGreeNetWorkUtil.sendData(mainDevice.getMac(), mainDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
				}
			} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			try {
				// Nothing is shown once the activity is finishing, and every exception while
				// parsing is swallowed.
				if (!mActity.isFinishing()) {
					if (result != null && !TextUtils.isEmpty(result.getPack())) {
						String data;
						if (result.getI() == 0){
							data = DecryptUtil.Decrypt(result.getPack(), mainDevice.getPublicKey());
						}else{
							data = DecryptUtil.Decrypt(result.getPack(), "PLACEHOLDER_DEFAULT_KEY");
						}
						if (data != null) {
							QueryDeviceStateResultEntity<String> stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
							if (stateResult != null) {
								// The first data value is the device clock as yyyy-MM-dd HH:mm:ss,
								// parsed in the phone's default time zone.
								String time = stateResult.getDat().get(0);
								LogUtil.i("device time", "" + time);
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
								Date sd = df.parse(time);
								// 180000 ms is three minutes: a device time of 10:00:00 against a
								// phone time of 10:04:00 differs by 240000 ms and shows the alert.
								if(Math.abs(sd.getTime() - System.currentTimeMillis()) > 180000){
									BLAlert.showAlert(mActity, mActity.getString(R.string.hint),
											mActity.getString(R.string.device_time_diff_hint, time),
											mActity.getString(R.string.synchro), mActity.getString(R.string.not_synchro),
											new BLAlert.OnAlertSelectId() {
										@Override
										public void onClick(int whichButton) {
											// Button 0 is the synchronise choice; the other button
											// just closes the alert.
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
		
		/**
		 * Formats the phone's current time in the same pattern and writes it to the main device's
		 * clock field through GreeNewProtocolPackControlUtil, which shows its own progress dialog.
		 */
		private void setDevicePhoneTime() {
			try {
				ManageDeviceEntity mainDevice = mSubDeviceEntity.getMainDevice();
				if (mainDevice != null) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
					String phoneTime = df.format(new Date(System.currentTimeMillis()));
					DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
					param.setSub(mainDevice.getMac());
					param.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
					param.getP().add(phoneTime);
					GreeNewProtocolPackControlUtil controlUnit = new GreeNewProtocolPackControlUtil(mActity);
					controlUnit.accesserDialog(mainDevice, mActity.getString(R.string.synchroing), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
						@Override
						public <T> void success(T t) {
							// Only success gives feedback; a failure shows nothing.
							CommonUtil.toastShow(mActity, R.string.synchro_success);
						}
						
						@Override
						public void fail() {
							
						}
					});
				}
			} catch (Exception e) {
			}
		}
	}
	
	public static class SaveTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity>{
		/**
		 * Saves a new or edited timer that switches the sub-device's power, then closes the title
		 * activity on success.
		 */
		MyProgressDialog myProgressDialog;
		private TitleActivity mActity;
		private SubDeviceEntity mSubDeviceEntity;
		private GreeSetTimerInfoParamEntity mGreeTimerInfo;
        private int mSwitchState;
		
		public SaveTimerTask(SubDeviceEntity subDeviceEntity, TitleActivity actity, GreeSetTimerInfoParamEntity greeTimerInfo, int switchState){
			mActity = actity;
			mSubDeviceEntity = subDeviceEntity;
			mGreeTimerInfo = greeTimerInfo;
            mSwitchState = switchState;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			myProgressDialog = MyProgressDialog.createDialog(mActity);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResultEntity doInBackground(Void... params) {
            // The timer's command list is replaced by one command that sets the power option of
            // this sub-device's MAC to mSwitchState, so any earlier commands on the passed entity
            // are dropped.
            GreeTimerCommadInfoEntity<Integer> commadInfo = new GreeTimerCommadInfoEntity<Integer>();
            commadInfo.getMac().add(mSubDeviceEntity.getSubMac());
            commadInfo.getP().add(mSwitchState);
            commadInfo.getOpt().add(GreeAcFieldInfoEntity.Pow);
            mGreeTimerInfo.getCmd().clear();
            mGreeTimerInfo.getCmd().add(commadInfo);
            
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(mGreeTimerInfo), mSubDeviceEntity.getMainDevice().getPublicKey());
			LogUtil.i("set time json", "" + JSON.toJSONString(mGreeTimerInfo));
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDeviceEntity.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUtil.sendData(mSubDeviceEntity.getMac(), mSubDeviceEntity.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
		}
		
		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			
			myProgressDialog.dismiss();
			if (result == null || TextUtils.isEmpty(result.getPack())) {
				CommonUtil.toastShow(mActity, R.string.err_network);
			}else{
				if (result.getPack() != null) {
					String resultJson;
					if(result.getI() == 0){
						resultJson = DecryptUtil.Decrypt(result.getPack(), mSubDeviceEntity.getMainDevice().getPublicKey());
					}else{
						resultJson = DecryptUtil.Decrypt(result.getPack(), "PLACEHOLDER_DEFAULT_KEY");
					}
					LogUtil.i("Json", "" + resultJson);
					if(!TextUtils.isEmpty(resultJson)){
						GreeTimerResultEntity greeTimerResult = JSON.parseObject(resultJson, GreeTimerResultEntity.class);
						if(greeTimerResult == null){
							CommonUtil.toastShow(mActity, R.string.err_system);
						}else if(greeTimerResult.getR() == 200){
							CommonUtil.toastShow(mActity, R.string.save_success);
							// back() runs only after code 200, so on any error the user stays on
							// the edit screen.
							mActity.back();
						}else{
							GreeErrCodeEntity.showErrMessage(mActity, greeTimerResult.getR());
						}
					}else{
						CommonUtil.toastShow(mActity, R.string.err_system);
					}
				}
			}
		}
	}
	
	/**能效曲线去查询电量数据*/
	public static class ToElcActivityTask extends AsyncTask<SubDeviceEntity, Void, QueryDeviceStateResultEntity>{
		
		/**
		 * Queries the sub-device's OutMID and ElcDat columns, stores them in its AC info and opens
		 * the power-usage activity.
		 */
		private SubDeviceEntity mSubDeviceEntity;
		private Context mContext;
		private MyProgressDialog myProgressDialog;
		public ToElcActivityTask(Context context){
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}
		
		@Override
		protected QueryDeviceStateResultEntity doInBackground(SubDeviceEntity... params) {
			mSubDeviceEntity = params[0];
			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
			
			queryStateParam.setMac(mSubDeviceEntity.getMac());
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.OutMID);
			queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDat);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), mSubDeviceEntity.getMainDevice().getPublicKey());
			PackInfoParamEntity packInfoParam=new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDeviceEntity.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(mSubDeviceEntity.getMac(), mSubDeviceEntity.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
			// Decryption and parsing happen here on the background thread, so onPostExecute only
			// sees a parsed entity or null.
			if(result != null){
				String data;
				if(result.getI() == 0){
					data = DecryptUtil.Decrypt(result.getPack(), mSubDeviceEntity.getMainDevice().getPublicKey());
				}else{
					data = DecryptUtil.Decrypt(result.getPack(), "PLACEHOLDER_DEFAULT_KEY");
				}
				if(data != null){
					return JSON.parseObject(data, QueryDeviceStateResultEntity.class);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryDeviceStateResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if(result != null){
				// The parsed columns are merged into the existing AC info before the activity
				// starts, so the new screen can read ElcDat from the sub-device.
				mSubDeviceEntity.setGreeAcInfo(GreeAcFieldInfoEntity.parseDataToAcInfo(result.getCols(), result.getDat(), mSubDeviceEntity.getGreeAcInfo()));
				CommonUtil.toActivity(mContext, GreeAcElcLineActivity.class);
			}else{
				CommonUtil.toastShow(mContext, R.string.err_network);
			}
		}
	}
}
