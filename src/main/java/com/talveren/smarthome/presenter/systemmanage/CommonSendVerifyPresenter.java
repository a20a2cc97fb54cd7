/*
 * Checks a phone number or email address typed by the user and, if it is valid, asks AccountModel
 * to send a verification code to it. On success the view's delay timer starts and the server reply
 * goes to the CommonSendCode callback set through setSendCode. Invalid input shows a toast and
 * nothing is sent.
 */
package com.talveren.smarthome.presenter.systemmanage;

import android.content.Context;
import android.text.TextUtils;

import com.talveren.common.api.entity.EmailRegisterParamEntity;
import com.talveren.common.api.entity.PhoneRegisterParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.interfaces.systemmanage.ISendVerifyView;
import com.talveren.smarthome.manager.AccountModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonSendVerifyPresenter {
    private Context mContext;
    private AccountModel msendVerifyModel;
    private ISendVerifyView msendVerifyView;
    private boolean mCanSendSms=true;
    CommonSendCode sendCode;

    public CommonSendVerifyPresenter( ISendVerifyView mSendVerifyView,Context context){
        mContext=context;
        msendVerifyModel = new AccountModel(context);
        msendVerifyView=mSendVerifyView;
    }

    /**
     * Nothing happens unless the mCanSendSms argument is true. mRegisterPhone chooses between the
     * phone branch and the email branch.
     */
    public void sendVerifyCode(String phoneOrEmail,Boolean mRegisterPhone,Boolean mCanSendSms) {
        if (mCanSendSms) {
            if (mRegisterPhone) {
                if (TextUtils.isEmpty(phoneOrEmail)) {
                    CommonUtil.toastShow(mContext, R.string.input_phone);
                } else if ((phoneOrEmail.length() != 11) || !phoneOrEmail.startsWith("1")) {
                    CommonUtil.toastShow(mContext, R.string.phone_formart_err);
                } else {
                    PhoneRegisterParamEntity phoneRegisterParamEntity = new PhoneRegisterParamEntity();
                    phoneRegisterParamEntity.setTel(phoneOrEmail);
                    msendVerifyModel.sendVerify(mRegisterPhone, phoneRegisterParamEntity, new AccountModel.ResultListener() {
                        @Override
                        public void success(Object t) {
                            msendVerifyView.startDelayTimer();
                            // Calls the callback without a null check, so setSendCode must have
                            // been called before a request can succeed.
                            sendCode.sendCode(t);
                        }

                        @Override
                        public void fail(Object t) {

                        }
                    });
                }
            } else {
                Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(phoneOrEmail);
                if (TextUtils.isEmpty(phoneOrEmail)) {
                    CommonUtil.toastShow(mContext, R.string.input_email);
                } else if(!matcher.matches()){
                    CommonUtil.toastShow(mContext, R.string.email_formart_err);
                } else {
                    final EmailRegisterParamEntity emailRegisterParamEntity = new EmailRegisterParamEntity();
                    emailRegisterParamEntity.setEmail(phoneOrEmail);
                    msendVerifyModel.sendVerify(mRegisterPhone,emailRegisterParamEntity, new AccountModel.ResultListener() {
                        @Override
                        public void success(Object t) {
                            msendVerifyView.startDelayTimer();
                            sendCode.sendCode(t);
                        }

                        @Override
                        public void fail(Object t) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Registers the receiver of a successful send reply; it replaces any earlier receiver.
     */
    public void setSendCode(CommonSendCode sendCode){
        this.sendCode=sendCode;
    }

    public interface CommonSendCode{
        <T> void sendCode(T t);
    }

}
