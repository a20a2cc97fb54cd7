/*
 * Builds one IFTTT rule from three parts: an environment trigger, an optional time window and the
 * command to run. Each part has its own sub-screen, which gets the rule in progress through the
 * "INTENT_ACTION" extra. The time screen hands the rule back through onActivityResult. Device and
 * command choices come back as a new intent, handled by onNewIntent and getIntentData. Both paths
 * end in initView, and onResume recolours the save button. Saving checks the rule, then
 * EditIftttTask sends it to the current control device and stores the returned rule list on that
 * device.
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
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkdataparse.IFTTT;
import cn.com.broadlink.blnetworkdataparse.IFTTTResult;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.data.CodeData;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class A1AddIFTTTActivity extends TitleActivity {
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
     * The rule being edited and the state shared by every handler here; it is replaced as a whole
     * whenever a returned intent carries "INTENT_ACTION". An eairSensorType of -1 is treated as no
     * trigger chosen.
     */
    private IFTTT mIfttt;
    /**
     * Indexed directly by mIfttt.eairSensorType, so its order must match the sensor type codes 0
     * to 4 used in initView.
     */
    private String[] mEairSensorNamList;
    /**
     * Parallel to the IFTTT weeks flag array: entry i labels weeks[i] in getweeks.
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
        findView();
        setListener();
    }

    private void findView() {
        mSetEnviromentLayout = (LinearLayout) findViewById(R.id.set_environment_layout);
        mSetTimerLayout = (LinearLayout) findViewById(R.id.set_time_layout);
        mSetOrderLayout = (LinearLayout) findViewById(R.id.set_command_layout);
        mEnviromentText = (TextView) findViewById(R.id.environment_value);
        mExectueTimeText = (TextView) findViewById(R.id.exectue_time);
        mExectueWeekText = (TextView) findViewById(R.id.exectue_week);
        mOrderText = (TextView) findViewById(R.id.command);
        mArrowEnviromentText = (TextView) findViewById(R.id.arrow_environment);
        mArrowTimeText = (TextView) findViewById(R.id.arrow_time);
        mArrowOrderText = (TextView) findViewById(R.id.arrow_order);
    }

    private void setListener() {
        mSetEnviromentLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                // The current rule goes to the sub-screen as a Serializable extra, so the
                // sub-screen starts from what has been set so far.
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
                // The request code is not checked in onActivityResult, so any RESULT_OK result
                // replaces mIfttt.
                startActivityForResult(intent, 2);
            }
        });
        mSetOrderLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", mIfttt);
                intent.setClass(A1AddIFTTTActivity.this, A1SelectDeviceAvtivity.class);
                // The device and command picked here do not come back through onActivityResult;
                // they arrive in onNewIntent as "INTENT_DEVICE", "INTENT_CODE_DATA" and
                // "INTENT_NAME".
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
        if (resultCode == RESULT_OK) {
            // The rule returned by the time screen replaces the local one, and the labels are
            // redrawn from it.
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
     * Writes the target id, MAC, key and command bytes into mIfttt from the selected device,
     * choosing the encoding by device type. If "INTENT_ACTION" is also present, that rule replaces
     * mIfttt afterwards, so the device fields written here last only if the returned rule already
     * holds them.
     */
    private void getIntentData(Intent intent) {
        Serializable deviceObject = intent.getSerializableExtra("INTENT_DEVICE");
        if (deviceObject != null && deviceObject instanceof ManageDevice) {
            ManageDevice mSelectDevice = (ManageDevice) deviceObject;
            mArrowOrderText.setText(mSelectDevice.getDeviceName());
            mIfttt.id = mSelectDevice.getTerminalId();
            mIfttt.mac = mSelectDevice.getMac();
            mIfttt.publicKey = CommonUnit.parseStringToByte(mSelectDevice.getPublicKey());
            if (mSelectDevice.getDeviceType() == 10002) {// 设备类型为智能瑰宝2
                mIfttt.deviceVersion = 0;
                CodeData selectCode = (CodeData) intent.getSerializableExtra("INTENT_CODE_DATA");
                BLRM2Irda blrm2Irda = new BLRM2Irda();
                blrm2Irda.irda = selectCode.getIrCode();
                // The chosen IR code is wrapped in BLRM2Irda and encoded into the payload the rule
                // sends when it fires.
                mIfttt.data = mBlNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda);
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
            } else if (mSelectDevice.getDeviceType() == 10001
                    || mSelectDevice.getDeviceType() == 10016
                    || mSelectDevice.getDeviceType() == 10024) {// 设备类型为智能插座
                mIfttt.deviceVersion = 0;
                // The payload is built from the device's current switch state. Only states 0 and 1
                // get a label; any other state leaves the command text as it was.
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
            } else if (mSelectDevice.getDeviceType() == 10015) {
                mIfttt.deviceVersion = 0;
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
                // For this type the caller supplies the command bytes already encoded, so they are
                // stored as they are.
                mIfttt.data = intent.getByteArrayExtra("INTENT_CODE_DATA");
            }
        } else if (deviceObject != null) {
            // Any non-null device that is not a ManageDevice is cast to SubDevice outside the try
            // block, so any other type throws ClassCastException here.
            SubDevice mSelectDevice = (SubDevice) deviceObject;
            try {
                mArrowOrderText.setText(mSelectDevice.getSubDeviceName());
                mIfttt.mac = mSelectDevice.getMac();
                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                // The parent device is found by the sub-device's MAC and supplies the public key.
                // If anything in this block throws, the MAC is cleared so the rule cannot be
                // saved until a device is selected again.
                ManageDevice mainDevice = manageDeviceDao.queryForId(mSelectDevice.getMac());
                mIfttt.publicKey = mainDevice.getPublicKey().getBytes();
                mIfttt.deviceVersion = 0;
                mIfttt.data = intent.getByteArrayExtra("INTENT_CODE_DATA");
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
            } catch (Exception e) {
                mIfttt.mac = null;
            }
        }
        IFTTT ifttt = (IFTTT) intent.getSerializableExtra("INTENT_ACTION");
        if (ifttt != null) {
            mIfttt = ifttt;
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onNewIntent and onActivityResult both run before onResume, so the save button colour
        // always reflects the latest device and trigger choices.
        initSaveButton();
    }

    private void initSaveButton() {
        if (mIfttt.eairSensorType != -1 && !TextUtils.isEmpty(mIfttt.mac)) {// 当环境参数已经设置&&控制设备不为空时保存按钮显示为可用颜色
            setRightButtonTextColor(getResources().getColor(R.color.title_btn_text_selector));
        } else {
            setRightButtonTextColor(getResources().getColor(R.color.eair_text_gray));
        }
    }

    /**
     * Writes the trigger text as sensor name, then direction, then value. For example, type 0 with
     * eairTrigger 0 and value 25 gives the name at index 0, the "up" string and format_tem_unit
     * filled with 25. The time labels are shown only when timeEnable is 1.
     */
    private void initView() {
        int type = mIfttt.eairSensorType;
        if (type != -1) {
            // The sensor type is used as an array index without a range check, so it must lie
            // within the bounds of eair_sensor_array.
            mArrowEnviromentText.setText(mEairSensorNamList[type]);
            StringBuffer triggerValue = new StringBuffer();
            triggerValue.append(mEairSensorNamList[type]);
            // 空气质量的数值越小越好，所以触发方向的文字相反
            switch (mIfttt.eairTrigger) {
            case 0:
                if (type == 3) {
                    triggerValue.append(getString(R.string.down));
                } else {
                    triggerValue.append(getString(R.string.up));
                }
                break;
            case 1:
                if (type == 3) {
                    triggerValue.append(getString(R.string.up));
                } else {
                    triggerValue.append(getString(R.string.down));
                }
                break;
            default:
                break;
            }
            switch (type) {
            case 0:
                mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.temperature_2, 0, 0, 0);
                // For temperature and humidity the stored integer is shown as a number. For light,
                // air and sound below, it is an index into a string array of levels.
                triggerValue.append(getResources().getString(R.string.format_tem_unit, mIfttt.eairSensorValueInteger));
                break;
            case 1:
                mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.water_2, 0, 0, 0);
                triggerValue
                        .append(getResources().getString(R.string.format_tem_percent, mIfttt.eairSensorValueInteger));
                break;
            case 2:
                mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sun2, 0, 0, 0);
                String[] ligts = getResources().getStringArray(R.array.light_array);
                triggerValue.append(ligts[mIfttt.eairSensorValueInteger]);
                break;
            case 3:
                mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.air_2, 0, 0, 0);
                String[] airs = getResources().getStringArray(R.array.air_array);
                triggerValue.append(airs[mIfttt.eairSensorValueInteger]);
                break;
            case 4:
                mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound_2, 0, 0, 0);
                String[] voices = getResources().getStringArray(R.array.voice_array);
                triggerValue.append(voices[mIfttt.eairSensorValueInteger]);
                break;
            default:
                break;

            }
            mEnviromentText.setText(triggerValue);
        }
        // Any value other than 1 counts as no time window: both time labels are hidden and the
        // arrow reads "close".
        if (mIfttt.timeEnable == 1) {
            mExectueTimeText.setVisibility(View.VISIBLE);
            mExectueWeekText.setVisibility(View.VISIBLE);
            mExectueTimeText.setText(formatTime(mIfttt.mStartEairTimeInfo.hour, mIfttt.mStartEairTimeInfo.minute,
                    mIfttt.mEndEairTimeInfo.hour, mIfttt.mEndEairTimeInfo.minute));
            // The weekdays shown are taken from the start time info only.
            mExectueWeekText.setText(getweeks(mIfttt.mStartEairTimeInfo.weeks));
            mArrowTimeText.setText(R.string.open);
        } else {
            mExectueTimeText.setVisibility(View.GONE);
            mExectueWeekText.setVisibility(View.GONE);
            mArrowTimeText.setText(R.string.close);
        }
    }

    /**
     * Joins the names of days whose flag is 1, each followed by a comma. For example, flags
     * {1,0,1,0,0,0,0} give mWeeksDay[0]+","+mWeeksDay[2]+",". If no day is set the result is
     * run_one_time, and if every day is set it is every_day. The empty check comes first, so an
     * empty array also gives run_one_time.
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
        return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day)
                : weekDay.toString();
    }

    private String formatTime(int startHour, int startMin, int endHour, int endMin) {
        // Pads each field to two digits: 7, 5, 22, 0 becomes "07:05 - 22:00".
        return String.format("%02d:%02d - %02d:%02d", startHour, startMin, endHour, endMin);
    }

    /**
     * The checks run in order and only the first one that fails shows a toast: trigger, then
     * target device, then command bytes. The task starts only when all three pass.
     */
    private void saveIfttt() {
        if (mIfttt.eairSensorType == -1) {
            CommonUnit.toastShow(this, R.string.err_select_enviromental_param);
        } else if (TextUtils.isEmpty(mIfttt.mac)) {
            CommonUnit.toastShow(this, R.string.please_contorl_device);
        } else if (mIfttt.data == null || mIfttt.data.length == 0) {
            CommonUnit.toastShow(this, R.string.hint_select_order);
        } else {
            try {
                // The command label the user sees becomes the rule's name as UTF-8 bytes. Every
                // Java platform must support UTF-8, so the catch is not expected to run.
                mIfttt.itemName = mOrderText.getText().toString().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The start date is set to today, while the hour, minute and weekdays come from the
            // time screen.
            mIfttt.mStartEairTimeInfo.year = CommonUnit.getYearByMill(System.currentTimeMillis());
            mIfttt.mStartEairTimeInfo.month = CommonUnit.getMonthByMill(System.currentTimeMillis());
            mIfttt.mStartEairTimeInfo.day = CommonUnit.getDayByMill(System.currentTimeMillis());
            new EditIftttTask().execute();
        }
    }

    /**
     * Shows a progress dialog on the UI thread, sends the encoded rule on a worker thread, then
     * handles the reply back on the UI thread.
     */
    class EditIftttTask extends AsyncTask<Void, Void, SendDataResultInfo> {
        MyProgressDialog myProgressDialog;

        @Override
        public void onPreExecute() {
            myProgressDialog = MyProgressDialog.createDialog(A1AddIFTTTActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            byte[] addIftttData = mBlNetworkDataParse.setIFTTT(mIfttt);
            // The packet goes to the MAC of the global control device. That address is separate
            // from mIfttt.mac, which names the device the rule will command.
            return GreeApplaction.mBlNetworkUnit.sendData(
                    ((ManageDevice) GreeApplaction.mControlDevice).getMac(), addIftttData,
                    1, 3, 3);
        }

        @Override
        public void onPostExecute(SendDataResultInfo resultData) {
            // The dialog is dismissed first, whatever the outcome.
            myProgressDialog.dismiss();
            if (resultData != null) {
                if (resultData.resultCode == 0) {
                    // A result code of 0 means success. The reply holds the device's rule list,
                    // which is parsed and stored on the control device so other screens see the
                    // new rule.
                    IFTTTResult iftttResult = mBlNetworkDataParse.parseIFTTTList(resultData.data);
                    ((ManageDevice) GreeApplaction.mControlDevice).setIftttList(iftttResult.iftttList);
                    Intent intent = new Intent();
                    intent.setClass(A1AddIFTTTActivity.this, A1Activity.class);
                    startActivity(intent);
                    // A1Activity is started and this screen then closes through back().
                    back();
                } else {
                    // A non-zero code is turned into a message by ErrCodeParseUnit and the user
                    // stays on this screen.
                    CommonUnit.toastShow(A1AddIFTTTActivity.this,
                            ErrCodeParseUnit.parser(A1AddIFTTTActivity.this, resultData.resultCode));
                }
            } else {
                // A null result means no reply was obtained, and is reported as a network error.
                CommonUnit.toastShow(A1AddIFTTTActivity.this, R.string.err_network);
            }
        }
    }
}
