package com.talveren.common.protocol.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The signed-in user and the app's own client id, kept in SharedPreferences.
 */
public class UserInfoEntity {
	private static UserInfoEntity mInstance;
	private SharedPreferences mPrefs;

	private UserInfoEntity(Context context) {
		mPrefs = context.getSharedPreferences("GreeUserInfo", Context.MODE_PRIVATE);
	}

	public static UserInfoEntity getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UserInfoEntity(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return mInstance;
	}

	public long getUserId() {
		return mPrefs.getLong("userId", 0);
	}

	/** The app's client id, made once per install. */
	public String getUserCid() {
		String cid = mPrefs.getString("userCid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			mPrefs.edit().putString("userCid", cid).commit();
		}
		return cid;
	}

	public String getUserName() {
		return mPrefs.getString("userName", null);
	}

	public String getUsedUserName() {
		return mPrefs.getString("usedUserName", null);
	}

	public String getUserToken() {
		return mPrefs.getString("userToken", null);
	}

	public int getUserType() {
		return mPrefs.getInt("userType", 0);
	}

	public String getUserEmail() {
		return mPrefs.getString("userEmail", null);
	}

	public void loginUserInfo(int type, long uid, String name, String token, long alive) {
		loginUserInfo(type, uid, name, token, alive, null, null);
	}

	public void loginUserInfo(int type, long uid, String name, String token, long alive, String openId, String picUrl) {
		mPrefs.edit().putInt("userType", type).putLong("userId", uid).putString("userName", name)
				.putString("usedUserName", name).putString("userToken", token).putLong("alive", alive)
				.putLong("loginTime", System.currentTimeMillis()).putString("openId", openId)
				.putString("picUrl", picUrl).commit();
	}

	public void loginOut() {
		mPrefs.edit().remove("userId").remove("userName").remove("userToken").remove("alive")
				.remove("loginTime").remove("openId").remove("picUrl").remove("userEmail").commit();
	}

	public void saveUserEmail(String uname, String email) {
		mPrefs.edit().putString("userName", uname).putString("userEmail", email).commit();
	}

	public boolean appLockEnable() {
		return mPrefs.getBoolean("appLockEnable", false);
	}

	public void setAppPasswordLockEnable(boolean enable, long uid, String password) {
		mPrefs.edit().putBoolean("appLockEnable", enable).putString("appLock_" + uid, password).commit();
	}

	public String getAppLockPassword(String uid) {
		return mPrefs.getString("appLock_" + uid, null);
	}

	public void setIPCLoginState(boolean login) {
		mPrefs.edit().putBoolean("ipcLogin", login).commit();
	}
}
