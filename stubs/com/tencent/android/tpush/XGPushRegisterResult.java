// Stand-in for the XG push SDK: the result of a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

	private final String mToken;

	public XGPushRegisterResult(String token) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + mToken + "]";
	}
}
