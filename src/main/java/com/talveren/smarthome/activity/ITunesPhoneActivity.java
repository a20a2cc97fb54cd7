/*
 * Lets the user change the phone number or email on an account by proving ownership with a
 * six-character code sent to that address. The Boolean extra read in init picks the mode, and one
 * input field serves both modes. Clicking the get-code view starts SendSmsTask or SendEmailTask,
 * whose stored result enables the confirm button and starts a resend countdown. Confirming runs
 * UpdateUserInfoTask, which verifies the code and then submits the edited profile. On success the
 * updated user object is returned to the caller as the activity result.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeGetSeverTime;
import com.talveren.smarthome.net.data.APIErrParse;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.EditUserInfoParam;
import com.talveren.smarthome.net.data.EmailSendResult;
import com.talveren.smarthome.net.data.EmailSmsSendParam;
import com.talveren.smarthome.net.data.EmailVerifyParam;
import com.talveren.smarthome.net.data.GetUserInfoResult;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.net.data.PhoneSmsSendParam;
import com.talveren.smarthome.net.data.SmsSendResult;
import com.talveren.smarthome.net.data.SmsVerifyParam;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every view callback, timer tick and AsyncTask pre/post step touches the fields below on the UI
 * thread; doInBackground methods only read them.
 */
public class ITunesPhoneActivity extends TitleActivity {
    private EditText mVerCodeView, mPhoneView;
    private Button mConfimButton;
    private TextView mGetAgainButton;
    private final int MAX_SPACE_TIME_SECOND = 90;
    /**
     * Countdown value shown on the get-code view; it starts equal to MAX_SPACE_TIME_SECOND and is
     * reset to it when a countdown ends, so each countdown begins at 90.
     */
    private int mCurrentTime = 90;
    /**
     * Stays null until a send succeeds; the confirm handler refuses to submit while it is null,
     * and its id is later sent with the verification and profile update.
     */
    private SmsSendResult mSmsSendResult;
    private EmailSendResult mEmailSendResult;
    private Timer mTimer;
    private GetUserInfoResult mGetUserInfoResult;
    private String uType;

    /**
     * Cleared by startDelayTimer and set again by the last timer tick; while false, clicks on the
     * get-code view are ignored without any message.
     */
    private boolean mCanSendSms = true;

