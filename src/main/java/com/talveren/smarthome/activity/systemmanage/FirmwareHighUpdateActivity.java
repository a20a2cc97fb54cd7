/*
 * Lets the user push a firmware image from a typed URL to one device, then waits for the device to
 * report its version. The device comes from the launching intent under "INTENT_DEVICE". The button
 * click checks the URL in forceUpdate and, if it passes, runs UpdateAsyncTask. That task shows a
 * progress dialog, sends the encrypted update command, polls the device's version column and ends
 * with a toast chosen by the stored result code. The device read in onCreate is shared with the
 * background task, which builds every request from it.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.GreeRetInfoEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDeviceUpdateParamEntity;
import com.talveren.smarthome.util.KeyboardUtil;
import com.talveren.smarthome.view.MyProgressDialog;

/**
 * 机组高级配置
 */
public class FirmwareHighUpdateActivity extends TitleActivity {

    /**
     * Target device from the intent; the background task uses its MAC, server, cid and public key
     * for every request it sends.
     */
    private ManageDeviceEntity mControlDevice;

    private EditText mUrlEditText;
    private Button mForceUpdateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_high_update_layout);
        setTitle(R.string.high_config);

        setBackVisible();

        // Must be read before setListener, because the click handler leads to the task that
        // dereferences this device.
        mControlDevice = (ManageDeviceEntity) getIntent().getSerializableExtra("INTENT_DEVICE");

        findView();
        setListener();
    }

    private void findView() {
        mUrlEditText = (EditText) findViewById(R.id.force_update_url);
        mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
    }

    private void setListener() {
        // Each click that reaches doOnClick runs the URL checks again and, if they pass, starts a
        // new task.
        mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                forceUpdate();
            }
        });
    }

    /**
     * 强制升级
     */
    private void forceUpdate() {
        // The checks run in order and stop at the first failure: empty text shows the url prompt,
        // and text rejected by CommonUtil.isUrl shows err_url. A URL ending in ".zip" also shows
        // err_url at the third check, even when isUrl accepts it, while one ending in ".bin"
        // reaches the task.
        String url = mUrlEditText.getText().toString();
        if (TextUtils.isEmpty(url)) {
            CommonUtil.toastShow(FirmwareHighUpdateActivity.this, R.string.url);
        } else if (!CommonUtil.isUrl(url)) {
            CommonUtil.toastShow(FirmwareHighUpdateActivity.this, R.string.err_url);
        } else if (!url.endsWith(".bin")) {
            CommonUtil.toastShow(FirmwareHighUpdateActivity.this, R.string.err_url);
        } else {
            // The URL becomes params[0] in doInBackground.
            new UpdateAsyncTask().execute(url);
        }

    }

    @Override
    public void back() {
        // Closes the soft keyboard after the base back handling, so the keyboard opened for the
        // URL field does not stay up.
        super.back();
        KeyboardUtil.closeInputMethod(FirmwareHighUpdateActivity.this);
    }

    /**
     * Runs the update command and the version poll off the UI thread. mResult carries the outcome
     * to onPostExecute: 200 for success, -1 for a local failure or timeout, and any other value is
     * a server code taken from the response.
     */
    private class UpdateAsyncTask extends AsyncTask<String, Void, Void> {

        private int mResult;

        private MyProgressDialog myProgressDialog;

        /**
         * Version string reported by the device; it is set only in the same step that sets mResult
         * to 200.
         */
        private String hid;

        public UpdateAsyncTask() {
            // The dialog is built in the constructor, so the task must be created on the UI thread
            // while the activity is alive; onPreExecute shows it and onPostExecute dismisses it.
            myProgressDialog = MyProgressDialog.createDialog(FirmwareHighUpdateActivity.this);
            myProgressDialog.setMessage(R.string.updating);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The update request wraps the URL, is serialized to JSON and encrypted with the
            // device's public key; tcid addresses the device, while uid and cid come from the
            // logged-in user.
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(new GreeDeviceUpdateParamEntity(params[0])), mControlDevice.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mControlDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            // This first send sits outside the try block, so an exception thrown here does not
            // become mResult = -1.
            PackInfoResultEntity packInfoResult = GreeApplaction.mGreeNetWorkUtil.sendData(mControlDevice.getMac(), mControlDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
            try {
                if (packInfoResult != null && !TextUtils.isEmpty(packInfoResult.getPack())) {
                    // Envelope codes 0 and 200 both count as accepted; any other code is kept as
                    // it is and later turned into a message.
                    if (packInfoResult.getR() != 0 && packInfoResult.getR() != 200) {
                        mResult = packInfoResult.getR();
                    } else {
                        String retInfo;
                        // The response's i field picks the decryption key: 0 means the device's
                        // public key, and any other value means the fixed key string.
                        if (packInfoResult.getI() == 0) {
                            retInfo = DecryptUtil.Decrypt(packInfoResult.getPack(), mControlDevice.getPublicKey());
                        } else {
                            retInfo = DecryptUtil.Decrypt(packInfoResult.getPack(), "PACK_KEY_PLACEHOLDER");
                        }
                        GreeRetInfoEntity greeRetInfoEntity = JSON.parseObject(retInfo, GreeRetInfoEntity.class);
                        // Only an inner r of 200 means the device took the update. The same
                        // envelope is then reused, with its pack replaced by an encrypted query
                        // for the version column.
                        if (greeRetInfoEntity != null && greeRetInfoEntity.getR() == 200) {

                            QueryDeviceStateParamEntity queryDeviceStateParam = new QueryDeviceStateParamEntity();
                            queryDeviceStateParam.setMac(mControlDevice.getMac());
                            queryDeviceStateParam.getCols().add(GreeAcFieldInfoEntity.deviceVersion);
                            packInfoParam.setPack(DecryptUtil.Encrypt(JSON.toJSONString(queryDeviceStateParam), mControlDevice.getPublicKey()));

                            // Waits 5 s before the first poll, then makes up to 10 polls 3 s
                            // apart, so the dialog can stay up for about 35 s plus network time.
                            Thread.sleep(5000);

                            for (int i = 0; i < 10; i++) {
                                packInfoResult = GreeApplaction.mGreeNetWorkUtil.sendData(mControlDevice.getMac(), mControlDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
                                if (packInfoResult != null && !TextUtils.isEmpty(packInfoResult.getPack())) {
                                    // A rejected envelope, a non-200 inner code or an empty
                                    // response only records a failure; the loop sleeps and tries
                                    // again.
                                    if (packInfoResult.getR() != 0 && packInfoResult.getR() != 200) {
                                        mResult = packInfoResult.getR();
                                    } else {
                                        if (packInfoResult.getI() == 0) {
                                            retInfo = DecryptUtil.Decrypt(packInfoResult.getPack(), mControlDevice.getPublicKey());
                                        } else {
                                            retInfo = DecryptUtil.Decrypt(packInfoResult.getPack(), "PACK_KEY_PLACEHOLDER");
                                        }
                                        QueryDeviceStateResultEntity queryDeviceStateResult = JSON.parseObject(retInfo, QueryDeviceStateResultEntity.class);
                                        if (queryDeviceStateResult != null && queryDeviceStateResult.getR() == 200) {
                                            // Finds the version column by name, not position. A
                                            // 200 reply without that column ends the task at once
                                            // with -1 instead of polling again.
                                            for (int j = 0; j < queryDeviceStateResult.getCols().size(); j++) {
                                                if (queryDeviceStateResult.getCols().get(j).equals(GreeAcFieldInfoEntity.deviceVersion)) {
                                                    hid = String.valueOf(queryDeviceStateResult.getDat().get(j));
                                                    mResult = 200;
                                                    return null;
                                                }
                                            }
                                            mResult = -1;
                                            return null;
                                        } else {
                                            mResult = -1;
                                        }
                                    }
                                } else {
                                    mResult = -1;
                                }
                                Thread.sleep(3000);
                            }
                            // Reached only after all 10 attempts pass without a usable reply; it
                            // overwrites any server code recorded in the loop.
                            mResult = -1;
                        } else {
                            mResult = -1;
                        }
                    }
                } else {
                    mResult = -1;
                }
            } catch (Exception e) {
                // Failures in decryption, JSON parsing, an interrupted sleep or an index error all
                // end here as -1.
                mResult = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            myProgressDialog.dismiss();
            if (mResult == 200) {
                CommonUtil.toastShow(FirmwareHighUpdateActivity.this, R.string.update_success);
            } else if (mResult == -1) {
                CommonUtil.toastShow(FirmwareHighUpdateActivity.this, R.string.update_fail);
            } else {
                GreeErrCodeEntity.showErrMessage(FirmwareHighUpdateActivity.this, mResult);
            }
        }
    }
}
