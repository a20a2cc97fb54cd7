/*
 * Lets the user add or edit one delay timer of a smart plug by picking an on or off action and a
 * countdown in hours, minutes and seconds. onCreate reads the device from
 * GreeApplaction.mControlDevice and the add or edit flag and list index from the intent, then
 * binds views, wires listeners and fills the screen. On save, the countdown is turned into an
 * absolute device-clock time, and the plug's full set of timer, periodic, cycle and anti-theft
 * lists is sent. Only on a successful reply are the device's cached lists replaced. The enable
 * flags and the two time triples are shared state that the pickers, initView and saveTimeTask all
 * read and write.
 */
package com.talveren.smarthome.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CheckSameTimeUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.EditSp2TimerUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.IOException;
import java.util.ArrayList;

public class SpMiniV2DelayTimeEditActivity extends TitleActivity {

    /**
     * initView reads this device's timer list when editing, and the save callback replaces its
     * cached lists in place after a successful send.
     */
    private ManageDevice mControldDevice;//选中设备
    /**
     * Index into timerTaskList; it is read only when mAddNewTask is false and defaults to 0 when
     * the extra is absent.
     */
    private int mEditPostion; //编辑中的位置
    /**
     * True when the intent carries no INTENT_ADD_TIME_NEW extra, so a new timer is assumed by
     * default.
     */
    private boolean mAddNewTask;

    private TextView mTimerTaskState; //定时任务的状态
    private TextView mTimerTaskTime;
    private RelativeLayout mStateLayout;
    private RelativeLayout mTimeLayout;

    /**
     * selectState and initView set these two flags as a pair, one true and one false; saveTimeTask
     * copies them into onEnable and offEnable.
     */
    private boolean mTimerOnTimeEnable = true;
    private boolean mTimerOffTimeEnable = false;

