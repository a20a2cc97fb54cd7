/*
 * Drives a smart-plug control screen: a centre button toggles the device's switch over the
 * network, and a text label shows the nearest upcoming scheduled on or off event. The switch state
 * and both task lists live on the shared ManageDeviceEntity taken from
 * GreeApplaction.mControlDevice. queryInfo refreshes that entity every 3 seconds on a Timer
 * thread, and checkDelayTime2 scans it for the earliest future event on a second 3-second Timer,
 * which runs only when the sp2ShowState setting is on. Both timers start in onResume and are
 * cancelled in onPause. Every view change made from a timer thread is posted through
 * runOnUiThread, and the helpers and views created in setContentView are used by every other
 * method.
 */
package com.talveren.smarthome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.SettingUtil;
import com.talveren.smarthome.util.thirdpart.ConvertWeekUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 插座的控制界面
 */
public class SpMiniControlFragment extends BaseFragment {
	/**
	 * The device being controlled. It is the same object that GreeApplaction.mControlDevice holds,
	 * so switch-state and task-list updates made here land in that shared entity.
	 */
	private ManageDeviceEntity mContrDevice;
	/**
	 * True from onPreExecute to onPostExecute of a switch command. It blocks new clicks and stops
	 * initSwitchButton from replacing the pressed image while the command is pending.
	 */
	private boolean mInSwitchControl = false;
	private Button mSwitchControlButton;
	private NewModuleNetUtil mNewModuleNetUnit;
	private TextView mDelayTime;
	private SettingUtil mSettingUnit;
	/**
	 * Runs checkDelayTime2 every 3 seconds while the screen is resumed and the setting is on. It
	 * is null when not running, which tells onResume to create one.
	 */
	private Timer mCheckDelayTimer;
	/**
	 * Runs queryInfo every 3 seconds while the screen is resumed; null when stopped.
	 */
	private Timer mRefreshTimer;

	private BLNetworkDataParse mBlNetworkDataParse;
	
