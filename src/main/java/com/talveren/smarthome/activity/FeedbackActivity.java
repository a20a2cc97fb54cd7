/*
 * Collects a feedback text and a contact email, checks them on the UI thread, and sends them from
 * a background task. A click on submit validates in a fixed order: content present, email present,
 * then email format. Only when all three pass does it start UpdateFeebBackTask with the pair
 * {content, email}. The task first fetches the server time, then posts a signed JSON body that
 * also carries the token, id and name from the application-wide user info. A progress dialog
 * covers the request, and the screen closes only on a 200 reply; every other outcome becomes a
 * toast.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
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
import com.talveren.smarthome.net.data.FeedbackParam;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends TitleActivity {
    /** 意见反馈内容 */
    private EditText mContentView;
    /**
     * Contact email field; it must be non-empty before anything is sent, but it is checked only
     * after the content.
     */
    private EditText etFeedbackEmail;
    /** 提交 */
    private Button mSubmitButton;

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics calls are paired: onResume starts the page session and onPause ends it, so
        // each needs the other to stay.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.feedback_layout);
        this.setTitle(R.string.feedback);
        this.setBackVisible();
        // findView must run before setListener, because the listener is attached to mSubmitButton,
        // which findView assigns.
        this.findView();
        this.setListener();
    }

    private void findView() {
        mContentView = (EditText) findViewById(R.id.feedback_content);
        mSubmitButton = (Button) findViewById(R.id.btn_submit);
        etFeedbackEmail = (EditText) findViewById(R.id.feedback_email_text);
    }

    private void setListener() {
        mSubmitButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The content is checked untrimmed, so whitespace-only text counts as non-empty,
                // while the email is trimmed before it is matched.
                String content = mContentView.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    if (!TextUtils.isEmpty(etFeedbackEmail.getText().toString())) {
                        String feedbackEmail = etFeedbackEmail.getText().toString().trim();
                        Pattern p = Pattern.compile("^[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$",
                                Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(feedbackEmail);
                        if (m.matches()) {
                            // The order is fixed: doInBackground reads index 0 as the note and
                            // index 1 as the email.
                            String[] str = new String[] { content, feedbackEmail };
                            new UpdateFeebBackTask().execute(new String[][] { str });
                        } else
                            CommonUnit.toastShow(FeedbackActivity.this, R.string.email_formart_err);
                    } else
                        CommonUnit.toastShow(FeedbackActivity.this, R.string.input_feedback_email);
                } else
                    CommonUnit.toastShow(FeedbackActivity.this, R.string.input_feedback_content);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space hides the keyboard; returning super keeps the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) closeInputMethod();
        return super.onTouchEvent(event);
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the window token of the focused view, so nothing happens without focus;
        // HIDE_NOT_ALWAYS leaves a keyboard open if the user explicitly forced it open.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs the two-request submit off the UI thread; the dialog is created in onPreExecute and
     * dismissed in onPostExecute, both of which run on the UI thread.
     */
    private class UpdateFeebBackTask extends AsyncTask<String[], Void, GreeRetInfo> {

        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(FeedbackActivity.this);
            myProgressDialog.setMessage(R.string.submitting);
            myProgressDialog.show();
        }

        @Override
        protected void onPostExecute(GreeRetInfo result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            // A null result includes the case where the time request did not return 200, because
            // the post is then skipped; it is shown as a network error. Any code other than 200 is
            // turned into a message by APIErrParse.
            if (result == null)
                CommonUnit.toastShow(FeedbackActivity.this, R.string.err_network);
            else if (result != null && result.getR() == 200) {
                CommonUnit.toastShow(FeedbackActivity.this, R.string.submit_success);
                // The screen closes only on success, so the typed text stays in place after any
                // failure.
                back();
            } else
                CommonUnit.toastShow(FeedbackActivity.this, APIErrParse.parse(FeedbackActivity.this, result.getR()));
        }

        @Override
        protected GreeRetInfo doInBackground(String[]... params) {
            GreeRetInfo greeRetInfo = null;

            JSONAccessor jsonAccessor = new JSONAccessor(FeedbackActivity.this,2);

            // The server time is fetched first because it feeds the APIInfo of the feedback body;
            // if this call fails or its code is not 200, the task returns null without posting.
            GreeServerTimeResult serverTimeResult = jsonAccessor.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);

            if (serverTimeResult != null && serverTimeResult.getR() == 200) {
                HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(FeedbackActivity.this);

                FeedbackParam feedbackParam = new FeedbackParam();

                feedbackParam.setApi(new APIInfo(serverTimeResult.getTime()));
                feedbackParam.setNote(params[0][0]);
                feedbackParam.setEmail(params[0][1]);
                feedbackParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
                feedbackParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
                feedbackParam.setUserName(GreeApplaction.mUserInfoUnit.getUserName());
                // datVc is an MD5 over a fixed prefix followed by token, uid, email and tel,
                // joined by underscores in that order; it reads the getters, so the setters above
                // must run first.
                feedbackParam.setDatVc(DecryptUnit.MD5("YOUR_FEEDBACK_SALT" + "_" + feedbackParam.getToken() + "_" + feedbackParam.getUid() + "_"
                        + feedbackParam.getEmail() + "_" + feedbackParam.getTel()));

                // The parameter object is serialized with fastjson and posted as a string body,
                // and the parsed reply is what onPostExecute inspects.
                greeRetInfo = httpPostStringParamAccessor.execute(ApiUrls.getUrl("/App/Feedback"), JSON.toJSONString(feedbackParam), GreeRetInfo.class);
            }
            return greeRetInfo;
        }
    }
}