    /*选中的时间*/
    private int mSelectOnHour;//选择的时
    /**
     * The picker callbacks write the same values into the on and off triples, so they differ only
     * after initView loads each one from its own stored time.
     */
    private int mSelectOnMin;//选择的分
    private int mSelectOnSecond;//选择的秒
    private int mSelectOffHour;//选择的时
    private int mSelectOffMin;//选择的分
    private int mSelectOffSecond;//选择的秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_mini_delay_time_edit_layout);
        setBackVisible(View.VISIBLE, R.color.white, R.string.cancel);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        setRightButtonTextColor(Color.WHITE);
        // The device must already be set on GreeApplaction before this screen opens, because
        // initView (when editing) and saveTimeTask dereference it.
        mControldDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
        // findView must run before setListener and initView, since both use the view fields it
        // assigns.
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTimerTaskState = (TextView) findViewById(R.id.state);
        mTimerTaskTime = (TextView) findViewById(R.id.time);
        mStateLayout = (RelativeLayout) findViewById(R.id.state_layout);
        mTimeLayout = (RelativeLayout) findViewById(R.id.time_layout);
    }

    private void setListener() {
        mStateLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                selectState();
            }
        });

        mTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The picker is seeded from the triple that matches the current state, but its
                // result goes into both triples, so switching state later keeps the chosen
                // countdown.
                if (mTimerOnTimeEnable) {
                    BLTimerAlert.showSecondAlert(SpMiniV2DelayTimeEditActivity.this, mSelectOnHour, mSelectOnMin, mSelectOnSecond, new BLTimerAlert.OnSecondAlertClick() {

                        @Override
                        public void onClick(int hour, int min, int second) {
                            mSelectOnHour = hour;
                            mSelectOnMin = min;
                            mSelectOnSecond = second;
                            mSelectOffHour = hour;
                            mSelectOffMin = min;
                            mSelectOffSecond = second;
                            mTimerTaskTime.setText(toTime(hour, min, second));
                        }
                    });
                } else {
                    BLTimerAlert.showSecondAlert(SpMiniV2DelayTimeEditActivity.this, mSelectOffHour, mSelectOffMin, mSelectOffSecond, new BLTimerAlert.OnSecondAlertClick() {

                        @Override
                        public void onClick(int hour, int min, int second) {
                            mSelectOffHour = hour;
                            mSelectOffMin = min;
                            mSelectOffSecond = second;
                            mSelectOnHour = hour;
                            mSelectOnMin = min;
                            mSelectOnSecond = second;
                            mTimerTaskTime.setText(toTime(hour, min, second));
                        }
                    });
                }
            }
        });

        // The title bar's right button is used as the save action.
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                saveTimeTask();
            }
        });
    }

    /**
     * 选择开关
     */
    private void selectState() {
        final String[] itemStrings = getResources().getStringArray(R.array.power_array);
        BLListAlert.showAlert(this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // Index 1 selects on and index 0 selects off, following the order of power_array;
                // any other index inside the array leaves the state unchanged.
                if (whichButton < itemStrings.length) {
                    if (whichButton == 1) {  //开
                        mTimerTaskState.setText(R.string.switch_on);
                        mTimerOnTimeEnable = true;
                        mTimerOffTimeEnable = false;
                    } else if (whichButton == 0) { //关
                        mTimerTaskState.setText(R.string.switch_off);
                        mTimerOffTimeEnable = true;
                        mTimerOnTimeEnable = false;
                    }
                }
            }
        }, null).show();
    }

    private void initView() {
        // A new task starts as a 00:05:00 countdown with the on state, which matches the field
        // defaults of the enable flags.
        if (mAddNewTask) {//添加
            setTitle(R.string.add_delay, R.color.white);
            mTimerTaskTime.setText(toTime(0, 5, 0));
            mSelectOnHour = 0;
            mSelectOnMin = 5;
            mSelectOnSecond = 0;
            mSelectOffHour = 0;
            mSelectOffMin = 5;
            mSelectOffSecond = 0;
            mTimerTaskState.setText(R.string.switch_on);
        } else {
            setTitle(R.string.delay_task_set, R.color.white);
            // Stored times are on the device clock; subtracting mTimeDiff turns them into local
            // epoch millis, and getDelayTime then derives the remaining countdown.
            BLSP2TimerTaskInfo timerTask = mControldDevice.getSpminiInfo().timerTaskList.get(mEditPostion);
            long onTime = CommonUnit.changeDataToMill(timerTask.onTime.year, timerTask.onTime.month, timerTask.onTime.day, timerTask.onTime.hour, timerTask.onTime.minute, timerTask.onTime.second) - GreeApplaction.mTimeDiff;
            long offTime = CommonUnit.changeDataToMill(timerTask.offTime.year, timerTask.offTime.month, timerTask.offTime.day, timerTask.offTime.hour, timerTask.offTime.minute, timerTask.offTime.second) - GreeApplaction.mTimeDiff;
            if (timerTask.onEnable == 1) {
                mTimerOnTimeEnable = true;
                mTimerOffTimeEnable = false;
                mTimerTaskState.setText(R.string.switch_on);
                mTimerTaskTime.setText(getDelayTime(true, onTime));
                // The return value is ignored; the call only fills the off triple from its stored
                // time so it is not left at zero.
                getDelayTime(false, offTime);
            } else if (timerTask.offEnable == 1) {
                mTimerOnTimeEnable = false;
                mTimerOffTimeEnable = true;
                mTimerTaskState.setText(R.string.switch_off);
                mTimerTaskTime.setText(getDelayTime(false, offTime));
                getDelayTime(true, onTime);
            } else {
                mTimerTaskTime.setText(toTime(0, 5, 0));
                mSelectOnHour = 0;
                mSelectOnMin = 5;
                mSelectOnSecond = 0;
                mSelectOffHour = 0;
                mSelectOffMin = 5;
                mSelectOffSecond = 0;
                mTimerTaskState.setText(R.string.switch_on);
            }
        }
    }

    /**
     * 计算正确的时分秒
     */

    private String getDelayTime(boolean onTime, long time) {
        // The remaining time is target minus now, and the chosen triple is filled as a side
        // effect. For example, 5,400,000 ms gives 01:30:00. Hours are not wrapped at 24, so
        // 90,000,000 ms gives 25:00:00. A target already in the past resets the triple to
        // 00:05:00.
        long delayTimer = time - System.currentTimeMillis();
        String s;
        if (delayTimer >= 0) {
            if (onTime) {
                mSelectOnHour = (int) (delayTimer / (1000 * 3600));
                mSelectOnMin = (int) (delayTimer / (1000 * 60) % 60);
                mSelectOnSecond = (int) (delayTimer / (1000) % 60);
                s = toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond);
            } else {
                mSelectOffHour = (int) (delayTimer / (1000 * 3600));
                mSelectOffMin = (int) (delayTimer / (1000 * 60) % 60);
                mSelectOffSecond = (int) (delayTimer / (1000) % 60);
                s = toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond);
            }
        } else {
            if (onTime) {
                mSelectOnHour = 0;
                mSelectOnMin = 5;
                mSelectOnSecond = 0;
                s = toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond);
            } else {
                mSelectOffHour = 0;
                mSelectOffMin = 5;
                mSelectOffSecond = 0;
                s = toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond);
            }
        }
        return s;
    }

    private void saveTimeTask() {
        // New lists are built so the device cache stays unchanged unless the send succeeds. The
        // timer list is deep-copied because one of its entries is mutated in place below; the
        // other three lists only copy their references.
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
        ArrayList<SpminiCycleTimer> sp2CycleInfos = new ArrayList<SpminiCycleTimer>();
        ArrayList<AntiTheftTimeInfo> sp2RandomInfos = new ArrayList<AntiTheftTimeInfo>();

        try {
            sp2TimerInfos = CommonUnit.deepCopy(mControldDevice.getSpminiInfo().timerTaskList);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }

        sp2PeriodicTasks.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
        sp2CycleInfos.addAll(mControldDevice.getSpMiniCycleTaskList());
        sp2RandomInfos.addAll(mControldDevice.getSpMiniAntiTheftTimeList());

        BLSP2TimerTaskInfo blsp2TimerTaskInfo;
        if (mAddNewTask) { // 添加定时
            // The eight-entry limit is checked only when adding, since an edit replaces an
            // existing entry and does not grow the list.
            if (sp2TimerInfos.size() >= 8) {
                CommonUnit.toastShow(this, R.string.error_max_8_time_list);
                return;
            }
            blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
        } else { // 修改
            // This entry comes from the deep copy, so editing it does not touch the cached task
            // until the send succeeds.
            blsp2TimerTaskInfo = sp2TimerInfos.get(mEditPostion);
        }

        if (mTimerOnTimeEnable) {
            blsp2TimerTaskInfo.onEnable = 1;
        } else {
            blsp2TimerTaskInfo.onEnable = 0;
        }

        if (mTimerOffTimeEnable) {
            blsp2TimerTaskInfo.offEnable = 1;
        } else {
            blsp2TimerTaskInfo.offEnable = 0;
        }

        // This is the reverse of initView: now plus the countdown plus mTimeDiff gives the
        // device-clock time. A 00:05:00 countdown, for example, becomes now + 300,000 + mTimeDiff
        // before being split into date and time fields.
        long onTime = System.currentTimeMillis() + mSelectOnHour * 3600000 + mSelectOnMin * 60000 + mSelectOnSecond * 1000 + GreeApplaction.mTimeDiff;
        blsp2TimerTaskInfo.onTime.year = CommonUnit.getYearByMill(onTime);
        blsp2TimerTaskInfo.onTime.month = CommonUnit.getMonthByMill(onTime);
        blsp2TimerTaskInfo.onTime.day = CommonUnit.getDayByMill(onTime);
        blsp2TimerTaskInfo.onTime.hour = CommonUnit.getHourByMill(onTime);
        blsp2TimerTaskInfo.onTime.minute = CommonUnit.getMinByMill(onTime);
        blsp2TimerTaskInfo.onTime.second = CommonUnit.getSecondByMill(onTime);

        // The off time is written even when only the on flag is set; the picker keeps both triples
        // equal, so both times usually match.
        long offTime = System.currentTimeMillis() + mSelectOffHour * 3600000 + mSelectOffMin * 60000 + mSelectOffSecond * 1000 + GreeApplaction.mTimeDiff;
        blsp2TimerTaskInfo.offTime.year = CommonUnit.getYearByMill(offTime);
        blsp2TimerTaskInfo.offTime.month = CommonUnit.getMonthByMill(offTime);
        blsp2TimerTaskInfo.offTime.day = CommonUnit.getDayByMill(offTime);
        blsp2TimerTaskInfo.offTime.hour = CommonUnit.getHourByMill(offTime);
        blsp2TimerTaskInfo.offTime.minute = CommonUnit.getMinByMill(offTime);
        blsp2TimerTaskInfo.offTime.second = CommonUnit.getSecondByMill(offTime);

        if (mAddNewTask) {
            sp2TimerInfos.add(blsp2TimerTaskInfo);
        } else {
            sp2TimerInfos.set(mEditPostion, blsp2TimerTaskInfo);
        }

        // If the device reports a duplicate timer, the user sees a message and nothing is sent.
        if (CheckSameTimeUnit.checkExistSameTime(blsp2TimerTaskInfo, mControldDevice)) { // 判断是否有重复的定时
            CommonUnit.toastShow(SpMiniV2DelayTimeEditActivity.this, R.string.error_repeat_timer);
        } else {
            saveTimerTask(sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos);
        }
    }

    private void showDialog(String title, final ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos, final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks, final ArrayList<SpminiCycleTimer> sp2CycleInfos, final ArrayList<AntiTheftTimeInfo> sp2RandomInfos) {
        BLAlert.showAlert(this, title, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:
                    saveTimerTask(sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * All four lists go to the device together through EditSp2TimerUnit; the callback shows a
     * progress dialog before the send and dismisses it afterward.
     */
    private void saveTimerTask(final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks, final ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos, final ArrayList<SpminiCycleTimer> sp2CycleInfos, final ArrayList<AntiTheftTimeInfo> sp2RandomInfos) {
        EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
        editSp2TimerUnit.editSpMiniTimerTask(mControldDevice, sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(SpMiniV2DelayTimeEditActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                // Clear followed by addAll replaces the contents of the device's existing list
                // objects rather than swapping them, so other holders of those lists see the new
                // tasks; back then closes the screen.
                if (resultData != null && resultData.resultCode == 0) { // 成功
                    mControldDevice.getSpminiInfo().timerTaskList.clear();
                    mControldDevice.getSpminiInfo().periodicTaskList.clear();
                    mControldDevice.getSpMiniCycleTaskList().clear();
                    mControldDevice.getSpMiniAntiTheftTimeList().clear();
                    mControldDevice.getSpminiInfo().periodicTaskList.addAll(sp2PeriodicTasks);
                    mControldDevice.getSpminiInfo().timerTaskList.addAll(sp2TimerInfos);
                    mControldDevice.getSpMiniCycleTaskList().addAll(sp2CycleInfos);
                    mControldDevice.getSpMiniAntiTheftTimeList().addAll(sp2RandomInfos);
                    back();
                } else if (resultData != null) {
                    CommonUnit.toastShow(SpMiniV2DelayTimeEditActivity.this, ErrCodeParseUnit.parser(SpMiniV2DelayTimeEditActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(SpMiniV2DelayTimeEditActivity.this, R.string.err_network);
                }
            }
        });

    }

    /**
     * 拼接时间
     */
    private String toTime(int hour, int min, int sec) {
        // Each part is zero-padded to two digits before it is put into format_delay_time2; for
        // example, (0, 5, 0) supplies "00", "05" and "00".
        String time = getString(R.string.format_delay_time2, String.format("%02d", hour), String.format("%02d", min), String.format("%02d", sec));
        return time;
    }
}