    /**
     * True selects phone/SMS mode, false selects email mode; every handler and task branches on
     * it.
     */
    private boolean mRegisterPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itunes_phone_layout);
        findView();
        init();
        setListener();
        initView();
    }

    private void findView() {
        mVerCodeView = (EditText) findViewById(R.id.ver_code);
        mPhoneView = (EditText) findViewById(R.id.phone_num);
        mConfimButton = (Button) findViewById(R.id.btn_register);
        mGetAgainButton = (TextView) findViewById(R.id.btn_get_agin);
    }

    private void init() {
        setBackVisible();
        // The caller must pass the current user under INTENT_ACTION; initView and
        // UpdateUserInfoTask read it without a null check, and it is also what is sent back on
        // success.
        mGetUserInfoResult = (GetUserInfoResult) getIntent().getSerializableExtra("INTENT_ACTION");
        // INTENT_TYPE is read as a Boolean and unboxed, so the caller must supply it.
        mRegisterPhone = (Boolean) getIntent().getSerializableExtra("INTENT_TYPE");
        if (mRegisterPhone) {
            setTitle(R.string.phone);
        } else {
            setTitle(R.string.email);
        }
    }

    private void setListener() {
        mGetAgainButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The phone check accepts any 11-character text whose first character is "1" (for
                // example an 11-character entry starting with 1 passes, a 10-character one fails);
                // only length and the leading character are tested.
                if (mCanSendSms) {
                    if (mRegisterPhone) {
                        if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
                            CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_phone);
                        } else if (mPhoneView.getText().toString().length() != 11 || !mPhoneView.getText().toString().startsWith("1")) {
                            CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.phone_formart_err);
                        } else {
                            new SendSmsTask().execute();
                        }
                    } else {
                        Pattern p = Pattern
                                .compile("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$",
                                        Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(mPhoneView.getText().toString());
                        if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
                            CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_email);
                        } else if (!m.matches()) {
                            CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.email_formart_err);
                        } else {
                            new SendEmailTask().execute();
                        }
                    }
                }
            }
        });


        mConfimButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mRegisterPhone) {
                    if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
                        CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_phone);
                        return;
                    }
                    // In phone mode the number is only checked for being non-empty here; its
                    // format is checked only when a code is requested.
                    if (mSmsSendResult == null) {
                        CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.please_get_phone_verifition_code);
                        return;
                    }
                    if (TextUtils.isEmpty(mVerCodeView.getText().toString())) {
                        CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_phone_verifition_code);
                        return;
                    }
                    // The code must be exactly six characters; "12345" or "1234567" are rejected
                    // before any request is made.
                    if (mVerCodeView.getText().toString().length() != 6) {
                        CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.hint_vercode_should_be_6);
                        return;
                    }
                } else {
                    // Unlike phone mode, email mode checks the address format again at confirm
                    // time, before checking that a code was requested.
                    Pattern p = Pattern
                            .compile("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$",
                                    Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(mPhoneView.getText().toString());
                    if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
                        CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_email);
                        return;
                    }
                    if (!m.matches()) {
                        CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.email_formart_err);
                        return;
                    }
                    if (mEmailSendResult == null) {
                        CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.please_get_phone_verifition_code);
                        return;
                    }
                    if (TextUtils.isEmpty(mVerCodeView.getText().toString())) {
                        CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_phone_verifition_code);
                        return;
                    }
                    if (mVerCodeView.getText().toString().length() != 6) {
                        CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.hint_vercode_should_be_6);
                        return;
                    }
                }
                // The field text and code are captured now, so the values submitted are the ones
                // present at the moment of the click.
                new UpdateUserInfoTask(mPhoneView.getText().toString(), mVerCodeView.getText().toString()).execute();
            }
        });
    }

    private void initView() {
        if (mRegisterPhone) {
            mPhoneView.setHint(R.string.phone);
            // The field is pre-filled with the current phone or email, and the cursor is placed at
            // its end.
            mPhoneView.setText(mGetUserInfoResult.getTel());
        } else {
            mPhoneView.setHint(R.string.email);
            mPhoneView.setText(mGetUserInfoResult.getEmail());

        }
        mPhoneView.setSelection(mPhoneView.getText().toString().length());
    }

    /**
     * The null check makes a second successful send during a running countdown a no-op rather than
     * starting a second timer.
     */
    private void startDelayTimer() {
        if (mTimer == null) {
            mCanSendSms = false;
            mTimer = new Timer();
            // The first tick runs with no delay, then one per second; each tick hops to the UI
            // thread because the TimerTask runs on the Timer's own thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // From 90 the ticks show 89, 88 … 0; the next tick, about 90 seconds
                            // after the send, finds 0, re-enables sending, restores the label and
                            // stops the timer.
                            if (mCurrentTime > 0) {
                                mCurrentTime--;
                                mGetAgainButton.setText(getString(R.string.receiver_sms_space_time, mCurrentTime));
                            } else {
                                mCanSendSms = true;
                                mGetAgainButton.setText(R.string.get_phone_verifition_code);
                                // Nulling the timer here lets the next successful send create a
                                // fresh one; the counter is reset after cancelling so the next
                                // countdown starts from 90.
                                cancelTimer();
                                mCurrentTime = MAX_SPACE_TIME_SECOND;
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * Called from the last timer tick and from onDestroy; clearing the field keeps
     * startDelayTimer's null check accurate.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-second ticks so they no longer post UI updates after the activity is
        // destroyed.
        cancelTimer();
    }

    /**
     * Requests an SMS code for the entered number; only on a 200 reply is the result kept and the
     * resend countdown started.
     */
    class SendSmsTask extends AsyncTask<Void, Void, SmsSendResult> {
        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(ITunesPhoneActivity.this);
            myProgressDialog.setMessage(R.string.get_phone_verifition_code);
            myProgressDialog.show();
        }

        @Override
        protected SmsSendResult doInBackground(Void... params) {
            // The field is read on the background thread at execution time, not captured at click
            // time as UpdateUserInfoTask does.
            String tel = mPhoneView.getText().toString();
            GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(ITunesPhoneActivity.this);
            GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
            // The server time must come back with r == 200 because it is embedded through APIInfo
            // in the request; otherwise null is returned, which onPostExecute reports as a network
            // error, the same as a failed post.
            if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
                PhoneSmsSendParam sendParam = new PhoneSmsSendParam();
                sendParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
                sendParam.setTel(tel);
                // datVc is the MD5 of a fixed prefix followed by the phone number, computed on the
                // exact text that is sent as tel.
                sendParam.setDatVc(DecryptUnit.MD5("YOUR_APP_SECRET_" + tel));
                HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(ITunesPhoneActivity.this);
                return postAccessor.execute(ApiUrls.getUrl("/App/SendSms"), JSON.toJSONString(sendParam), SmsSendResult.class);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(SmsSendResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result == null) {
                CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.err_network);
            } else {
                // A non-null reply with a code other than 200 is turned into a message by
                // APIErrParse; the stored send result and countdown are left unchanged in that
                // case.
                if (result != null && result.getR() == 200) {
                    CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.get_success);
                    mSmsSendResult = result;
                    startDelayTimer();
                } else {
                    CommonUnit.toastShow(ITunesPhoneActivity.this, APIErrParse.parse(ITunesPhoneActivity.this, result.getR()));
                }
            }

        }
    }


    /**
     * Mirrors SendSmsTask for email mode: same progress dialog, time fetch and handling of the
     * reply, but posts to the email endpoint and stores an EmailSendResult.
     */
    class SendEmailTask extends AsyncTask<Void, Void, EmailSendResult> {
        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(ITunesPhoneActivity.this);
            myProgressDialog.setMessage(R.string.get_phone_verifition_code);
            myProgressDialog.show();
        }

        @Override
        protected EmailSendResult doInBackground(Void... params) {
            String email = mPhoneView.getText().toString();
            GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(ITunesPhoneActivity.this);
            GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
            if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
                EmailSmsSendParam sendParam = new EmailSmsSendParam();
                sendParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
                sendParam.setEmail(email);
                // Same derivation as the SMS case, with the email address in place of the phone
                // number after the fixed prefix.
                sendParam.setDatVc(DecryptUnit.MD5("YOUR_APP_SECRET_" + email));
                HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(ITunesPhoneActivity.this);
                return postAccessor.execute(ApiUrls.getUrl("/App/SendVerifyEmail"), JSON.toJSONString(sendParam), EmailSendResult.class);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(EmailSendResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result == null) {
                CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.err_network);
            } else {
                if (result != null && result.getR() == 200) {
                    CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.get_success);
                    mEmailSendResult = result;
                    startDelayTimer();
                } else {
                    CommonUnit.toastShow(ITunesPhoneActivity.this, APIErrParse.parse(ITunesPhoneActivity.this, result.getR()));
                }
            }
        }
    }

    /**
     * Runs two server calls in order, code verification and then the profile update, each stamped
     * with one server time fetched first; the second call happens only if the first returns 200.
     */
    class UpdateUserInfoTask extends AsyncTask<Void, Void, GreeRetInfo> {
        private MyProgressDialog myProgressDialog;
        private String mTextValue, mVerCodeValue;
        /**
         * Kept as a field so onPostExecute can tell a failed verification from a failed profile
         * update, since doInBackground returns null in both cases.
         */
        private GreeRetInfo mVerifyResult;

        public UpdateUserInfoTask(String textValue, String verCodeValue) {
            this.mTextValue = textValue;
            this.mVerCodeValue = verCodeValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(ITunesPhoneActivity.this);
            myProgressDialog.setMessage(R.string.submitting);
            myProgressDialog.show();
        }

        @Override
        protected GreeRetInfo doInBackground(Void... params) {
            // The time is fetched here through a JSONAccessor with no body, not through the helper
            // used by the send tasks.
            JSONAccessor jsonAccessor = new JSONAccessor(ITunesPhoneActivity.this, 2);
            GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
            if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
                HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(ITunesPhoneActivity.this);
                if (mRegisterPhone) {
                    SmsVerifyParam smsVerifyParam = new SmsVerifyParam();
                    smsVerifyParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
                    // Relies on the confirm handler having required a stored send result for the
                    // current mode before this task starts.
                    smsVerifyParam.setSmsId(mSmsSendResult.getSmsId());
                    smsVerifyParam.setSmsVc(mVerCodeValue);
                    mVerifyResult = postAccessor.execute(ApiUrls.getUrl("/App/SmsVerify"), JSON.toJSONString(smsVerifyParam), GreeRetInfo.class);
                } else {
                    EmailVerifyParam emailVerifyParam = new EmailVerifyParam();
                    emailVerifyParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
                    emailVerifyParam.setEmailId(mEmailSendResult.getEmailId());
                    emailVerifyParam.setEmailVc(mVerCodeValue);
                    mVerifyResult = postAccessor.execute(ApiUrls.getUrl("/App/EmailVerify"), JSON.toJSONString(emailVerifyParam), GreeRetInfo.class);
                }
                // Only after a 200 verification is the profile update built; otherwise null is
                // returned and onPostExecute reads mVerifyResult to choose the message.
                if (mVerifyResult != null && mVerifyResult.getR() == 200) {
                    EditUserInfoParam userInfoParam = new EditUserInfoParam();
                    userInfoParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
                    // Null nickname and open id are sent as empty strings, while the current tel
                    // and email are copied first so the field not being changed keeps its existing
                    // value.
                    userInfoParam.setNickName(mGetUserInfoResult.getNickName() == null ? "" : mGetUserInfoResult.getNickName());
                    userInfoParam.setOpenId(mGetUserInfoResult.getQqOpenId() == null ? "" : mGetUserInfoResult.getQqOpenId());
                    userInfoParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
                    userInfoParam.setTel(mGetUserInfoResult.getTel());
                    userInfoParam.setEmail(mGetUserInfoResult.getEmail());
                    // Only the field for the current mode is replaced with the new value, and only
                    // that mode's send id is attached.
                    if (mRegisterPhone) {
                        userInfoParam.setTel(mTextValue);
                        userInfoParam.setSmsId(mSmsSendResult.getSmsId());
                        userInfoParam.setEmail(mGetUserInfoResult.getEmail());
                    } else {
                        userInfoParam.setEmail(mTextValue);
                        userInfoParam.setEmailId(mEmailSendResult.getEmailId());
                        userInfoParam.setTel(mGetUserInfoResult.getTel());
                    }
                    userInfoParam.setUid(mGetUserInfoResult.getUid());
                    // Usernames beginning with "QQ" are sent with utype "QQ"; for all other
                    // usernames utype is left unset.
                    if (mGetUserInfoResult.getUname().substring(0, 2).equals("QQ")) {
                        uType = "QQ";
                        userInfoParam.setUtype(uType);
                    }
                    userInfoParam.check();
                    return postAccessor.execute(ApiUrls.getUrl("/App/ModUser"), JSON.toJSONString(userInfoParam), GreeRetInfo.class);
                }else{
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Messages are chosen in stage order: missing or failed verification first, then a missing
         * or failed update, so the user sees the earliest failure.
         */
        @Override
        protected void onPostExecute(GreeRetInfo result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (mVerifyResult == null) {
                CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.err_network);
            } else if (mVerifyResult.getR() != 200) {
                CommonUnit.toastShow(ITunesPhoneActivity.this, APIErrParse.parse(ITunesPhoneActivity.this, mVerifyResult.getR()));
            } else if (result == null) {
                CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.err_network);
            } else if (result.getR() == 200) {
                Intent intent = new Intent();
                if (mRegisterPhone) {
                    mGetUserInfoResult.setTel(mTextValue);
                } else {
                    mGetUserInfoResult.setEmail(mTextValue);
                }
                intent.putExtra("INTENT_ACTION", mGetUserInfoResult);
                ITunesPhoneActivity.this.setResult(Activity.RESULT_OK, intent);
                ITunesPhoneActivity.this.back();
            } else {
                CommonUnit.toastShow(ITunesPhoneActivity.this, APIErrParse.parse(ITunesPhoneActivity.this, result.getR()));
            }
        }
    }

    /**
     * A press that reaches the activity, meaning no view consumed it, hides the soft keyboard; the
     * event is still passed on to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both the focused view and its window token must exist, since hiding the keyboard needs
        // the token of the window that currently holds focus.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
