/*
 * Sets up process-wide state at startup. The constructor builds the location and database helpers.
 * Init then has start record screen metrics and storage paths in SettingsEntity statics and create
 * the folders. After that it fills GreeCommonApplication's static fields with the settings, push,
 * sub-device, user and network helpers, and keeps the binding helper on this object. Init must
 * follow construction, and start must run first inside it, because the crash handler's log path is
 * read from TEMP_PATH, which start assigns.
 */
package com.talveren.smarthome.application;

import android.app.Application;
import android.os.Environment;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.protocol.entity.UserInfoEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.util.CheckNetworkIsAvailableUtil;
import com.talveren.smarthome.util.CrashHandlerUtil;
import com.talveren.smarthome.util.DevicePushUtil;
import com.talveren.smarthome.util.SettingUtil;
import com.talveren.smarthome.util.device.GreeDeviceBindDeviceUtil;
import com.talveren.smarthome.util.device.QuerySubDeviceUtil;

import java.io.File;
import java.lang.reflect.Field;

public class GreeApplicationInitUtil {

	private Application application;

	/**
	 * Static, so getDBUtil returns the instance made by the most recent constructor call, and null
	 * before any construction.
	 */
	private static DBUtil dbUtil;

	private LocationUtil locationUtil;

	public GreeDeviceBindDeviceUtil mGreeDeviceBindDeviceUnit;

	public GreeApplicationInitUtil(Application mApplication) {
		application = mApplication;
		locationUtil = new LocationUtil(application);
		// The database helper takes the location helper, so the location helper has to be built
		// first.
		dbUtil = new DBUtil(application, locationUtil);
	}

	public static DBUtil getDBUtil() {
		return dbUtil;
	}

	public void Init() {
		start();

		// 创建设置操作类
		GreeCommonApplication.mSettingUnit = new SettingUtil(application);
		// 创建设备推送操作类
		GreeCommonApplication.mDevicePushUnit = new DevicePushUtil(application);

		// 如果不为中文语言，关闭语音
		if (!CommonUtil.isZh(application)) {
			GreeCommonApplication.mSettingUnit.setSpeak(false);
		}

		// 初始化定位
		locationUtil.initLocation();

		// 初始化异常捕获
		CrashHandlerUtil crashUtil = CrashHandlerUtil.getInstance();
		crashUtil.init(application);
		// TEMP_PATH was assigned and its folder created by start, which is why start runs at the
		// top of Init.
		crashUtil.setLogSavePath(SettingsEntity.TEMP_PATH);

		// 创建子设备
		GreeCommonApplication.mSubDeviceQueryUnit = new QuerySubDeviceUtil(
				application, DBUtil.getHelper());

		// 创建设备绑定
		mGreeDeviceBindDeviceUnit = new GreeDeviceBindDeviceUtil(application,
				GreeCommonApplication.mSubDeviceQueryUnit, DBUtil.getHelper());
		// The binder needs the sub-device helper built just before it, and is then handed to the
		// database helper, which received none when constructed.
		dbUtil.SetGreeDeviceBindDeviceUnit(mGreeDeviceBindDeviceUnit);

		// 获取用户信息
		GreeCommonApplication.mUserInfoUnit = UserInfoEntity
				.getInstance(application);

		// 创建网络检测变量
		GreeCommonApplication.checkNetworkUtil = new CheckNetworkIsAvailableUtil(
				application);
	}

