/*
 * Validates the registration form and, once every check passes, builds a phone or email
 * registration request and hands it to AccountModel.isCheckAccountAvailable. The constructor fixes
 * the mode once in key. Register picks the contact check from key and runs it before checkOther.
 * The first failing check shows a toast and no request is sent. ResultListener callbacks either
 * move the view on or toast the server error.
 */
package com.talveren.smarthome.presenter.systemmanage;

import android.content.Context;
import android.text.TextUtils;

import com.talveren.common.api.entity.APIErrParseEntity;
import com.talveren.common.api.entity.EmailRegisterParamEntity;
import com.talveren.common.api.entity.LoginResultEntity;
import com.talveren.common.api.entity.PhoneRegisterParamEntity;
import com.talveren.common.api.entity.SmsSendResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.interfaces.IAccountModel;
import com.talveren.smarthome.interfaces.systemmanage.IRegisterView;
import com.talveren.smarthome.manager.AccountModel;

import java.util.regex.Pattern;

public class RegisterPresenter extends CommonPresenter {

    private IRegisterView mRegisterView;
    private IAccountModel mAccountModel;
    private Context mContext;
    /**
     * Set only in the constructor: true selects phone registration, false selects email. It also
     * decides which contact check Register runs and is passed on to isCheckAccountAvailable.
     */
    private boolean key;//判断是手机注册还是邮箱注册
    public RegisterPresenter(IRegisterView view,final Context context) {
        mContext=context;
        // Phone mode needs CommonUtil.isZh to report true and the configured server host to equal
        // this exact string; any other combination gives email mode.
        key=CommonUtil.isZh(mContext)&&(GreeCommonApplication.mSettingUnit.getServerHost().equals("dis.vendor.example"));
        mRegisterView = view;
        mAccountModel = new AccountModel(mContext);
    }
    public void Register(String UserName,final String PhoneNum, String password, String mPasswordConfim){
        // The && short-circuits, so a bad phone number or email shows only its own toast and
        // checkOther does not run. In email mode PhoneNum holds the address.
        if ((key?checkPhone(PhoneNum):checkEmail(PhoneNum)) && checkOther(UserName, password, mPasswordConfim)) {
            if (key) {
                final PhoneRegisterParamEntity registerParam=new PhoneRegisterParamEntity();
                // The typed password is replaced by MD5 of (MD5 of the password followed by the
                // password itself); TunesPresenter uses the same scheme.
                registerParam.setPsw(DecryptUtil.MD5(DecryptUtil.MD5(password) + password));
                registerParam.setTel(PhoneNum);
                registerParam.setUname(UserName);
                mAccountModel.isCheckAccountAvailable(key, registerParam, new AccountModel.ResultListener() {
                    @Override
                    public void success(Object result) {
                            // The success result is cast to SmsSendResultEntity and handed to the
                            // view together with the request entity.
                            mRegisterView.startActivity(registerParam,(SmsSendResultEntity)result);
                    }

                    @Override
                    public void fail(Object result) {
                    }
                });
            }else{
                final EmailRegisterParamEntity registerParam=new EmailRegisterParamEntity();
                registerParam.setPsw(DecryptUtil.MD5(DecryptUtil.MD5(password) + password));
                registerParam.setEmail(PhoneNum);
                registerParam.setUname(UserName);
                registerParam.setEmailId(88888L);
                mAccountModel.isCheckAccountAvailable(key, registerParam, new AccountModel.ResultListener() {
                    @Override
                    public void success(Object result) {
                        mRegisterView.startActivity();
                    }

                    @Override
                    public void fail(Object result) {
                        // A failure carries a LoginResultEntity; APIErrParseEntity.parse turns its
                        // r code into the message that is toasted.
                        LoginResultEntity registResult=(LoginResultEntity) result;
                        CommonUtil.toastShow(mContext, APIErrParseEntity.parse(mContext,registResult.getR()));
                    }
                });
            }
        }
    }
    private boolean checkPhone(String PhoneNum) {
        boolean b = false;
        if (TextUtils.isEmpty(PhoneNum)) {
            CommonUtil.toastShow(mContext, R.string.input_phone);
        } else if (!Pattern.matches("^1[0-9]{10}$",PhoneNum)) {
            CommonUtil.toastShow(mContext, R.string.phone_formart_err);
        } else {
            b = true;
        }
        return b;
    }
    private boolean checkEmail(String PhoneNum){
        boolean b = false;
        String email =PhoneNum;
        if (TextUtils.isEmpty(email)) {
            CommonUtil.toastShow(mContext, R.string.input_email);
        } else {
            boolean isMatch = Pattern.matches("^[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", email.replaceAll(" ", ""));
            if (!isMatch) {
                CommonUtil.toastShow(mContext, R.string.email_formart_err);
            } else {
                b = true;
            }
        }
        return b;
    }
    private boolean checkOther(String UserName, String password, String mPasswordConfim) {
        boolean b = false;
        if (TextUtils.isEmpty(UserName)) {
            CommonUtil.toastShow(mContext, R.string.input_name);
        }else if(!Pattern.matches("^[a-zA-Z0-9][a-zA-Z0-9_\\.]{2,19}$", UserName)){
            CommonUtil.toastShow(mContext,R.string.username_formart_err);
        } else if (TextUtils.isEmpty(password)) {
            CommonUtil.toastShow(mContext, R.string.input_password);
        }else if (password.length() < 6) {
            CommonUtil.toastShow(mContext, R.string.hint_password_at_least_6);
        } else if (!password.equals(mPasswordConfim.toString())) {
            CommonUtil.toastShow(mContext, R.string.password_not_equal_registeer);
        } else {
            b = true;
        }
        return b;
    }
}
