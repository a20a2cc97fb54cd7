package com.talveren.common.protocol.util;

import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.UserInfoEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;

/**
 * Wraps a pack encrypted with the device's own key (i = 0) for the user and the target device.
 */
public class PackUtil {

	public static PackInfoParamEntity pack(UserInfoEntity user, ManageDeviceEntity device, String pack) {
		PackInfoParamEntity param = new PackInfoParamEntity();
		param.setPack(pack);
		param.setI(0);
		param.setUid(user.getUserId());
		param.setCid(user.getUserCid());
		param.setTcid(device.getCid());
		return param;
	}

	/** A sub-device is reached through its main device. */
	public static PackInfoParamEntity packSub(UserInfoEntity user, SubDeviceEntity subDevice, String pack) {
		return pack(user, subDevice.getMainDevice(), pack);
	}
}
