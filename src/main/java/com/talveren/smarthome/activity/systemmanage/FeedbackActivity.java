/*
 * Takes feedback text and an email address and sends them through FeedbackPresenter, which also
 * hides the keyboard on touches. onCreate binds views and the submit listener, prefills the email
 * from GreeApplaction.mUserInfoUnit and then builds the presenter. The submit listener accepts
 * text that is non-empty and at most 1000 bytes in GBK before calling Feedback. Both ICommonView
 * result callbacks clear only the text box, keeping the email.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.presenter.systemmanage.FeedbackPresenter;

import java.io.UnsupportedEncodingException;

/**
 * description: 意见反馈界面
 *
 */
public class FeedbackActivity extends TitleActivity implements ICommonView {
    private EditText mContentView;
    private EditText etFeedbackEmail;
    private Button mSubmitButton;
    private FeedbackPresenter mFeedbackPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        setTitle(R.string.feedback);
        setBackVisible();
        findView();
        setListener();
        // Prefilled only when a non-empty email is stored, with the cursor placed at its end.
        if(!TextUtils.isEmpty(GreeApplaction.mUserInfoUnit.getUserEmail())) {
            etFeedbackEmail.setText(GreeApplaction.mUserInfoUnit.getUserEmail());

            etFeedbackEmail.setSelection(GreeApplaction.mUserInfoUnit.getUserEmail().length());
        }
        // Built after the listener is set; that is fine because the listener uses it only when
        // clicked, after onCreate.
        mFeedbackPresenter=new FeedbackPresenter(FeedbackActivity.this,this);
    }


    private void findView() {
        mContentView = (EditText) findViewById(R.id.feedback_content);
        mSubmitButton = (Button) findViewById(R.id.btn_submit);
        etFeedbackEmail= (EditText) findViewById(R.id.feedback_email_text);
    }

    private void setListener() {
        mSubmitButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                String content = mContentView.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    CommonUtil.toastShow(FeedbackActivity.this, R.string.input_feedback_suggest);
                    return;
                } else {
                    try {
                        // GBK takes one byte per ASCII character and two per Chinese character, so
                        // 500 Chinese characters (1000 bytes) pass and 501 (1002 bytes) are
                        // rejected.
                        if(content.getBytes("GBK").length>1000){
                            CommonUtil.toastShow(FeedbackActivity.this, R.string.edittext_input_length_limit);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The limit is checked again here so over-long text, already warned about
                    // above, is not sent; the email is trimmed and may be empty.
                    if(content.getBytes("GBK").length<=1000){
                        String feedbackEmail = etFeedbackEmail.getText().toString().trim();
                        mFeedbackPresenter.Feedback(content, feedbackEmail);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 点击其他位置时，收起输入法键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The presenter decides from the event whether to hide the keyboard for the focused view.
        mFeedbackPresenter.closeInputMethod(event,imm,getCurrentFocus());
        return super.onTouchEvent(event);
    }

    @Override
    public void initView() {

    }

    /**
     * 反馈成功，清空数据
     */
    @Override
    public void toActivity() {
        // Only the content is cleared; the email field keeps its value for another submission.
        mContentView.setText("");
    }

    /**
     * 反馈失败，清空数据
     */
    @Override
    public void backActivity() {
        mContentView.setText("");
    }
}
