/*
 * Connects the two local-network scanners to the database. The constructor creates the shared
 * ScanLocalDeviceUtil. Each init method creates its network singleton in GreeCommonApplication if
 * it is missing, then registers a listener that filters, renames or remaps, and hands each found
 * device to DBUtil. The constructor must run before initGreeBLNetWork, which dereferences
 * GreeCommonApplication.scanLocalDeviceUtil.
 */
package com.talveren.smarthome.application;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.ScanDevice;
import cn.com.broadlink.blnetworkunit.ScanDeviceListener;

import com.alibaba.fastjson.JSON;
import com.talveren.common.interfaces.OnScanDeviceListener;
import com.talveren.common.net.GreenNetWorkUtil;
import com.talveren.common.protocol.entity.ScanDeviceResultEntity;
import com.talveren.common.protocol.util.ScanLocalDeviceUtil;
import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;

/**
 * 设备扫描新设备
 */
public class ScanDeviceUtil {

	private Context mContext;
	private DBUtil dbUtil;

	public ScanDeviceUtil(Context context, DBUtil mDbUtil) {
		this.mContext = context;
		this.dbUtil = mDbUtil;
		// Every new instance replaces the process-wide scanner with a fresh one.
		GreeCommonApplication.scanLocalDeviceUtil = new ScanLocalDeviceUtil(
				context);
	}

	/**
	 * 初始化格力扫描变量，执行扫描
	 */
	public void initGreeBLNetWork() {
		// 创建格力网络操作类
		if (GreeCommonApplication.mGreeNetWorkUtil == null) {

			// Created only while the field is null, so later calls reuse the same instance.
			GreeCommonApplication.mGreeNetWorkUtil = GreenNetWorkUtil
					.getInstance(mContext);
		}

		// 接收扫描变量
		GreeCommonApplication.scanLocalDeviceUtil
				.addOnScanDeviceListener(new OnScanDeviceListener() {

					@Override
					public void callBack(
							ScanDeviceResultEntity scanDeviceEntity) {
						Log.i("scan", JSON.toJSONString(scanDeviceEntity));
						// Results with no mid are dropped; each accepted result is tagged with
						// vender "gree" before it is stored.
						if (scanDeviceEntity != null
								&& !TextUtils.isEmpty(scanDeviceEntity.getMid())) {
							scanDeviceEntity.setVender("gree"); // 国产设备
							// A mid "81" device still carrying the default air name gets the new
							// air name, and a mid "605d" device named with the new AC name gets
							// the other name; any other name is kept.
							if (scanDeviceEntity.getMid().equals("81")
									&& mContext
											.getString(R.string.gree_air_default_name)
											.equals(scanDeviceEntity.getName())) {
								scanDeviceEntity
										.setName(mContext
												.getString(R.string.gree_air_new_name));
							}
							if (scanDeviceEntity.getMid().equals("605d")
									&& mContext
											.getString(R.string.gree_ac_new_name)
											.equals(scanDeviceEntity.getName())) {
								scanDeviceEntity
										.setName(mContext
												.getString(R.string.gree_xfj_new_name));
							}
							// Stored after renaming, so the database receives the adjusted name.
							dbUtil.insertDomesticDeviceToDB(scanDeviceEntity);
						}
					}
				});
	}

	/**
	 * 初始化百联扫描变量，执行扫描
	 */
	public void initBLNetWork() {
		// 创建百联网络操作类
		if (GreeCommonApplication.mBlNetworkUnit == null) {
			// Same lazy creation as the other network: built only when the static is still null.
			GreeCommonApplication.mBlNetworkUnit = BLNetworkUnit
					.getInstanceBlNetworkUnit(mContext);
		}

		// 接收扫描变量
		GreeCommonApplication.mBlNetworkUnit
				.setScanDeviceListener(new ScanDeviceListener() {
					@Override
					public void deviceInfoCallBack(ScanDevice scanDevice) {
						// Devices without a name are skipped, and only types the classifier maps
						// to a DNA type go on to the database.
						if (scanDevice != null && scanDevice.deviceName != null) {
							if (DeviceClassfiyUtil
									.isDnaType(DeviceClassfiyUtil.getDnaDeviceType(scanDevice.deviceType))) {
								// The remap comes after the type check, so 10001 must pass
								// isDnaType on its own; the logged and stored type is then 11002.
								if (scanDevice.deviceType == 10001) {// 类型 10001 按 11002 处理
									scanDevice.deviceType = 11002;
								}
								LogUtil.d(
										"_GreeSmartHome",
										scanDevice.deviceName + " : "
												+ scanDevice.mac + "\ntype:"
												+ scanDevice.deviceType
												+ "\nid: " + scanDevice.id
												+ "\nsubDevice:"
												+ scanDevice.subDevice);
								dbUtil.checkCreateOrUpdateScanDevice(scanDevice);// 判断创建或更新扫描设备
							}
						}
					}
				});
	}
}
