/*
 * Handles two account edits. commitUserInfo validates a new phone number or email and its
 * six-character verification code, then asks AccountModel to update the user's info.
 * ITunesPassword hashes the old and new passwords and asks AccountModel to change the password.
 * Each success moves the view on, and each validation failure shows one toast and returns before
 * any request.
 */
package com.talveren.smarthome.presenter.systemmanage;

import android.content.Context;
import android.text.TextUtils;

import com.talveren.common.api.entity.ChangePasswordParamEntity;
import com.talveren.common.api.entity.GetUserInfoResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.interfaces.IAccountModel;
import com.talveren.smarthome.interfaces.systemmanage.ISendVerifyView;
import com.talveren.smarthome.manager.AccountModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TunesPresenter {
    private Context mContext;
    private IAccountModel mAccountModel;
    private ISendVerifyView mTunesView;
    public TunesSendCode sendCode;
    public CanSendCode canSendCode;
    private final int MAX_SPACE_TIME_SECOND = 90;

    private int mCurrentTime = MAX_SPACE_TIME_SECOND;
    private boolean mRegisterPhone;

    public TunesPresenter(Context context, ISendVerifyView mITunesView) {
        mContext = context;
        mAccountModel = new AccountModel(mContext);
        mTunesView = mITunesView;
    }

    public void commitUserInfo(final String phone, final String mVerCode, Object SendResult, Boolean mRegisterPhone, boolean CanSendSms, final GetUserInfoResultEntity mGetUserInfoResultEntity) {
        if (mRegisterPhone) {
            if (TextUtils.isEmpty(phone)) {
                CommonUtil.toastShow(mContext, R.string.input_phone);
                return;
            } else if (SendResult == null) {
                CommonUtil.toastShow(mContext, R.string.please_get_phone_verifition_code);
                return;
            } else if (TextUtils.isEmpty(mVerCode)) {
                CommonUtil.toastShow(mContext, R.string.input_phone_verifition_code);
                return;
            } else if (mVerCode.length() != 6) {
                CommonUtil.toastShow(mContext, R.string.hint_vercode_should_be_6);
                return;
            }
        } else {
            Pattern emailer = Pattern.compile("^[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = emailer.matcher(phone);
            if (TextUtils.isEmpty(phone)) {
                CommonUtil.toastShow(mContext, R.string.input_email);
                return;
            } else if (!matcher.matches()) {
                CommonUtil.toastShow(mContext, R.string.email_formart_err);
                return;
            } else if (SendResult == null) {
                CommonUtil.toastShow(mContext, R.string.please_get_phone_verifition_code);
                return;
            } else if (TextUtils.isEmpty(mVerCode)) {
                CommonUtil.toastShow(mContext, R.string.input_phone_verifition_code);
                return;
            } else if (mVerCode.length() != 6) {
                CommonUtil.toastShow(mContext, R.string.hint_vercode_should_be_6);
                return;
            }
        }

        // This line is reached only after every check in the chosen branch passes. The mode flag,
        // the send result, the code and the current user info entity are passed on together.
        mAccountModel.UpdateUserInfo(mRegisterPhone, SendResult, mVerCode, phone, new AccountModel.ResultListener() {
            @Override
            public void success(Object result) {
                mTunesView.toActivity();
            }

            @Override
            public void fail(Object result) {

            }
        }, mGetUserInfoResultEntity);
    }

    public void ITunesPassword(String mOldPassword, String mPassword) {
        final ChangePasswordParamEntity mChangePasswordParamEntity = new ChangePasswordParamEntity();
        // Both passwords are hashed with the registration scheme, MD5 of (MD5 of the password plus
        // the password). Nothing here checks their length or whether they differ.
        mChangePasswordParamEntity.setPsw(DecryptUtil.MD5(DecryptUtil.MD5(mOldPassword) + mOldPassword));
        mChangePasswordParamEntity.setNewPsw(DecryptUtil.MD5(DecryptUtil.MD5(mPassword) + mPassword));
        mAccountModel.changeUserInfo(mChangePasswordParamEntity, new AccountModel.ResultListener() {
            @Override
            public void success(Object result) {
                // backActivity runs only on success, so a failed change leaves the screen as it
                // is.
                mTunesView.backActivity();
            }

            @Override
            public void fail(Object result) {
            }
        });
    }

    public interface TunesSendCode {
        void sendCode(Object result);
    }

    public interface CanSendCode {
        void setCanSendCode(boolean canSendCode);
    }

    public void setSendCode(TunesSendCode sendCode) {
        this.sendCode = sendCode;
    }

    public void SetCanSendCode(CanSendCode canSendCode) {
        this.canSendCode = canSendCode;
    }

}
