/*
 * Validates a feedback message and a reply email, sends both through IAccountModel, and returns to
 * the previous screen once the submission succeeds. Because it extends CommonPresenter, its screen
 * can also dismiss the keyboard on touch.
 */
package com.talveren.smarthome.presenter.systemmanage;

import android.content.Context;
import android.text.TextUtils;

import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.interfaces.IAccountModel;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.manager.AccountModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackPresenter extends CommonPresenter{
    private Context mContext;
    private IAccountModel mAccountModel;
    private ICommonView mFeedbackView;

    public FeedbackPresenter (Context context,ICommonView feedbackView) {
        mContext = context;
        mAccountModel = new AccountModel(mContext);
        mFeedbackView = feedbackView;
    }
    /**
     * Checks run in this order: content empty, email empty, email format. Only the first failure
     * is shown as a toast. The email uses the same pattern as the verification-code presenter.
     */
    public void Feedback(String feedbackContent,String feedbackEmail) {
        if (TextUtils.isEmpty(feedbackContent)) {
            CommonUtil.toastShow(mContext, R.string.input_feedback_content);
        } else if (TextUtils.isEmpty(feedbackEmail)) {
            CommonUtil.toastShow(mContext, R.string.input_feedback_email);
        } else {
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(feedbackEmail);
            if(!matcher.matches()){
                CommonUtil.toastShow(mContext, R.string.email_formart_err);
            } else {
                // The model gets the content at index 0 and the email at index 1.
                String[] str = {feedbackContent, feedbackEmail};
                mAccountModel.feedback(str, new AccountModel.ResultListener() {
                    @Override
                    public void success(Object t) {
                        mFeedbackView.backActivity();
                    }

                    @Override
                    public void fail(Object t) {

                    }
                });
            }
        }
    }

}
