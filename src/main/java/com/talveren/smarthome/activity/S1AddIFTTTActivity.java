/*
 * Screen for creating or editing one sensor-triggered rule on the controlled device. The rule
 * object is passed to three picker screens (trigger, time window, commands), each returns an
 * updated copy, and initView redraws the summary text from it after every return, resume or new
 * intent. Saving checks the rule, then a background task uploads it as JSON over HTTP, sends the
 * returned id to the device, and polls the device once a second until it reports a final status.
 * Adding and editing share this flow but differ in the upload endpoint, request parameters, the
 * command built and where the rule's device-side index comes from.
 */
package com.talveren.smarthome.activity;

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
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.S1SensorUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.BLAesHttpAccessor;
import com.talveren.smarthome.net.data.S1AddIftttParam;
import com.talveren.smarthome.net.data.S1AddIftttResult;
import com.talveren.smarthome.net.data.S1CloudIftttInfo;
import com.talveren.smarthome.net.data.S1CloudSensorInfo;
import com.talveren.smarthome.net.data.S1CommandDevicelInfo;
import com.talveren.smarthome.net.data.S1CommandSceneInfo;
import com.talveren.smarthome.net.data.S1IftttSensorInfo;
import com.talveren.smarthome.net.data.S1UpdateIftttParam;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class S1AddIFTTTActivity extends TitleActivity {

    /**
     * Upper limit on how many rules may exist before adding another; compared with mIftttCount
     * only when adding, never when editing.
     */
    public static final int MAX_IFFF_COUNT = 16;

    private LinearLayout mSetEnviromentLayout, mSetTimerLayout, mSetOrderLayout;

    private TextView mEnviromentText, mExectueTimeText, mNextDayText, mExectueWeekText, mDelayTimeText, mOrderText;

    /**
     * The rule being built or edited. Each picker receives it and its result replaces the whole
     * object, so the pickers' copies, not this reference, carry the edits forward.
     */
    private S1CloudIftttInfo mIfttt;

    /**
     * Local copy of the device's sensor list, used only to look up a sensor's display name and
     * index when building the trigger summary.
     */
    private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<>();

    private ManageDevice mControlDevice;

    private ArrayList<String> mS1SelectedValueNameList;
    private String[] mWeeksDay;
    /**
     * Number of rules the caller reports as existing, read from INTENT_INDEX with a default of 0,
     * so a caller that omits it never hits the limit.
     */
    private int mIftttCount;
    private BLNetworkDataParse mBlNetworkDataParse;
    /**
     * Device-side record of the rule being edited; only the edit task reads it, for its id and its
     * index on the device.
     */
    private S1IFTTT mS1IFTTT;

    /**
     * True when no rule was passed in; decides both the count check and whether the add or the
     * edit task runs on save.
     */
    private boolean mAddNewIfttt = true;

    private S1SensorUnit mS1DowLoadSensorUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_add_ifttt_layout);
        setTitle(R.string.ifttt, R.color.white);
        setBackVisible();
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        mS1DowLoadSensorUnit = new S1SensorUnit(this);
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        // The device comes from a static field on the application class and is cast here, so a
        // device of another type would throw at this line.
        mControlDevice = (ManageDevice) GreeApplaction.mControlDevice;

        mS1SensorInfoList.addAll(mControlDevice.getS1SensorInfoList());

        // Passed in by the caller as the current rule count and compared against MAX_IFFF_COUNT on
        // save.
        mIftttCount = getIntent().getIntExtra("INTENT_INDEX", 0);

        // A rule passed under INTENT_ACTION means edit mode; without one an empty rule is created
        // and saving adds it.
        if(getIntent().getSerializableExtra("INTENT_ACTION") == null) {
            mIfttt = new S1CloudIftttInfo();
            mAddNewIfttt = true;
        } else {
            mIfttt = (S1CloudIftttInfo) getIntent().getSerializableExtra("INTENT_ACTION");
            mAddNewIfttt = false;
        }
        // Only set by callers opening an existing rule; the edit task dereferences it, so edit
        // mode relies on this extra being present.
        mS1IFTTT = (S1IFTTT) getIntent().getSerializableExtra("INTENT_IFTTT");

        mWeeksDay = getResources().getStringArray(R.array.week_array);
        findView();
        setListener();
    }

    private void findView() {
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

    private void setListener() {
        // Each picker is started with its own request code (0 trigger, 2 time, 3 command) that
        // onActivityResult matches to accept the returned rule.
        mSetEnviromentLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", mIfttt);
                intent.setClass(S1AddIFTTTActivity.this, S1SelectTriggerActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        mSetTimerLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", mIfttt);
                intent.setClass(S1AddIFTTTActivity.this, S1SelectTimeActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        mSetOrderLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", mIfttt);
                intent.setClass(S1AddIFTTTActivity.this, S1SelectCommandActivity.class);
                startActivityForResult(intent, 3);
            }
        });

        setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The count limit is checked before the add or edit split, and applies only when
                // adding. After it, at least one sensor condition and at least one device or
                // scene command are required.
                if (mAddNewIfttt && mIftttCount >= MAX_IFFF_COUNT) {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.error_s1_max_time_list);
                }  else if(mIfttt.getSensorList().isEmpty()) {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.err_select_enviromental_param);
                } else if(mIfttt.getCommandInfo().getDeviceCommandList().isEmpty() && mIfttt.getCommandInfo().getSceneCommandList().isEmpty()) {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.please_set_order);
                } else if (mAddNewIfttt) {
                    new SaveS1ToCloudeIftttTask().execute();
                } else {
                    new EditS1ToCloudeIftttTask().execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0 || requestCode == 2 || requestCode == 3) {
                // The returned rule replaces mIfttt wholesale, so whatever a picker sends back
                // becomes the new working copy.
                mIfttt = (S1CloudIftttInfo) data.getSerializableExtra("INTENT_ACTION");
                mS1SelectedValueNameList = (ArrayList<String>) data.getSerializableExtra("INTENT_S1_IF_VALUE");
            }
        }
        // Runs whether or not the picker returned RESULT_OK, so a cancelled picker simply redraws
        // from the unchanged rule.
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the screen is reused for a new intent, the rule is replaced only if one is
        // attached; otherwise the current rule is kept and just redrawn.
        super.onNewIntent(intent);
        S1CloudIftttInfo ifttt = (S1CloudIftttInfo) intent.getSerializableExtra("INTENT_ACTION");
        if(ifttt != null) {
            mIfttt = ifttt;
        }
        initView();
    }

    @Override
    protected void onResume() {
        // Redraws on every resume so the summary reflects the latest mIfttt after returning from
        // any screen.
        super.onResume();
        initView();
    }

    /**
     * Rebuilds the four summary lines (trigger, time window and weekdays, hold time, commands)
     * from mIfttt; it reads state only and can be called any number of times.
     */
    private void initView () {
        List<S1IftttSensorInfo> mSensorList = mIfttt.getSensorList();
        StringBuffer ifValue = new StringBuffer();
        for (final S1IftttSensorInfo s1IftttSensorInfo : mSensorList) {
            // Sensor code 0x0040 is shown as the fixed caution label; every other condition is
            // described by looking up its sensor's cloud info.
            if(s1IftttSensorInfo.getSensor() != 0x0040) {
                final S1SensorInfo s1SensorInfo = new S1SensorInfo();
                s1SensorInfo.setDevice_id(s1IftttSensorInfo.getDevice_id());
                s1SensorInfo.setVendor_id(s1IftttSensorInfo.getVendor_id());
                s1SensorInfo.setProduct_id(s1IftttSensorInfo.getProduct_id());

                // The description is appended from the load listener, so the text only contains
                // the conditions whose lookup has called back, and is dropped when the listener
                // gets null.
                mS1DowLoadSensorUnit.getS1CloudSensorInfo(s1SensorInfo, new S1SensorUnit.OnLoadSensorInfoListener() {

                    @Override
                    public void onLoad(S1CloudSensorInfo s1CloudSensorInfo) {
                        if(s1CloudSensorInfo != null) {
                            // Integer and decimal parts are combined into tenths, e.g. integer 25
                            // and decimal 3 give 253, which getSensorState turns into the
                            // condition text.
                            int value = s1IftttSensorInfo.getInteger()*10+s1IftttSensorInfo.getDecimal();
                            String name = mS1DowLoadSensorUnit.getSensroName(s1SensorInfo, mS1SensorInfoList) + " " + mS1DowLoadSensorUnit.getSensorState(s1CloudSensorInfo.getSensor(), value, s1IftttSensorInfo.getSensor(), mS1DowLoadSensorUnit.getSensorIndex(s1SensorInfo, mS1SensorInfoList));
                            ifValue.append(name + ",");
                        }
                    }
                });
            } else {
                ifValue.append(getString(R.string.caution) + ",");
            }
        }
        // Strips the trailing separator, e.g. "A,B," becomes "A,B"; an empty buffer has no comma
        // and is shown as is.
        mEnviromentText.setText(ifValue.toString().contains(",") ? ifValue.toString().substring(0, ifValue.toString().lastIndexOf(",")) : ifValue.toString());

        if(mIfttt.getTimerEnable() == 1) {
            mExectueTimeText.setVisibility(View.VISIBLE);
            mExectueWeekText.setVisibility(View.VISIBLE);
            // Start and end times are turned into milliseconds and shifted by the application's
            // time difference; the hour and minute are then read back from the shifted values for
            // display.
            long teime1 = CommonUnit.changeDataToMill(mIfttt.getStartTimerHour(), mIfttt.getStartTimerMin()) - GreeApplaction.mTimeDiff;
            long teime2 = CommonUnit.changeDataToMill(mIfttt.getEndTimerHour(), mIfttt.getEndTimerMin()) - GreeApplaction.mTimeDiff;
            int month = CommonUnit.getHourByMill(teime1);
            int day = CommonUnit.getMinByMill(teime1);
            int month2 = CommonUnit.getHourByMill(teime2);
            int day2 = CommonUnit.getMinByMill(teime2);
            mExectueTimeText.setText(formatTime(month, day, month2, day2));

            // A window whose start is not before its end wraps past midnight, e.g. 22:00 to 06:00
            // gives 1320 >= 360, so the next-day label is shown; equal times show it too.
            if((month * 60 +day) >= (month2 * 60 + day2)) {
                mNextDayText.setVisibility(View.VISIBLE);
            } else {
                mNextDayText.setVisibility(View.GONE);
            }

            // The day difference between the unshifted and shifted start is passed with the stored
            // week flags to get the flags that are displayed, so a shift across midnight moves the
            // weekdays as well.
            int diffDay = CommonUnit.getDiffDay(CommonUnit.changeDataToMill(mIfttt.getStartTimerHour(), mIfttt.getStartTimerMin()), teime1);

            int[] newWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(mIfttt.getWeek(), diffDay);
            mExectueWeekText.setText(getweeks(newWeeks));
        } else {
            mExectueTimeText.setVisibility(View.GONE);
            mExectueWeekText.setVisibility(View.GONE);
            mNextDayText.setVisibility(View.GONE);
        }

        // The hold time is shown only when enabled, formatted from its hour and minute fields.
        if(mIfttt.getKeepEnable() == 1) {
            mDelayTimeText.setText(getString(R.string.format_delay_time, mIfttt.getKeepHour(), mIfttt.getKeepMin()));
            mDelayTimeText.setVisibility(View.VISIBLE);
        } else {
            mDelayTimeText.setVisibility(View.GONE);
        }

        StringBuffer thenValue = new StringBuffer();
        ArrayList<String> deviceMacList = new ArrayList<>();
        List<S1CommandDevicelInfo> mS1CommandDevicelInfoList = mIfttt.getCommandInfo().getDeviceCommandList();
        // Device command names are listed first, then scene names, joined by commas with the
        // trailing one removed as for the trigger line.
        for (S1CommandDevicelInfo s1CommandDevicelInfo : mS1CommandDevicelInfoList) {
            thenValue.append(s1CommandDevicelInfo.getCommandName());
            thenValue.append(",");
            deviceMacList.add(s1CommandDevicelInfo.getMac());
        }

        List<S1CommandSceneInfo> mS1CommandSceneInfoList = mIfttt.getCommandInfo().getSceneCommandList();
        for (S1CommandSceneInfo s1CommandSceneInfo : mS1CommandSceneInfoList) {
            thenValue.append(s1CommandSceneInfo.getName());
            thenValue.append(",");
        }
        mOrderText.setText(thenValue.toString().contains(",") ? thenValue.toString().substring(0, thenValue.toString().lastIndexOf(",")) : thenValue.toString());
    }

    /**
     * Zero-padded two-digit fields, e.g. 7, 5, 22, 30 give "07:05 - 22:30".
     */
    private String formatTime(int startHour, int startMin, int endHour, int endMin) {

        return String.format("%02d:%02d - %02d:%02d", startHour, startMin, endHour, endMin);
    }

    /**
     * Turns a flag array into weekday labels from mWeeksDay by position; the array must be no
     * longer than mWeeksDay.
     */
    private String getweeks(int[] weekIs) {
        StringBuffer weeksStr = new StringBuffer();
        boolean allDay = true;
        // Any flag other than 1 clears allDay, e.g. {1,0,1,0,0,0,0} gives the labels at positions
        // 0 and 2, while all ones gives the every-day label.
        for (int i = 0; i < weekIs.length; i++) {
            if (weekIs[i] == 1) {
                weeksStr.append(mWeeksDay[i]).append(",");
            } else {
                allDay = false;
            }
        }
        // No day selected means the rule runs on the current day only.
        if (TextUtils.isEmpty(weeksStr)) {
            return getString(R.string.excute_current_day);

        }
        return allDay ? getString(R.string.every_day) : weeksStr.toString().substring(0, weeksStr.toString().lastIndexOf(","));
    }

    /**
     * Adds a new rule: upload to the cloud, send the returned id to the device, then poll until
     * the device reports a final status; the result is handled on the UI thread in onPostExecute.
     */
    class SaveS1ToCloudeIftttTask extends AsyncTask<Void, Void, SendDataResultInfo> {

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
            // Saved rules are always uploaded as enabled, whatever flag they arrived with.
            mIfttt.setIftttEnable(1);
            String ifttJsonString = JSON.toJSONString(mIfttt);

            LogUnit.e("ifttJsonString", ifttJsonString);

            S1AddIftttParam mS1AddIftttParam = new S1AddIftttParam();
            mS1AddIftttParam.setDeviceid(mControlDevice.getMac());

            BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1AddIFTTTActivity.this);

            // The upload request carries the device MAC in its parameters and the rule JSON as
            // body; anything but a non-null result with code 200 skips the device step and returns
            // null.
            S1AddIftttResult addIftttResult = mBlAesHttpAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/upload"), mS1AddIftttParam, ifttJsonString, S1AddIftttResult.class);
            if (addIftttResult != null && addIftttResult.getCode() == 200) {
                try {
                    // 获取id，构造指令
                    byte[] addiftData = mBlNetworkDataParse.s1AddIfttt(CommonUnit.parseStringToByte(addIftttResult.getId()), CommonUnit.getDistrictUrl("http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/download").getBytes("utf-8"));
                    SendDataResultInfo addIfttResult = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), addiftData, 4, 5, 1);
                    // A failed or missing reply gets one more send of the same command; a second
                    // failure is returned as is.
                    if (addIfttResult == null || addIfttResult.resultCode != 0) {
                        // 发送指令
                        addIfttResult = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), addiftData, 4, 5, 1);

                    }
                    // Once the device accepts the command, the dialog switches to the downloading
                    // message and the device's reply yields the index used for polling.
                    if (addIfttResult != null && addIfttResult.resultCode == 0) {
                        // 成功返回index,开始轮询接口
                        publishProgress();
                        int index = mBlNetworkDataParse.s1ParseAddIftttResult(addIfttResult.data);
                        // Runs for i from 0 to 10, so at most 11 status queries, each after a
                        // one-second sleep.
                        for (int i = 0; i <= 10; i++) {

                            try {
                                // NO.1 休眠1S
                                Thread.sleep(1000);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // NO.2 发送查询结果指令
                            addIfttResult = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), mBlNetworkDataParse.s1QueryAddIftttStatus(index), 2, 3, 2);
                            if (addIfttResult == null || addIfttResult.resultCode != 0) {
                                break;
                            }
                            // NO.3 分析结果数据
                            int result = mBlNetworkDataParse.s1ParseAddIftttStatus(addIfttResult.data);
                            // Status 1 means still in progress and polling continues; any other
                            // status ends the loop and is returned for onPostExecute to interpret.
                            if (result != 1) {
                                break;
                            }
                            // Cleared after each in-progress reply, so if all 11 queries report
                            // status 1 the task returns null and the user sees the network error.
                            addIfttResult = null;
                        }
                        return addIfttResult;
                    } else {
                        return addIfttResult;
                    }

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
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

            if (resultData != null && resultData.resultCode == 0) {
                int addResult = mBlNetworkDataParse.s1ParseAddIftttStatus(resultData.data);

                if(addResult == 0) {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.save_success);
                    finish();
                } else {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.down_s1_ifttt_fail);
                }

            } else {
                // A reply with a nonzero result code is turned into a message by ErrCodeParseUnit;
                // a null result, from HTTP failure, encoding failure or endless in-progress
                // polling, shows the network error.
                if(resultData != null && resultData.resultCode != 0) {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, ErrCodeParseUnit.parser(S1AddIFTTTActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.err_network);
                }
            }
        }
    }

    /**
     * Edits an existing rule with the same upload, send, poll and report flow as the add task, but
     * uses the modify endpoint and the index already stored in mS1IFTTT.
     */
    private class EditS1ToCloudeIftttTask extends AsyncTask<Void, Void, SendDataResultInfo> {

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

            // As when adding, the rule is forced to enabled before serialising.
            mIfttt.setIftttEnable(1);
            String ifttJsonString = JSON.toJSONString(mIfttt);

            S1UpdateIftttParam mS1UpdateIftttParam = new S1UpdateIftttParam();
            mS1UpdateIftttParam.setDeviceid(mControlDevice.getMac());
            // The existing rule's id, converted by parseData, is sent as the md5 parameter to name
            // the rule being modified.
            mS1UpdateIftttParam.setMd5(CommonUnit.parseData(mS1IFTTT.getId()));

            BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1AddIFTTTActivity.this);

            S1AddIftttResult addIftttResult = mBlAesHttpAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/modify"), mS1UpdateIftttParam, ifttJsonString, S1AddIftttResult.class);
            if (addIftttResult != null && addIftttResult.getCode() == 200) {
                try {
                    // 获取id，构造指令
                    byte[] addiftData = mBlNetworkDataParse.s1UpdateIfttt(mS1IFTTT.getIndex(), CommonUnit.parseStringToByte(addIftttResult.getId()), CommonUnit.getDistrictUrl("http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/download").getBytes("utf-8"));
                    SendDataResultInfo addIfttResult = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), addiftData, 4, 5, 1);
                    if (addIfttResult == null || addIfttResult.resultCode != 0) {
                        // 发送指令
                        addIfttResult = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), addiftData, 4, 5, 1);
                    }
                    if (addIfttResult != null && addIfttResult.resultCode == 0) {
                        // 开始轮询接口
                        publishProgress();
                        // Polls with the stored index rather than one parsed from the reply, since
                        // the device slot does not change on edit; same 11-query limit and status
                        // rules as adding.
                        for (int i = 0; i <= 10; i++) {

                            try {
                                // NO.1 休眠1S
                                Thread.sleep(1000);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // NO.2 发送查询结果指令
                            addIfttResult = GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), mBlNetworkDataParse.s1QueryAddIftttStatus(mS1IFTTT.getIndex()), 2, 3, 2);
                            if (addIfttResult == null || addIfttResult.resultCode != 0) {
                                break;
                            }
                            // NO.3 分析结果数据
                            int result = mBlNetworkDataParse.s1ParseAddIftttStatus(addIfttResult.data);
                            if (result != 1) {
                                break;
                            }

                            addIfttResult = null;
                        }
                        return addIfttResult;
                    } else {
                        return addIfttResult;
                    }

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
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

            if (resultData != null && resultData.resultCode == 0) {
                int addResult = mBlNetworkDataParse.s1ParseAddIftttStatus(resultData.data);
                if(addResult == 0) {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.save_success);
                    finish();
                } else {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.down_s1_ifttt_fail);
                }
            } else {
                if(resultData != null && resultData.resultCode != 0) {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, ErrCodeParseUnit.parser(S1AddIFTTTActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.err_network);
                }
            }
        }
    }

}
