/*
 * Logs the user out through AccountModel and then tells the view to reinitialise itself.
 */
package com.talveren.smarthome.presenter.systemmanage;

import android.content.Context;

import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.manager.AccountModel;

public class LogoutPresenter {

    private ICommonView mLogoutView;
    private AccountModel mUserLoginModel;
    private Context mContext;

    public LogoutPresenter(ICommonView view, Context context) {
        mLogoutView = view;
        mContext = context;
        // Each presenter creates its own AccountModel from the context it is given.
        mUserLoginModel = new AccountModel(mContext);
    }

    public void Logout() {
        mUserLoginModel.loginOut();
        mLogoutView.initView();
    }
}
