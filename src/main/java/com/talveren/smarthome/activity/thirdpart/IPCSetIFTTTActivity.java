/*
 * Edits one camera rule (a CameraIFTTTEntity) and sends it to the camera that the app is currently
 * controlling. onCreate either starts an empty rule or takes one passed in with the launching
 * intent, together with a record of how many rules exist and which slot indexes they use. The
 * trigger and time screens are started for a result and hand back a changed rule, which replaces
 * mIFTTT. The device and command screen comes back through onNewIntent instead, and getIntentData
 * copies the chosen device's address, type, key and command bytes onto mIFTTT. Every path ends in
 * initView, which redraws the labels from mIFTTT. Saving validates the rule, picks a free slot for
 * a new rule, then SaveIFTTTTask sends two packets in sequence.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.CameraIFTTTEntity;
import com.talveren.smarthome.entity.CameraTriggerTypeEntity;
import com.talveren.smarthome.entity.IFTTTCountEntity;
import com.talveren.smarthome.util.CameraIFTTTDataTranserUtil;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.Serializable;

/**
 * @ClassName: IPCSetIFTTTActivity
 * @Description: 设置摄像头的云起来的类
 */
public class IPCSetIFTTTActivity extends TitleActivity {

    /**
     * Tappable rows that open the trigger, time and command pickers.
     */
    private LinearLayout mLayoutTrigger;
    private LinearLayout mLayoutSetTime;
    private LinearLayout mLayoutSetCommand;

    /**
     * Labels that initView fills from the current state of mIFTTT.
     */
    private TextView mTVTrigger;
    private TextView mTVExcuteTime;
    private TextView mDeviceView;
    private TextView mOrderText;

    /**
     * The rule being edited. Every picker receives it and the save task sends it, so it is set in
     * onCreate before any view code reads it.
     */
    private CameraIFTTTEntity mIFTTT;
    /**
     * True when no rule came with the launching intent. Only in that case does saving search for a
     * free slot index; an edited rule keeps its own index.
     */
    private boolean mAddNewIfttt = true;
    /**
     * Existing rule count and the slot indexes already in use, read by savaIfttt to enforce the
     * limit and find a free slot.
     */
    private IFTTTCountEntity mIFTTTCountEntity;
    /**
     * The camera that receives the rule. It is taken from the shared controlled device when the
     * screen opens.
     */
    private ManageDeviceEntity mDevice;
    private BLNetworkDataParse mBlNetworkDataParse;