	/**
	 * Sentinel meaning no upcoming event has been found. showTime is reset to it before each scan
	 * and compared with it to tell whether any candidate has been accepted yet.
	 */
	private int ERR_TIME = 100;
	private int showHour = ERR_TIME;
	private int showMin = ERR_TIME;
	private int showSecond = ERR_TIME;
	/**
	 * Epoch milliseconds of the earliest future event found in the current scan, or ERR_TIME when
	 * there is none.
	 */
	private long showTime = ERR_TIME;
	/**
	 * True when the chosen event switches the plug off, false when it switches it on.
	 */
	private boolean showColseTime ;
	/**
	 * isDelayTimer marks events from one-shot timer tasks. isPeroidTimer marks events from
	 * periodic tasks that have both a valid on time and a valid off time. Together with
	 * showColseTime they pick the label text and icon.
	 */
	private boolean isDelayTimer = false;
	private boolean isPeroidTimer=false;
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mContentView = inflater.inflate(R.layout.spmini_content_layout, container,
				false);
		// The cast requires the application-wide control device to be a ManageDeviceEntity; any
		// other type throws ClassCastException here.
		mContrDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mNewModuleNetUnit = new NewModuleNetUtil();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mSettingUnit = new SettingUtil(getActivity());
		// Views are bound before listeners are attached, because setListener uses
		// mSwitchControlButton.
		findView(mContentView);
		setListener();
		return mContentView;
	}
	
	private void findView(View mContentView) {
		mSwitchControlButton = (Button) mContentView.findViewById(R.id.switch_control);
		mDelayTime = (TextView) mContentView.findViewById(R.id.delay_time_text);
	}

	private void setListener() {
		mSwitchControlButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Taps are ignored while a switch command is still pending, so at most one command
				// is in flight at a time.
				if( !mInSwitchControl )
					sp2SwitchControl();
			}
		});
	}
	
	/**
	 * 向设备发出指令控制开关状态，开/关
	 */
	private void sp2SwitchControl() {
		int newSwitchState;
		byte[] sendData;
		// The command sent is the opposite of the cached state: a cached 1 sends 0, and any other
		// value sends 1. The pressed image is shown at once as feedback, before the device
		// replies.
		if (mContrDevice.getSwitchState() == 1) {
			newSwitchState = 0;
			sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(0);
			mSwitchControlButton.setBackgroundResource(R.drawable.mini_poweron_press);
		} else {
			newSwitchState = 1;
			sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(1);
			mSwitchControlButton.setBackgroundResource(R.drawable.mini_powerof_press);
		}
		// Copied into a final local so the anonymous callback can read it. The entity takes this
		// value only after the device confirms with result code 0.
		final int targetSwitchState = newSwitchState;
		mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit,
				mContrDevice, sendData,
				new AsyncTaskCallBack() {
					
					@Override
					public void onPreExecute() {
						mInSwitchControl = true;
					}
					
					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						// Cleared before initSwitchButton is called below; otherwise that call
						// would skip the redraw.
						mInSwitchControl = false;
						try {
							if (resultData != null) {
								if (resultData.getResultCode() == 0) {
									// Only a confirmed command changes the cached state.
									mContrDevice.setSwitchState(targetSwitchState);
								} else {
									// A non-zero code is turned into a message by
									// ErrCodeParseUtil. The cached state stays unchanged, so the
									// button redraws to the old state.
									CommonUtil.toastShow(getActivity(),
											ErrCodeParseUtil.parser(getActivity(), resultData.getResultCode()));
								}
							} else {
								// A null result is reported as a generic network error.
								CommonUtil.toastShow(getActivity(),
										R.string.err_network);
							}
							initSwitchButton();
						} catch (Exception e) {
							// Any exception while showing feedback is logged and dropped instead
							// of being thrown.
							LogUtil.i("mini home fragment", e.getMessage(), e);
						}
					}
				});
	}
	
	/**
	 * 根据开关机的状态，设置中间按钮的图片
	 */
	private void initSwitchButton() {
		// Skips the redraw while a command is pending, so the periodic refresh cannot overwrite
		// the pressed image, and does nothing when there is no device. State 1 shows the on
		// selector; any other value shows the off selector.
		if (!mInSwitchControl) {
			if (mContrDevice != null) {
				if (mContrDevice.getSwitchState() == 1) {
					mSwitchControlButton
							.setBackgroundResource(R.drawable.mini_power_on_selector);
				} else {
					mSwitchControlButton
							.setBackgroundResource(R.drawable.mini_power_off_selector);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the button from the cached state each time the screen comes back.
		initSwitchButton();
		// The label and its scan timer run only when the sp2ShowState setting is on; otherwise the
		// label is hidden and no scan runs.
		if (mSettingUnit.sp2ShowState()) {
			mDelayTime.setVisibility(View.VISIBLE);
			// This guard keeps repeated resumes from stacking a second timer.
			if (mCheckDelayTimer == null) {
				mCheckDelayTimer = new Timer();
				mCheckDelayTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Every exception is swallowed, because an exception escaping a TimerTask
						// would end the Timer's thread and stop all later scans.
						try {
							checkDelayTime2();
						} catch (Exception e) {
						}
					}
				}, 0, 3 * 1000);
			}
		} else {
			mDelayTime.setVisibility(View.INVISIBLE);
		}
		startRefreshTimer();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Both timers are cancelled and set to null. A cancelled Timer cannot take new tasks, so
		// the next onResume builds fresh ones.
		stopRefreshTimer();
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}
	
	/**
	 * Offers the next on time of one periodic task as a candidate, but only when onHour is 0–23
	 * and onMin is 0–59. A calendar set to today at the shifted time, then moved forward by
	 * getNext days, replaces showTime only if it lies in the future and is earlier than the
	 * current best.
	 */
	private void checkPeriodOnTime(BLSP2PeriodicTaskInfo spTimerInfo,Calendar selectDate,int curentWeek){
		if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
				&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
				// The device hour and minute become milliseconds, are shifted by subtracting
				// GreeApplaction.mTimeDiff, and are read back as hour and minute; seconds are
				// fixed at 0.
				long onTimeTemp = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin)
						- GreeApplaction.mTimeDiff;
				int onHour = CommonUtil.getHourByMill(onTimeTemp);
				int onMin = CommonUtil.getMinByMill(onTimeTemp);
				int onSecond = 0;
				
				// The week flags are converted by ConvertWeekUtil using the day difference between
				// the unshifted and shifted times.
				int[] weeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(
						spTimerInfo.weeks, ConvertWeekUtil.getDiffDay(CommonUtil
								.changeDataToMill(spTimerInfo.onHour,
										spTimerInfo.onMin), onTimeTemp));
				selectDate=Calendar.getInstance();
				selectDate.set(Calendar.HOUR_OF_DAY, onHour);
				selectDate.set(Calendar.MINUTE, onMin);
				selectDate.set(Calendar.SECOND, onSecond);
				// Adding to DAY_OF_WEEK moves the date forward by whole days and crosses month and
				// year ends, just as adding to DATE does.
				selectDate.add(Calendar.DAY_OF_WEEK, getNext(spTimerInfo, curentWeek, weeks, selectDate));
				// A time in the past is never shown. Because the comparison is strict, the
				// candidate found first is kept when two times are equal.
				if (selectDate.getTimeInMillis() > System.currentTimeMillis()
					&&(showTime == ERR_TIME
						|| (showTime > (selectDate.getTimeInMillis())))) {
					showTime = selectDate.getTimeInMillis();
					// This is an on event, not a one-shot timer. It counts as periodic only when
					// the task also has a valid off time.
					showColseTime = false;
					isDelayTimer = false;
					if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
							&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
						isPeroidTimer=true;
					}else isPeroidTimer=false;
				}
			}
	}
	
	/**
	 * Returns how many days after today the time held in selectDate falls. It uses weeks (indexes
	 * 0–6, where 1 means flagged) and today's index curentWeek. Each time-of-day check compares
	 * seconds since midnight of selectDate with the phone clock.
	 */
	private int getNext(BLSP2PeriodicTaskInfo spTimerInfo,int curentWeek,int[] weeks,Calendar selectDate){
		int addDays=0;
		// With no day flagged the event is one-off: it is today if the time is still ahead,
		// otherwise tomorrow. Example: event 07:30 against phone 09:00 gives 27000 < 32400, so the
		// result is 1.
		if(checkTimerNever(weeks)){
			int hour=selectDate.get(Calendar.HOUR_OF_DAY);
			int min=selectDate.get(Calendar.MINUTE);
			int second=selectDate.get(Calendar.SECOND);
			if(hour*60*60+min*60+second<CommonUtil.getPhoneHour()*60*60+CommonUtil.getPhoneMin()*60+CommonUtil.getPhoneSeconds())addDays=1;
			else addDays=0;
		}else if(curentWeek>=1){
			if(weeks[curentWeek]==1){
				int hour=selectDate.get(Calendar.HOUR_OF_DAY);
				int min=selectDate.get(Calendar.MINUTE);
				int second=selectDate.get(Calendar.SECOND);
				if(hour*60*60+min*60+second<CommonUtil.getPhoneHour()*60*60+CommonUtil.getPhoneMin()*60+CommonUtil.getPhoneSeconds())addDays=7;
			}
				// Scans flagged days before today from high to low, so the last hit is the lowest
				// index. That day lies in next week: 7 - curentWeek + index.
				for(int getWeek=curentWeek-1;getWeek>=0;getWeek--){
					if(weeks[getWeek]==1){
						addDays=7-curentWeek+getWeek;
					}
				}
				// Then scans flagged days after today, also from high to low, so the nearest later
				// day wins and overrides any wrapped value. Example: curentWeek 3 with flags at 1
				// and 5; the first loop gives 7-3+1 = 5, the second gives 5-3 = 2, so the result
				// is 2.
				for(int getWeek=6;getWeek>curentWeek;getWeek--){
					if(weeks[getWeek]==1){
						addDays=getWeek-curentWeek;
					}
				}
				// If today is flagged and its time is still ahead, today wins with 0. If today is
				// not flagged and the task's onTimeDone is 1, the result is also set to 0.
				if(weeks[curentWeek]==1){
					int hour=selectDate.get(Calendar.HOUR_OF_DAY);
					int min=selectDate.get(Calendar.MINUTE);
					int second=selectDate.get(Calendar.SECOND);
					if(hour*60*60+min*60+second>CommonUtil.getPhoneHour()*60*60+CommonUtil.getPhoneMin()*60+CommonUtil.getPhoneSeconds())addDays=0;
				}else{
					if(spTimerInfo.onTimeDone == 1){
						addDays=0;
					}
				}
		}else{
			// Today's index is 0, so no day lies before it. The lowest flagged index from 1 to 6
			// is itself the day offset, and the same two checks on today follow.
			if(weeks[curentWeek]==1){
				int hour=selectDate.get(Calendar.HOUR_OF_DAY);
				int min=selectDate.get(Calendar.MINUTE);
				int second=selectDate.get(Calendar.SECOND);
				if(hour*60*60+min*60+second<CommonUtil.getPhoneHour()*60*60+CommonUtil.getPhoneMin()*60+CommonUtil.getPhoneSeconds()){
				addDays=7;
				}
			}
			for(int i = 6; i >= 1; --i){
				if(weeks[i] == 1){
					addDays=i;
				}
			}
			if(weeks[curentWeek]==1){
				int hour=selectDate.get(Calendar.HOUR_OF_DAY);
				int min=selectDate.get(Calendar.MINUTE);
				int second=selectDate.get(Calendar.SECOND);
				if(hour*60*60+min*60+second>CommonUtil.getPhoneHour()*60*60+CommonUtil.getPhoneMin()*60+CommonUtil.getPhoneSeconds())addDays=0;
			}else{
				if(spTimerInfo.onTimeDone == 1){
					addDays=0;
				}
			}
		}
		return addDays;
	}
	/**
	 * Works like checkPeriodOnTime, but for the task's off time, and it marks the candidate as an
	 * off event.
	 */
	private void checkPeriodOffTime(BLSP2PeriodicTaskInfo spTimerInfo,Calendar selectDate,int curentWeek){
		if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
				&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
			long offTimeTemp = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin)
					- GreeApplaction.mTimeDiff;
			int offHour = CommonUtil.getHourByMill(offTimeTemp);
			int offMin = CommonUtil.getMinByMill(offTimeTemp);
			int offSecond = 0;
			int[] weeks ;
			// When the on time is valid, the week flags are converted with the on time's day
			// difference, so both events of the task use the same converted days. Only without a
			// valid on time is the off time's own difference used.
			if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
					&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
				weeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(
						spTimerInfo.weeks, ConvertWeekUtil.getDiffDay(CommonUtil
								.changeDataToMill(spTimerInfo.onHour,
										spTimerInfo.onMin), CommonUtil
								.changeDataToMill(spTimerInfo.onHour,
										spTimerInfo.onMin)
										- GreeApplaction.mTimeDiff));
			} else {
				weeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(
						spTimerInfo.weeks, ConvertWeekUtil.getDiffDay(CommonUtil
								.changeDataToMill(spTimerInfo.offHour,
										spTimerInfo.offMin), offTimeTemp));
			}
			selectDate=Calendar.getInstance();
			selectDate.set(Calendar.HOUR_OF_DAY, offHour);
			selectDate.set(Calendar.MINUTE, offMin);
			selectDate.set(Calendar.SECOND, offSecond);
			selectDate.add(Calendar.DAY_OF_WEEK, getNext(spTimerInfo, curentWeek, weeks, selectDate));
				if (selectDate.getTimeInMillis() > System.currentTimeMillis()
					&&(showTime == ERR_TIME
					|| (showTime > (selectDate.getTimeInMillis())))) {
					showTime = selectDate.getTimeInMillis();
				   // This is an off event. It counts as periodic only when the task also has a
				   // valid on time.
				   showColseTime = true;
				   isDelayTimer = false;
				 if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
							&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
				isPeroidTimer=true;
							}else isPeroidTimer=false;
				}
			}
	}
	/**
	 * Runs on the check timer's thread. It resets the result, offers candidates first from enabled
	 * periodic tasks and then from one-shot timer tasks, keeps the earliest future time, and
	 * finally posts the label update to the UI thread.
	 */
	private void checkDelayTime2() {
		showTime = ERR_TIME;
		isDelayTimer = false;
		isPeroidTimer=false;
			// Today's weekday index, which getNext compares against the converted week flags.
			int curentWeek = CommonUtil.getWeekByDate();
				Calendar selectDate=null;
			if (mContrDevice != null 
					&& mContrDevice.getSp2PeriodicTaskList() != null) {
				ArrayList<BLSP2PeriodicTaskInfo> timerInfo = mContrDevice
						.getSp2PeriodicTaskList();
				for (BLSP2PeriodicTaskInfo spTimerInfo : timerInfo) {
					// Disabled periodic tasks are skipped. A task with no flagged day runs once,
					// so its on and off times are offered only while onTimeDone or offTimeDone is
					// still 0. A repeating task always offers both.
					if (spTimerInfo.enable == 1) {
						if(checkTimerNever(spTimerInfo.weeks)){
							if(spTimerInfo.onTimeDone == 0){
								checkPeriodOnTime(spTimerInfo, selectDate, curentWeek);
							}
							if(spTimerInfo.offTimeDone == 0){
								checkPeriodOffTime(spTimerInfo, selectDate, curentWeek);
							}
						}else{
							checkPeriodOnTime(spTimerInfo, selectDate, curentWeek);
							checkPeriodOffTime(spTimerInfo, selectDate, curentWeek);
						}
					}
				}
			}
			ArrayList<BLSP2TimerTaskInfo> sp2TimerList = mContrDevice
					.getSp2TimerTaskInfoList();
			// One-shot timer tasks carry a full date and time. Each enabled on or off time is
			// shifted by GreeApplaction.mTimeDiff, like the periodic times, and rebuilt into a
			// Calendar.
			for (BLSP2TimerTaskInfo timerTaskInfo : sp2TimerList) {
				if (timerTaskInfo.onEnable == 1) {
					long onTimeTemp = CommonUtil.changeDataToMill(timerTaskInfo.onTime.year,
							timerTaskInfo.onTime.month, timerTaskInfo.onTime.day,
							timerTaskInfo.onTime.hour, timerTaskInfo.onTime.minute,
							timerTaskInfo.onTime.second)
							- GreeApplaction.mTimeDiff;
					int year = CommonUtil.getYearByMill(onTimeTemp);
					int month = CommonUtil.getMonthByMill(onTimeTemp);
					int day = CommonUtil.getDayByMill(onTimeTemp);
					int onHour = CommonUtil.getHourByMill(onTimeTemp);
					int onMin = CommonUtil.getMinByMill(onTimeTemp);
					int onSecond = CommonUtil.getSecondByMill(onTimeTemp);
					selectDate=Calendar.getInstance();
					selectDate.set(Calendar.YEAR, year);
					// Calendar months count from 0, while the converted month is treated as
					// counting from 1, so one is subtracted.
					selectDate.set(Calendar.MONTH, month-1);
					selectDate.set(Calendar.DATE, day);
					selectDate.set(Calendar.HOUR_OF_DAY, onHour);
					selectDate.set(Calendar.MINUTE, onMin);
					selectDate.set(Calendar.SECOND, onSecond);
					// Accepted by the same rule as periodic events: future, and earlier than the
					// current best. This marks an on event from a one-shot timer.
					if (selectDate.getTimeInMillis() > System.currentTimeMillis() &&(showTime == ERR_TIME
								|| (showTime > (selectDate.getTimeInMillis())))) {
							showTime =selectDate.getTimeInMillis();
						   showColseTime = false;
						   isDelayTimer = true;
						   isPeroidTimer=false;
					}
				}
				if (timerTaskInfo.offEnable == 1) {
					long offTimeTemp = CommonUtil.changeDataToMill(timerTaskInfo.offTime.year,
							timerTaskInfo.offTime.month, timerTaskInfo.offTime.day,
							timerTaskInfo.offTime.hour, timerTaskInfo.offTime.minute,
							timerTaskInfo.offTime.second)
							- GreeApplaction.mTimeDiff;
					int year = CommonUtil.getYearByMill(offTimeTemp);
					int month = CommonUtil.getMonthByMill(offTimeTemp);
					int day = CommonUtil.getDayByMill(offTimeTemp);
					int offHour = CommonUtil.getHourByMill(offTimeTemp);
					int offMin = CommonUtil.getMinByMill(offTimeTemp);
					int offSecond = CommonUtil.getSecondByMill(offTimeTemp);
					selectDate=Calendar.getInstance();
					selectDate.set(Calendar.YEAR, year);
					selectDate.set(Calendar.MONTH, month-1);
					selectDate.set(Calendar.DATE, day);
					selectDate.set(Calendar.HOUR_OF_DAY, offHour);
					selectDate.set(Calendar.MINUTE, offMin);
					selectDate.set(Calendar.SECOND, offSecond);
					if (selectDate.getTimeInMillis() > System.currentTimeMillis() &&(showTime == ERR_TIME
							|| (showTime > (selectDate.getTimeInMillis())))) {
						// The same rule applies, for an off event from a one-shot timer.
						showTime = selectDate.getTimeInMillis();
					   showColseTime = true;
					   isDelayTimer = true;
					   isPeroidTimer=false;
					}
				}
			}
			
			// The timer can still fire after the fragment has left its activity, so the UI post is
			// skipped when getActivity returns null.
			if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With no candidate the label is hidden. Otherwise the text is chosen first by
					// off or on, then by one-shot, periodic or other, each with its own icon. A
					// periodic task with only one valid time falls to the timer strings.
					if (showTime == ERR_TIME) {
						mDelayTime.setVisibility(View.INVISIBLE);
					} else if (showColseTime) {
						mDelayTime.setVisibility(View.VISIBLE);
						if (isDelayTimer) {
							mDelayTime.setText(getString(
									R.string.format_remain_delay_time_close,
									toTime(showTime)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.mini_delay, 0, 0, 0);
						}else if(isPeroidTimer){
							mDelayTime.setText(getString(
									R.string.format_remain_period_close,
									toTime(showTime)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.time_period_gray, 0, 0, 0);
						} else {
							mDelayTime.setText(getString(
									R.string.format_remain_timer_close,
									toTime(showTime)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.timer_alerm_gray, 0, 0, 0);
						}
					} else {
						mDelayTime.setVisibility(View.VISIBLE);
						if (isDelayTimer) {
							mDelayTime.setText(getString(
									R.string.format_remain_delay_time_open,
									toTime(showTime)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.mini_delay, 0, 0, 0);
						}else if(isPeroidTimer){
							mDelayTime.setText(getString(
									R.string.format_remain_period_open,
									toTime(showTime)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.time_period_gray, 0, 0, 0);
						} else {
							mDelayTime.setText(getString(
									R.string.format_remain_timer_open,
									toTime(showTime)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.timer_alerm_gray, 0, 0, 0);
						}
					}
				}
			});
			}
		
	}

	
	/**检测定时的状态
	 * 
	 */
	private void checkDelayTime() throws Exception {
		showHour = ERR_TIME;
		showMin = ERR_TIME;
		showSecond = ERR_TIME;
		isDelayTimer = false;
		isPeroidTimer=false;
		int curentWeek = CommonUtil.getWeekByDate();
		int curentHours = CommonUtil.getPhoneHour();
		int curentMin = CommonUtil.getPhoneMin();
		int curentSecond = CommonUtil.getPhoneSeconds();
		if (mContrDevice != null
				&& mContrDevice.getSp2PeriodicTaskList() != null) {
			ArrayList<BLSP2PeriodicTaskInfo> timerInfo = mContrDevice
					.getSp2PeriodicTaskList();
			for (BLSP2PeriodicTaskInfo spTimerInfo : timerInfo) {
				int[] weeks = spTimerInfo.weeks;
				if (spTimerInfo.enable == 1) {
					if (checkTimerNever(weeks) || weeks[curentWeek] == 1) {
						if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
								&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
							if (spTimerInfo.onTimeDone == 0
									|| !checkTimerNever(weeks)) {
								long onTimeTemp = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin)
										- GreeApplaction.mTimeDiff;
								int onHour = CommonUtil.getHourByMill(onTimeTemp);
								int onMin = CommonUtil.getMinByMill(onTimeTemp);
								int onSecond = 0;
								int onTime = onHour * 60 * 60 + onMin * 60 + onSecond;
								
								if(onTime >= curentHours * 60 * 60 + curentMin * 60 + curentSecond){
									if (showHour == ERR_TIME) {
										showHour = onHour;
										showMin = onMin;
										showSecond = onSecond;
										showColseTime = false;
										isDelayTimer = false;
										if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
												&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
											isPeroidTimer=true;
										}else isPeroidTimer=false;
									}else if(showHour * 60 * 60 + showMin * 60 + showSecond >= onHour * 60 * 60 + onMin * 60 + onSecond){
										showHour = onHour;
										showMin = onMin;
										showSecond = onSecond;
										showColseTime = false;
										isDelayTimer = false;
										if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
												&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
											isPeroidTimer=true;
										}else isPeroidTimer=false;
									}
								}
							}
						}
						if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
								&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
							if (spTimerInfo.offTimeDone == 0
									|| !checkTimerNever(weeks)) {
								long offTimeTemp = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin)
										- GreeApplaction.mTimeDiff;
								int offHour = CommonUtil.getHourByMill(offTimeTemp);
								int offMin = CommonUtil.getMinByMill(offTimeTemp);
								int offSecond = 0;
								int offTime = offHour * 60 * 60 + offMin * 60 + offSecond;
								if(offTime >= curentHours * 60 * 60 + curentMin * 60 + curentSecond){
									if (showHour == ERR_TIME) {
										showHour = offHour;
										showMin = offMin;
										showSecond = offSecond;
										showColseTime = true;
										isDelayTimer = false;
										if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
												&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
											isPeroidTimer=true;
										}else isPeroidTimer=false;
									}else if(showHour * 60 * 60 + showMin * 60 + showMin >= offHour * 60 * 60 + offMin * 60 + offSecond){
										showHour = offHour;
										showMin = offMin;
										showSecond = offSecond;
										showColseTime = true;
										isDelayTimer = false;
										if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
												&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
											isPeroidTimer=true;
										}else isPeroidTimer=false;
									}
								}
							}
						}
					}
				}
			}

			Calendar cur = Calendar.getInstance();
			ArrayList<BLSP2TimerTaskInfo> sp2TimerList = mContrDevice
					.getSp2TimerTaskInfoList();
			for (BLSP2TimerTaskInfo timerTaskInfo : sp2TimerList) {
				if (timerTaskInfo.onEnable == 1) {
					long onTimeTemp = CommonUtil.changeDataToMill(timerTaskInfo.onTime.year,
							timerTaskInfo.onTime.month, timerTaskInfo.onTime.day,
							timerTaskInfo.onTime.hour, timerTaskInfo.onTime.minute,
							timerTaskInfo.onTime.second)
							- GreeApplaction.mTimeDiff;
					int year = CommonUtil.getYearByMill(onTimeTemp);
					int month = CommonUtil.getMonthByMill(onTimeTemp);
					int day = CommonUtil.getDayByMill(onTimeTemp);
					int onHour = CommonUtil.getHourByMill(onTimeTemp);
					int onMin = CommonUtil.getMinByMill(onTimeTemp);
					int onSecond = CommonUtil.getSecondByMill(onTimeTemp);
					if (cur.get(Calendar.YEAR) == year
							&& cur.get(Calendar.MONTH) + 1 == month
							&& cur.get(Calendar.DATE) == day) {
						int onTime = onHour * 60 * 60 + onMin * 60 + onSecond;
						
						if(onTime >= curentHours * 60 * 60 + curentMin * 60 + curentSecond){
							if (showHour == ERR_TIME) {
								showHour = onHour;
								showMin = onMin;
								showSecond = onSecond;
								showColseTime = false;
								isDelayTimer = true;
								isPeroidTimer=false;
							}else if(showHour * 60 * 60 + showMin * 60 + showSecond >= onHour * 60 * 60 + onMin * 60 + onSecond){
								showHour = onHour;
								showMin = onMin;
								showSecond = onSecond;
								showColseTime = false;
								isDelayTimer = true;
								isPeroidTimer=false;
							}
						}
					}
				}
				if (timerTaskInfo.offEnable == 1) {
					long offTimeTemp = CommonUtil.changeDataToMill(timerTaskInfo.offTime.year,
							timerTaskInfo.offTime.month, timerTaskInfo.offTime.day,
							timerTaskInfo.offTime.hour, timerTaskInfo.offTime.minute,
							timerTaskInfo.offTime.second)
							- GreeApplaction.mTimeDiff;
					int year = CommonUtil.getYearByMill(offTimeTemp);
					int month = CommonUtil.getMonthByMill(offTimeTemp);
					int day = CommonUtil.getDayByMill(offTimeTemp);
					int offHour = CommonUtil.getHourByMill(offTimeTemp);
					int offMin = CommonUtil.getMinByMill(offTimeTemp);
					int offSecond = CommonUtil.getSecondByMill(offTimeTemp);
					if (cur.get(Calendar.YEAR) == year
							&& cur.get(Calendar.MONTH) + 1 == month
							&& cur.get(Calendar.DATE) == day) {
						int onTime = offHour * 60 * 60 + offMin * 60 + offSecond;
						if(onTime >= curentHours * 60 * 60 + curentMin * 60 + curentSecond){
							if (showHour == ERR_TIME) {
								showHour = offHour;
								showMin = offMin;
								showSecond = offSecond;
								showColseTime = true;
								isDelayTimer = true;
								isPeroidTimer=false;
							}else if(showHour * 60 * 60 + showMin * 60 + showSecond >= offHour * 60 * 60 + offMin * 60 + offSecond){
								showHour = offHour;
								showMin = offMin;
								showSecond = offSecond;
								showColseTime = true;
								isDelayTimer = true;
								isPeroidTimer=false;
							}
						}
					}
				}
			}
			if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (showHour == ERR_TIME) {
						mDelayTime.setText(getString(R.string.err_time));
						mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.mini_delay, 0, 0, 0);
					} else if (showColseTime) {
						if (isDelayTimer) {
							mDelayTime.setText(getString(
									R.string.format_remain_delay_time_close,
									CommonUtil.toTime(showHour, showMin, showSecond)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.mini_delay, 0, 0, 0);
					}else if(isPeroidTimer){
							mDelayTime.setText(getString(
									R.string.format_remain_period_close,
									CommonUtil.toTime(showHour, showMin, showSecond)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.time_period_gray, 0, 0, 0);
					} else {
							mDelayTime.setText(getString(
									R.string.format_remain_timer_close,
									CommonUtil.toTime(showHour, showMin, showSecond)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.timer_alerm_gray, 0, 0, 0);
						}
					} else {
						if (isDelayTimer) {
							mDelayTime.setText(getString(
									R.string.format_remain_delay_time_open,
									CommonUtil.toTime(showHour, showMin, showSecond)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.mini_delay, 0, 0, 0);
						}else if(isPeroidTimer){
							mDelayTime.setText(getString(
									R.string.format_remain_period_open,
									CommonUtil.toTime(showHour, showMin, showSecond)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.time_period_gray, 0, 0, 0);
						} else {
							mDelayTime.setText(getString(
									R.string.format_remain_timer_open,
									CommonUtil.toTime(showHour, showMin, showSecond)));
							mDelayTime.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.timer_alerm_gray, 0, 0, 0);
						}
					}
				}
			});
			}
		}
	}
	
	/**
	 * Formats epoch milliseconds in the phone's default time zone, time first and then the date
	 * after two spaces. Example: 7:05:09 in the morning shows as 07:05:09, two spaces, then
	 * year-month-day.
	 */
	private String toTime(long showTime){
		Date d=new Date(showTime);
		SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss  yyyy-MM-dd");
		return formatter.format(d);
		
	}
	
	private String formatDelayTime(int delayTime) {
		return String.format(getString(R.string.format_user_time),
				delayTime / 60, delayTime % 60);
	}
	
	/**
	 * Returns true when no element equals 1, meaning no weekday is flagged; an empty array also
	 * gives true. Example: all zeros gives true, and a single 1 anywhere gives false.
	 */
	private boolean checkTimerNever(int[] weeks) {
		for (int week : weeks) {
			if (week == 1)
				return false;
		}
		return true;
	}
	
	
	 private void startRefreshTimer() {
	        // Polls once at once and then every 3 seconds. Does nothing if the timer already
	        // exists.
	        if (mRefreshTimer == null) {
	            mRefreshTimer = new Timer();
	            mRefreshTimer.schedule(new TimerTask() {
	                @Override
	                public void run() {
	                    queryInfo();
	                }
	            }, 0, 3 * 1000);
	        }
	    }

	 private void stopRefreshTimer() {
	        // Cancels the timer and drops it, so startRefreshTimer can create a new one.
	        if (mRefreshTimer != null) {
	            mRefreshTimer.cancel();
	            mRefreshTimer = null;
	        }
	    }
	 /**
		 * 查询设备的开关状态及定时任务，并刷新按钮
		 */
		private void queryInfo() {
			// Runs on the refresh timer's thread and waits for sendData's reply before continuing.
			// The refresh command goes to the device's MAC address.
			byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
			SendDataResultInfo resultData = GreeApplaction.mBlNetworkUnit
					.sendData(mContrDevice.getMac(), refreshData,
							2, 3, 2);
			// On result code 0, the parsed reply replaces the switch state and both task lists on
			// the shared entity, and checkDelayTime2 reads them on its next tick. Failed replies
			// are ignored, and the next tick tries again.
			if (resultData != null && resultData.resultCode == 0) {
				BLSP2Info blsp2Info = mBlNetworkDataParse
						.BLSP2RefreshResultParse(resultData.data);
				mContrDevice.setSwitchState(blsp2Info.switchState);
				mContrDevice.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
				mContrDevice.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
				// Only the button is redrawn here; the label is refreshed by the separate check
				// timer.
				if(getActivity()!=null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initSwitchButton();
					}
				});
				}
			}
		}
}
