/*
 * Runs a two-step identity check before password recovery: the user enters a phone number (when
 * CommonUnit.isZh is true) or an email address, asks for a code, then submits the 6-character
 * code. Each network step runs in its own AsyncTask, which first fetches server time, builds a
 * request stamped with it, posts it as JSON and treats a reply with r == 200 as success. A
 * successful send stores its result in mSmsSendResult or mEmailSendResult and starts a 90-second
 * lockout on resending. Confirming needs that stored result, and on success opens
 * ForGetPasswordActivity with the returned id and the entered address.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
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
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeGetSeverTime;
import com.talveren.smarthome.net.data.APIErrParse;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.EmailSendResult;
import com.talveren.smarthome.net.data.EmailSmsSendParam;
import com.talveren.smarthome.net.data.EmailVerifyParam;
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

public class GetSmsCodeActivity extends TitleActivity {

    private Button mConfimButton;
    private TextView mGetAgainButton;
    private EditText mVerCodeView;
    private EditText mPhoneView;
    /**
     * Set only by a successful SendSmsTask. Its sms id goes into the verify request and on to the
     * next screen, so the confirm button refuses to verify while this is null.
     */
    private SmsSendResult mSmsSendResult;
    
    /**
     * Email counterpart of mSmsSendResult, set only by a successful SendEmailTask and read for its
     * email id.
     */
    private EmailSendResult mEmailSendResult;

    /**
     * Cleared when the countdown starts and set again when it runs out. While it is false, taps on
     * the resend button do nothing, for both the SMS flow and the email flow.
     */
    private boolean mCanSendSms = true;

    
    /**
     * Non-null exactly while a countdown runs. startDelayTimer checks it so that no second timer
     * starts, and cancelTimer sets it back to null.
     */
    private Timer mTimer;
    private final int MAX_SPACE_TIME_SECOND = 90;
    /**
     * Seconds left in the lockout, shown on the resend button and reset to the maximum once the
     * countdown finishes.
     */
    private int mCurrentTime = MAX_SPACE_TIME_SECOND;
    /**
     * Chooses the phone/SMS flow (true) or the email flow (false) for every check, hint and
     * request in this screen.
     */
    private boolean mRegisterPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_sms_code_layout);
        setTitle(R.string.forget_password);
        setBackVisible();
        // findView must run before setListener and initView, because both of them use the views.
        // init must run before initView, because the hint depends on mRegisterPhone.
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
    
    private void init(){
        mRegisterPhone = CommonUnit.isZh(this);
    }
    
    

    private void setListener() {
        mGetAgainButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The whole click is ignored during the lockout, so no toast appears either.
                if (mCanSendSms) {
                    if(mRegisterPhone){
                        if(TextUtils.isEmpty(mPhoneView.getText().toString())){
                            CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_phone);
                        }
                        else if (mPhoneView.getText().toString().length() != 11 || !mPhoneView.getText().toString().startsWith("1")) {
                            CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.phone_formart_err);
                        } else {
                            new SendSmsTask().execute();
                        }
                    }
                    else{
                        Pattern emailPatter = Pattern.compile(
                                "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$",Pattern.CASE_INSENSITIVE);
                        Matcher matcher = emailPatter.matcher(mPhoneView.getText().toString());
                        if(TextUtils.isEmpty(mPhoneView.getText().toString())){
                            CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_email);
                        }
                        else if (!matcher.matches()) {   
                            CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.email_formart_err);
                        } 
                        else {
                            new SendEmailTask().execute();
                        }
                    }
                }

            }
        });

        mConfimButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Checks run in order (address present, code requested, code present, exactly 6
                // characters), and only the first failing check shows a toast.
                if(mRegisterPhone){
                    if(TextUtils.isEmpty(mPhoneView.getText().toString())){
                        CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_phone);
                    }
                    else if (null == mSmsSendResult) {
                        CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.please_get_phone_verifition_code);
                    } else if (TextUtils.isEmpty(mVerCodeView.getText().toString())) {
                        CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_phone_verifition_code);
                    } else if (mVerCodeView.getText().toString().length() != 6) {
                        CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.hint_vercode_should_be_6);
                    } else {
                        // The typed code reaches doInBackground as params[0].
                        new CodeAuthenticationTask().execute(mVerCodeView.getText().toString());
                    }
                }
                else{
                    
                    Pattern emailPatter = Pattern.compile(
                            "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$",Pattern.CASE_INSENSITIVE);
                    Matcher matcher = emailPatter.matcher(mPhoneView.getText().toString());
                    if(TextUtils.isEmpty(mPhoneView.getText().toString())){
                        CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_email);
                    }
                    else if (!matcher.matches()) {
                        CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.email_formart_err);
                    }
                    else if (null == mEmailSendResult) {
                        CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.please_get_phone_verifition_code);
                    } else if (TextUtils.isEmpty(mVerCodeView.getText().toString())) {
                        CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_phone_verifition_code);
                    } else if (mVerCodeView.getText().toString().length() != 6) {
                        CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.hint_vercode_should_be_6);
                    } else {
                        new EmailCodeAuthenticationTask().execute(mVerCodeView.getText().toString());
                    }
                }
            }
        });
    }
    
    private void initView(){
        if(mRegisterPhone){
            mPhoneView.setHint(R.string.phone);
        }
        else{
            mPhoneView.setHint(R.string.email);
        }
    }

    /**
     * The null check keeps a second timer from starting while one runs. With a delay of 0 and a
     * period of 1000 ms, the first tick fires at once and lowers 90 to 89. The 90th tick shows 0,
     * and the 91st re-enables resending, about 90 seconds after the start.
     */
    private void startDelayTimer() {
        if (null == mTimer) {
            mCanSendSms = false;
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own thread, so the counter, the flag
                    // and the button text are all changed on the main thread through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentTime > 0) {
                                mCurrentTime--;
                                mGetAgainButton.setText(getString(R.string.receiver_sms_space_time, mCurrentTime));
                            } else {
                                mCanSendSms = true;
                                mGetAgainButton.setText(R.string.get_phone_verifition_code);
                                // cancelTimer sets mTimer to null, so the next successful send can
                                // start a fresh countdown from the reset value.
                                cancelTimer();
                                mCurrentTime = MAX_SPACE_TIME_SECOND;
                            }
                        }
                    });

                }
            }, 0, 1000);
        }
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the per-second ticks so they no longer touch the views after the activity is
        // destroyed.
        cancelTimer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                closeInputMethod();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, so the keyboard is hidden only when
        // a focused window token exists.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    class SendSmsTask extends AsyncTask<Void, Void, SmsSendResult> {

        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(GetSmsCodeActivity.this);
            myProgressDialog.setMessage(R.string.get_phone_verifition_code);
            myProgressDialog.show();
        }

        @Override
        protected SmsSendResult doInBackground(Void... params) {
            SmsSendResult result = null;
            String tel = mPhoneView.getText().toString();
            GreeGetSeverTime getSeverTime = new GreeGetSeverTime(GetSmsCodeActivity.this);
            GreeServerTimeResult timeResult = getSeverTime.get();
            if (null != timeResult && timeResult.getR() == 200) {
                PhoneSmsSendParam param = new PhoneSmsSendParam();
                param.setApi(new APIInfo(timeResult.getTime()));
                param.setTel(tel);
                // The datVc field carries the MD5 digest of a fixed prefix joined with the phone
                // number.
                String md5 = DecryptUnit.MD5("APP_SECRET_PLACEHOLDER_" + tel);
                param.setDatVc(md5);
                HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(GetSmsCodeActivity.this);
                result = postAccessor.execute(ApiUrls.getUrl("/App/SendSms"), JSON.toJSONString(param),
                        SmsSendResult.class);
            }
            return result;
        }

        @Override
        protected void onPostExecute(SmsSendResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (null == result) {
                CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.err_network);
            } else if (null != result && result.getR() == 200) {
                CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.get_success);
                mSmsSendResult = result;
                // Only a successful send starts the lockout, so after a failure the user can ask
                // again right away.
                startDelayTimer();
            } else {
                CommonUnit.toastShow(GetSmsCodeActivity.this, APIErrParse.parse(GetSmsCodeActivity.this, result.getR()));
            }
        }

    }
    
    /**
     * Same steps as SendSmsTask, but it posts the email address to /App/SendVerifyEmail and fills
     * mEmailSendResult. Both tasks share mCanSendSms and the single countdown timer.
     */
    class SendEmailTask extends AsyncTask<Void, Void, EmailSendResult> {

        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(GetSmsCodeActivity.this);
            myProgressDialog.setMessage(R.string.get_phone_verifition_code);
            myProgressDialog.show();
        }

        @Override
        protected EmailSendResult doInBackground(Void... params) {
            EmailSendResult result = null;
            String email = mPhoneView.getText().toString();
            GreeGetSeverTime getSeverTime = new GreeGetSeverTime(GetSmsCodeActivity.this);
            GreeServerTimeResult timeResult = getSeverTime.get();
            if (null != timeResult && timeResult.getR() == 200) {
                EmailSmsSendParam param = new EmailSmsSendParam();
                param.setApi(new APIInfo(timeResult.getTime()));
                param.setEmail(email);
                // Same digest scheme as the SMS request, but applied to the email address.
                String md5 = DecryptUnit.MD5("APP_SECRET_PLACEHOLDER_" + email);
                param.setDatVc(md5);
                HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(GetSmsCodeActivity.this);
                result = postAccessor.execute(ApiUrls.getUrl("/App/SendVerifyEmail"), JSON.toJSONString(param),
                        EmailSendResult.class);
            }
            return result;
        }

        @Override
        protected void onPostExecute(EmailSendResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (null == result) {
                CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.err_network);
            } else if (null != result && result.getR() == 200) {
                CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.get_success);
                mEmailSendResult = result;
                startDelayTimer();
            } else {
                CommonUnit.toastShow(GetSmsCodeActivity.this, APIErrParse.parse(GetSmsCodeActivity.this, result.getR()));
            }
        }

    }

    /**
     * Sends the typed code together with the sms id from the earlier send, so the server can match
     * the code to that message.
     */
    class CodeAuthenticationTask extends AsyncTask<String, Void, GreeRetInfo> {

        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(GetSmsCodeActivity.this);
            myProgressDialog.setMessage(R.string.registering);
            myProgressDialog.show();
        }

        @Override
        protected GreeRetInfo doInBackground(String... params) {
            GreeRetInfo greeRetInfo = null;
            GreeGetSeverTime getSeverTime = new GreeGetSeverTime(GetSmsCodeActivity.this);
            GreeServerTimeResult timeResult = getSeverTime.get();
            if (null != timeResult && timeResult.getR() == 200) {
                HttpPostStringParamAccessor smsVerify = new HttpPostStringParamAccessor(GetSmsCodeActivity.this);
                SmsVerifyParam verifyParam = new SmsVerifyParam();
                verifyParam.setApi(new APIInfo(timeResult.getTime()));
                // mSmsSendResult is non-null here because the confirm click starts this task only
                // after that check passes.
                verifyParam.setSmsId(mSmsSendResult.getSmsId());
                verifyParam.setSmsVc(params[0]);
                greeRetInfo = smsVerify.execute(ApiUrls.getUrl("/App/SmsVerify"), JSON.toJSONString(verifyParam),
                        GreeRetInfo.class);
            }
            return greeRetInfo;
        }

        @Override
        protected void onPostExecute(GreeRetInfo result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (null == result) {
                CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.err_network);
            } else if (null != result && result.getR() == 200) {
                // The next screen receives the sms id under "INTENT_ACTION" and the phone text as
                // it is now under "INTENT_NAME". This activity stays on the back stack.
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", mSmsSendResult.getSmsId());
                intent.putExtra("INTENT_NAME", mPhoneView.getText().toString());
                intent.setClass(GetSmsCodeActivity.this, ForGetPasswordActivity.class);
                startActivity(intent);
            } else {
                CommonUnit.toastShow(GetSmsCodeActivity.this, APIErrParse.parse(GetSmsCodeActivity.this, result.getR()));
            }
        }

    }
    
    
    /**
     * Email counterpart of CodeAuthenticationTask: it pairs the email id from SendEmailTask with
     * the typed code and posts them to /App/EmailVerify.
     */
    class EmailCodeAuthenticationTask extends AsyncTask<String, Void, GreeRetInfo> {

        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(GetSmsCodeActivity.this);
            myProgressDialog.setMessage(R.string.registering);
            myProgressDialog.show();
        }

        @Override
        protected GreeRetInfo doInBackground(String... params) {
            GreeRetInfo greeRetInfo = null;
            GreeGetSeverTime getSeverTime = new GreeGetSeverTime(GetSmsCodeActivity.this);
            GreeServerTimeResult timeResult = getSeverTime.get();
            if (null != timeResult && timeResult.getR() == 200) {
                HttpPostStringParamAccessor emailVerify = new HttpPostStringParamAccessor(GetSmsCodeActivity.this);
                EmailVerifyParam verifyParam = new EmailVerifyParam();
                verifyParam.setApi(new APIInfo(timeResult.getTime()));
                verifyParam.setEmailId(mEmailSendResult.getEmailId());
                verifyParam.setEmailVc(params[0]);
                greeRetInfo = emailVerify.execute(ApiUrls.getUrl("/App/EmailVerify"), JSON.toJSONString(verifyParam),
                        GreeRetInfo.class);
            }
            return greeRetInfo;
        }

        @Override
        protected void onPostExecute(GreeRetInfo result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (null == result) {
                CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.err_network);
            } else if (null != result && result.getR() == 200) {
                Intent intent = new Intent();
                // The email id goes under the same "INTENT_ACTION" key that the SMS flow uses for
                // its sms id, so ForGetPasswordActivity receives one shape of extras from either
                // flow.
                intent.putExtra("INTENT_ACTION", mEmailSendResult.getEmailId());
                intent.putExtra("INTENT_NAME", mPhoneView.getText().toString());
                intent.setClass(GetSmsCodeActivity.this, ForGetPasswordActivity.class);
                startActivity(intent);
            } else {
                CommonUnit.toastShow(GetSmsCodeActivity.this, APIErrParse.parse(GetSmsCodeActivity.this, result.getR()));
            }
        }

    }

}