    /**
     * Request code shared by the trigger and time pickers. onActivityResult adopts a returned rule
     * only for this code.
     */
    public static final int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_set_ifttt_layout);
        setBackVisible();
        mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();

        // Whether INTENT_IFTTT is present decides between editing an existing rule and creating a
        // new one.
        if (getIntent().getSerializableExtra("INTENT_IFTTT") == null) {
            mIFTTT = new CameraIFTTTEntity();
            mAddNewIfttt = true;
        } else {
            mIFTTT = (CameraIFTTTEntity) getIntent().getSerializableExtra("INTENT_IFTTT");
            mAddNewIfttt = false;
        }

        mIFTTTCountEntity = (IFTTTCountEntity) getIntent().getSerializableExtra("INTENT_IFTTT_COUNT");

        // Views must be found before the listeners are attached and before initView writes into
        // them.
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mLayoutTrigger = (LinearLayout) findViewById(R.id.set_environment_layout);
        mLayoutSetTime = (LinearLayout) findViewById(R.id.set_time_layout);
        mLayoutSetCommand = (LinearLayout) findViewById(R.id.set_command_layout);

        mTVTrigger = (TextView) findViewById(R.id.arrow_environment);
        mTVExcuteTime = (TextView) findViewById(R.id.exectue_time);
        mDeviceView = (TextView) findViewById(R.id.arrow_order);
        mOrderText = (TextView) findViewById(R.id.command);
    }

    private void setListener() {
        mLayoutTrigger.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The current rule is passed along so the picker starts from the values already
                // set.
                Intent intent = new Intent(IPCSetIFTTTActivity.this, IPCSelectTriggerActivity.class);
                intent.putExtra("INTENT_IFTTT", mIFTTT);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        mLayoutSetTime.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(IPCSetIFTTTActivity.this, IPCSetTimeActivity.class);
                intent.putExtra("INTENT_IFTTT", mIFTTT);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        mLayoutSetCommand.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Started without a request code, so this screen receives the chosen device only
                // through onNewIntent, which reads INTENT_DEVICE.
                Intent intent = new Intent(IPCSetIFTTTActivity.this, IPCSelectDeviceActivity.class);
                intent.putExtra("INTENT_IFTTT", mIFTTT);
                startActivity(intent);
            }
        });

        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                savaIfttt();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed directly to getIntentData, because getIntent() would still
        // return the original launch intent.
        getIntentData(intent);
    }

    private void getIntentData(Intent intent) {

        Serializable deviceObject = intent.getSerializableExtra("INTENT_DEVICE");
        // The instanceof check separates main devices from sub-devices. Any other non-null
        // serializable falls into the else branch and is cast to SubDeviceEntity.
        if (deviceObject != null && deviceObject instanceof ManageDeviceEntity) {
            ManageDeviceEntity mSelectDevice = (ManageDeviceEntity) deviceObject;
            mDeviceView.setText(mSelectDevice.getDeviceName());
            mIFTTT.setMac(mSelectDevice.getMac());
            mIFTTT.setDeviceType(mSelectDevice.getDeviceType());
            // For these three types, the command bytes are built from the selected device's switch
            // state rather than read from the intent. State 0 labels the command as close and
            // state 1 as open. Any other state leaves the command text unchanged.
            if (mSelectDevice.getDeviceType() == 10001
                    || mSelectDevice.getDeviceType() == 10016
                    || mSelectDevice.getDeviceType() == 10024) {

                mIFTTT.setData(mBlNetworkDataParse.BLSP2SwitchControlBytes(mSelectDevice.getSwitchState()));
                switch (mSelectDevice.getSwitchState()) {
                    case 0:
                        mIFTTT.setCmd(getString(R.string.format_device_close, mSelectDevice.getDeviceName()));
                        mOrderText.setText(getString(R.string.format_device_close, mSelectDevice.getDeviceName()));
                        break;
                    case 1:
                        mIFTTT.setCmd(getString(R.string.format_device_open, mSelectDevice.getDeviceName()));
                        mOrderText.setText(getString(R.string.format_device_open, mSelectDevice.getDeviceName()));
                        break;
                    default:
                        break;
                }

            } else if (mSelectDevice.getDeviceType() == 10002) {
                // For type 10002, the IR code inside the intent's CodeDataEntity is wrapped in
                // BLRM2Irda and converted into send bytes. The label comes from INTENT_NAME.
                CodeDataEntity codeData = (CodeDataEntity) intent.getSerializableExtra("INTENT_CODE_DATA");
                BLRM2Irda blrm2Irda = new BLRM2Irda();
                blrm2Irda.irda = codeData.getIrCode();
                mIFTTT.setData(mBlNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda));
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setCmd(intent.getStringExtra("INTENT_NAME"));
            } else if (mSelectDevice.getDeviceType() == 10015 ||
                    mSelectDevice.getDeviceType() == 10020 ||
                    mSelectDevice.getDeviceType() == 10021 ||
                    mSelectDevice.getDeviceType() == 10022 ||
                    mSelectDevice.getDeviceType() == 10023 ||
                    mSelectDevice.getDeviceType() == 20045) {

                // For these types, the picker supplies ready-made bytes under INTENT_CODE_DATA.
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setCmd(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setData(intent.getByteArrayExtra("INTENT_CODE_DATA"));
            } else if (mSelectDevice.getDeviceType() < 10000) {
                // Types below 10000 also get message type 101, in addition to the bytes and name
                // taken from the intent.
                mIFTTT.setMsgType(101);
                byte[] controlData = intent.getByteArrayExtra("INTENT_CODE_DATA");
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setCmd(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setData(controlData);
            }
            // The terminal id and key are copied in every main-device case. This includes a type
            // that matches no branch, where the MAC and type change but the data and command stay
            // as they were.
            mIFTTT.setTerminalId(mSelectDevice.getTerminalId());
            mIFTTT.setAesKey(mSelectDevice.getPublicKey());
        } else if (deviceObject != null) {
            // A sub-device rule is addressed to its parent device, which is looked up by the
            // sub-device's MAC. The terminal id is fixed at 1, and the key is parsed from the
            // bytes of the parent's public key string.
            SubDeviceEntity mSelectDevice = (SubDeviceEntity) deviceObject;

            // Any exception here, for example when no parent row is found, is swallowed. mIFTTT
            // then keeps whatever the setters had already changed.
            try {
                // This first shows the sub-device name, and INTENT_NAME replaces it at the end of
                // the block.
                mOrderText.setText(mSelectDevice.getSubDeviceName());

                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                ManageDeviceEntity mainDevice = manageDeviceDao.queryForId(mSelectDevice.getMac());
                mDeviceView.setText(mSelectDevice.getSubDeviceName());
                mIFTTT.setMac(mainDevice.getMac());
                mIFTTT.setDeviceType(mainDevice.getDeviceType());
                mIFTTT.setAesKey(CommonUtil.parseData(mainDevice.getPublicKey().getBytes()));
                mIFTTT.setTerminalId(1);
                mIFTTT.setCmd(intent.getStringExtra("INTENT_NAME"));
                mIFTTT.setData(intent.getByteArrayExtra("INTENT_CODE_DATA"));
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
            } catch (Exception e) {
            }
        }

        // Redraws all labels, since the trigger, time and command may all have changed.
        initView();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            // Result codes 1 to 3 mean the picker returned a rule. Any other code, such as a
            // cancel, keeps the current rule. initView runs in both cases.
            if (resultCode == 1 || resultCode == 2 || resultCode == 3) {
                mIFTTT = (CameraIFTTTEntity) data.getSerializableExtra("INTENT_IFTTT");
            }
        }

        initView();
    }

    private void savaIfttt() {
        // Checks run in order: trigger (main and sub class both 0 means none chosen), then command
        // data, then the count limit. The first check that fails shows its toast and stops the
        // save.
        if (mIFTTT.getMainClass() == 0 && mIFTTT.getSubClass() == 0) {
            CommonUtil.toastShow(this, R.string.please_set_trigger);
        } else if (mIFTTT.getData() == null) {
            CommonUtil.toastShow(this, R.string.please_set_order);
        } else if (mIFTTTCountEntity.getCount() > 15) {
            CommonUtil.toastShow(this, R.string.error_camera_max_time_list);
        } else {
            // Stays 0 for an edited rule, whose index was already set.
            int i = 0;
            if (mAddNewIfttt) {
                // Find the first slot index not used by an existing entry
                int[] index = mIFTTTCountEntity.getIndex();
                // Takes the first index from 0 to 14 that is not in the used list. Example: with
                // used {0,1,3}, the loop checks 0 (used), then 1 (used), then 2 (free), and breaks
                // with i=2. If all fifteen are used, the loop ends with i=15.
                for (i = 0; i < 15; i++) {
                    boolean isSame = false;
                    for (int j = 0; j < index.length; j++) {
                        if (i == index[j]) {
                            isSame = true;
                            break;
                        }
                    }

                    if (!isSame) {
                        break;
                    }
                }

                if (i >= 15) {
                    CommonUtil.toastShow(IPCSetIFTTTActivity.this, R.string.error_camera_max_time_list);
                    return;
                }

                mIFTTT.setIndex(i);
            }
            // The send happens off the main thread, and the dialog blocks the screen until a reply
            // arrives.
            new SaveIFTTTTask().execute();
        }

    }

    /**
     * Sends mIFTTT to mDevice in two steps and reports the outcome on the main thread, leaving the
     * screen only when both steps succeed.
     */
    class SaveIFTTTTask extends AsyncTask<Void, Void, SendDataResultInfo> {

        MyProgressDialog mProgressDialog;

        @Override
        public void onPreExecute() {
            mProgressDialog = MyProgressDialog.createDialog(IPCSetIFTTTActivity.this);
            mProgressDialog.setMessage(R.string.wating);
            mProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            // The first packet comes from setIFTTTNormal. The second, from setIFTTTData, is sent
            // only when the first returns result code 0. Its result then replaces the first one.
            SendDataResultInfo resultInfo = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(),
                    CameraIFTTTDataTranserUtil.setIFTTTNormal(mIFTTT), 1, 3, 3);

            if (resultInfo != null) {
                if (resultInfo.resultCode == 0) {
                    resultInfo = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(),
                            CameraIFTTTDataTranserUtil.setIFTTTData(mIFTTT), 1, 3, 3);
                } else {
                    // When the first step fails, its returned data is logged as text. That failed
                    // result is returned, so onPostExecute shows its error code.
                    LogUtil.i("msg", new String(resultInfo.data));
                }
            }

            return resultInfo;
        }

        @Override
        public void onPostExecute(SendDataResultInfo result) {
            // There are three outcomes: null means no reply (a network error toast), a non-zero
            // code is turned into a message by ErrCodeParseUtil, and 0 closes the screen.
            mProgressDialog.dismiss();
            if (result == null) {
                CommonUtil.toastShow(IPCSetIFTTTActivity.this, R.string.err_network);
            } else if (result.resultCode != 0) {
                CommonUtil.toastShow(IPCSetIFTTTActivity.this,
                        ErrCodeParseUtil.parser(IPCSetIFTTTActivity.this, result.resultCode));
            } else {
                back();
            }
        }

    }

    /**
     * Fills the trigger, command and time labels from mIFTTT. Each caller uses it after the rule
     * may have been replaced or changed.
     */
    private void initView() {

        if (mIFTTT.getMainClass() == CameraTriggerTypeEntity.PIR) {
            mTVTrigger.setText(R.string.pir);
        } else if (mIFTTT.getMainClass() == CameraTriggerTypeEntity.LIGHT) {

            String[] lights = getResources().getStringArray(R.array.camera_light_array);
            // Light values 0 and 1 map to the array entries in order. Any other value leaves the
            // previous label.
            switch (mIFTTT.getValue()) {
                case 0:
                    mTVTrigger.setText(lights[0]);
                    break;
                case 1:
                    mTVTrigger.setText(lights[1]);
                    break;
                default:
                    break;
            }
        } else if (mIFTTT.getMainClass() == CameraTriggerTypeEntity.MOVE) {
            String[] moves = getResources().getStringArray(R.array.camera_move_array);
            // Move values map in reverse: 0 shows moves[1] and 1 shows moves[0].
            switch (mIFTTT.getValue()) {

                case 0:
                    mTVTrigger.setText(moves[1]);
                    break;
                case 1:
                    mTVTrigger.setText(moves[0]);
                    break;
                default:
                    break;
            }
        } else {
            mTVTrigger.setText(R.string.choose);
        }

        mOrderText.setText(mIFTTT.getCmd());

        // Each field is zero-padded to two digits. Example: start 8:5 and end 17:30 give
        // "08:05-17:30".
        mTVExcuteTime.setText(String.format("%02d:%02d-%02d:%02d",
                mIFTTT.getStartHour(), mIFTTT.getStartMin(),
                mIFTTT.getEndHour(), mIFTTT.getEndMin()));
    }
}
