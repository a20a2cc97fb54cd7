/*
 * Lets the user push a firmware image URL to one device, then checks that the device answers a
 * version query. The device comes from the intent extra INTENT_DEVICE and supplies the MAC,
 * server, cid and public key used for every packet. A click validates the URL, and UpdateAsyncTask
 * sends an encrypted update command through the application's shared network unit. It then waits
 * and polls the device's version field up to ten times. The code it leaves in mResult decides, in
 * onPostExecute, between a success toast, a generic failure toast and a message from GreeErrCode.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeErrCode;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.GreeDeviceUpdateParam;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

/**
 * 固件高级更新
 */
public class FirmwareHighUpdateActivity extends TitleActivity {

    private EditText mUrlEditText;
    private Button mForceUpdateButton;

    /**
     * Read in onCreate and dereferenced by the task without a null check, so the extra must be
     * present when the activity starts.
     */
    private ManageDevice mControlDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_high_update_layout);
        setTitle(R.string.high_config);
        setBackVisible();

        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");

        findView();
        setListener();
    }

    private void findView() {
        mUrlEditText = (EditText) findViewById(R.id.force_update_url);
        mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
    }

    private void setListener() {
        mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                forceUpdate();
            }
        });
    }

    /**
     * The checks run in order: empty, then URL syntax through CommonUnit.isUrl, then suffix.
     * endsWith is case-sensitive, so a path ending in .BIN is rejected with the same message as a
     * malformed URL.
     */
    private void forceUpdate() {
        String url = mUrlEditText.getText().toString();
        if (TextUtils.isEmpty(url))
            CommonUnit.toastShow(this, R.string.url);
        else if (!CommonUnit.isUrl(url))
            CommonUnit.toastShow(this, R.string.err_url);
        else
            if (url.endsWith(".bin"))
                new UpdateAsyncTask().execute(url);
            else
                CommonUnit.toastShow(this, R.string.err_url);
    }

    @Override
    public void back() {
        // After the base back handling, the soft keyboard is hidden, so the URL keyboard does not
        // stay up when leaving.
        super.back();
        closeInputMethod();
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * mResult is 200 for a confirmed version reply, -1 for any local, decode or verification
     * failure, and otherwise holds a packet-level r code; hid receives the reported version value
     * as a string.
     */
    private class UpdateAsyncTask extends AsyncTask<String, Void, Void> {

        MyProgressDialog myProgressDialog;

        private int mResult;
        private String hid;

        /**
         * Constructed on the UI thread by the click handler, so the dialog is built here and only
         * shown in onPreExecute.
         */
        public UpdateAsyncTask() {
            myProgressDialog = MyProgressDialog.createDialog(FirmwareHighUpdateActivity.this);
            myProgressDialog.setMessage(R.string.updating);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog.show();
        }

        /**
         * The URL in params[0] is wrapped in the update command, serialized to JSON and encrypted
         * with the device's public key to form the outgoing pack.
         */
        @Override
        protected Void doInBackground(String... params) {
            // 发送升级命令
            String pack = DecryptUnit.Encrypt(JSON.toJSONString(new GreeDeviceUpdateParam(params[0])), mControlDevice.getPublicKey());

            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mControlDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

            PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(mControlDevice.getMac(), mControlDevice.getSvr(), packInfoParam, PackInfoResult.class);

            try {
                // A null result or an empty pack yields -1; an r other than 0 or 200 is kept as
                // the code to report.
                if (packInfoResult != null && !TextUtils.isEmpty(packInfoResult.getPack())) {
                    if (packInfoResult.getR() == 0 || packInfoResult.getR() == 200) {
                        String json;
                        if (packInfoResult.getI() == 0)
                            json = DecryptUnit.Decrypt(packInfoResult.getPack(), mControlDevice.getPublicKey());
                        else
                            json = DecryptUnit.Decrypt(packInfoResult.getPack(), "YOUR_DEVICE_COMMON_KEY");

                        GreeRetInfo greeRetInfo = JSON.parseObject(json, GreeRetInfo.class);
                        // Only a decrypted r of 200 moves on to verification; the same
                        // packInfoParam is reused with its pack replaced by the encrypted version
                        // query.
                        if (greeRetInfo != null && greeRetInfo.getR() == 200) {
                            // 查询固件版本
                            QueryDeviceStateParam param = new QueryDeviceStateParam();
                            param.setMac(mControlDevice.getMac());
                            param.getCols().add(GreeAcFieldInfo.deviceVersion);

                            packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(param), mControlDevice.getPublicKey()));

                            // The task waits 5 s before the first query, and each attempt that
                            // does not return sleeps 3 s, so ten misses take at least 5 + 10 × 3 =
                            // 35 s plus network time.
                            Thread.sleep(5 * 1000);

                            // An attempt ends the task only when the decrypted reply has r 200:
                            // finding the version column gives 200, and lacking it gives -1. Every
                            // other outcome sets mResult and retries, and running out of attempts
                            // sets -1 whatever the last code was.
                            for (int i = 0; i < 10; i++) {
                                packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(mControlDevice.getMac(), mControlDevice.getSvr(), packInfoParam,
                                        PackInfoResult.class);

                                if (packInfoResult != null && !TextUtils.isEmpty(packInfoResult.getPack())) {
                                    if (packInfoResult.getR() == 0 || packInfoResult.getR() == 200) {
                                        if (packInfoResult.getI() == 0)
                                            json = DecryptUnit.Decrypt(packInfoResult.getPack(), mControlDevice.getPublicKey());
                                        else
                                            json = DecryptUnit.Decrypt(packInfoResult.getPack(), "YOUR_DEVICE_COMMON_KEY");

                                        QueryDeviceStateResult queryDeviceStateResult = JSON.parseObject(json, QueryDeviceStateResult.class);
                                        if (queryDeviceStateResult != null && queryDeviceStateResult.getR() == 200) {
                                            // cols and dat are matched by index: the entry of dat
                                            // at the position of the version column is taken as
                                            // the version.
                                            for (int j = 0; j < queryDeviceStateResult.getCols().size(); j++) {
                                                if (queryDeviceStateResult.getCols().get(j).equals(GreeAcFieldInfo.deviceVersion)) {
                                                    hid = queryDeviceStateResult.getDat().get(j) + "";

                                                    mResult = 200;
                                                    return null;
                                                }
                                            }

                                            mResult = -1;
                                            return null;
                                        } else
                                            mResult = -1;
                                    } else
                                        mResult = packInfoResult.getR();
                                } else
                                    mResult = -1;

                                Thread.sleep(3 * 1000);
                            }

                            mResult = -1;
                        } else
                            mResult = -1;
                    } else
                        mResult = packInfoResult.getR();
                } else
                    mResult = -1;
            } catch (Exception e) {
                // Interrupted sleeps and any exception while encrypting, sending, decrypting or
                // parsing all end as -1.
                mResult = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // 200 shows success and -1 shows the generic failure; any other value is a
            // packet-level code passed to GreeErrCode.showErrMessage.
            if (mResult == 200)
                CommonUnit.toastShow(FirmwareHighUpdateActivity.this, R.string.update_success);
            else if (mResult == -1)
                CommonUnit.toastShow(FirmwareHighUpdateActivity.this, R.string.update_fail);
            else
                GreeErrCode.showErrMessage(FirmwareHighUpdateActivity.this, mResult);
        }

    }
}
