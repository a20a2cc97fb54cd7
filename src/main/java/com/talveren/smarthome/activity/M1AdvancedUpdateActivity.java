/*
 * Lets the user enter a firmware URL, pushes it to the currently controlled M1 device, then
 * watches the upgrade until it ends. A click goes to forceUpdate, which checks the text. A valid
 * URL goes on to forceUpdateTask, which sends "upgrade-start" asynchronously through the shared
 * JSONScoketAccessor. Only a reply with code 200 starts QueryUpdateProgressTask, which polls
 * "request-upgstatus" on a worker thread, drives its own horizontal progress dialog and finally
 * toasts success or failure.
 */
package com.talveren.smarthome.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.HttpBaseResult;
import com.talveren.smarthome.net.data.M1BaseCommandParam;
import com.talveren.smarthome.net.data.M1UpdataProgressResult;
import com.talveren.smarthome.net.data.M1UpdateStartParam;
import com.talveren.smarthome.view.OnSingleClickListener;

public class M1AdvancedUpdateActivity extends TitleActivity {

    /**
     * Created once in onCreate and shared by the start command and the polling task, which both
     * change its show-dialog setting.
     */
    private JSONScoketAccessor mJsonScoketAccessor;
    private Button mForceUpdateButton;     // 开始升级按钮
    private EditText mUrlEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_high_update_layout);
        titleSytleWhite();
        setTitle(R.string.pro_setting);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        mJsonScoketAccessor = new JSONScoketAccessor(this);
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

    // 强制升级开始
    private void forceUpdate() {
        // Empty input and text that CommonUnit.isUrl rejects each get their own toast; only a
        // trimmed URL that passes both checks reaches the device.
        String url = mUrlEditText.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            CommonUnit.toastShow(this, R.string.url);
        } else if (!CommonUnit.isUrl(url)) {
            CommonUnit.toastShow(this, R.string.err_url);
        } else {
            forceUpdateTask(url);
        }
    }

    // 发送升级命令
    private void forceUpdateTask(String url) {
        // Turned back on here because the polling task switches the accessor's dialog off and
        // never restores it.
        mJsonScoketAccessor.setShowProgressDialog(true);
        mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
        M1UpdateStartParam m1UpdateStartParam = new M1UpdateStartParam();
        m1UpdateStartParam.setCommand("upgrade-start");
        m1UpdateStartParam.setValue(url);
        mJsonScoketAccessor.execute((ManageDevice) GreeApplaction.mControlDevice, m1UpdateStartParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResult result = (HttpBaseResult) resultObject;
                // A null result or any code other than 200 counts as a failed send; polling starts
                // only after a 200.
                if (result != null && result.getCode() == 200) {
                    new QueryUpdateProgressTask().execute();
                    CommonUnit.toastShow(M1AdvancedUpdateActivity.this, R.string.send_success);
                } else {
                    CommonUnit.toastShow(M1AdvancedUpdateActivity.this, R.string.send_fail);
                }
            }
        });
    }

    /**
     * 后台查询升级进度
     */
    class QueryUpdateProgressTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Created in onPreExecute, updated from onProgressUpdate and the posted runnables, and
         * dismissed in onPostExecute; with max 100 the upgrade rate is set on it directly.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(M1AdvancedUpdateActivity.this);
            progressDialog.setMessage(getString(R.string.query_update_state));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the user cannot close it while polling continues in the
            // background.
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }

        /**
         * Returns true on SUCCESS, or once a non-null reply reports a rate of 90 or more. Returns
         * false on a download, battery or checksum failure status, or after three failed polls in
         * a row. It uses the blocking access call, which is why it runs off the UI thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            M1BaseCommandParam baseParam = new M1BaseCommandParam();
            baseParam.setCommand("request-upgstatus");
            // The task's own dialog replaces the accessor's, and this flag stays off until
            // forceUpdateTask sets it again.
            mJsonScoketAccessor.setShowProgressDialog(false); // 不显示进度框
            int faileCount = 0; // 失败次数
            // Never set to false, so the loop ends only through one of its return statements.
            boolean isQuery = true; // 是否循环查询
            while (isQuery) {
                M1UpdataProgressResult updataProgressResult = mJsonScoketAccessor.access((ManageDevice) GreeApplaction.mControlDevice, baseParam, M1UpdataProgressResult.class);
                if (updataProgressResult != null && updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.SUCCESS) {
                    return true;
                } else {
                    if (updataProgressResult != null && (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOADING || updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.ERASE_WRITE)) {
                        if (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOADING) {
                            // progressDialog is a UI object, so its message is changed on the main
                            // thread rather than from this worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setMessage(getString(R.string.downing));
                                }
                            });
                        } else if (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.ERASE_WRITE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setMessage(getString(R.string.writing));
                                }
                            });
                        }
                        // Only three consecutive null or unrecognized replies end the task; e.g.
                        // null, null, DOWNLOADING, null keeps polling because the count goes 1, 2,
                        // 0, 1.
                        faileCount = 0;
                        // publishProgress hands the rate to onProgressUpdate on the UI thread; a
                        // rate of 45 moves the bar to 45 of 100.
                        publishProgress(updataProgressResult.getUpgrade_rate());
                    } else if (updataProgressResult != null && (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOAD_FAIL || updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.FAIL_CAUSE_BATTERY || updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.FAIL_CAUSE_CHECKSUM)) {
                        return false;
                    } else {
                        faileCount++;
                    }
                    // Checked for any non-null reply that did not return above, not only download
                    // or write states; at 90 or more the task waits 7 seconds, fills the bar and
                    // reports success without a SUCCESS status.
                    if (updataProgressResult != null && updataProgressResult.getUpgrade_rate() >= 90) {
                        try {
                            Thread.sleep(7000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        publishProgress(100);
                        return true;
                    } else if (faileCount == 3) {
                        return false;
                    }
                    // Polls about every 1.5 seconds plus the time each request takes.
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                CommonUnit.toastShow(M1AdvancedUpdateActivity.this, R.string.update_success);
            } else {
                CommonUnit.toastShow(M1AdvancedUpdateActivity.this, R.string.update_fail);
            }
        }
    }
}
