package com.talveren.smarthome.presenter.systemmanage;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;

import com.talveren.common.api.entity.LoginResultEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.interfaces.IAccountModel;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.manager.AccountModel;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Login screen logic: checks the input, signs in by name and password or by QQ through
 * AccountModel, and tells the view to close (-1) or to hand the result back (-2, from the lock page).
 */
public class LoginPresenter extends CommonPresenter {
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	public interface canLook {
		void CanLook(boolean key);
	}

	private IGreeCommonView mView;
	private Context mContext;
	private IAccountModel mAccountModel;
	private canLook mCanLook;
	private boolean mFromLockPage;
	public LoginResultEntity mLoginResultEntity;

	public LoginPresenter(IGreeCommonView view, Context context) {
		mView = view;
		mContext = context;
		mAccountModel = new AccountModel(context);
	}

	public void setCanLook(canLook canLook) {
		mCanLook = canLook;
	}

	/** Toggles the password between hidden and shown; the new state goes back through CanLook. */
	public void SetViewBackground(boolean canLook) {
		if (canLook) {
			mView.setViewVisible(R.id.password_text, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mView.setViewBackground(R.id.iv_pwd_look, R.drawable.pwd_cannot_look);
		} else {
			mView.setViewVisible(R.id.password_text, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mView.setViewBackground(R.id.iv_pwd_look, R.drawable.pwd_look);
		}
		if (mCanLook != null) mCanLook.CanLook(!canLook);
	}

	public void greeLogin(String username, String password, boolean fromLockPage) {
		if (TextUtils.isEmpty(username)) {
			CommonUtil.toastShow(mContext, R.string.input_name);
		} else if (TextUtils.isEmpty(password)) {
			CommonUtil.toastShow(mContext, R.string.input_password);
		} else {
			mFromLockPage = fromLockPage;
			mAccountModel.login(new String[]{username, password}, 0, mLoginListener);
		}
	}

	public void qqLogin() {
		if (GreeCommonApplication.mTencent == null) {
			GreeCommonApplication.mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
		}
		GreeCommonApplication.mTencent.login((Activity) mContext, "all", qqLoginListener);
	}

	private AccountModel.ResultListener mLoginListener = new AccountModel.ResultListener() {
		@Override
		public void success(Object result) {
			mLoginResultEntity = (LoginResultEntity) result;
			mView.setViewVisible(mFromLockPage ? -2 : -1, 0);
		}

		@Override
		public void fail(Object result) {
		}
	};

	/** Receives the QQ sign-in answer and signs in to the account server with its open id. */
	public IUiListener qqLoginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			try {
				JSONObject json = (JSONObject) response;
				String openId = json.getString("openid");
				GreeCommonApplication.mTencent.setOpenId(openId);
				GreeCommonApplication.mTencent.setAccessToken(json.getString("access_token"), json.getString("expires_in"));
				mFromLockPage = false;
				mAccountModel.login(new String[]{openId, null, null}, 1, mLoginListener);
			} catch (Exception e) {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}
		}

		@Override
		public void onError(UiError e) {
			CommonUtil.toastShow(mContext, R.string.err_network);
		}

		@Override
		public void onCancel() {
		}
	};
}
