/*
 * Shows the signed-in user's account details and lets the user edit the phone number, change the
 * password, or bind and unbind a QQ account. The GetUserInfoResult passed in the "INTENT_ACTION"
 * extra is the shared state. initView renders it, the phone screen can return a replacement
 * through onActivityResult, and UpdateUserInfoTask updates its nickname and open id after the
 * server accepts a change. The task first fetches the server time, then posts a modify-user
 * request signed with an MD5 digest. onCreate must find the views before setListener and initView
 * touch them.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.UserLoginUnit;
import com.talveren.smarthome.net.data.APIErrParse;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.EditUserInfoParam;
import com.talveren.smarthome.net.data.GetUserInfoResult;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.net.data.LoginResult;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

public class ITunesActivity extends TitleActivity {

    private TextView mUserNameView;

    private TextView mPhoneView;

    private Button mChangePswButton;

    private TextView mQQView;

    private GetUserInfoResult mGetUserInfoResult;

    /**
     * True when the account has a telephone number. initView sets it and the phone screen receives
     * it as the "INTENT_TYPE" extra.
     */
    private boolean mRegisterPhone;

    private LinearLayout mQQBoundLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itunes_layout);
        setTitle(R.string.itunes);
        setBackVisible();

        // initView and every click handler read this object directly, so the caller has to supply
        // it in the extra.
        mGetUserInfoResult = (GetUserInfoResult) this.getIntent()
                .getSerializableExtra("INTENT_ACTION");

        findView();
        setListener();
        initView();
    }

    private void findView() {
        mUserNameView = (TextView) findViewById(R.id.username);
        mPhoneView = (TextView) findViewById(R.id.phone_num);
        mQQView = (TextView) findViewById(R.id.qq_user);
        mQQBoundLayout = (LinearLayout) findViewById(R.id.btn_qq_bound_layout);
        mChangePswButton = (Button) findViewById(R.id.bnt_change_psw);
    }

    private void setListener() {
        mPhoneView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ITunesActivity.this, ITunesPhoneActivity.class);
                intent.putExtra("INTENT_ACTION", mGetUserInfoResult);
                intent.putExtra("INTENT_TYPE", mRegisterPhone);
                // Request code 5 is the only one onActivityResult accepts returned user info for.
                startActivityForResult(intent, 5);
            }
        });

        mChangePswButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ITunesActivity.this, ITunesPasswordActivity.class);
                intent.putExtra("INTENT_ACTION", mGetUserInfoResult);
                startActivity(intent);
            }
        });

        mQQBoundLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // An empty QQ open id means no QQ account is bound, so a tap starts QQ
                // authorization; otherwise the tap asks whether to unbind.
                if (TextUtils.isEmpty(mGetUserInfoResult.getQqOpenId())) {
                    qqAuth();
                } else {
                    BLAlert.showAlert(ITunesActivity.this, R.string.unbound_qq_hint,
                            new BLAlert.OnAlertSelectId() {

                                @Override
                                public void onClick(int whichButton) {
                                    // Button index 0 confirms. Two empty strings as nickname and
                                    // open id clear the binding on the server, and on success they
                                    // clear it in the local copy too.
                                    if (whichButton == 0) {
                                        new UpdateUserInfoTask().execute("", "");
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the phone screen replaces the user info, but initView runs
        // after any result, so the display is always redrawn.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            mGetUserInfoResult = (GetUserInfoResult) data
                    .getSerializableExtra("INTENT_ACTION");
        }
        initView();
    }

    private void qqAuth() {
        UserLoginUnit userLoginUnit = new UserLoginUnit(this);
        userLoginUnit.qqLogin(new UserLoginUnit.LoginListener() {

            @Override
            public void success(LoginResult result) {
                // The QQ login result carries the nickname in its message field and the open id in
                // its token field, which go to the task in that order.
                String nickName = result.getMsg();
                String openId = result.getToken();
                new UpdateUserInfoTask().execute(nickName, openId);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // The contact line shows the telephone number when there is one and the email otherwise,
        // and the flag records which one is shown.
        if (!TextUtils.isEmpty(mGetUserInfoResult.getTel())) {
            mPhoneView.setText(mGetUserInfoResult.getTel());
            mRegisterPhone = true;
        } else {
            mPhoneView.setText(mGetUserInfoResult.getEmail());
            mRegisterPhone = false;
        }
        // A username starting with "QQ", for example "QQ10086", hides the password button and
        // shows the nickname instead of the username.
        if (mGetUserInfoResult.getUname().substring(0, 2).equals("QQ")) {
            mChangePswButton.setVisibility(View.GONE);
            mUserNameView.setText(mGetUserInfoResult.getNickName());
        } else {
            mChangePswButton.setVisibility(View.VISIBLE);
            mUserNameView.setText(mGetUserInfoResult.getUname());
        }
        // A bound account shows its QQ nickname here; an unbound one shows the bind prompt.
        if (!TextUtils.isEmpty(mGetUserInfoResult.getQqOpenId())) {
            mQQView.setText(mGetUserInfoResult.getNickName());
        } else {
            mQQView.setText(R.string.qq_bound);
        }

    }

    /**
     * Takes the nickname as params[0] and the open id as params[1]. It keeps both in fields so
     * onPostExecute can copy them into the user info once the server accepts them.
     */
    class UpdateUserInfoTask extends AsyncTask<String, Void, GreeRetInfo> {

        private MyProgressDialog myProgressDialog;

        private String nickName;

        private String openId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(ITunesActivity.this);
            myProgressDialog.setMessage(R.string.submitting);
            myProgressDialog.show();
        }

        @Override
        protected GreeRetInfo doInBackground(String... params) {

            GreeRetInfo greeRetInfo = null;
            nickName = params[0];
            openId = params[1];
            JSONAccessor jsonAccessor = new JSONAccessor(ITunesActivity.this, 2);
            GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(
                    ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
            // If the time request fails or returns a code other than 200, nothing is posted and
            // null is returned, which onPostExecute reports as a network error.
            if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) { // 获取时间成功

                EditUserInfoParam userInfoParam = new EditUserInfoParam();
                userInfoParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
                userInfoParam.setNickName(params[0]);
                userInfoParam.setOpenId(params[1]);
                userInfoParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
                userInfoParam.setTel(mGetUserInfoResult.getTel());
                userInfoParam.setUid(mGetUserInfoResult.getUid());
                // The signature is the MD5 of a fixed prefix followed by the token, uid, tel,
                // email and open id, in that order and joined with underscores.
                userInfoParam.setDatVc(DecryptUnit.MD5("API_KEY_PLACEHOLDER_"
                        + GreeApplaction.mUserInfoUnit.getUserToken() + "_"
                        + userInfoParam.getUid() + "_" + userInfoParam.getTel() + "_"
                        + userInfoParam.getEmail() + "_" + userInfoParam.getOpenId()));

                HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(
                        ITunesActivity.this);
                greeRetInfo = postAccessor.execute(ApiUrls.getUrl("/App/ModUser"),
                        JSON.toJSONString(userInfoParam), GreeRetInfo.class);
            }
            return greeRetInfo;
        }

        @Override
        protected void onPostExecute(GreeRetInfo result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // A null result covers both a failed time fetch and a failed post.
            if (result == null) {
                CommonUnit.toastShow(ITunesActivity.this, R.string.err_network);
            } else if (result != null && result.getR() == 200) { // r为200表示成功
                // The local copy changes only when r is 200, so initView then switches the QQ line
                // between the nickname and the bind prompt.
                mGetUserInfoResult.setNickName(nickName);
                mGetUserInfoResult.setQqOpenId(openId);
                initView();
            } else {
                // Any other code is turned into a message by APIErrParse and shown as a toast.
                CommonUnit.toastShow(ITunesActivity.this,
                        APIErrParse.parse(ITunesActivity.this, result.getR()));
            }
        }
    }

}
