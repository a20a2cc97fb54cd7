/*
 * Lets the signed-in user change the password. The button first validates the three fields, then
 * hashes the old and new passwords into a ChangePasswordParam and hands it to ChangPasswordTask.
 * The task fetches the server time, fills in the token, user id and signature, and posts the
 * request. On success it shows a toast and leaves the screen. A touch that no view consumes hides
 * the soft keyboard.
 */
package com.talveren.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.net.data.APIErrParse;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.ChangePasswordParam;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

public class ITunesPasswordActivity extends TitleActivity {

    private Button mRegisterButton;

    private EditText mOldPasswordView;

    private EditText mPasswordView;

    private EditText mPasswordConfimView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itunes_password_layout);
        setTitle(R.string.changge_password);
        setBackVisible();
        findView();
        setListener();
    }

    private void findView() {
        mRegisterButton = (Button) findViewById(R.id.btn_register);
        mOldPasswordView = (EditText) findViewById(R.id.old_password);
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordConfimView = (EditText) findViewById(R.id.password_confim);
    }

    private void setListener() {
        mRegisterButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (inputMessageCompletion()) {
                    ChangePasswordParam changePasswordParam = new ChangePasswordParam();
                    // Each password is sent as MD5(MD5(p) + p). For "abc123", the hex digest of
                    // "abc123" is joined with "abc123" and the result is hashed again.
                    changePasswordParam
                            .setPsw(DecryptUnit.MD5(DecryptUnit.MD5(mOldPasswordView
                                    .getText().toString())
                                    + mOldPasswordView.getText().toString()));
                    changePasswordParam.setNewPsw(DecryptUnit
                            .MD5(DecryptUnit.MD5(mPasswordView.getText().toString())
                                    + mPasswordView.getText().toString()));
                    new ChangPasswordTask().execute(changePasswordParam);
                }
            }
        });
    }

    /**
     * 完整性检测，检测成功后才能注册
     *
     * @return 完整：true；不完整：false
     */
    private boolean inputMessageCompletion() {
        // The checks run in this order and the first one that fails shows its toast: the old
        // password is non-empty, the new one is non-empty, the new one has at least 6 characters
        // (so 5 is rejected), and the new one equals the confirmation. The old password's length
        // is not checked.
        String oldPassword = mOldPasswordView.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            CommonUnit.toastShow(this, R.string.input_old_password);
            return false;
        }
        if (TextUtils.isEmpty(mPasswordView.getText().toString())) {
            CommonUnit.toastShow(this, R.string.input_new_password);
            return false;
        }
        if (mPasswordView.getText().toString().length() < 6) {
            CommonUnit.toastShow(this, R.string.hint_password_at_least_6);
            return false;
        }
        if (!mPasswordView.getText().toString()
                .equals(mPasswordConfimView.getText().toString())) {
            CommonUnit.toastShow(this, R.string.password_not_equal_registeer);
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity's onTouchEvent only receives touches that no view consumed, so tapping the
        // background on ACTION_DOWN dismisses the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, so the token is read only after
        // this check.
        if (this.getCurrentFocus() != null
                && this.getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Expects a ChangePasswordParam with psw and newPsw already hashed and fills in the remaining
     * fields on the background thread.
     */
    class ChangPasswordTask extends AsyncTask<ChangePasswordParam, Void, GreeRetInfo> {

        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(ITunesPasswordActivity.this);
            myProgressDialog.setMessage(R.string.changge_password);
            myProgressDialog.show();
        }

        @Override
        protected GreeRetInfo doInBackground(ChangePasswordParam... params) {
            GreeRetInfo greeRetInfo = null;

            JSONAccessor jsonAccessor = new JSONAccessor(ITunesPasswordActivity.this, 2);
            GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(
                    ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
            // Without a successful server time response no post is made and null is returned,
            // which shows up as a network error.
            if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) { // 获取时间成功

                params[0].setApi(new APIInfo(greeServerTimeResult.getTime()));
                params[0].setToken(GreeApplaction.mUserInfoUnit.getUserToken());
                // The token and uid come from the application's stored user info. The signature
                // below joins a fixed prefix, token, uid, old hash and new hash with underscores.
                params[0].setUid(GreeApplaction.mUserInfoUnit.getUserId());
                // Dat_vc = MD5(key_token_uid_psw_newPsw)
                params[0].setDatVc(DecryptUnit.MD5("API_KEY_PLACEHOLDER_"
                        + params[0].getToken() + "_" + params[0].getUid() + "_"
                        + params[0].getPsw() + "_" + params[0].getNewPsw()));

                HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(
                        ITunesPasswordActivity.this);
                greeRetInfo = postAccessor
                        .execute(ApiUrls.getUrl("/App/ModUserPsw"),
                                JSON.toJSONString(params[0]), GreeRetInfo.class);
            }

            return greeRetInfo;
        }

        @Override
        protected void onPostExecute(GreeRetInfo result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();

            if (result == null) {
                CommonUnit.toastShow(ITunesPasswordActivity.this, R.string.err_network);
            } else if (result != null && result.getR() == 200) { // r为200表示成功
                CommonUnit.toastShow(ITunesPasswordActivity.this, R.string.changge_success);
                back();
            } else {
                CommonUnit.toastShow(ITunesPasswordActivity.this,
                        APIErrParse.parse(ITunesPasswordActivity.this, result.getR()));
            }
        }

    }
}
