/*
 * Acts as the Android Application entry point and as a holder of process-wide static state:
 * helpers, DAOs, cached device lists, location and server info shared across the app. onCreate
 * stores the application context and then runs GreeApplicationInitUtil.Init, which assigns several
 * of these statics. Those statics stay null until Init finishes, and the others are not assigned
 * in this class.
 */
package com.talveren.smarthome.application;

import android.app.Application;
import android.content.Context;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;

import com.talveren.common.api.entity.ServersResultEntity;
import com.talveren.common.net.GreenNetWorkUtil;
import com.talveren.common.protocol.entity.UserInfoEntity;
import com.talveren.common.protocol.util.ScanLocalDeviceUtil;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.DeviceTypeTableDao;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.util.CheckNetworkIsAvailableUtil;
import com.talveren.smarthome.util.DevicePushUtil;
import com.talveren.smarthome.util.SettingUtil;
import com.talveren.smarthome.util.device.GreeDeviceBindDeviceUtil;
import com.talveren.smarthome.util.device.QuerySubDeviceUtil;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

public class GreeCommonApplication extends Application {

	/**
	 * Set once in onCreate, so getAppContext returns null before that.
	 */
	private static Context context;

	public static Object mControlDevice;// 正在操作的设备

	// 子设备操作单元
	public static QuerySubDeviceUtil mSubDeviceQueryUnit;

	public static ScanLocalDeviceUtil scanLocalDeviceUtil;// 扫描局域网设备

	public static DevicePushUtil mDevicePushUnit;// 设备推送操作对象

	public static volatile DatabaseHelper mHelper;// 数据库
	// 此处必须设定为volatile，否则有多线程共享访问时将可能出现意外
	public static volatile List<ManageDeviceEntity> allDeviceList = null;// 主设备列表
	public static volatile List<SubDeviceEntity> allSubDeviceList = null;// 子设备列表
	public static ManageDeviceDao mManageDeviceDao;// 外部访问管理表
	public static SubDeviceDao mSubDeviceDao;// 外部访问子设备表
	public static DeviceTypeTableDao deviceTypeDao;// 外部访问类型表

	public GreeApplicationInitUtil greeApplicationInitUtil;
	
	/**
	 * 标识：是否是调试模式
	 * 
	 */
	public static boolean DEBUG = true;

	public static BLNetworkUnit mBlNetworkUnit;// 百联网络初始化

	public static GreenNetWorkUtil mGreeNetWorkUtil;// 格力网络初始化

	public static long mTimeDiff = 0;// 仅用于记录时间差值

	public static int mDiffDay;

	public static boolean mApplactionStart = false;// APP是否完成过启动初始化

	/**
	 * This instance field is not assigned in this class; the binder built during Init is kept on
	 * greeApplicationInitUtil.
	 */
	public GreeDeviceBindDeviceUtil mGreeDeviceBindDeviceUnit;// 批量绑定设备

	public static List<String> mDeviceMacList = null;// 搜索到的MAC地址

	/**
	 * Starts as an empty list, unlike mDeviceMacList, which starts as null.
	 */
	public static List<String> mCacheDeviceMacList = new ArrayList<String>();// 用于缓存搜索到的局域网MAC地址

	public static UserInfoEntity mUserInfoUnit;// 保存用户信息的单元

	public static double mLatitude;// 纬度

	public static double mLongitude;// 经度

	public static List<ServersResultEntity> infoList = new ArrayList<ServersResultEntity>();

	private static ServersResultEntity checkedServers = null;

	public static CheckNetworkIsAvailableUtil checkNetworkUtil;

	public static SettingUtil mSettingUnit;// 存取设置数据

	public static Tencent mTencent;

	public static ScanDeviceUtil scanDeviceUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is stored before Init runs, so code executed during initialisation can
		// already call getAppContext.
		context = getApplicationContext();
		greeApplicationInitUtil = new GreeApplicationInitUtil(GreeCommonApplication.this);
		// Init fills mSettingUnit, mDevicePushUnit, mSubDeviceQueryUnit, mUserInfoUnit and
		// checkNetworkUtil; other statics here are not touched by it.
		greeApplicationInitUtil.Init();
	}

	public static Context getAppContext() {
		return GreeCommonApplication.context;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
