package com.talveren.smarthome.presenter.systemmanage;

import android.content.Context;

import com.talveren.smarthome.interfaces.IAccountModel;
import com.talveren.smarthome.manager.AccountModel;

/**
 * Reads the signed-in user's latest account details through AccountModel.
 */
public class ReadUserInfoPresenter extends CommonPresenter {
	private IAccountModel mAccountModel;

	public ReadUserInfoPresenter(Context context) {
		mAccountModel = new AccountModel(context);
	}

	public void readUserInfo(AccountModel.ResultListener listener) {
		mAccountModel.readUserInfo(listener);
	}
}
