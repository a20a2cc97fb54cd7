/*
 * Handles password recovery by phone or email in two steps. VerifyCode checks the address, a
 * request id and the six-character code, then asks AccountModel to verify them. On success it
 * passes the reply to the SendCode callback and moves the view on. ChangePwd then checks the new
 * password against its confirmation and sends a hashed password with the same address and id. In
 * both steps mRegisterPhone chooses between the phone entities and the email entities.
 */
package com.talveren.smarthome.presenter.systemmanage;

import android.content.Context;
import android.text.TextUtils;

import com.talveren.common.api.SmsAndEmailCheckApi;
import com.talveren.common.api.entity.EmailFoegetPasswordParamEntity;
import com.talveren.common.api.entity.EmailRegisterParamEntity;
import com.talveren.common.api.entity.FoegetPasswordParamEntity;
import com.talveren.common.api.entity.PhoneRegisterParamEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.interfaces.systemmanage.ISendVerifyView;
import com.talveren.smarthome.manager.AccountModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordPresenter {

    private Context mContext;
    private ISendVerifyView mDelayTimer;
    private boolean mCanSendSms = true;
    private SmsAndEmailCheckApi mSmsAndEmailCheckApi;
    private EmailRegisterParamEntity mEmailRegisterParamEntity;
    private PhoneRegisterParamEntity mPhoneRegisterParamEntity;
    private AccountModel mSendCode;
    private SendCode sendCode;
    public  ForgetPasswordPresenter(Context context, ISendVerifyView DelayTimer){
        mContext=context;
        mSendCode = new AccountModel(mContext);
        mDelayTimer = DelayTimer;
        mSmsAndEmailCheckApi = new SmsAndEmailCheckApi(mContext,
                GreeCommonApplication.mSettingUnit.getRestApiHost());
    }

    /**
     * mPhone holds either a phone number or an email address, and id holds the matching request
     * id. The phone branch checks, in order, for an empty number, a zero id, an empty code and a
     * code whose length is not 6. The email branch adds the address-pattern check after the empty
     * check. The first failing check shows a toast and stops.
     */
    public void VerifyCode(boolean mRegisterPhone,String mPhone,String VerifyCode,long id) {
       if(mRegisterPhone){

           if (TextUtils.isEmpty(mPhone)) {
               CommonUtil.toastShow(mContext, R.string.input_phone);
           } else if (id == 0) {
               CommonUtil.toastShow(mContext,
                       R.string.please_get_phone_verifition_code);
           } else if (TextUtils.isEmpty(VerifyCode)) {
               CommonUtil.toastShow(mContext, R.string.input_phone_verifition_code);
           } else if (VerifyCode.length() != 6) {
               CommonUtil.toastShow(mContext,
                       R.string.hint_vercode_should_be_6);
           } else {
               // The entity is kept in a field and passed as the last argument to verifyCode.
               mPhoneRegisterParamEntity = new PhoneRegisterParamEntity();
               mPhoneRegisterParamEntity.setTel(mPhone);
               mPhoneRegisterParamEntity.setSmsId(id);

               mSendCode.verifyCode(mRegisterPhone, VerifyCode, new AccountModel.ResultListener() {
                   @Override
                   public void success(Object t) {
                       // The reply is forwarded before toActivity and backActivity change screens.
                       // This needs setSendCode to have been called, because sendCode is used
                       // without a null check.
                       sendCode.sendCode(t);
                       mDelayTimer.toActivity();
                       mDelayTimer.backActivity();
                   }

                   @Override
                   public void fail(Object t) {

                   }
               }, mPhoneRegisterParamEntity);

           }
       }

        else {
           Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", Pattern.CASE_INSENSITIVE);
           Matcher matcher = pattern.matcher(mPhone);
           if (TextUtils.isEmpty(mPhone)) {
               CommonUtil.toastShow(mContext, R.string.input_email);
           } else if (!matcher.matches()) {
               CommonUtil.toastShow(mContext, R.string.email_formart_err);
           } else if (id == 0) {
               CommonUtil.toastShow(mContext,
                       R.string.please_get_phone_verifition_code);
           } else if (TextUtils.isEmpty(VerifyCode)) {
               CommonUtil.toastShow(mContext, R.string.input_phone_verifition_code);
           } else if (VerifyCode.length() != 6) {
               CommonUtil.toastShow(mContext,
                       R.string.hint_vercode_should_be_6);
           } else {
               mEmailRegisterParamEntity = new EmailRegisterParamEntity();
               mEmailRegisterParamEntity.setEmail(mPhone);
               mEmailRegisterParamEntity.setEmailId(id);

               mSendCode.verifyCode(mRegisterPhone, VerifyCode, new AccountModel.ResultListener() {
                   @Override
                   public void success(Object t) {
                       sendCode.sendCode(t);
                       mDelayTimer.toActivity();
                       mDelayTimer.backActivity();
                   }

                   @Override
                   public void fail(Object t) {

                   }
               }, mEmailRegisterParamEntity);
           }
       }
    }

    /**
     * mPhoneNum holds the phone number or email address, and mSmsID the matching request id, as
     * used in VerifyCode. Nothing is sent unless inputMessageCompletion passes, and success only
     * calls toActivity.
     */
    public void ChangePwd(boolean mRegisterPhone,String mPasswordView ,String mConfirmPasswordView,long mSmsID,String mPhoneNum) {
        if (inputMessageCompletion(mPasswordView, mConfirmPasswordView, mContext)) {
            if(mRegisterPhone){
                final FoegetPasswordParamEntity changePasswordParam = new FoegetPasswordParamEntity();
                changePasswordParam.setTel(mPhoneNum);
                changePasswordParam.setSmsId(mSmsID);
                // The new password is sent as MD5 of (the password's MD5 string followed by the
                // password itself). For abcdef, the inner digest has abcdef appended before the
                // outer hash is taken.
                changePasswordParam.setNewPsw(
                        DecryptUtil.MD5(DecryptUtil
                                .MD5(mPasswordView) + mPasswordView));
                mSendCode.resetUserPassword(mRegisterPhone, changePasswordParam, new AccountModel.ResultListener() {
                    @Override
                    public void success(Object t) {
                        mDelayTimer.toActivity();
                    }

                    @Override
                    public void fail(Object t) {

                    }
                });
            }
            else{
                final EmailFoegetPasswordParamEntity changePasswordParam = new EmailFoegetPasswordParamEntity();
                changePasswordParam.setEmail(mPhoneNum);
                changePasswordParam.setEmailId(mSmsID);
                // Uses the same hash as the phone branch, so both recovery paths send the password
                // in the same form.
                changePasswordParam.setNewPsw(
                        DecryptUtil.MD5(DecryptUtil
                                .MD5(mPasswordView) + mPasswordView));
                mSendCode.resetUserPassword(mRegisterPhone, changePasswordParam, new AccountModel.ResultListener() {
                    @Override
                    public void success(Object t) {
                        mDelayTimer.toActivity();
                    }

                    @Override
                    public void fail(Object t) {

                    }
                });
            }

        }
    }

    /**
     * Returns true only when the password is not empty, has at least 6 characters and equals the
     * confirmation. For example, abc12 fails the length check, and abcdef with confirmation abcdeg
     * fails the match check. Only the first failed rule is shown as a toast.
     */
    private boolean inputMessageCompletion(String mNewPasswordView,String mConfirmPasswordView,Context mContext) {
        boolean block = false;
        if (TextUtils.isEmpty(mNewPasswordView)) {
            CommonUtil.toastShow(mContext,
                    R.string.input_new_password);
        } else if (mNewPasswordView.length() < 6) {
            CommonUtil.toastShow(mContext,
                    R.string.hint_password_at_least_6);
        } else if (!mNewPasswordView.equals(mConfirmPasswordView)) {
            CommonUtil.toastShow(mContext,
                    R.string.password_not_equal_registeer);
        } else {
            block = true;
        }
        return block;
    }

    public void setSendCode(SendCode sendCode){
        this.sendCode=sendCode;
    }

    public interface SendCode{
        <T> void sendCode(T t);
    }
}
