// Stand-in for the QQ login SDK: no QQ login is available here, so a login ends in an error to its listener and never in a user.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {

	static final int NOT_AVAILABLE = -1;

	private String mOpenId, mAccessToken, mExpiresIn;

	private Tencent() {
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresIn = expiresIn;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		fail(listener);
		return NOT_AVAILABLE;
	}

	/** A login result that reaches the app: there is none here, so the listener gets the error. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return fail(listener);
	}

	private static boolean fail(IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(NOT_AVAILABLE, "QQ login is not available", null));
		}
		return listener != null;
	}
}