	/**
	 * 初始化系统设定
	 */
	public void start() {

		// 创建全局变量系统夹名称
		String systemFileName = "greeSmartHome";
		// 屏幕高度
		SettingsEntity.P_HEIGHT = application.getResources()
				.getDisplayMetrics().heightPixels;
		// 屏幕宽度
		SettingsEntity.P_WIDTH = application.getResources().getDisplayMetrics().widthPixels;
		// 状态栏高度
		SettingsEntity.STATUS_HEIGHT = getStatusBarHeight();

		// 程序基础路径
		String basePath;
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		// Without mounted external storage, files go under the app's private files directory,
		// in a "greeSmartHome" folder.
		if (sdCardExist) {
			// For example, with external storage mounted at /storage/emulated/0, the base becomes
			// /storage/emulated/0/greeSmartHome.
			basePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + systemFileName;
		} else {
			basePath = application.getFilesDir().getPath() + File.separator
					+ systemFileName;
		}

		// 基础数据
		SettingsEntity.BASE_PATH = basePath;
		// 临时文件保存路径
		SettingsEntity.TEMP_PATH = basePath + "/temp";
		// 缓存路径
		SettingsEntity.CACHE_PATH = basePath + "/cache";
		// 共享文件目录
		SettingsEntity.SHARED_PATH = basePath + File.separator + "SharedData";
		// A hidden folder, marked by its leading dot, beside SharedData under the base path.
		SettingsEntity.S1_PATH = basePath + File.separator + ".S1";
		// 设备图标保存路径
		SettingsEntity.DEVICE_ICON_PATH = SettingsEntity.SHARED_PATH
				+ File.separator + "DeviceIcon";
		// 红外信号编码保存路径
		SettingsEntity.IR_DATA_PATH = SettingsEntity.SHARED_PATH
				+ File.separator + "IrData";
		// ConCode 保存路径
		SettingsEntity.CON_CODE = SettingsEntity.SHARED_PATH + File.separator
				+ "ConCode";
		// 场景图标保存路径
		SettingsEntity.SCENE_ICON_PATH = SettingsEntity.SHARED_PATH
				+ File.separator + "SceneIcon";
		// QQ 图标保存路径
		SettingsEntity.QQ_ICON = SettingsEntity.SHARED_PATH + File.separator
				+ "QQICON";

		// A fresh install's database is made first: its onCreate deletes BASE_PATH.
		DBUtil.getHelper().getWritableDatabase();
		// mkdirs creates any missing parents, and its boolean result is ignored here, so an
		// existing folder and a failed create both pass silently.
		File dir = new File(SettingsEntity.BASE_PATH);
		dir.mkdirs();

		dir = new File(SettingsEntity.TEMP_PATH);
		dir.mkdirs();

		dir = new File(SettingsEntity.CACHE_PATH);
		dir.mkdirs();

		dir = new File(SettingsEntity.SHARED_PATH);
		dir.mkdirs();

		dir = new File(SettingsEntity.S1_PATH);
		dir.mkdirs();

		dir = new File(SettingsEntity.CON_CODE);
		dir.mkdirs();

		dir = new File(SettingsEntity.IR_DATA_PATH);
		dir.mkdirs();

		dir = new File(SettingsEntity.DEVICE_ICON_PATH);
		dir.mkdirs();
		// Each .nomedia entry in this method is made with mkdirs, so it is created as a directory
		// inside the icon folder.
		File _nomedia = new File(SettingsEntity.DEVICE_ICON_PATH, ".nomedia");
		_nomedia.mkdirs();

		// mkdirs on this child also creates SCENE_ICON_PATH itself, which has no call of its own
		// above; the same holds for QQ_ICON below.
		_nomedia = new File(SettingsEntity.SCENE_ICON_PATH, ".nomedia");
		_nomedia.mkdirs();

		_nomedia = new File(SettingsEntity.QQ_ICON, ".nomedia");
		_nomedia.mkdirs();
	}

	/**
	 * Looks up the status bar height in pixels by reflection on the platform's internal dimen
	 * class. Any failure, such as a missing class, field or resource, is swallowed, and 0 is
	 * returned.
	 */
	private int getStatusBarHeight() {
		int statusHeight = 0;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			Field field = clazz.getField("status_bar_height");
			// The field holds a resource id, which is turned into an int through its string form
			// before the pixel size is resolved.
			int dimenId = Integer.parseInt(field.get(object).toString());
			statusHeight = application.getResources().getDimensionPixelSize(
					dimenId);
		} catch (Exception e) {

		}

		return statusHeight;
	}
}
