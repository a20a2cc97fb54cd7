/*
 * Keeps per-remote UI state in the rm_position preferences file. Each remote's position is saved
 * under its MAC, alongside one-time flags for guides and first visits. Every first-in flag reads
 * true until its put method writes false, and no method here resets one. Keys from all methods
 * share this one file, and each write commits synchronously.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedFileUtil {
	
	private SharedPreferences mRmPositionShared;
	
	public SharedFileUtil(Context context) {
		mRmPositionShared = context.getSharedPreferences("rm_position", Context.MODE_PRIVATE);
	}
	
	/**
	 * 获得遥控板的位置
	 * @param mac 当前遥控板的 MAC
	 * @return 遥控板的位置
	 */
	public int getRmPosition(String mac) {
		// 0 when no position was ever stored for this MAC.
		return mRmPositionShared.getInt(mac, 0);
	}
	
	/**
	 * 存放遥控板的位置
	 * @param mac 当前遥控板的 MAC
	 * @param positon 遥控板的位置
	 */
	public void putRmPostion(String mac, int positon) {
		SharedPreferences.Editor editor = mRmPositionShared.edit();
		editor.putInt(mac, positon);
		editor.commit();
	}
	
	/**
	 * 获得当前的空调遥控板是否是第一次进入
	 * @param subId 空调遥控板的子设备 id
	 * @return 空调遥控板是否是第一次进入
	 */
	public boolean getCustom2FisrtIn(long subId) {
		// The bare subId text is the key, so each remote has its own flag.
		return mRmPositionShared.getBoolean(String.valueOf(subId), true);
	}
	
	/**
	 * 标记当前的空调遥控板已经进入过
	 * @param subId 空调遥控板的子设备 id
	 */
	public void putCustom2FisrtIn(long subId) {
		SharedPreferences.Editor editor = mRmPositionShared.edit();
		editor.putBoolean(String.valueOf(subId), false);
		editor.commit();
	}
	
	/**
	 * 获得空调遥控板编辑界面的引导界面是否是第一次出现
	 * @param subId 当前空调遥控板的子设备 id
	 * @return 空调遥控板编辑界面的引导界面是否是第一次出现
	 */
	public boolean getCustom2EditFisrtIn(long subId) {
		// The edit_ prefix keeps the edit-guide flag apart from the entry flag of the same subId.
		return mRmPositionShared.getBoolean("edit_" + subId, true);
	}
	
	/**
	 * 标记当前的空调遥控板引导界面已经出现过
	 * @param subId 空调遥控板的子设备 id
	 */
	public void putCustom2EditFisrtIn(long subId) {
		SharedPreferences.Editor editor = mRmPositionShared.edit();
		editor.putBoolean("edit_" + subId, false);
		editor.commit();
		
	}

    /**
     * 获取是否进入板块添加
     * @return
     */
    public boolean getFirstInAddRmTemp() {
        // From here on the keys are fixed, so each flag covers the whole app rather than one
        // remote.
        return mRmPositionShared.getBoolean("add_Rm_temp", true);
    }

    /**
     * 记录进入板块添加的状态
     */
    public void putFirstInAddRmTemp() {
        SharedPreferences.Editor editor = mRmPositionShared.edit();
        editor.putBoolean("add_Rm_temp", false);
        editor.commit();
    }

    /**
     * 获得当前的电视遥控板是否是第一次进入
     * @return 电视遥控板是否是第一次进入
     */
    public boolean getTVFirstIn() {
        return mRmPositionShared.getBoolean("temp_tv", true);
    }

    /**
     * 标记当前的电视遥控板已经进入过
     */
    public void putTvFirstIn() {
        SharedPreferences.Editor editor = mRmPositionShared.edit();
        editor.putBoolean("temp_tv", false);
        editor.commit();
    }

    //cloud-ac
    /**
     * 获取当前的智能空调是否是第一次进入
     * @return
     */
    public boolean getCloudAcFirstIn() {
        return mRmPositionShared.getBoolean("cloud_ac", true);
    }

    /**
     * 记录智能空调的状态
     */
    public void putCloudAcFirstIn() {
        SharedPreferences.Editor editor = mRmPositionShared.edit();
        editor.putBoolean("cloud_ac", false);
        editor.commit();
    }

    /**
     * 判断是否是第一次进入Home页面
     * @return
     */
    public boolean getHomeFisrtIn() {
        return mRmPositionShared.getBoolean("home", true);
    }

    public void putHomeFisrtIn() {
        SharedPreferences.Editor editor = mRmPositionShared.edit();
        editor.putBoolean("home", false);
        editor.commit();
    }

    /**
     * 判断是否是第一次进入DeviceList页面
     * @return
     */
    public boolean getDeviceListFisrtIn() {
        return mRmPositionShared.getBoolean("DeviceList", true);
    }

    public void putDeviceListFisrtIn() {
        SharedPreferences.Editor editor = mRmPositionShared.edit();
        editor.putBoolean("DeviceList", false);
        editor.commit();
    }

    /**
     * 判断是否首次进入到用户智能空调
     * @return
     */
    public boolean getCustomAc(){
        return mRmPositionShared.getBoolean("customAc", true);
    }
    public void putCustomAcIn(){
        SharedPreferences.Editor editor = mRmPositionShared.edit();
        editor.putBoolean("customAc", false);
        editor.commit();
    }

    /**
     * 记录用户智能空调指引成功与否
     * @return
     */
    public boolean getCustomAcGuideSuccess(){
        // Also starts true and is only ever set to false, by putCustomAcGuideSuccess.
        return mRmPositionShared.getBoolean("customAcSuccess", true);
    }
    public void putCustomAcGuideSuccess(){
        SharedPreferences.Editor editor = mRmPositionShared.edit();
        editor.putBoolean("customAcSuccess", false);
        editor.commit();
    }
}
