/*
 * Reads and writes app settings in a private SharedPreferences file. That file is either the fixed
 * SetFileSharedPreferences file or, through the second constructor, one the caller names. Each
 * getter returns its own default when its key was never written. Each setter uses commit, which
 * writes synchronously, so the value is on disk when the call returns. Instances on the same file
 * share values, while instances on different files never see each other's keys.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talveren.smarthome.R;

/**
 * 存储一些设置的数据
 */
public class SettingUtil {
	private SharedPreferences mSettingSharedPreference;//轻量级数据存储
	/**
	 * Used only for the string resource that supplies the default server name.
	 */
	private Context context;
    public SettingUtil(Context context){
    	this.context=context;
		mSettingSharedPreference =context
				.getSharedPreferences("SetFileSharedPreferences", Context.MODE_PRIVATE);//通过名字来获取的对象
	}
    
    /**
     * Every key below is then read from and written to this named file instead of the fixed one.
     */
    public SettingUtil(Context context,String macMame){
    	this.context=context;
		mSettingSharedPreference =context
				.getSharedPreferences(macMame, Context.MODE_PRIVATE);//通过名字来获取的对象
	}
	
	/**
	 * 获取是否有震动效果
	 */
	public boolean isVibrate(){
		// Vibration counts as on until it is explicitly turned off.
		return mSettingSharedPreference.getBoolean("vibrate", true);
	}
    
    /**
     * 是否有震动效果
     * @param Vibrate
     */
	public void putVibrate(boolean Vibrate){
		SharedPreferences.Editor editor=mSettingSharedPreference.edit();
		editor.putBoolean("vibrate", Vibrate);
		editor.commit();
		
	}

    /**
     * 获取是否有声效
     * @return boolean
     */
    public boolean getSpeak(){
        // Sound counts as off until it is explicitly turned on.
        return mSettingSharedPreference.getBoolean("speak", false);
    }

    /**
     * 声效
     * @param speak
     */
    public void setSpeak(boolean speak){
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("speak", speak);
        editor.commit();
    }

    /**
     * 获取背景图片
     */
    public String getHomeBg(){
        // Null means no background was ever chosen.
        return mSettingSharedPreference.getString("HomeBackground", null);
    }

    /**
     * 设置背景图片
     * @param homeBackgroundName
     */
    public void putHomeBg(String homeBackgroundName){
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putString("HomeBackground", homeBackgroundName);
        editor.commit();
    }

    public void putSp2ShowState(boolean isShow){
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("showState", isShow);
        editor.commit();
    }

    public boolean sp2ShowState(){
        // Defaults to shown until putSp2ShowState stores false.
        return mSettingSharedPreference.getBoolean("showState", true);
    }

    /**
     * 获取是否接受推送消息
     * @return boolean
     */
    public boolean isAcceptPusgMessage(){
        // Push messages count as accepted until turned off.
        return mSettingSharedPreference.getBoolean("AcceptPusgMessage", true);
    }

    /**
     * 设置是否接受推送消息
     * @param b
     */
    public void putAcceptPusgMessage(boolean b){
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("AcceptPusgMessage", b);
        editor.commit();
    }

