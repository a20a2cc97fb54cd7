/*
 * Reads and writes app settings kept in one SharedPreferences file, either the shared default file
 * or a file named by a device mac. Each getter supplies a default for a missing key. Each setter
 * commits at once, so the value is on disk when the call returns.
 */
package com.talveren.smarthome.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SettingUnit {

	private SharedPreferences mSettingSharedPreference;

	public SettingUnit(Context context) {
		mSettingSharedPreference = context.getSharedPreferences("SetFileSharedPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Uses the same keys, but in a separate file for each mac, so its values do not mix with the
	 * default file.
	 */
	public SettingUnit(Context context, String mac) {
		mSettingSharedPreference = context.getSharedPreferences(mac, Context.MODE_PRIVATE);
	}

	public String getServerHost() {
		// Both hosts default to Asia, matching the server type default of 0, which is
		// ServerConstants.ASIA.
		return mSettingSharedPreference.getString("serverHost", ServerConstants.GREE_DIS_SERVER_ASIA);
	}

	public void setServerHost(String serverHost) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putString("serverHost", serverHost);
		editor.commit();
	}

	public String getRestApiHost() {
		return mSettingSharedPreference.getString("restHost", ServerConstants.GREE_REST_ASIA);
	}

	public void setRestApiHost(String serverHost) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putString("restHost", serverHost);
		editor.commit();
	}

	public boolean isVibrate() {
		// Vibration, push messages and both show-state flags default to on; speech defaults to
		// off.
		return mSettingSharedPreference.getBoolean("vibrate", true);
	}
	
	public void putVibrate(boolean vibrate) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putBoolean("vibrate", vibrate);
		editor.commit();
	}

	public boolean getSpeak() {
		return mSettingSharedPreference.getBoolean("speak", false);
	}

	public void setSpeak(boolean speak) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putBoolean("speak", speak);
		editor.commit();
	}

	public String getHomeBg() {
		// There is no default background: this is null until putHomeBg is called.
		return mSettingSharedPreference.getString("HomeBackground", null);
	}

	public void putHomeBg(String homeBackgroundName) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putString("HomeBackground", homeBackgroundName);
		editor.commit();
	}

	public void putSp2ShowState(boolean showState) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putBoolean("showState", showState);
		editor.commit();
	}

	public boolean sp2ShowState() {
		return mSettingSharedPreference.getBoolean("showState", true);
	}

	public boolean isAcceptPusgMessage() {
		return mSettingSharedPreference.getBoolean("AcceptPusgMessage", true);
	}

	public void putAcceptPusgMessage(boolean push) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putBoolean("AcceptPusgMessage", push);
		editor.commit();
	}

	public void putM1NetRadioUpdateTime(String updateTime) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putString("spk_net_radio_update_time", updateTime);
		editor.commit();
	}

	public String getM1NetRadioUpdateTime() {
		return mSettingSharedPreference.getString("spk_net_radio_update_time", null);
	}

	public int getM1LocalVersion(String mac) {
		// The local and update versions share one file: the local one is under mac +
		// "localVersion" and the update one under the bare mac. In both, -1 means nothing is
		// stored.
		return mSettingSharedPreference.getInt(mac + "localVersion", -1);
	}

	public void putM1LocalVersion(String mac, int version) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putInt(mac + "localVersion", version);
		editor.commit();
	}

	public int getM1UpdateVersion(String mac) {
		int version = -1;
		version = mSettingSharedPreference.getInt(mac, version);
		return version;
	}

	public void putM1UpdateVersion(String mac, int version) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putInt(mac, version);
		editor.commit();
	}

	/**
	 * Starts false, and only putM1Login changes it, to true; nothing here sets it back.
	 */
	public boolean getM1Login() {
		return mSettingSharedPreference.getBoolean("m1_first_login", false);
	}
	
	public int getServerType(){
		return mSettingSharedPreference.getInt("ServerType", 0);
	}
	
	public void setServerType(int ServerType){
		Editor editor = mSettingSharedPreference.edit();
		editor.putInt("ServerType",ServerType);
		editor.commit();
	}

	public void putM1Login() {
		Editor editor = mSettingSharedPreference.edit();
		editor.putBoolean("m1_first_login", true);
		editor.commit();
	}

	public void putSlShowState(boolean showState) {
		Editor editor = mSettingSharedPreference.edit();
		editor.putBoolean("showState_sl", showState);
		editor.commit();
	}

	public boolean getSlShowState() {
		return mSettingSharedPreference.getBoolean("showState_sl", true);
	}

	/**
	 * Like the M1 flag, setAppLogin can only set this to true.
	 */
	public boolean getAppLogin() {
		return mSettingSharedPreference.getBoolean("AppLogin", false);
	}

	public void setAppLogin() {
		Editor editor = mSettingSharedPreference.edit();
		editor.putBoolean("AppLogin", true);
		editor.commit();
	}

}
