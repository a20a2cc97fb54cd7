/*
 * Keeps remote-control button positions and one-time guide flags in the "rm_position"
 * SharedPreferences file. Each guide flag reads true until its put method writes false, and
 * nothing here writes true again. So once the put is called, the getter keeps returning false.
 */
package com.talveren.smarthome.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedFileUnit {

	private SharedPreferences mRmPositionShared;

	public SharedFileUnit(Context context) {
		// All keys, positions and flags alike, live in this one file.
		mRmPositionShared = context.getSharedPreferences("rm_position", Context.MODE_PRIVATE);
	}

	public int getRmPosition(String deviceId) {
		// The position defaults to 0 for a device with nothing saved.
		int position = 0;
		position = mRmPositionShared.getInt(deviceId, position);
		return position;
	}

	public void putRmPostion(String deviceId, int position) {
		Editor editor = mRmPositionShared.edit();
		editor.putInt(deviceId, position);
		editor.commit();
	}

	/**
	 * Keyed by the plain decimal rmId, while the edit flag adds an "edit_" prefix, so the two
	 * flags of one remote are kept apart.
	 */
	public boolean getCustom2FisrtIn(long rmId) {
		return mRmPositionShared.getBoolean(String.valueOf(rmId), true);
	}

	public void putCustom2FisrtIn(long rmId) {
		Editor editor = mRmPositionShared.edit();
		editor.putBoolean(String.valueOf(rmId), false);
		editor.commit();
	}

	public boolean getCustom2EditFisrtIn(long rmId) {
		return mRmPositionShared.getBoolean("edit_" + rmId, true);
	}

	public void putCustom2EditFisrtIn(long rmId) {
		Editor editor = mRmPositionShared.edit();
		editor.putBoolean("edit_" + rmId, false);
		editor.commit();
	}

	/**
	 * The remaining flags use fixed keys, so each is one flag for the whole app, not one per
	 * remote.
	 */
	public boolean getFirstInAddRmTemp() {
		return mRmPositionShared.getBoolean("add_Rm_temp", true);
	}

	public void putFirstInAddRmTemp() {
		Editor editor = mRmPositionShared.edit();
		editor.putBoolean("add_Rm_temp", false);
		editor.commit();
	}

	public boolean getTVFirstIn() {
		return mRmPositionShared.getBoolean("temp_tv", true);
	}

	public void putTvFirstIn() {
		Editor editor = mRmPositionShared.edit();
		editor.putBoolean("temp_tv", false);
		editor.commit();
	}

	public boolean getCloudAcFirstIn() {
		return mRmPositionShared.getBoolean("cloud_ac", true);
	}

	public void putCloudAcFirstIn() {
		Editor editor = mRmPositionShared.edit();
		editor.putBoolean("cloud_ac", false);
		editor.commit();
	}

	public boolean getHomeFisrtIn() {
		return mRmPositionShared.getBoolean("home", true);
	}

	public void putHomeFisrtIn() {
		Editor editor = mRmPositionShared.edit();
		editor.putBoolean("home", false);
		editor.commit();
	}

	public boolean getDeviceListFisrtIn() {
		return mRmPositionShared.getBoolean("DeviceList", true);
	}

	public void putDeviceListFisrtIn() {
		Editor editor = mRmPositionShared.edit();
		editor.putBoolean("DeviceList", false);
		editor.commit();
	}

	public boolean getCustomAc() {
		return mRmPositionShared.getBoolean("customAc", true);
	}

	public void putCustomAcIn() {
		Editor editor = mRmPositionShared.edit();
		editor.putBoolean("customAc", false);
		editor.commit();
	}

	public boolean getCustomAcGuideSuccess() {
		return mRmPositionShared.getBoolean("customAcSuccess", true);
	}

	public void putCustomAcGuideSuccess() {
		Editor editor = mRmPositionShared.edit();
		editor.putBoolean("customAcSuccess", false);
		editor.commit();
	}
}
