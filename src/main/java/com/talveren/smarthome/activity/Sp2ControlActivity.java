/*
 * Controls one smart plug, taken from GreeApplaction.mControlDevice: it toggles the switch, charts
 * live power, and counts down to the next scheduled on or off time. onResume starts three
 * java.util.Timer loops and onPause cancels them. One loop polls power every 5 s, one recomputes
 * the countdown every 3 s, and one re-reads device state every 3 s. Refresh paths (pull-to-refresh
 * and the refresh timer) write switch state and task lists into the shared ManageDevice, and
 * initSwitchButton and checkDelayTime read them back from there. Work started on timer threads
 * reaches the views through runOnUiThread.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.SettingUnit;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.Line;
import com.talveren.smarthome.view.LinePoint;
import com.talveren.smarthome.view.PowerLineGraph;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Sp2ControlActivity extends TitleActivity {

    private Button mSwitchControlButton;

    private BLNetworkDataParse mBlNetworkDataParse;

    private ManageDevice mContrDevice;

    private Button mSpTimerListButton;

    private NewModuleNetUnit mNewModuleNetUnit;

    private SettingUnit mSettingUnit;

    private Timer mGetCurrentPowerTimer;

    private Timer mCheckDelayTimer;

    private Timer mRefreshTimer;

    private PowerLineGraph mPowerChart;

    private Line mPowerChartLine = new Line();

    private LinearLayout mPowerLayout;

    private TextView mCurrebtPowerValue;

    private PullToRefreshScrollView mPullToRefreshScrollView;

    /**
     * Set true in the switch command's onPreExecute and false in its onPostExecute; while true,
     * taps are ignored and initSwitchButton leaves the pressed image alone.
     */
    private boolean mInSwitchControl = false;

    private Button mSp2EnergyButton;

    private TextView mDelayTime;

    /**
     * Sentinel value 100, outside the valid 0-23 hour range, meaning no upcoming time has been
     * found for showHour and showMin.
     */
    private int ERR_TIME = 100;

    private int showHour = ERR_TIME;

    private int showMin = ERR_TIME;

    /**
     * True when the chosen nearest time is an off time, false for an on time; it picks the close
     * or open format string for the countdown text.
     */
    private boolean showColseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible();
        setContentView(R.layout.switch_control_layout);
        // The device to control is passed through a static field on the application rather than
        // the intent; onResume reads it again.
        mContrDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mSettingUnit = new SettingUnit(this);
        mNewModuleNetUnit = new NewModuleNetUnit();
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        findView();
        setListener();
        mPowerChart.setLineToFill(0);
    }

    private void findView() {
        mPowerLayout = (LinearLayout) findViewById(R.id.power_layout);
        mPowerChart = (PowerLineGraph) findViewById(R.id.real_time_power);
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
                // Drops taps while a previous switch command is still waiting for its reply.
                if (!mInSwitchControl) {
                    sp2SwitchControl();
                }
            }
        });

        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Each pull sends one refresh query; the callback ends the pull animation.
                QuerySp2Rm2State();
            }
        });
    }

    private void initView() {
        if (mContrDevice != null) {
            setTitle(mContrDevice.getDeviceName());
            initSwitchButton();
        }
    }

    private void initSwitchButton() {
        // Skipped while a switch command is pending, so the pressed image set in sp2SwitchControl
        // stays until the reply arrives.
        if (!mInSwitchControl) {
            if (mContrDevice != null) {
                // Only state 1 is drawn as on; any other value is drawn as off.
                if (mContrDevice.getSwitchState() == 1) {
                    mSwitchControlButton.setBackgroundResource(R.drawable.switch_on_selector);
                } else {
                    mSwitchControlButton.setBackgroundResource(R.drawable.switch_off_selector);
                }
            }
        }
    }

    private void QuerySp2Rm2State() {
        // Uses a new NewModuleNetUnit per query instead of the shared mNewModuleNetUnit.
        NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
        byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
        newModuleNetUnit.sendData(mContrDevice, refreshData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // Ends the pull animation before checking the result, so the spinner also stops on
                // errors and on a null result.
                mPullToRefreshScrollView.onRefreshComplete();
                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        // Copies the parsed switch state and both task lists into the shared
                        // device, where checkDelayTime and initSwitchButton read them.
                        BLSP2Info blsp2Info = mBlNetworkDataParse.BLSP2RefreshResultParse(resultData.data);
                        mContrDevice.setSwitchState(blsp2Info.switchState);
                        mContrDevice.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
                        mContrDevice.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
                        try {
                            // Device name bytes are decoded as UTF-8; an exception here is only
                            // printed, and the state copied above and initView below still apply.
                            String deviceName = new String(blsp2Info.deviceName, "utf-8");
                            // Writes to the database only when the name or lock flag differs, so
                            // unchanged refreshes cause no write.
                            if (!deviceName.equals(mContrDevice.getDeviceName())
                                    || (blsp2Info.deviceLock != mContrDevice.getDeviceLock())) {
                                mContrDevice.setDeviceName(deviceName);
                                mContrDevice.setDeviceLock(blsp2Info.deviceLock);
                                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
                                        getHelper());
                                manageDeviceDao.createOrUpdate(mContrDevice);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Redraws the title with the possibly new name, and the switch image.
                        initView();
                    } else {
                        CommonUnit.toastShow(Sp2ControlActivity.this,
                                ErrCodeParseUnit.parser(Sp2ControlActivity.this,
                                        resultData.getResultCode()));
                    }
                } else {
                    CommonUnit.toastShow(Sp2ControlActivity.this, R.string.err_network);
                }
            }
        });
    }

    private void sp2SwitchControl() {
        final int newSwitchState;
        byte[] sendData;
        // The command sent is the inverse of the stored state; for example, state 1 sends 0 and
        // shows switch_on_press until the reply.
        if (mContrDevice.getSwitchState() == 1) {
            newSwitchState = 0;
            sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(0);
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_on_press);
        } else {
            newSwitchState = 1;
            sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(1);
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_off_press);
        }

        mNewModuleNetUnit.sendData(mContrDevice, sendData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
                mInSwitchControl = true;
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                mInSwitchControl = false;
                if (resultData != null) {
                    if (resultData.getResultCode() == 0) {
                        // The stored state changes only on success; on error the old state stays,
                        // and the initSwitchButton call below redraws from it.
                        mContrDevice.setSwitchState(newSwitchState);
                    } else {
                        CommonUnit.toastShow(Sp2ControlActivity.this,
                                ErrCodeParseUnit.parser(Sp2ControlActivity.this,
                                        resultData.getResultCode()));
                    }
                } else {
                    CommonUnit.toastShow(Sp2ControlActivity.this, R.string.err_network);
                }
                // Runs after mInSwitchControl is cleared, so this repaint takes effect and
                // replaces the pressed image.
                initSwitchButton();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each timer is cancelled and nulled so that the null checks in the start methods create
        // new timers on the next resume.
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
        // Re-reads the static device so a device chosen elsewhere while paused is shown.
        mContrDevice = (ManageDevice) GreeApplaction.mControlDevice;
        initView();
        startGetCurrentPowerTimer();
        startCheckDelayTimer();
        startRefreshTimer();
    }

    private void startGetCurrentPowerTimer() {
        if (mGetCurrentPowerTimer == null) {
            mGetCurrentPowerTimer = new Timer();
            // First run is immediate (0 ms delay), then every 5000 ms on the Timer's background
            // thread.
            mGetCurrentPowerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getCurrentPower();
                }
            }, 0L, 5 * 1000);
        }
    }

    private void startCheckDelayTimer() {
        if (mCheckDelayTimer == null) {
            mCheckDelayTimer = new Timer();
            mCheckDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkDelayTime();
                }
            }, 0L, 3 * 1000);
        }
    }

    private void getCurrentPower() {
        // Sends a power query; on success the reading is shown as text and appended to the chart.
        // Failures and null results are ignored until the next tick.
        byte[] queryPowerData = mBlNetworkDataParse.BLSP2GetCurrentPowerBytes();
        mNewModuleNetUnit.sendData(mContrDevice, queryPowerData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        BLSP2CurrentPower blsp2CurrentPower = mBlNetworkDataParse
                                .BLSP2GetCurrentPowerResultParse(resultData.data);
                        LogUnit.i("============power===========", blsp2CurrentPower.power + "");
                        // Adding and trimming the shared point list happen together under the
                        // line's lock.
                        synchronized (mPowerChartLine) {
                            // The raw value is divided by 1000 and rounded to two decimals. For
                            // example, 123456 becomes 123.456, Math.round(12345.6) gives 12346,
                            // and the text shows 123.46W.
                            float power = blsp2CurrentPower.power / (float) 1000;
                            power = (float) (Math.round(power * 100) / 100.0);
                            mCurrebtPowerValue.setText(power + "W");
                            LinePoint p = new LinePoint();
                            p.setY(power);
                            mPowerChartLine.addPoint(p);
                            // Keeps a sliding window of the newest 10 points: the 11th add removes
                            // index 0, the oldest.
                            if (mPowerChartLine.getPoints().size() > 10) {
                                mPowerChartLine.getPoints().remove(0);
                            }
                            // The same Line instance is handed to the chart on every reading.
                            mPowerChart.addLine(mPowerChartLine);
                        }
                    }
                }
            }
        });
    }

    /**
     * Finds the nearest upcoming on/off time of today's periodic and one-shot tasks
     * and shows the remaining time until it.
     */
    private void checkDelayTime() {
        // Reset to the sentinel on every run so a result from an earlier tick cannot persist.
        showHour = ERR_TIME;
        showMin = ERR_TIME;
        // The week index and the current hour and minute are read once, so every comparison below
        // uses the same now.
        int currentWeek = CommonUnit.getWeekByDate();
        final int curentHours = CommonUnit.getPhoneHour();
        final int curentMin = CommonUnit.getPhoneMin();

        // Returns without touching the text if there is no device or no periodic list, so the
        // previous countdown stays on screen.
        if (mContrDevice == null || mContrDevice.getSp2PeriodicTaskList() == null) {
            return;
        }

        ArrayList<BLSP2PeriodicTaskInfo> timerInfo = mContrDevice.getSp2PeriodicTaskList();
        for (BLSP2PeriodicTaskInfo spTimerInfo : timerInfo) {
            int[] weeks = spTimerInfo.weeks;

            if (spTimerInfo.enable == 1) {
                // A task counts today if its weekday flag for currentWeek is 1, or if it has no
                // weekday set at all.
                if (checkTimerNever(weeks) || weeks[currentWeek] == 1) {
                    if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0
                            && spTimerInfo.onMin < 60) {
                        // A non-repeating task whose on action is marked done (onTimeDone not 0)
                        // is skipped; repeating tasks are always considered.
                        if (spTimerInfo.onTimeDone == 0 || !checkTimerNever(weeks)) {
                            // Converts hour and minute to milliseconds, subtracts
                            // GreeApplaction.mTimeDiff, then reads hour and minute back, so the
                            // shifted time is what gets compared with the phone clock.
                            long time = CommonUnit.changeDataToMill(spTimerInfo.onHour,
                                    spTimerInfo.onMin) - GreeApplaction.mTimeDiff;

                            int onHour = CommonUnit.getHourByMill(time);
                            int onMin = CommonUnit.getMinByMill(time);
                            int onTime = onHour * 60 + onMin;

                            // Times are compared as minutes since midnight, and times equal to now
                            // count. For example, 14:30 (870) qualifies at 14:10 (850).
                            if (onTime >= curentHours * 60 + curentMin) {
                                if (showHour == ERR_TIME) {
                                    showHour = onHour;
                                    showMin = onMin;
                                    showColseTime = false;
                                } else {
                                    // Keeps the earliest candidate; because of >=, a tie goes to
                                    // the candidate checked later, so an off time equal to an on
                                    // time wins.
                                    if (showHour * 60 + showMin >= onHour * 60 + onMin) {
                                        showHour = onHour;
                                        showMin = onMin;
                                        showColseTime = false;
                                    }
                                }
                            }
                        }
                    }

                    // Same handling as the on time, using offTimeDone, but a winning candidate
                    // marks the countdown as a close time.
                    if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
                            && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
                        if (spTimerInfo.offTimeDone == 0 || !checkTimerNever(weeks)) {
                            long time = CommonUnit.changeDataToMill(spTimerInfo.offHour,
                                    spTimerInfo.offMin) - GreeApplaction.mTimeDiff;

                            int offHour = CommonUnit.getHourByMill(time);
                            int offMin = CommonUnit.getMinByMill(time);
                            int offTime = offHour * 60 + offMin;

                            if (offTime >= curentHours * 60 + curentMin) {
                                if (showHour == ERR_TIME) {
                                    showHour = offHour;
                                    showMin = offMin;
                                    showColseTime = true;

                                } else {
                                    if (showHour * 60 + showMin >= offHour * 60 + offMin) {
                                        showHour = offHour;
                                        showMin = offMin;
                                        showColseTime = true;
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

        Calendar calendar = Calendar.getInstance();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerList = mContrDevice.getSp2TimerTaskInfoList();

        // One-shot tasks carry a full date; a task counts only if its shifted date equals today's
        // date.
        for (BLSP2TimerTaskInfo timerTaskInfo : sp2TimerList) {

            if (timerTaskInfo.onEnable == 1) {

                long onTimeMin = CommonUnit.changeDataToMill(timerTaskInfo.onTime.year,
                        timerTaskInfo.onTime.month, timerTaskInfo.onTime.day,
                        timerTaskInfo.onTime.hour, timerTaskInfo.onTime.minute)
                        - GreeApplaction.mTimeDiff;

                int year = CommonUnit.getYearByMill(onTimeMin);
                int month = CommonUnit.getMonthByMill(onTimeMin);
                int day = CommonUnit.getDayByMill(onTimeMin);
                int hour = CommonUnit.getHourByMill(onTimeMin);
                int min = CommonUnit.getMinByMill(onTimeMin);

                // Calendar.MONTH counts from 0, hence the +1 before comparing with the month from
                // getMonthByMill.
                if (calendar.get(Calendar.YEAR) == year
                        && calendar.get(Calendar.MONTH) + 1 == month
                        && calendar.get(Calendar.DAY_OF_MONTH) == day) {
                    int onTime = hour * 60 + min;
                    if (onTime >= curentHours * 60 + curentMin) {
                        if (showHour == ERR_TIME) {
                            showHour = hour;
                            showMin = min;
                            showColseTime = false;
                        } else {
                            if (showHour * 60 + showMin >= hour * 60 + min) {
                                showHour = hour;
                                showMin = min;
                                showColseTime = false;
                            }
                        }
                    }
                }
            }

            if (timerTaskInfo.offEnable == 1) {
                long offTimeMin = CommonUnit.changeDataToMill(timerTaskInfo.offTime.year,
                        timerTaskInfo.offTime.month, timerTaskInfo.offTime.day,
                        timerTaskInfo.offTime.hour, timerTaskInfo.offTime.minute)
                        - GreeApplaction.mTimeDiff;

                int year = CommonUnit.getYearByMill(offTimeMin);
                int month = CommonUnit.getMonthByMill(offTimeMin);
                int day = CommonUnit.getDayByMill(offTimeMin);
                int hour = CommonUnit.getHourByMill(offTimeMin);
                int min = CommonUnit.getMinByMill(offTimeMin);

                if (calendar.get(Calendar.YEAR) == year
                        && calendar.get(Calendar.MONTH) + 1 == month
                        && calendar.get(Calendar.DAY_OF_MONTH) == day) {
                    // Same earliest-wins rule as the on branch, but a winning candidate sets
                    // showColseTime to true.
                    int onTime = hour * 60 + min;
                    if (onTime >= curentHours * 60 + curentMin) {
                        if (showHour == ERR_TIME) {
                            showHour = hour;
                            showMin = min;
                            showColseTime = true;

                        } else {
                            if (showHour * 60 + showMin >= hour * 60 + min) {
                                showHour = hour;
                                showMin = min;
                                showColseTime = true;
                            }
                        }
                    }
                }

            }

        }

        // Posted to the UI thread because this method runs on the mCheckDelayTimer thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (showHour == ERR_TIME) {
                    mDelayTime.setText(getString(R.string.err_time));
                } else {
                    if (showColseTime) {
                        // Remaining minutes are the target minus now. For example, now 14:10 and
                        // target 15:05 give (15-14)*60+5-10 = 55, shown as 00:55.
                        int delayTime = (showHour - curentHours) * 60 + showMin - curentMin;
                        mDelayTime.setText(getString(R.string.format_close, formatDelayTime(delayTime)));
                    } else {
                        int delayTime = (showHour - curentHours) * 60 + showMin - curentMin;
                        mDelayTime.setText(getString(R.string.format_open, formatDelayTime(delayTime)));
                    }
                }
            }
        });
    }

    private String formatDelayTime(int delayTime) {
        // Formats minutes as two-digit hours and minutes; for example, 125 becomes 02:05.
        StringBuffer timerStr = new StringBuffer();
        timerStr.append(String.format("%02d", delayTime / 60)).append(":")
                .append(String.format("%02d", delayTime % 60));

        return timerStr.toString();
    }

    /**
     * Returns true when no weekday is selected, i.e. the task does not repeat.
     */
    private boolean checkTimerNever(int[] weeks) {
        // Returns false at the first 1 found; an array with no 1, or an empty array, yields true.
        boolean result = false;
        for (int week : weeks) {
            if (week == 1) {
                return result;
            }
        }

        result = true;
        return result;
    }

    private void startRefreshTimer() {
        if (mRefreshTimer == null) {
            mRefreshTimer = new Timer();
            // Starts immediately, then every 3000 ms; each run blocks its timer thread while
            // queryInfo waits for the reply.
            mRefreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    queryInfo();
                }
            }, 0L, 3 * 1000);
        }
    }

    private void stopRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    private void queryInfo() {
        byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
        // A blocking send on the application's shared network unit, addressed by MAC, so it must
        // stay off the UI thread.
        SendDataResultInfo resultData = GreeApplaction.mBlNetworkUnit.sendData(mContrDevice.getMac(), refreshData, 2, 3, 2);
        // Failed or null replies are ignored without a message; the next tick tries again.
        if (resultData != null && resultData.resultCode == 0) {
            BLSP2Info blsp2Info = mBlNetworkDataParse.BLSP2RefreshResultParse(resultData.data);
            mContrDevice.setSwitchState(blsp2Info.switchState);
            mContrDevice.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
            mContrDevice.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
            // Only the switch image is redrawn here; name and lock changes are not read or saved
            // on this path.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSwitchButton();
                }
            });
        }
    }
}
