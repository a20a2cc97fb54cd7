/*
 * Lets the user add or edit one delay timer on a plug device: whether it switches the plug on or
 * off, and after how long. onCreate reads from the intent whether a task is being added and which
 * list index is being edited. initView then fills the duration fields, either with a five-minute
 * default or from the stored absolute on/off dates minus the current time. The state and time rows
 * open dialogs that update two shared flags and two hour/minute/second triples. Saving turns the
 * duration back into absolute dates and sends an edited copy of the timer list with the device's
 * other task lists; the device's cached lists are replaced only after a successful reply.
 */
package com.talveren.smarthome.activity.thirdpart;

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

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.CheckSameTimeUtil;
import com.talveren.smarthome.util.EditSp2TimerUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;

public class SpMiniV2DelayTimeEditActivity extends TitleActivity {

    private RelativeLayout mStateLayout, mTimeLayout;
    private TextView mTimerTaskState, mTimerTaskTime;
    /**
     * Which action the task performs. Every path that sets these (the defaults, selectState and
     * initView) leaves exactly one of the two true, and saveTimeTask writes them into onEnable and
     * offEnable.
     */
    private boolean mTimerOnTimeEnable = true, mTimerOffTimeEnable = false;
    /**
     * The chosen delay, split into hours, minutes and seconds, kept separately for the on action
     * and the off action. saveTimeTask adds each triple to the current time to build the absolute
     * on and off dates.
     */
    private int mSelectOnSecond = 0, mSelectOnHour = 0, mSelectOnMin = 0;
    private int mSelectOffSecond = 0, mSelectOffHour = 0, mSelectOffMin = 0;
    private ManageDeviceEntity mControldDevice;
    private boolean mAddNewTask;
    /**
     * Index into the device's timerTaskList of the task being edited; only read when mAddNewTask
     * is false.
     */
    private int mEditPostion;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_mini_delay_time_edit_layout);
        setBackVisible(0, R.color.black, R.string.cancel);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        setRightButtonTextColor(Color.BLACK);
        // The device comes from a static field on the application class rather than from the
        // intent, so that field must be set before this screen starts.
        mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        // A missing extra means "add", and a missing position means index 0.
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
        // Views must be found before listeners are attached and before initView writes text into
        // them.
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
        mStateLayout.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                selectState();
            }

        });

        mTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Both pickers copy the result into the on and the off triple. This keeps the two
                // in step, so switching the state later does not leave a stale delay for the other
                // action.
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

        // The title bar's right button acts as Save.
        setRightButtonOnClick(R.string.save, new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                saveTimeTask();
            }
        });
    }

    private void selectState() {
        final String[] itemStrings = getResources().getStringArray(R.array.power_array);
        BLListAlert.showAlert(
                SpMiniV2DelayTimeEditActivity.this,
                getString(R.string.please_choose),
                itemStrings,
                "",
                new BLListAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {

                                // Indexes past the end of the string array are ignored.
                                if (whichButton >= itemStrings.length) {
                                    return;
                                }

                                // Item 1 selects the on action and item 0 the off action; the
                                // flags are set as a complementary pair.
                                if (whichButton == 1) {
                                    mTimerTaskState.setText(R.string.switch_on);
                                    mTimerOnTimeEnable = true;
                                    mTimerOffTimeEnable = false;
                                } else if (whichButton == 0) {
                                    mTimerTaskState.setText(R.string.switch_off);
                                    mTimerOffTimeEnable = true;
                                    mTimerOnTimeEnable = false;
                                }
                    }
                }, null).show();
    }

    private void initView() {
        if (mAddNewTask) {
            setTitle(R.string.add_delay, R.color.white);
            // A new task defaults to a 00:05:00 delay for both triples, with the on action
            // selected.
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
            BLSP2TimerTaskInfo timerTask = mControldDevice.getSpminiInfo().timerTaskList.get(mEditPostion);
            // Stored times are absolute device dates. Subtracting GreeApplaction.mTimeDiff gives a
            // phone-clock millisecond value that getDelayTime can compare with
            // System.currentTimeMillis; saveTimeTask adds the same offset back.
            long onTime = CommonUtil.changeDataToMill(timerTask.onTime.year, timerTask.onTime.month, timerTask.onTime.day, timerTask.onTime.hour, timerTask.onTime.minute,
                    timerTask.onTime.second) - GreeApplaction.mTimeDiff;
            long offTime = CommonUtil.changeDataToMill(timerTask.offTime.year, timerTask.offTime.month, timerTask.offTime.day, timerTask.offTime.hour, timerTask.offTime.minute,
                    timerTask.offTime.second) - GreeApplaction.mTimeDiff;
            // onEnable is checked first, so a task with both flags set opens as an on task.
            if (timerTask.onEnable == 1) {
                mTimerOnTimeEnable = true;
                mTimerOffTimeEnable = false;
                mTimerTaskState.setText(R.string.switch_on);
                mTimerTaskTime.setText(getDelayTime(true, onTime));
                // The other action's delay is still computed so its triple holds the stored value,
                // even though only the active one is shown.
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
     * Turns an absolute phone-clock time into the remaining delay, stores it in the on or off
     * triple chosen by isOnTime, and returns the formatted text. For example, 3,725,000 ms left
     * gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds. Hours are not wrapped at 24.
     */
    private String getDelayTime(boolean isOnTime, long time) {
        long delayTimer = time - System.currentTimeMillis();
        String timeString;
        if (delayTimer >= 0) {
            if (isOnTime) {
                mSelectOnHour = (int) (delayTimer / (60 * 60 * 1000));
                mSelectOnMin = (int) (delayTimer / (60 * 1000) % 60);
                mSelectOnSecond = (int) (delayTimer / 1000 % 60);
                timeString = toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond);
            } else {
                mSelectOffHour = (int) (delayTimer / (60 * 60 * 1000));
                mSelectOffMin = (int) (delayTimer / (60 * 1000) % 60);
                mSelectOffSecond = (int) (delayTimer / 1000 % 60);
                timeString = toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond);
            }
        } else {
            if (isOnTime) {
                mSelectOnHour = 0;
                mSelectOnMin = 5;
                mSelectOnSecond = 0;
                timeString = toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond);
            } else {
                mSelectOffHour = 0;
                mSelectOffMin = 5;
                mSelectOffSecond = 0;
                timeString = toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond);
            }
        }
        return timeString;
    }

    /**
     * Builds the whole task set the device should hold after this edit and sends it; the device's
     * own lists stay untouched until saveTimerTask gets a successful reply.
     */
    private void saveTimeTask() {
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
        ArrayList<SpminiCycleTimer> sp2CycleInfos = new ArrayList<SpminiCycleTimer>();
        ArrayList<AntiTheftTimeInfo> sp2RandomInfos = new ArrayList<AntiTheftTimeInfo>();

        try {
            // The timer list is deep-copied so that editing the chosen task does not change the
            // cached object. If copying throws, the exception is only printed and the empty list
            // created above is kept.
            sp2TimerInfos = CommonUtil.deepCopy(mControldDevice.getSpminiInfo().timerTaskList);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }

        // The other three lists are copied into new ArrayLists, so the clear() calls in
        // saveTimerTask do not empty them. Their elements are shared with the device.
        sp2PeriodicTasks.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
        sp2CycleInfos.addAll(mControldDevice.getSpMiniCycleTaskList());
        sp2RandomInfos.addAll(mControldDevice.getSpMiniAntiTheftTimeList());

        BLSP2TimerTaskInfo blsp2TimerTaskInfo;

        if (mAddNewTask) {
            // The eight-task limit only applies when adding, since editing replaces an existing
            // entry.
            if (sp2TimerInfos.size() >= 8) {
                CommonUtil.toastShow(this, R.string.error_max_8_time_list);
                return;
            }
            blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
        } else {
            // This is the copy from the deep-copied list, so changing its fields leaves the cached
            // task as it was.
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

        // Delay plus now plus GreeApplaction.mTimeDiff gives the device-clock moment, which is
        // then split into date fields. For example, a 0:05:00 delay adds 300,000 ms.
        long onTime = System.currentTimeMillis() + mSelectOnHour * 60 * 60 * 1000 + mSelectOnMin * 60 * 1000 + mSelectOnSecond * 1000 + GreeApplaction.mTimeDiff;
        blsp2TimerTaskInfo.onTime.year = CommonUtil.getYearByMill(onTime);
        blsp2TimerTaskInfo.onTime.month = CommonUtil.getMonthByMill(onTime);
        blsp2TimerTaskInfo.onTime.day = CommonUtil.getDayByMill(onTime);
        blsp2TimerTaskInfo.onTime.hour = CommonUtil.getHourByMill(onTime);
        blsp2TimerTaskInfo.onTime.minute = CommonUtil.getMinByMill(onTime);
        blsp2TimerTaskInfo.onTime.second = CommonUtil.getSecondByMill(onTime);

        // The off date is derived the same way from the off triple, so both dates are always
        // rewritten, whichever action is enabled.
        long offTime = System.currentTimeMillis() + mSelectOffHour * 60 * 60 * 1000 + mSelectOffMin * 60 * 1000 + mSelectOffSecond * 1000 + GreeApplaction.mTimeDiff;
        blsp2TimerTaskInfo.offTime.year = CommonUtil.getYearByMill(offTime);
        blsp2TimerTaskInfo.offTime.month = CommonUtil.getMonthByMill(offTime);
        blsp2TimerTaskInfo.offTime.day = CommonUtil.getDayByMill(offTime);
        blsp2TimerTaskInfo.offTime.hour = CommonUtil.getHourByMill(offTime);
        blsp2TimerTaskInfo.offTime.minute = CommonUtil.getMinByMill(offTime);
        blsp2TimerTaskInfo.offTime.second = CommonUtil.getSecondByMill(offTime);

        if (mAddNewTask) {
            sp2TimerInfos.add(blsp2TimerTaskInfo);
        } else {
            sp2TimerInfos.set(mEditPostion, blsp2TimerTaskInfo);
        }
        // The candidate task is checked against the device by CheckSameTimeUtil. On a clash only a
        // toast is shown and nothing is sent.
        if (CheckSameTimeUtil.checkExistSameTime(blsp2TimerTaskInfo, mControldDevice)) {
            CommonUtil.toastShow(this, R.string.error_repeat_timer);
        } else {
            saveTimerTask(sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos);
        }

    }

    private void showDialog(String errMsg, final ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos, final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks,
            final ArrayList<SpminiCycleTimer> sp2CycleInfos, final ArrayList<AntiTheftTimeInfo> sp2RandomInfos) {
        BLAlert.showAlert(SpMiniV2DelayTimeEditActivity.this, errMsg,
                new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {

                        switch (whichButton) {
                            case 0:
                                saveTimerTask(sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos);
                        }

                    }
                }
        );
    }

    /**
     * Sends all four lists through EditSp2TimerUtil. The callback shows a progress dialog first
     * and dismisses it when the result arrives. The dialog field is set in onPreExecute, so that
     * call has to come before onPostExecute.
     */
    private void saveTimerTask(final ArrayList<SpminiPeriodicTaskInfo> spMiniPeriodicTasks, final ArrayList<BLSP2TimerTaskInfo> spTimerInfos,
            final ArrayList<SpminiCycleTimer> sp2CycleInfos, final ArrayList<AntiTheftTimeInfo> sp2RandomInfos) {
        EditSp2TimerUtil editSp2TimerUtil = new EditSp2TimerUtil();
        editSp2TimerUtil.editSpMiniTimerTask(mControldDevice, spMiniPeriodicTasks, spTimerInfos, sp2CycleInfos, sp2RandomInfos, new AsyncTaskCallBack() {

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
                // Only result code 0 counts as success. The device's lists are cleared and
                // refilled in place rather than replaced, so any code holding those same list
                // objects sees the new tasks. After that the screen closes.
                if (resultData != null && resultData.resultCode == 0) {
                    mControldDevice.getSpminiInfo().timerTaskList.clear();
                    mControldDevice.getSpminiInfo().periodicTaskList.clear();
                    mControldDevice.getSpMiniCycleTaskList().clear();
                    mControldDevice.getSpMiniAntiTheftTimeList().clear();
                    mControldDevice.getSpminiInfo().periodicTaskList.addAll(spMiniPeriodicTasks);
                    mControldDevice.getSpminiInfo().timerTaskList.addAll(spTimerInfos);
                    mControldDevice.getSpMiniCycleTaskList().addAll(sp2CycleInfos);
                    mControldDevice.getSpMiniAntiTheftTimeList().addAll(sp2RandomInfos);
                    back();
                } else {
                    // A null result is reported as a network error; any other code is turned into
                    // a message by ErrCodeParseUtil.
                    if (resultData == null) {
                        CommonUtil.toastShow(SpMiniV2DelayTimeEditActivity.this, R.string.err_network);
                    } else {
                        CommonUtil.toastShow(SpMiniV2DelayTimeEditActivity.this, ErrCodeParseUtil.parser(SpMiniV2DelayTimeEditActivity.this, resultData.resultCode));
                    }
                }
            }
        });

    }



    /**
     * Each part is zero-padded to two digits before being put into the format string. For example,
     * (0, 5, 0) passes "00", "05" and "00".
     */
    private String toTime(int hour, int min, int sec) {
        return getString(R.string.format_delay_time2, String.format("%02d", hour), String.format("%02d", min), String.format("%02d", sec));
    }

}
