/*
 * Asks AccountModel to send a verification code. On success it tells the view to start its delay
 * timer and forwards the result to the SendCode callback.
 */
package com.talveren.smarthome.presenter.systemmanage;

import android.content.Context;

import com.talveren.smarthome.interfaces.systemmanage.ISendVerifyView;
import com.talveren.smarthome.manager.AccountModel;

public class SendVerifyPresenter extends CommonPresenter {

    private Context mcontext;
    private AccountModel msendVerifyModel;
    private ISendVerifyView mview;
    private SendCode sendCode;
    public SendVerifyPresenter(ISendVerifyView mSendVerifyView, Context context){
        mcontext=context;
        msendVerifyModel=new AccountModel(context);
        mview=mSendVerifyView;
    }
    public void sendVerify(final Context context, boolean sendVerifyType, boolean mCanSendSms, Object param){
        // When mCanSendSms is false, nothing is sent and no callback fires.
        if(mCanSendSms){
            msendVerifyModel.sendVerify(sendVerifyType, param, new AccountModel.ResultListener() {
                @Override
                public void success(Object result) {
                    mview.startDelayTimer();
                    // setSendCode must be called before a success arrives, because the callback is
                    // used here with no null check.
                    sendCode.sendCode(result);
                }

                @Override
                public void fail(Object result) {

                }
            });
        }
    }
    public interface SendCode{
        void sendCode(Object result);
    }
    public void setSendCode(SendCode sendCode){
        this.sendCode=sendCode;
    }
}