    /**
     * 设置电台更新时间
     *
     * @param updateTime
     */
    public void putM1NetRadioUpdateTime(String updateTime) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putString("spk_net_radio_update_time", updateTime);
        editor.commit();
    }

    /**
     * 获取电台更新时间
     *
     * @return
     */
    public String getM1NetRadioUpdateTime() {
        return mSettingSharedPreference.getString("spk_net_radio_update_time", null);
    }

    /**
     * 获取M1当前版本
     *
     * @return
     */
    public int getM1LocalVersion(String macId) {
        // The key is the MAC plus localVersion, so it stays apart from the update version stored
        // under the bare MAC; -1 means nothing was recorded.
        return mSettingSharedPreference.getInt(macId + "localVersion", -1);
    }

    /**
     * 设置M1当前版本
     */
    public void putM1LocalVersion(String macId, int version) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putInt(macId + "localVersion", version);
        editor.commit();
    }

    /**
     * 获取M1更新版本
     *
     * @return
     */
    public int getM1UpdateVersion(String macId) {
        // The bare MAC is the key; -1 means nothing was recorded.
        return mSettingSharedPreference.getInt(macId, -1);
    }

    /**
     * 设置M1更新版本
     */
    public void putM1UpdateVersion(String macId, int version) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putInt(macId, version);
        editor.commit();
    }

    /**
     * 获取M1是否第一次登录
     * @return true  false
     */
    public boolean getM1Login() {
        // Reads false until putM1Login runs, and no method here sets it back.
        return mSettingSharedPreference.getBoolean("m1_first_login", false);
    }

    /**
     * 设置M1已经登录过
     */
    public void putM1Login() {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("m1_first_login", true);
        editor.commit();
    }

    public void putSlShowState(boolean isShow){
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("showState_sl", isShow);
        editor.commit();
    }

    public boolean getSlShowState(){
        return mSettingSharedPreference.getBoolean("showState_sl", true);
    }

    /**
     * 判断是否第一次登录APP
     * @return
     */
    public boolean getAppLogin() {
        // Same one-way flag as getM1Login, kept under AppLogin.
        return mSettingSharedPreference.getBoolean("AppLogin", false);
    }

    /**
     * 设置已经登录过APP
     */
    public void setAppLogin(){
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("AppLogin", true);
        editor.commit();
    }

    /**
     * 是否显示服务器地址选择
     */
    public boolean showServerDialog(){
        return mSettingSharedPreference.getBoolean("ShowServerDialog", true);
    }

    /**
     * Stores the given flag as is, so passing true makes the dialog show again.
     */
    public void hiddenServerDialog(boolean isShow){
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("ShowServerDialog", isShow);
        editor.commit();
    }

    /**
     * 显示当前使用的服务器地址
     */
    public String getServerHost(){
        // The default host applies until setServerHost stores another.
        return mSettingSharedPreference.getString("serverHost", "dis.example");
    }

    public void setServerHost(String serverHost) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putString("serverHost", serverHost);
        editor.commit();
    }

    /**
     * 显示当前使用的服务器地址
     */
    public String getRestApiHost(){
        return mSettingSharedPreference.getString("restHost", "rest.example/");
    }

    public void setRestApiHost(String serverHost) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putString("restHost", serverHost);
        editor.commit();
    }

    public void setServerName(String name) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putString("server_name", name);
        editor.commit();
    }

    public String getServerName() {
        // The default is read from resources, so it follows the device language whenever nothing
        // was stored.
        return mSettingSharedPreference.getString("server_name", context.getString(R.string.server_asia));
    }

	public boolean getDefaultSceneTag() {
		return mSettingSharedPreference.getBoolean("default_scene", false);
	}
    
	public void setDefaultSceneTag(boolean flag) {
		SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("default_scene", flag);
        editor.commit();
	}
	
	public void setCreateDeviceTableFlag(boolean flag){
		SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("create_device_table", flag);
        editor.commit();
	}
	
	public boolean getCreateDeviceTableFlag(){
		// False until setCreateDeviceTableFlag stores true.
		return mSettingSharedPreference.getBoolean("create_device_table", false);
	}
	/**
	 * 保存数据库的版本号
	 * @param codeVersion 版本
	 */
	public void setDatabaseInterationCode(int codeVersion){
		SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putInt("databaseVersion", codeVersion);
        editor.commit();
		
	}
	/**
	 * 获取数据库的版本号
	 * @return 数据库的版本号
	 */
	public int getDatabaseInterationCode(){
		
		// 0 means no version was ever saved.
		return mSettingSharedPreference.getInt("databaseVersion", 0);
	}
	
}
