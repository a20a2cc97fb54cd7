/*
 * Builds the display name of one scene action from the stored scene name and the device records in
 * the local database.
 */
package com.talveren.smarthome.util;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.SceneContentCmdDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneContentEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;

public class SceneUtil {
	
	/**
	 * 获得场景联动的名字
	 * @param sceneContentData
	 * @return
	 */
	public static String getSceneOrderName(SceneContentEntity sceneContentData) {
		// The stored name is returned unchanged when the device is unknown, its type is not
		// listed, or any lookup throws, because order is reassigned only as the last step.
		String order = sceneContentData.getName();
		
		try {
			ManageDeviceEntity dEntity = GreeCommonApplication.mManageDeviceDao.queryForId(sceneContentData.getMac());	
			if (dEntity != null) {
				if (dEntity.getDeviceType() == 11002 || dEntity.getDeviceType() == 10024
						|| dEntity.getDeviceType() == 10001 || dEntity.getDeviceType() == 10015
						|| dEntity.getDeviceType() == 10301 || dEntity.getDeviceType() == 45
						|| dEntity.getDeviceType() == 20045
						|| dEntity.getDeviceType() == 10020
						|| dEntity.getDeviceType() == 10021
						|| dEntity.getDeviceType() == 10022
						|| dEntity.getDeviceType() == 10023
						|| dEntity.getDeviceType() == 10201
						|| dEntity.getDeviceType() == 10203
						) {
					String acName = dEntity.getDeviceName();
					// 子设备的名字由场景命令中的 sub 决定
					if (dEntity.getDeviceType() == 10201) {
						SceneContentCmdDataDao mSceneContentCmdDataDao = new SceneContentCmdDataDao(GreeCommonApplication.mHelper);
						// The sub value comes from the scene's first stored command, and the
						// sub-device key is the MAC followed by that value.
						DeviceControlParamEntity<Integer> controlParam = JSON.parseObject(mSceneContentCmdDataDao.queryCmdContentByCmdId(sceneContentData.getId()).get(0).getCmd(), DeviceControlParamEntity.class);
						SubDeviceEntity info = GreeCommonApplication.mSubDeviceDao.queryForId(dEntity.getMac() + controlParam.getSub());
						acName = info.getSubDeviceName();
					}
					
					String[] splitString = order.split(" ");
					// Keeps only the last space-separated word of the stored name and puts the
					// device name in front of it. Example: "Bedroom AC On" on a device named Hall
					// gives "Hall On"; a name with no space is kept whole after the device name.
					order = acName + " " + splitString[splitString.length - 1];
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
}
