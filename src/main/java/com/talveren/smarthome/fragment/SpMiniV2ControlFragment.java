/*
 * Shows a switchable device's power state and upcoming switch events, and toggles its switch. A
 * click sends an asynchronous switch command. Two 3-second java.util.Timer tasks, started in
 * onResume and cancelled in onPause, keep the screen current: one polls the device and stores the
 * parsed SpminiInfo on the shared mContrDevice, and the other scans that entity's periodic tasks,
 * one-shot timer tasks, random windows and cycle windows. The scan keeps the nearest future event
 * in the fields showTime, showColseTime, isDelayTimer and isPeroidTimer, which a posted Runnable
 * then turns into the countdown text. Device times are shifted by the application's mTimeDiff
 * before display, and timer-thread work reaches the views through runOnUiThread.
 */
package com.talveren.smarthome.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.SpMiniV2HistoryActivity;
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

public class SpMiniV2ControlFragment extends BaseFragment {
	/**
	 * True while a switch command is in flight; it blocks a second click and keeps
	 * initSwitchButton from replacing the pressed-state background the click set.
	 */
	private boolean mInSwitchControl = false;
	
	private Button mSwitchControlButton;
	
	/**
	 * Countdown line for the nearest switch event; it is made visible or invisible in onResume
	 * depending on sp2ShowState.
	 */
	private TextView mDelayTime;
	/**
	 * Shown with the first enabled random window and hidden (GONE) when none is enabled.
	 */
	private TextView mRandomTime;
	/**
	 * Shown with the first enabled cycle window and hidden (GONE) when none is enabled.
	 */
	private TextView mCycleTime;
	private TextView mHistoryView;
	
	// 设备时间
	private TextView mModuleTime;
	private TextView mModuleTimeSec;
	
	/**
	 * Taken from the application's mControlDevice when the view is created; queryInfo overwrites
	 * its SpminiInfo and switch state, and every scan reads them.
	 */
	private ManageDeviceEntity mContrDevice;
	/**
	 * Used only for the asynchronous switch command; the periodic refresh in queryInfo calls the
	 * network unit directly and blocks its own timer thread.
	 */
	private NewModuleNetUtil mNewModuleNetUnit;
	private BLNetworkDataParse mBlNetworkDataParse;

	//显示延时时间
	private int ERR_TIME = 100;
	/**
	 * Hour, minute and second of the nearest event as found by checkDelayTime; ERR_TIME (100)
	 * means none found, since no valid hour, minute or second reaches 100.
	 */
	private int showHour = ERR_TIME;
	private int showMin = ERR_TIME;
	private int showSecond = ERR_TIME;
	/**
	 * True when the chosen event turns the device off, false when it turns it on; together with
	 * the two flags below it picks the countdown text and icon.
	 */
	private boolean showColseTime;
	/**
	 * Set when the chosen event comes from a one-shot timer task rather than a periodic one.
	 */
	private boolean isDelayTimer = false;
	/**
	 * Set when the chosen periodic task has both a valid on time and a valid off time; a periodic
	 * task with only one valid side leaves it false and shows the plain timer text.
	 */
	private boolean isPeroidTimer = false;
	/**
	 * Epoch milliseconds of the nearest future event found by checkDelayTime2, or ERR_TIME when
	 * none; a real epoch time is never as small as 100, so the marker cannot collide.
	 */
	private long showTime = ERR_TIME;

	/**
	 * Its sp2ShowState decides in onResume whether the countdown line is visible and whether the
	 * scanning timer is started at all.
	 */
	private SettingUtil mSettingUnit;

	private int mTimeZone;

	/**
	 * Scanning timer created in onResume only when sp2ShowState is true, and cancelled and nulled
	 * in onPause.
	 */
	private Timer mCheckDelayTimer;
	
	// 刷新定时器
	private Timer mRefreshTimer;
	
