/*
 * Submits a verification code with the registration request to AccountModel.verifyUserInfo and
 * moves the view on through toActivity on success.
 */
package com.talveren.smarthome.presenter.systemmanage;

import android.content.Context;

import com.talveren.common.api.entity.APIErrParseEntity;
import com.talveren.common.api.entity.LoginResultEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.manager.AccountModel;

public class VerifyPresenter extends CommonPresenter {
    private AccountModel mVerifyModel;
    private Context mcontext;
    private ICommonView miCommonView;
    private boolean key;
    public VerifyPresenter(ICommonView iCommonView,Context conetxt) {
        miCommonView=iCommonView;
        mcontext=conetxt;
        mVerifyModel=new AccountModel(mcontext);
    }
    public void Verify(String mVerCode, Object RegisterParam){
        mVerifyModel.verifyUserInfo(mVerCode, RegisterParam, new AccountModel.ResultListener() {
            @Override
            public void success(Object result) {
                miCommonView.toActivity();
            }

            @Override
            public void fail(Object result) {
                // The failure result must be a LoginResultEntity; its r code is parsed into a
                // message by APIErrParseEntity.parse and then toasted.
                LoginResultEntity registResult=(LoginResultEntity) result;
                CommonUtil.toastShow(mcontext, APIErrParseEntity.parse(mcontext,registResult.getR()));
            }
        });
    }
}
