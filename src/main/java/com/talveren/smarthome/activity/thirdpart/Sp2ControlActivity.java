/*
 * Shows and controls one smart plug taken from the application's shared control device. The switch
 * button sends an on/off command and, after the reply, redraws itself from the stored switch
 * state. Pull-to-refresh and a three-second timer both fetch the plug's switch state and task
 * lists into that device entity. A five-second timer polls current power into a ten-point chart,
 * and another three-second timer scans the stored periodic and dated tasks for the next on or off
 * time today and shows a countdown. onResume starts the three timers and onPause cancels them, so
 * polling only runs while the screen is in the foreground.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2CurrentPower;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.LineEntity;
import com.talveren.smarthome.entity.LinePointEntity;
import com.talveren.smarthome.util.SettingUtil;
import com.talveren.smarthome.view.PowerLineGraphView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Sp2ControlActivity extends TitleActivity {

    /**
     * Device being shown. It is re-read from the application's shared field in onResume, updated
     * by every successful refresh reply, and read by the timer threads.
     */
    private ManageDeviceEntity mContrDevice;
    private Button mSpTimerListButton;
    private Button mSp2EnergyButton;
    private LinearLayout mPowerLayout;
    private PowerLineGraphView mPowerChart;
    /**
     * Holds at most the ten latest power readings for the chart, and also serves as the lock
     * around each update of it.
     */
    private LineEntity mPowerChartLine = new LineEntity();
    private Button mSwitchControlButton;
    /**
     * True from the start of a switch command until its reply. While set, clicks are ignored and
     * initSwitchButton leaves the pressed background alone.
     */
    private boolean mInSwitchControl = false;
    private TextView mDelayTime;
    private TextView mCurrebtPowerValue;
    private PullToRefreshScrollView mPullToRefreshScrollView;

    /**
     * The three timers are created in onResume, then cancelled and set to null in onPause. The
     * null checks in the start methods rely on that, since a cancelled java.util.Timer cannot take
     * new tasks.
     */
    private Timer mGetCurrentPowerTimer;
    private Timer mCheckDelayTimer;
    private Timer mRefreshTimer;

    private SettingUtil mSettingUnit;
    private NewModuleNetUtil mNewModuleNetUnit;
    private BLNetworkDataParse mBlNetworkDataParse;

    /**
     * Marks that no upcoming task was found today; 100 lies outside the 0 to 23 hour range, so it
     * never clashes with a real hour.
     */
    private int ERR_TIME = 100;
    /**
     * Result of the last scan in checkDelayTime: the hour and minute of the nearest task, and
     * whether it switches the plug off (true) or on (false).
     */
    private int showHour = ERR_TIME;
    private int showMin = ERR_TIME;
    private boolean showColseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before listeners are attached. The title and switch background are
        // filled later by initView, which runs from onResume.
        super.onCreate(savedInstanceState);
        setBackVisible();
        setContentView(R.layout.switch_control_layout);
        mContrDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mSettingUnit = new SettingUtil(this);
        mNewModuleNetUnit = new NewModuleNetUtil();
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        findView();
        setListener();
        mPowerChart.setLineToFill(0);
    }

    private void findView() {
        mPowerLayout = (LinearLayout) findViewById(R.id.power_layout);
        mPowerChart = (PowerLineGraphView) findViewById(R.id.real_time_power);
        mSwitchControlButton = (Button) findViewById(R.id.switch_control);
        mSpTimerListButton = (Button) findViewById(R.id.btn_switch_timer);
        mSp2EnergyButton = (Button) findViewById(R.id.btn_switch_power);
        mDelayTime = (TextView) findViewById(R.id.delay_time_text);
        mCurrebtPowerValue = (TextView) findViewById(R.id.power_value);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

    }

    private void setListener() {
        mSwitchControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap during a pending command would toggle from a state the plug has not
                // confirmed yet, so it is dropped.
                if (!mInSwitchControl) {
                    sp2SwitchControl();
                }
            }
        });
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling down runs a one-off state query; the spinner is stopped in that query's
                // reply handler.
                QuerySp2Rm2State();
            }
        });
    }

    private void initView() {
        // With no device set, the title and button keep their previous look.
        if (mContrDevice != null) {
            setTitle(mContrDevice.getDeviceName());
            initSwitchButton();
        }
    }

    /**
     * 初始化开关控制按钮显示
     */
    private void initSwitchButton() {
        // Skipped while a switch command is pending, so a refresh cannot replace the pressed
        // background before the reply arrives. A state of 1 means on; any other value shows off.
        if (!mInSwitchControl) {
            if (mContrDevice != null) {
                if (mContrDevice.getSwitchState() == 1) {
                    mSwitchControlButton.setBackgroundResource(R.drawable.switch_on_selector);
                } else {
                    mSwitchControlButton.setBackgroundResource(R.drawable.switch_off_selector);
                }
            }
        }
    }

    /**
     * Sp2在线刷新
     */
    private void QuerySp2Rm2State() {
        // Asks the plug for its switch state, name, lock flag and both task lists with a refresh
        // command.
        NewModuleNetUtil newModuleNetUnit = new NewModuleNetUtil();
        byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
        newModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mContrDevice, refreshData,
                new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        // Called first so the pull spinner ends on success, on a device error and
                        // on a missing reply alike.
                        mPullToRefreshScrollView.onRefreshComplete();
                        if (resultData != null) {
                            if (resultData.resultCode == 0) {
                                BLSP2Info blsp2Info = mBlNetworkDataParse.BLSP2RefreshResultParse(resultData.data);
                                mContrDevice.setSwitchState(blsp2Info.switchState);
                                mContrDevice.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
                                mContrDevice.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
                                try {
                                    // The name arrives as bytes and is decoded as UTF-8. The
                                    // entity is written to the database only when the name or lock
                                    // flag changed, so routine refreshes do not touch storage.
                                    String deviceName = new String(blsp2Info.deviceName, "utf-8");
                                    if (!deviceName.equals(mContrDevice.getDeviceName()) || blsp2Info.deviceLock != mContrDevice.getDeviceLock()) {
                                        mContrDevice.setDeviceName(deviceName);
                                        mContrDevice.setDeviceLock(blsp2Info.deviceLock);
                                        ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
                                                getHelper());
                                        manageDeviceDao.createOrUpdate(mContrDevice);
                                    }
                                } catch (Exception e) {
                                    // A decode or database failure is only printed. The switch
                                    // state and lists set above stay in memory, and the view is
                                    // still redrawn.
                                    e.printStackTrace();
                                }
                                initView();
                            } else {
                                // A non-zero code is turned into a message by the error parser; a
                                // null result means no reply and shows the network error.
                                CommonUtil.toastShow(Sp2ControlActivity.this, ErrCodeParseUtil
                                        .parser(Sp2ControlActivity.this, resultData.getResultCode()));
                            }
                        } else {

                            CommonUtil.toastShow(Sp2ControlActivity.this, R.string.err_network);
                        }
                    }
                });

    }

    /**
     * Sends the opposite of the stored switch state and shows a pressed background until the reply
     * comes back.
     */
    private void sp2SwitchControl() {
        int switchState;

        byte[] sendData;
        // For example, a stored state of 1 sends 0 and shows the on-pressed background while
        // waiting.
        if (mContrDevice.getSwitchState() == 1) {
            switchState = 0;
            sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(0);
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_on_press);
        } else {
            switchState = 1;
            sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(1);
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_off_press);
        }
        // Copied to a final local so the callback can store it once the plug confirms.
        final int newSwitchState = switchState;
        mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mContrDevice, sendData,
                new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {
                        // The flag is raised when the command starts and cleared at the top of the
                        // reply handler.
                        mInSwitchControl = true;
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        // Cleared before initSwitchButton below; otherwise that call would skip
                        // the redraw and the pressed background would stay.
                        mInSwitchControl = false;
                        if (resultData != null) {
                            // The stored state changes only on success, so a failed command
                            // redraws the previous state.
                            if (resultData.getResultCode() == 0) {
                                mContrDevice.setSwitchState(newSwitchState);
                            } else {
                                CommonUtil.toastShow(Sp2ControlActivity.this, ErrCodeParseUtil
                                        .parser(Sp2ControlActivity.this, resultData.getResultCode()));
                            }
                        } else {
                            CommonUtil.toastShow(Sp2ControlActivity.this, R.string.err_network);
                        }
                        // Runs on every outcome, replacing the pressed background with the on or
                        // off one.
                        initSwitchButton();
                    }

                });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each timer is cancelled and nulled so onResume can create a fresh one.
        if (mGetCurrentPowerTimer != null) {
            mGetCurrentPowerTimer.cancel();
            mGetCurrentPowerTimer = null;
        }
        if (mCheckDelayTimer != null) {
            mCheckDelayTimer.cancel();
            mCheckDelayTimer = null;
        }
        stopRefreshTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the screen shows whatever device the shared field holds at
        // that moment.
        mContrDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        initView();
        startGetCurrentPowerTimer();
        startCheckDelayTimer();
        startRefreshTimer();
    }

    private void startGetCurrentPowerTimer() {
        if (mGetCurrentPowerTimer == null) {
            mGetCurrentPowerTimer = new Timer();
            // First run is immediate, then about every five seconds.
            mGetCurrentPowerTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    getCurrentPower();
                }
            }, 0, 5 * 1000);
        }
    }

    private void startCheckDelayTimer() {
        if (mCheckDelayTimer == null) {
            mCheckDelayTimer = new Timer();
            // Runs at once and then about every three seconds, so the countdown stays within a few
            // seconds of the clock.
            mCheckDelayTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    checkDelayTime();
                }
            }, 0, 3000);
        }
    }

    /**
     * Called on the timer thread. The reply handler converts the reading to watts and adds it to
     * the chart.
     */
    private void getCurrentPower() {
        byte[] queryPowerData = mBlNetworkDataParse.BLSP2GetCurrentPowerBytes();
        mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mContrDevice, queryPowerData,
                new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        if (resultData != null) {
                            if (resultData.resultCode == 0) {
                                BLSP2CurrentPower blsp2CurrentPower = mBlNetworkDataParse
                                        .BLSP2GetCurrentPowerResultParse(resultData.data);
                                LogUtil.i("============power===========", blsp2CurrentPower.power + "");
                                synchronized (mPowerChartLine) {
                                    // The raw value is divided by 1000 and rounded to two
                                    // decimals. For example, 23456 gives 23.456,
                                    // Math.round(2345.6) is 2346, and the screen shows 23.46W.
                                    float power = (float) blsp2CurrentPower.power / 1000;
                                    power = (float) (Math.round(power * 100) / 100.0);
                                    mCurrebtPowerValue.setText(String.valueOf(power) + "W");
                                    LinePointEntity linePointEntity = new LinePointEntity();
                                    linePointEntity.setY(power);
                                    mPowerChartLine.addPoint(linePointEntity);
                                    // Keeps a sliding window of ten points: adding the eleventh
                                    // removes the oldest.
                                    if (mPowerChartLine.getPoints().size() > 10) {
                                        mPowerChartLine.getPoints().remove(0);
                                    }
                                    mPowerChart.addLine(mPowerChartLine);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Finds the nearest on or off action still ahead today across periodic and dated tasks, then
     * posts the countdown text. It runs on the timer thread.
     */
    private void checkDelayTime() {
        // Reset before every scan, so a task that has passed since the last run stops being shown.
        showHour = ERR_TIME;
        showMin = ERR_TIME;
        int currentWeek = CommonUtil.getWeekByDate();
        int curentHours = CommonUtil.getPhoneHour();
        int curentMin = CommonUtil.getPhoneMin();
        // Without a device or a periodic list, nothing is posted and the text keeps its last
        // value.
        if (mContrDevice != null && mContrDevice.getSp2PeriodicTaskList() != null) {
            ArrayList<BLSP2PeriodicTaskInfo> timerInfo = mContrDevice.getSp2PeriodicTaskList();
            int hour;
            int min;
            int onTime;
            int offTime;
            for (BLSP2PeriodicTaskInfo spTimerInfo : timerInfo) {
                int[] weeks = spTimerInfo.weeks;
                // Only enabled tasks count. A task with no weekday set is one-shot and counts on
                // any day; otherwise today's weekday entry must be 1.
                if (spTimerInfo.enable == 1) {
                    // 当前星期属于此定时的周循环中
                    if (checkTimerNever(weeks) || weeks[currentWeek] == 1) {
                        // The on time must be a valid hour and minute. A one-shot task whose on
                        // action already ran is skipped, while repeating tasks are always checked.
                        if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0
                                && spTimerInfo.onMin < 60 && (spTimerInfo.onTimeDone == 0 || !checkTimerNever(weeks))) { // 根据时间戳获取一天中的时分数据
                            // The task time is built as milliseconds and shifted by the
                            // application's stored time difference. It is then read back as hour
                            // and minute before comparing with the phone's current hour and
                            // minute.
                            long time = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin)
                                    - GreeApplaction.mTimeDiff;
                            hour = CommonUtil.getHourByMill(time);
                            min = CommonUtil.getMinByMill(time);
                            onTime = hour * 60 + min;
                            // Only times at or after the current minute count, and the smallest of
                            // them wins. Because of >=, a later candidate at the same minute
                            // replaces an earlier one, so an off action beats the same task's on
                            // action at that minute.
                            if (onTime >= (curentHours * 60 + curentMin)) {
                                if (showHour == ERR_TIME) {
                                    showHour = hour;
                                    showMin = min;
                                    showColseTime = false;
                                } else if (showHour * 60 + showMin >= hour * 60 + min) {
                                    showHour = hour;
                                    showMin = min;
                                    showColseTime = false;
                                }
                            }
                        }
                        // Same checks for the off half of the task; a match here marks the result
                        // as a close.
                        if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0
                                && spTimerInfo.offMin < 60 && (spTimerInfo.offTimeDone == 0 || !checkTimerNever(weeks))) { // 根据时间戳获取一天中的时分数据

                            long time = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin)
                                    - GreeApplaction.mTimeDiff;

                            hour = CommonUtil.getHourByMill(time);
                            min = CommonUtil.getMinByMill(time);
                            offTime = hour * 60 + min;
                            if (offTime >= (curentHours * 60 + curentMin)) {
                                if (showHour == ERR_TIME) {
                                    showHour = hour;
                                    showMin = min;
                                    showColseTime = true;
                                } else if (showHour * 60 + showMin >= hour * 60 + min) {
                                    showHour = hour;
                                    showMin = min;
                                    showColseTime = true;
                                }
                            }
                        }
                    }

                }
            }
            // Dated timer tasks carry a full date and count only when their converted date is
            // today.
            Calendar calendar = Calendar.getInstance();
            ArrayList<BLSP2TimerTaskInfo> sp2TimerList = mContrDevice.getSp2TimerTaskInfoList();
            int year;
            int month;
            int day;
            for (BLSP2TimerTaskInfo timerTaskInfo : sp2TimerList) {
                if (timerTaskInfo.onEnable == 1) {
                    long onTimeMin = CommonUtil.changeDataToMill(timerTaskInfo.onTime.year, timerTaskInfo.onTime.month,
                            timerTaskInfo.onTime.day, timerTaskInfo.onTime.hour, timerTaskInfo.onTime.minute)
                            - GreeApplaction.mTimeDiff;
                    year = CommonUtil.getYearByMill(onTimeMin);
                    month = CommonUtil.getMonthByMill(onTimeMin);
                    day = CommonUtil.getDayByMill(onTimeMin);
                    hour = CommonUtil.getHourByMill(onTimeMin);
                    min = CommonUtil.getMinByMill(onTimeMin);
                    // Calendar.MONTH counts from zero, hence the +1 when matching the month read
                    // back from the converted time.
                    if ((calendar.get(Calendar.YEAR) == year) && (calendar.get(Calendar.MONTH) + 1 == month)
                            && (calendar.get(Calendar.DATE) == day)) {
                        onTime = hour * 60 + min;
                        if (onTime >= (curentHours * 60 + curentMin)) {
                            if (showHour == ERR_TIME) {
                                showHour = hour;
                                showMin = min;
                                showColseTime = false;
                            } else if (showHour * 60 + showMin >= hour * 60 + min) {
                                showHour = hour;
                                showMin = min;
                                showColseTime = false;
                            }
                        }
                    }
                }
                if (timerTaskInfo.offEnable == 1) {
                    long offTimeMin = CommonUtil.changeDataToMill(timerTaskInfo.offTime.year, timerTaskInfo.offTime.month,
                            timerTaskInfo.offTime.day, timerTaskInfo.offTime.hour, timerTaskInfo.offTime.minute)
                            - GreeApplaction.mTimeDiff;
                    year = CommonUtil.getYearByMill(offTimeMin);
                    month = CommonUtil.getMonthByMill(offTimeMin);
                    day = CommonUtil.getDayByMill(offTimeMin);
                    hour = CommonUtil.getHourByMill(offTimeMin);
                    min = CommonUtil.getMinByMill(offTimeMin);
                    if ((calendar.get(Calendar.YEAR) == year) && (calendar.get(Calendar.MONTH) + 1 == month)
                            && (calendar.get(Calendar.DATE) == day)) {
                        // The off time reuses onTime as a scratch variable; only the flag below
                        // marks it as a close.
                        onTime = hour * 60 + min;
                        if (onTime >= (curentHours * 60 + curentMin)) {
                            if (showHour == ERR_TIME) {
                                showHour = hour;
                                showMin = min;
                                showColseTime = true;
                            } else if (showHour * 60 + showMin >= hour * 60 + min) {
                                showHour = hour;
                                showMin = min;
                                showColseTime = true;
                            }
                        }
                    }
                }
            }
            // checkDelayTime runs on a Timer thread, so the text view is set on the UI thread. The
            // Runnable uses copies of showHour, showMin and showColseTime taken when it is
            // posted.
            final int postHour = showHour;
            final int postMin = showMin;
            final boolean postClose = showColseTime;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // ERR_TIME still being set means no enabled task is due later today.
                    if (postHour == ERR_TIME) {
                        mDelayTime.setText(getString(R.string.err_time));
                    } else {
                        if (postClose) {
                            // Delay in minutes from now to the chosen task; it is never negative
                            // because only times at or after now were chosen. For example, now
                            // 14:50 and a task at 16:05 give (16-14)*60+5-50 = 75.
                            int delayTime = ((postHour - curentHours) * 60 + postMin) - curentMin;
                            mDelayTime.setText(getString(R.string.format_close, formatDelayTime(delayTime)));
                        } else {
                            int delayTime = ((postHour - curentHours) * 60 + postMin) - curentMin;
                            mDelayTime.setText(getString(R.string.format_open, formatDelayTime(delayTime)));
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns minutes into HH:MM with two digits each; for example, 75 becomes 01:15 and 5 becomes
     * 00:05.
     */
    private String formatDelayTime(int delayTime) {
        return String.format("%02d", delayTime / 60) + ":" + String.format("%02d", delayTime % 60);
    }

    /**
     * 检查是否为一次性配置
     */
    private boolean checkTimerNever(int[] weeks) {
        // Returns true only when no weekday entry is 1, which marks a one-shot task; an empty
        // array also gives true.
        boolean result = false;
        for (int i : weeks) {
            if (i == 1) {
                return result;
            }
        }
        result = true;
        return result;
    }

    private void startRefreshTimer() {
        if (mRefreshTimer == null) {
            mRefreshTimer = new Timer();
            // Polls the plug's state every three seconds, starting at once.
            mRefreshTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    queryInfo();
                }
            }, 0, 3 * 1000);
        }
    }

    /**
     * Cancels and clears the state poll; called from onPause.
     */
    private void stopRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    private void queryInfo() {
        // Runs on the timer thread and waits for the reply itself instead of using a callback. The
        // numeric arguments are passed to the network unit as they stand.
        byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
        SendDataResultInfo resultData = GreeApplaction.mBlNetworkUnit.sendData(mContrDevice.getMac(), refreshData, 2, 3,
                2);
        if (resultData != null) {
            // A failed or missing reply is ignored; the next tick tries again.
            if (resultData.resultCode == 0) {
                BLSP2Info blsp2Info = mBlNetworkDataParse.BLSP2RefreshResultParse(resultData.data);
                mContrDevice.setSwitchState(blsp2Info.switchState);
                mContrDevice.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
                mContrDevice.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
                // The device fields are set on the timer thread, but the button is redrawn on the
                // UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initSwitchButton();
                    }
                });
            }
        }
    }
}