	/**
	 * Fields are assigned before findView, setListener and initView run, because initView reads
	 * mContrDevice's SpminiInfo and the looked-up views.
	 */
	@Override
	public View setContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.spmini_content_new_layout, container, false);
		// The cast throws ClassCastException if the application's control device is not a
		// ManageDeviceEntity.
		mContrDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mNewModuleNetUnit = new NewModuleNetUtil();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mSettingUnit = new SettingUtil(getActivity());
		findView(view);
		setListener();
		initView();
		return view;
	}
	
	private void findView(View view) {
		mSwitchControlButton = (Button) view.findViewById(R.id.switch_control);
		
		mDelayTime = (TextView) view.findViewById(R.id.delay_time_text);
		mRandomTime = (TextView) view.findViewById(R.id.random_time_text);
		mCycleTime = (TextView) view.findViewById(R.id.cycle_time_text);
		mHistoryView = (TextView) view.findViewById(R.id.history_view);
		mModuleTime = (TextView) view.findViewById(R.id.module_time);
		mModuleTimeSec = (TextView) view.findViewById(R.id.module_time_sec);
	}

	private void initView() {
		// initView is also reposted from the scanning timer every 3 seconds, so the typeface is
		// loaded again and the clock redrawn from the latest SpminiInfo on each tick.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/device_time.ttf");
		mModuleTime.setTypeface(face);
		mModuleTimeSec.setTypeface(face);
		
		// Without a reported module time the clock views keep whatever text they had.
		if (mContrDevice.getSpminiInfo().moduleTime != null) {
			mModuleTime.setText(CommonUtil.getCurrentZoneHour(mContrDevice.getSpminiInfo().moduleTime.hour, mContrDevice.getSpminiInfo().moduleTime.minute));
			// Seconds are zero-padded to two digits, so 7 is shown as "07"; hour and minute go
			// through getCurrentZoneHour instead.
			mModuleTimeSec.setText(String.format("%02d", mContrDevice.getSpminiInfo().moduleTime.second));
		}
	}
	
	private void setListener() {
		mSwitchControlButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// A click while a command is pending is ignored rather than queued.
				if (!mInSwitchControl) {
					sp2SwitchControl();
				}
			}
		});
		
		// Opens the history screen with an empty Intent; the target reads no extras from here.
		mHistoryView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SpMiniV2HistoryActivity.class);
				startActivity(intent);
			}
		});
	}

    /**
     * 开关开始
     */
    private void sp2SwitchControl() {
    	// The requested state is the opposite of the cached one: cached 1 sends 0, and any other
    	// cached value sends 1. The pressed drawable gives feedback until the result arrives.
    	int switchState;
    	
    	byte[] sendData;
        if (mContrDevice.getSwitchState() == 1) {
            switchState = 0;
            sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(0);
            mSwitchControlButton.setBackgroundResource(R.drawable.mini_poweron_press);
        }
        else {
        	switchState = 1;
            sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(1);
            mSwitchControlButton.setBackgroundResource(R.drawable.mini_powerof_press);
        }
        
        // A final copy lets the anonymous callback record the requested state once the command
        // succeeds.
        final int i = switchState;
        
    	mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mContrDevice, sendData, new AsyncTaskCallBack() {
							
			@Override
			public void onPreExecute() {
				// Setting the flag here makes the click guard and initSwitchButton skip while the
				// command runs.
				mInSwitchControl = true;
			}
			
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// The flag is cleared before anything else so the initSwitchButton call below is
				// not skipped.
				mInSwitchControl = false;
				try {
					if (resultData != null) {
						// Result code 0 is success, and only then is the cached switch state
						// changed; any other code is turned into a message by ErrCodeParseUtil and
						// the cache keeps its old state.
						if (resultData.getResultCode() == 0) {
							mContrDevice.setSwitchState(i);
						}
						else {
							CommonUtil.toastShow(getActivity(), ErrCodeParseUtil.parser(getActivity(), resultData.getResultCode()));
						}
					}
					else {
						// A null result is reported as a network error and leaves the cached state
						// unchanged.
						CommonUtil.toastShow(getActivity(), R.string.err_network);
					}
					// Runs on every outcome: on failure the button returns to the selector for the
					// unchanged state, undoing the pressed drawable.
					initSwitchButton();
				} catch (Exception ex) {
					LogUtil.i("mini home fragment", ex.getMessage(), ex);
				}
			}
		});
    }
    
    /**
     * Redraws the power button from the cached switch state: 1 selects the on selector, any other
     * value the off selector.
     */
    private void initSwitchButton() {
    	// Skipped while a command is pending, so refresh polls do not overwrite the pressed
    	// drawable set by the click, and skipped when no device is set.
    	if (!mInSwitchControl && mContrDevice != null) {
            if (mContrDevice.getSwitchState() == 1) {
                mSwitchControlButton.setBackgroundResource(R.drawable.mini_power_on_selector);
            }
            else {
                mSwitchControlButton.setBackgroundResource(R.drawable.mini_power_off_selector);
            }
    	}
    }

    /**
     * Starts both 3-second timers; onPause cancels them, so each visible period has its own timer
     * threads.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	initSwitchButton();
    	// With the setting off, the scanning timer is not started, so random, cycle and clock
    	// views are not refreshed either.
    	if (mSettingUnit.sp2ShowState()) {
    		mDelayTime.setVisibility(View.VISIBLE);
    		// The null check keeps a second scanning timer from starting if onResume runs again
    		// before onPause has cleared it.
    		if (mCheckDelayTimer == null) {
    			mCheckDelayTimer = new Timer();
    			// First run at once (delay 0), then every 3000 ms on the Timer's own thread.
    			mCheckDelayTimer.schedule(new TimerTask() {
    				
    				@Override
    				public void run() {
    					// The countdown scan runs first, then the random and cycle checks, then
    					// the clock redraw is posted. An exception escaping run would end the
    					// java.util.Timer thread and stop all later ticks, so everything here is
    					// caught.
    					try {
							checkDelayTime2();
							checkRandomTime();
							checkCycleTime();
							// getActivity() is null once the fragment is detached; the redraw is
							// then dropped.
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										initView();
									}
								});
							}
						} catch (Exception ex) {
							
						}
    				}
    			}, 0, 3000);
    		}
    	}
    	else {
    		// INVISIBLE rather than GONE keeps the layout space of the countdown line.
    		mDelayTime.setVisibility(View.INVISIBLE);
    	}
    	
    	// The refresh poll runs whatever sp2ShowState returns.
    	startRefreshTimer();
    }
    
    @Override
    public void onPause() {
    	// Both timers are cancelled and nulled so that onResume creates fresh ones; a cancelled
    	// java.util.Timer cannot be scheduled again.
    	super.onPause();
    	stopRefreshTimer();
    	if (mCheckDelayTimer != null) {
    		mCheckDelayTimer.cancel();
    		mCheckDelayTimer = null;
    	}
    }
    
    /**
     * Returns how many days after today a periodic event falls. calendar already holds the event's
     * hour, minute and second; its seconds-of-day are compared with the phone's current
     * seconds-of-day. Day flags are first converted from device order to phone order, and
     * currentWeekDay indexes that converted array.
     */
    private int getNext(BLSP2PeriodicTaskInfo spTimerInfo, int currentWeekDay, Calendar calendar) {
        int days = 0;
        int[] weeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(spTimerInfo.weeks);
        //周循环
        if (checkTimerNever(weeks)) { //从不 判断是否已过
        	// With no day selected the event fires once: tomorrow (1) if its time of day has
        	// passed, otherwise today (0).
        	int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);
            
            if (hour * 3600 + min * 60 + sec < CommonUtil.getPhoneHour() * 3600 + CommonUtil.getPhoneMin() * 60 + CommonUtil.getPhoneSeconds()) {
            	days = 1;
            }
            else {
            	days = 0;
            }
        } else {
            // From here currentWeekDay is at least 1, so some selected day may fall earlier in the
            // array and belong to next week.
            if(currentWeekDay >= 1){
                // If today is selected but its time has passed, the fallback is a week ahead (7);
                // the loops below override it when another selected day comes sooner.
                if(weeks[currentWeekDay] == 1){//开始从当前一周下一天查找
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    int sec = calendar.get(Calendar.SECOND);
                    if(hour*3600 + min*60+sec < CommonUtil.getPhoneHour()*3600 + CommonUtil.getPhoneMin()*60+CommonUtil.getPhoneSeconds()){
                        days=7;
                    }
                }
                // Walking down means the last match is the smallest earlier index, which is the
                // earliest day of next week. With currentWeekDay 3 and day 1 selected, days = 7 -
                // 3 + 1 = 5.
                for (int i = currentWeekDay - 1; i >= 0; i--) {//下周
                    if (weeks[i] == 1) {
                        days = 7 - currentWeekDay + i;
                    }
                }
                // Walking down again leaves the nearest later day this week, which beats any
                // next-week value. With currentWeekDay 3 and days 1 and 5 selected, this gives 5 -
                // 3 = 2, replacing 5.
                for (int i = 6; i > currentWeekDay; i--) {//本周
                    if (weeks[i] == 1) {
                        days = i - currentWeekDay;
                    }
                }
                // If today is selected and its time is still ahead, today wins with 0. A time
                // exactly equal to now passes neither this test nor the earlier one, so it keeps
                // the value from the loops.
                if(weeks[currentWeekDay] == 1){
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    int sec = calendar.get(Calendar.SECOND);
                    if(hour*3600 + min*60+sec > CommonUtil.getPhoneHour()*3600 + CommonUtil.getPhoneMin()*60+CommonUtil.getPhoneSeconds()){
                        days= 0;
                    }
                }
            }else{
                // Same fallback as above, for the case where currentWeekDay is below 1.
                if(weeks[currentWeekDay] == 1){//开始从当前一周下一天查找
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    int sec = calendar.get(Calendar.SECOND);
                    if(hour*3600 + min*60+sec < CommonUtil.getPhoneHour()*3600 + CommonUtil.getPhoneMin()*60+CommonUtil.getPhoneSeconds()){
                        days=7;
                    }
                }
                // With currentWeekDay 0 the offset to day i is simply i, and walking down leaves
                // the smallest selected index from 1 to 6.
                for (int i = 6; i >= 1; i--) {//查找一周
                    if (weeks[i] == 1) {
                        days= i;
                    }
                }
                // Today selected with its time still ahead gives 0, overriding the loop.
                if(weeks[currentWeekDay] == 1){
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    int sec = calendar.get(Calendar.SECOND);
                    if(hour*3600 + min*60+sec > CommonUtil.getPhoneHour()*3600 + CommonUtil.getPhoneMin()*60+CommonUtil.getPhoneSeconds()){
                        days=0;
                    }
                }
            }
        }
        // Callers add this to the calendar's date, so 7 yields the same weekday next week.
        return days;
    }
    
    /**
     * Offers a periodic task's on time as a candidate for the nearest event. The calendar argument
     * is not read; a fresh instance for today replaces it.
     */
    private void checkPeriodOnTime(SpminiPeriodicTaskInfo spTimerInfo, Calendar calendar, int currentWeek) {
    	// An on time is used only when hour is 0–23 and minute and second are 0–59; other values
    	// mean no on time is set.
    	if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
        		&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
        		&& spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60) {
    		// The device time of day becomes milliseconds, is shifted by mTimeDiff, and is split
    		// back into phone-side hour, minute and second.
    		long time = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin, spTimerInfo.onSec) - GreeApplaction.mTimeDiff;
    		int onHour = CommonUtil.getHourByMill(time);
			int onMin = CommonUtil.getMinByMill(time);
			int onSecond = CommonUtil.getSecondByMill(time);

        	// 判断当前是否在范围内
        	calendar = Calendar.getInstance();
            // Today's date with the converted time of day, before the day offset from getNext is
            // added.
            calendar.set(Calendar.HOUR_OF_DAY, onHour);
            calendar.set(Calendar.MINUTE, onMin);
            calendar.set(Calendar.SECOND, onSecond);
            // getNext reads the hour, minute and second just set, so these set calls must come
            // before it.
            calendar.add(Calendar.DATE, getNext(spTimerInfo, currentWeek, calendar));
            //是否过期
            if(calendar.getTimeInMillis()>System.currentTimeMillis()){ //查找是否比上次查找的时间小
            	// A future candidate replaces the current one only when strictly earlier, so on a
            	// tie the candidate found first is kept.
            	if (showTime == ERR_TIME || showTime > calendar.getTimeInMillis()) {
            		showTime = calendar.getTimeInMillis();
            		showColseTime = false;
            		isDelayTimer = false;
            		// The on/off pair is shown as periodic text only when the off side is valid
            		// too.
            		if(spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60 
		    				&& spTimerInfo.offSec >= 0 && spTimerInfo.offSec < 60){
            			isPeroidTimer = true;
            		}else{
            			isPeroidTimer = false;
            		}
            	}
            }
    	}
    }
    
    /**
     * Mirror of checkPeriodOnTime for the off time: it marks the chosen event as a switch-off and
     * requires a valid on time for the periodic text.
     */
    private void checkPeriodOffTime(SpminiPeriodicTaskInfo spTimerInfo, Calendar calendar, int currentWeek) {
    	if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
        		&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60
        		&& spTimerInfo.offSec >= 0 && spTimerInfo.offSec < 60) {
    		// Shifted by mTimeDiff as with the on time, so both sides use phone time.
    		long time = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin, spTimerInfo.offSec) - GreeApplaction.mTimeDiff;
    		int offHour = CommonUtil.getHourByMill(time);
			int offMin = CommonUtil.getMinByMill(time);
			int offSecond = CommonUtil.getSecondByMill(time);

        	// 判断当前是否在范围内
        	calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, offHour);
            calendar.set(Calendar.MINUTE, offMin);
            calendar.set(Calendar.SECOND, offSecond);
            // The offset from getNext is computed with this off time, so on and off of one task
            // may land on different days.
            calendar.add(Calendar.DATE, getNext(spTimerInfo, currentWeek, calendar));
            //是否过期
            if(calendar.getTimeInMillis()>System.currentTimeMillis()){ //查找是否比上次查找的时间小
            	// Checked after the on time of the same task, so an off time equal to the on time
            	// does not replace it.
            	if (showTime == ERR_TIME || showTime > calendar.getTimeInMillis()) {
            		showTime = calendar.getTimeInMillis();
            		// Marks the chosen event as a switch-off; the countdown picks the close-text
            		// variant from this.
            		showColseTime = true;
            		isDelayTimer = false;
            		if(spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60 
		    				&& spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60){
            			isPeroidTimer = true;
            		}else{
            			isPeroidTimer = false;
            		}
            	}
            }
    	}
    }
    
    // 更新倒计时显示
    private void checkDelayTime2() {
    	// Reset so that a previous tick's choice cannot remain when nothing qualifies now.
    	showTime = ERR_TIME;
		isDelayTimer = false;
		isPeroidTimer = false;
    	Calendar calendar = null;
    	//当前星期
    	int currentWeek = CommonUtil.getWeekByDate();
    	
    	// 查询设备的周期定时
        if (mContrDevice != null && mContrDevice.getSpminiInfo().periodicTaskList != null) {
            // Periodic tasks are scanned first, then one-shot timer tasks; all compete for the
            // single earliest showTime.
            ArrayList<SpminiPeriodicTaskInfo> timerInfo = mContrDevice.getSpminiInfo().periodicTaskList;
            for (SpminiPeriodicTaskInfo spTimerInfo:timerInfo) {
            	//未开启的不执行
            	if (spTimerInfo.enable != 1) {
            		// Disabled tasks contribute nothing.
            		continue;
            	}
            	
            	// 从不执行
            	if (checkTimerNever(spTimerInfo.weeks)) {
            		// 检查开时间
            		if (spTimerInfo.onTimeDone == 0) {
            			// A task with no day selected contributes each side only while its done
            			// flag is 0, that is, until that side has fired.
            			checkPeriodOnTime(spTimerInfo, calendar, currentWeek);
            		}
            		
            		// 检查关时间
            		if (spTimerInfo.offTimeDone == 0) {
            			checkPeriodOffTime(spTimerInfo, calendar, currentWeek);
            		}
            		
            		// The continue keeps one-time tasks from also reaching the unconditional
            		// checks below.
            		continue;
            	}

            	// Tasks with selected days are checked on both sides every tick, whatever their
            	// done flags.
            	checkPeriodOnTime(spTimerInfo, calendar, currentWeek);
            	checkPeriodOffTime(spTimerInfo, calendar, currentWeek);
            }
        } 
    	// 查询设备的定时
    	ArrayList<BLSP2TimerTaskInfo> sp2TimerList = mContrDevice.getSpminiInfo().timerTaskList;
    	// One-shot tasks carry a full date, so no day offset is needed; each enabled side with a
    	// future time is a candidate.
    	for (BLSP2TimerTaskInfo timerTaskInfo : sp2TimerList) {
            if (timerTaskInfo.onEnable == 1) {
            	// The full device date-time becomes milliseconds, is shifted by mTimeDiff, and is
            	// split back into phone-side fields.
            	long onTimeMin = CommonUtil.changeDataToMill(timerTaskInfo.onTime.year, timerTaskInfo.onTime.month, timerTaskInfo.onTime.day, timerTaskInfo.onTime.hour, timerTaskInfo.onTime.minute, timerTaskInfo.onTime.second) - GreeApplaction.mTimeDiff;
            	
            	int year = CommonUtil.getYearByMill(onTimeMin);
            	int month = CommonUtil.getMonthByMill(onTimeMin);
            	int day = CommonUtil.getDayByMill(onTimeMin);
            	
            	int hour = CommonUtil.getHourByMill(onTimeMin);
            	int min = CommonUtil.getMinByMill(onTimeMin);
            	int second = CommonUtil.getSecondByMill(onTimeMin);

            	// 判断当前是否在范围内
            	calendar = Calendar.getInstance();
            	calendar.set(Calendar.YEAR, year);
                // The code treats getMonthByMill as 1-based; Calendar.MONTH is 0-based, so 3 is
                // stored as 2.
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DATE, day);
                
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, second);

                // Past times are ignored, so a one-shot time that has already fired drops out.
                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                	// Strictly earlier wins, so among equal times the first one found stays
                	// chosen.
                	if (showTime == ERR_TIME || showTime > calendar.getTimeInMillis()) {
                		showTime = calendar.getTimeInMillis();
                		showColseTime = false;
                		isDelayTimer = true;
                		isPeroidTimer = false;
            		}	
            	}
            }
            
    		// Checked after the on time of the same task, so an equal off time does not replace
    		// the on time.
    		if (timerTaskInfo.offEnable == 1) {
            	long offTimeMin = CommonUtil.changeDataToMill(timerTaskInfo.offTime.year, timerTaskInfo.offTime.month, timerTaskInfo.offTime.day, timerTaskInfo.offTime.hour, timerTaskInfo.offTime.minute, timerTaskInfo.offTime.second) - GreeApplaction.mTimeDiff;
            	
            	int year = CommonUtil.getYearByMill(offTimeMin);
            	int month = CommonUtil.getMonthByMill(offTimeMin);
            	int day = CommonUtil.getDayByMill(offTimeMin);
            	
            	int hour = CommonUtil.getHourByMill(offTimeMin);
            	int min = CommonUtil.getMinByMill(offTimeMin);
            	int second = CommonUtil.getSecondByMill(offTimeMin);

            	// 判断当前是否在范围内
            	calendar = Calendar.getInstance();
            	calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DATE, day);
                
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, second);

                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                	if (showTime == ERR_TIME || showTime > calendar.getTimeInMillis()) {
                		showTime = calendar.getTimeInMillis();
                		// Together with isDelayTimer this picks the delayed-close text and the
                		// delay icon.
                		showColseTime = true;
                		isDelayTimer = true;
                		isPeroidTimer = false;
            		}	
                }	
            }
    	
    	}

    	// 最后显示倒计时
    	if (getActivity() != null) {
    		// The result is posted to the UI thread and shown as a time and date through toTime; a
    		// detached fragment skips the update.
    		getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// No future event found: the error text is shown with the delay icon.
					if (showTime == ERR_TIME) {
    	    			mDelayTime.setText(getString(R.string.err_time));
    	    			mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mini_delay, 0, 0, 0);
	            	}
	    	    	else {
	    	    		// Six texts follow from off/on crossed with one-shot, periodic pair, or
	    	    		// single periodic side; one-shot and none share the delay icon.
	    	    		if (showColseTime) {
	    	    			if (isDelayTimer) {
	    	    				mDelayTime.setText(getString(R.string.format_remain_delay_time_close, toTime(showTime)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mini_delay, 0, 0, 0);
	    	    			}else if(isPeroidTimer){
	    	    				mDelayTime.setText(getString(R.string.format_remain_period_close, toTime(showTime)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.time_period_gray, 0, 0, 0);
	    	    			}else{
	    	    				mDelayTime.setText(getString(R.string.format_remain_timer_close, toTime(showTime)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timer_alerm_gray, 0, 0, 0);
	    	    			}
	    	    		}
	    	    		else {
	    	    			if (isDelayTimer) {
	    	    				mDelayTime.setText(getString(R.string.format_remain_delay_time_open, toTime(showTime)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mini_delay, 0, 0, 0);
	    	    			}else if(isPeroidTimer){
	    	    				mDelayTime.setText(getString(R.string.format_remain_period_open, toTime(showTime)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.time_period_gray, 0, 0, 0);
	    	    			}else{
	    	    				mDelayTime.setText(getString(R.string.format_remain_timer_open, toTime(showTime)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timer_alerm_gray, 0, 0, 0);
	    	    			}
	    	    		}
	    	    	}
				}
			});
    	}
    }

	// 更新倒计时显示
    private void checkDelayTime() throws Exception {
    	// Time-of-day variant of the countdown scan: it considers only events later today and
    	// keeps hour, minute and second fields instead of an epoch time.
    	showHour = ERR_TIME;
		showMin = ERR_TIME;
		showSecond = ERR_TIME;
		isDelayTimer = false;
		//当前星期
    	int currentWeek = CommonUtil.getWeekByDate();
		//手机时间
		int curentHours = CommonUtil.getPhoneHour();
		// Phone time of day in seconds is the threshold below which an event counts as past.
		int curentMin = CommonUtil.getPhoneMin();
		int curentSecond = CommonUtil.getPhoneSeconds();
		
    	// 查询设备的周期定时
        if (mContrDevice != null && mContrDevice.getSpminiInfo().periodicTaskList != null) {
            // This block's closing brace comes after the UI post, so one-shot tasks and the
            // display are handled only when periodicTaskList is non-null.
            ArrayList<SpminiPeriodicTaskInfo> timerInfo = mContrDevice.getSpminiInfo().periodicTaskList;
            for (SpminiPeriodicTaskInfo spTimerInfo:timerInfo) {
            	int[] weeks = spTimerInfo.weeks;
            	if (spTimerInfo.enable != 1) {
            		continue;
            	}
            	// Tasks with selected days are used only when today's flag is set in the raw
            	// device array; tasks with no day selected always pass.
            	if (!checkTimerNever(weeks) && weeks[currentWeek] != 1) {
            		continue;
            	}
            	
        		// For tasks with no day selected an on time counts only while onTimeDone is 0; for
        		// repeating tasks the done flag is ignored.
        		if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
                		&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
                		&& spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60
                		&& (spTimerInfo.onTimeDone == 0 || !checkTimerNever(weeks))) {
                	
            		long time = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin, spTimerInfo.onSec) - GreeApplaction.mTimeDiff;
                	int onHour = CommonUtil.getHourByMill(time);
                	int onMin = CommonUtil.getMinByMill(time);
                	int onSecond = CommonUtil.getSecondByMill(time);

                	// Seconds of the day; 07:30:15 gives 7*3600 + 30*60 + 15 = 27015.
                	int onTime = onHour * 60 * 60 +  onMin * 60 + onSecond;
                	// An event equal to the current second still counts.
                	if (onTime >= (curentHours*60*60 + curentMin*60 + curentSecond)) {
                		// The first qualifying event is taken as is.
                		if (showHour == ERR_TIME) {
                			showHour = onHour;
                			showMin = onMin;
                			showSecond = onSecond;
                			showColseTime = false;
                			isDelayTimer = false;
                			if(spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
    	                		&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60
    	                		&& spTimerInfo.offSec >= 0 && spTimerInfo.offSec < 60){
    	                    	isPeroidTimer = true;
    	                    }else{
    	                    	isPeroidTimer = false;
    	                    }
            			}
                		else {
                			// This local shadows the field showTime; the field is not changed
                			// here. Using >= means a later candidate wins a tie.
                			int showTime = showHour * 60 * 60 + showMin * 60 + showSecond;
                			int thisTime = onHour * 60 * 60 + onMin * 60 + onSecond;
                			if (showTime >= thisTime) {
                    			showHour = onHour;
                    			showMin = onMin;
                    			showSecond = onSecond;
                    			showColseTime = false;
                    			isDelayTimer = false;
                    			if(spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
        	                		&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60
        	                		&& spTimerInfo.offSec >= 0 && spTimerInfo.offSec < 60){
        	                    	isPeroidTimer = true;
        	                    }else{
        	                    	isPeroidTimer = false;
        	                    }
                			}
                		}
                	}
            	}


                // Same rules as the on side, marking the event as a switch-off.
                if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
	            		&& spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60
	            		&& spTimerInfo.offSec >= 0 && spTimerInfo.offSec < 60
	            		&& (spTimerInfo.offTimeDone == 0 || !checkTimerNever(weeks))) {
                	
                	long time = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin, spTimerInfo.offSec) - GreeApplaction.mTimeDiff;
                	int offHour = CommonUtil.getHourByMill(time);
                	int offMin = CommonUtil.getMinByMill(time);
    				int offSecond = CommonUtil.getSecondByMill(time);

                	int offTime = offHour * 60 * 60 + offMin * 60 + offSecond;
                	if (offTime >= (curentHours*60*60 + curentMin*60 + curentSecond)) {
                		if (showHour == ERR_TIME) {
                			showHour = offHour;
                			showMin = offMin;
                			showSecond = offSecond;
                			showColseTime = true;
                			isDelayTimer = false;
                			if(spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
    	                		&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
    	                		&& spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60){
    	                    	isPeroidTimer = true;
    	                    }else{
    	                    	isPeroidTimer = false;
    	                    }
            			}
                		else {
                			int showTime = showHour * 60 * 60 + showMin * 60 + showSecond;
                			int thisTime = offHour * 60 * 60 + offMin * 60 + offSecond;
                			if (showTime >= thisTime) {
                    			showHour = offHour;
                    			showMin = offMin;
                    			showSecond = offSecond;
                    			showColseTime = true;
                    			isDelayTimer = false;
                    			if(spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
        	                		&& spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
        	                		&& spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60){
        	                    	isPeroidTimer = true;
        	                    }else{
        	                    	isPeroidTimer = false;
        	                    }
                			}
                		}
                	}
                }
            }
        
    	// 查询设备的定时
    	Calendar calendar = Calendar.getInstance();
    	
    	// Dates are compared with this one instance, created before the loop.
    	ArrayList<BLSP2TimerTaskInfo> sp2TimerList = mContrDevice.getSpminiInfo().timerTaskList;
    	for (BLSP2TimerTaskInfo timerTaskInfo : sp2TimerList) {
            if (timerTaskInfo.onEnable == 1) {
            	long onTimeMin = CommonUtil.changeDataToMill(timerTaskInfo.onTime.year, timerTaskInfo.onTime.month, timerTaskInfo.onTime.day, timerTaskInfo.onTime.hour, timerTaskInfo.onTime.minute, timerTaskInfo.onTime.second) - GreeApplaction.mTimeDiff;
            	
            	int year = CommonUtil.getYearByMill(onTimeMin);
            	int month = CommonUtil.getMonthByMill(onTimeMin);
            	int day = CommonUtil.getDayByMill(onTimeMin);
            	
            	int hour = CommonUtil.getHourByMill(onTimeMin);
            	int min = CommonUtil.getMinByMill(onTimeMin);
            	int second = CommonUtil.getSecondByMill(onTimeMin);

                // Only one-shot times on today's phone date are used; others are skipped.
                if (calendar.get(Calendar.YEAR) == year
                		&& (calendar.get(Calendar.MONTH) + 1) == month
                		&& calendar.get(Calendar.DAY_OF_MONTH) == day) {

                	// The time-of-day comparison with the current time works as in the periodic
                	// part above.
                	int onTime = hour * 60 * 60 +  min * 60 + second;
                	if (onTime >= (curentHours*60*60 + curentMin*60 + curentSecond)) {
                		if (showHour == ERR_TIME) {
            				showHour = hour;
    	                	showMin = min;
    	                	showSecond = second;
    	                	showColseTime = false;
    	                	isDelayTimer = true;
    	                	isPeroidTimer = false;
                		}
                		else {
                			int showTime = showHour * 60 * 60 + showMin * 60 + showSecond;
                			int thisTime = hour * 60 * 60 + min * 60 + second;
                			if (showTime >= thisTime) {
                				showHour = hour;
        	                	showMin = min;
        	                	showSecond = second;
        	                	showColseTime = false;
        	                	isDelayTimer = true;
        	                	isPeroidTimer = false;
                			}
                		}
                	}
                }
            }
            
    		if (timerTaskInfo.offEnable == 1) {
            	long offTimeMin = CommonUtil.changeDataToMill(timerTaskInfo.offTime.year, timerTaskInfo.offTime.month, timerTaskInfo.offTime.day, timerTaskInfo.offTime.hour, timerTaskInfo.offTime.minute, timerTaskInfo.offTime.second) - GreeApplaction.mTimeDiff;
            	
            	int year = CommonUtil.getYearByMill(offTimeMin);
            	int month = CommonUtil.getMonthByMill(offTimeMin);
            	int day = CommonUtil.getDayByMill(offTimeMin);
            	
            	int hour = CommonUtil.getHourByMill(offTimeMin);
            	int min = CommonUtil.getMinByMill(offTimeMin);
            	int second = CommonUtil.getSecondByMill(offTimeMin);

                if (calendar.get(Calendar.YEAR) == year
                		&& (calendar.get(Calendar.MONTH) + 1) == month
                		&& calendar.get(Calendar.DAY_OF_MONTH) == day) {

                	int onTime = hour * 60 * 60 +  min * 60 + second;
                	if (onTime >= (curentHours*60*60 + curentMin*60 + curentSecond)) {
                		if (showHour == ERR_TIME) {
                			showHour = hour;
    	                	showMin = min;
    	                	showSecond = second;
    	                	showColseTime = true;
    	                	isDelayTimer = true;
    	                	isPeroidTimer = false;
                		}
                		else {
                			int showTime = showHour * 60 * 60 + showMin * 60 + showSecond;
                			int thisTime = hour * 60 * 60 + min * 60 + second;
                			if (showTime >= thisTime) {
                				showHour = hour;
        	                	showMin = min;
        	                	showSecond = second;
        	                	showColseTime = true;
        	                	isDelayTimer = true;
        	                	isPeroidTimer = false;
                			}
                		}
                	}
                }
            }
    	
    	}
    	
    	// 最后显示倒计时
    	if (getActivity() != null) {
    		// Same six-way choice as checkDelayTime2, but the time is printed with
    		// CommonUtil.toTime from the stored fields.
    		getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// No candidate is detected by showHour alone, since it is set together with
					// the minute and second.
					if (showHour == ERR_TIME) {
    	    			mDelayTime.setText(getString(R.string.err_time));
    	    			mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mini_delay, 0, 0, 0);
	            	}
	    	    	else {
	    	    		if (showColseTime) {
	    	    			if (isDelayTimer) {
	    	    				mDelayTime.setText(getString(R.string.format_remain_delay_time_close, CommonUtil.toTime(showHour, showMin, showSecond)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mini_delay, 0, 0, 0);
	    	    			}else if(isPeroidTimer){
	    	    				mDelayTime.setText(getString(R.string.format_remain_period_close, CommonUtil.toTime(showHour, showMin, showSecond)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.time_period_gray, 0, 0, 0);
	    	    			}else{
	    	    				mDelayTime.setText(getString(R.string.format_remain_timer_close, CommonUtil.toTime(showHour, showMin, showSecond)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timer_alerm_gray, 0, 0, 0);
	    	    			}
	    	    		}
	    	    		else {
	    	    			if (isDelayTimer) {
	    	    				mDelayTime.setText(getString(R.string.format_remain_delay_time_open, CommonUtil.toTime(showHour, showMin, showSecond)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mini_delay, 0, 0, 0);
	    	    			}else if(isPeroidTimer){
	    	    				mDelayTime.setText(getString(R.string.format_remain_period_open, CommonUtil.toTime(showHour, showMin, showSecond)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.time_period_gray, 0, 0, 0);
	    	    			}else{
	    	    				mDelayTime.setText(getString(R.string.format_remain_timer_open, CommonUtil.toTime(showHour, showMin, showSecond)));
	    	    				mDelayTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timer_alerm_gray, 0, 0, 0);
	    	    			}
	    	    		}
	    	    	}
				}
			});
    	}
        }
    }
    
    // 查询随机定时
    private void checkRandomTime() {
    	// 查询设备的定时
    	if (mContrDevice != null && mContrDevice.getSpMiniAntiTheftTimeList() != null) {
            // An empty list hides the view; a null list or device leaves it as it was.
            if (mContrDevice.getSpMiniAntiTheftTimeList().isEmpty()) {
            	hideRandomView();
            }else {
            	// The first enabled entry is shown and ends the loop, so the view is hidden only
            	// when no entry is enabled.
            	for (AntiTheftTimeInfo timeInfo:mContrDevice.getSpMiniAntiTheftTimeList()) {
                    if (timeInfo.enable == 1) {
                    	// Start and end are hours and minutes only; they are shifted by mTimeDiff
                    	// like the other device times.
                    	long startTime = CommonUtil.changeDataToMill(timeInfo.startHour, timeInfo.startMin) - GreeApplaction.mTimeDiff;
                    	int startHour = CommonUtil.getHourByMill(startTime);
                    	int startMin = CommonUtil.getMinByMill(startTime);
                    	
                    	// endtMin is the field name on AntiTheftTimeInfo.
                    	long endTime = CommonUtil.changeDataToMill(timeInfo.endHour, timeInfo.endtMin) - GreeApplaction.mTimeDiff;
                    	int endHour = CommonUtil.getHourByMill(endTime);
                    	int endMin = CommonUtil.getMinByMill(endTime);

                    	// Seconds are passed as 0 when shown; see showRandomView.
                    	showRandomView(startHour, startMin, endHour, endMin);
                    	break;
                	}
                    else {
                    	hideRandomView();
                    }
            	}
            }
    	}
    }
    
    // 查询循环定时
    private void checkCycleTime() {
    	// 查询设备的定时
    	if (mContrDevice != null && mContrDevice.getSpMiniCycleTaskList() != null) {
            // Same handling as random windows: empty hides, null leaves the view unchanged.
            if (mContrDevice.getSpMiniCycleTaskList().isEmpty()) {
            	hideCycleView();
            }else {
            	// As with random windows, the first enabled entry decides the cycle view's final state.
            	for (SpminiCycleTimer timeInfo:mContrDevice.getSpMiniCycleTaskList()) {
                    if (timeInfo.enable == 1) {
                    	// Unlike random windows, cycle windows include seconds, shifted by
                    	// mTimeDiff.
                    	long startTime = CommonUtil.changeDataToMill(timeInfo.startHour, timeInfo.startMinute, timeInfo.startSecond) - GreeApplaction.mTimeDiff;
                    	int startHour = CommonUtil.getHourByMill(startTime);
                    	int startMin = CommonUtil.getMinByMill(startTime);
                    	int startSec = CommonUtil.getSecondByMill(startTime);

                    	long endTime = CommonUtil.changeDataToMill(timeInfo.endHour, timeInfo.endMinute, timeInfo.endSecond) - GreeApplaction.mTimeDiff;
                    	int endHour = CommonUtil.getHourByMill(endTime);
                    	int endMin = CommonUtil.getMinByMill(endTime);
                    	int endSec = CommonUtil.getSecondByMill(endTime);

                    	// The full start and end times, seconds included, are shown.
                    	showCycleView(startHour, startMin, startSec, endHour, endMin, endSec);
                    	break;
                	}
                    else {
                    	hideCycleView();
                    }
            	}
            }
    	}
    }
    
    /**
     * Called from the timer thread; the final parameters are captured by the posted Runnable, and
     * the update is dropped when no activity is attached.
     */
    private void showRandomView(final int startHour, final int startMin, final int endHour, final int endMin) {
    	if (getActivity() != null) {
    		getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mRandomTime.setVisibility(View.VISIBLE);
					// Both ends are formatted with a zero second, as random windows have no
					// seconds.
					mRandomTime.setText(getString(R.string.format_random_time, CommonUtil.toTime(startHour, startMin, 0), CommonUtil.toTime(endHour, endMin, 0)));
				}
			});
    	}
    }
    
    /**
     * Posts visibility and text together so the view is never visible with stale text from this
     * call.
     */
    private void showCycleView(final int startHour, final int startMin, final int startSec, final int endHour, final int endMin, final int endSec) {
    	if (getActivity() != null) {
    		getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mCycleTime.setVisibility(View.VISIBLE);
					mCycleTime.setText(getString(R.string.format_cycle_time, CommonUtil.toTime(startHour, startMin, startSec), CommonUtil.toTime(endHour, endMin, endSec)));
				}
			});
    	}
    }
    
    /**
     * Hides with GONE, so the line gives up its layout space.
     */
    private void hideRandomView() {
    	if (getActivity() != null) {
    		getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mRandomTime.setVisibility(View.GONE);
				}
			});
    	}
    }
    
    /**
     * Same as hideRandomView for the cycle line.
     */
    private void hideCycleView() {
    	if (getActivity() != null) {
    		getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mCycleTime.setVisibility(View.GONE);
				}
			});
    	}
    }

	/**
	 * Formats epoch milliseconds in the default time zone; a time of 08:05:09 gives "08:05:09",
	 * two spaces, then the date.
	 */
	private String toTime(long showTime) {
		Date d = new Date(showTime);
		// A new formatter per call; SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss  yyyy-MM-dd");
		return formatter.format(d);
	}
	
    /**
     * Splits minutes into hours and minutes for the format string: 125 gives 2 and 5.
     */
    private String formatDelayTime(int delayTime) {
    	return String.format(getString(R.string.format_user_time), delayTime / 60, delayTime % 60);
    }
    
    /**
     * Returns true when no entry equals 1, meaning no weekday is selected; an empty array also
     * returns true, and a null array throws NullPointerException.
     */
    private boolean checkTimerNever(int[] weeks) {
    	boolean flag = true;
    	// Any entry other than 1, such as 0 or 2, counts as not selected.
    	for (int week : weeks) {
    		if (week == 1) {
    			flag = false;
    			break;
    		}
    	}
    	return flag;
    }
    
    // 启动刷新定时器
  	private void startRefreshTimer() {
  		// The null check prevents a second poll timer; stopRefreshTimer clears the field so the
  		// next onResume can start one.
  		if (mRefreshTimer == null) {
  			mRefreshTimer = new Timer();
  			// queryInfo's network call blocks, so it runs on this Timer thread every 3000 ms
  			// starting at once.
  			mRefreshTimer.schedule(new TimerTask() {

  				@Override
  				public void run() {
  					queryInfo();
  				}
  			}, 0, 3000);
  		}
  	}
  	
  	// 停止刷新定时器
  	private void stopRefreshTimer() {
  		// Cancelling stops later runs; a run already in progress may still finish and post its
  		// update.
  		if (mRefreshTimer != null) {
  			mRefreshTimer.cancel();
  			mRefreshTimer = null;
  		}
  	}

  	//刷新
  	private void queryInfo() {
        // Builds a refresh request and sends it synchronously to the device's MAC with the fixed
        // arguments 2, 3, 2.
        byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
        SendDataResultInfo resultData = GreeApplaction.mBlNetworkUnit.sendData(mContrDevice.getMac(), refreshData, 2, 3, 2);
        // Only result code 0 is parsed; other codes and null results leave the cached state
        // unchanged until the next poll.
        if (resultData != null && resultData.resultCode == 0) {
        	SpminiInfo spMiniInfo = mBlNetworkDataParse.spminiRefreshInfo(resultData.data);
        	// The switch state is copied out of the new info, and the info replaces the entity's,
        	// which the scanning timer reads on its next tick.
        	mContrDevice.setSwitchState(spMiniInfo.switchState);
        	mContrDevice.setSpminiInfo(spMiniInfo);
        	
        	// Only the power button is redrawn here; initSwitchButton skips while a click command
        	// is pending.
        	if (getActivity() != null) {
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
