/*
 * Builds a readable label for a stored IFTTT entry. The default label is the entry's name, turned
 * into bytes by CommonUtil.parseStringToByte and read as a String. For entries with devtype 1
 * whose device is in the local database, the command is unpacked by Base64 decoding, JSON parsing
 * and decryption with the device's public key. The label then becomes an "open" or "close" string
 * for the device, or for its sub-device on certain device types. Any exception during unpacking
 * falls back to the name-based label.
 */
package com.talveren.smarthome.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeIftttInfoEntity;
import com.tencent.mm.algorithm.Base64;

public class IftttUtil {

	public static String getOrderName(Context context,
			GreeIftttInfoEntity greeIftttInfo) {

		String order = new String(
				CommonUtil.parseStringToByte(greeIftttInfo.getName()));

		try {

			if (greeIftttInfo.getDevtype() == 1) {
				LogUtil.i("commad", "greeIftttInfo.getDevtype() == 1");

				ManageDeviceEntity manageDeviceEntity = GreeCommonApplication.mManageDeviceDao
						.queryForId(greeIftttInfo.tMac);
				if (manageDeviceEntity != null) {

					// Unpacking order matters: Base64 decode, parse the pack wrapper, then decrypt
					// its pack field with this device's public key to get the control JSON.
					String tmp = new String(Base64.decodeFast(greeIftttInfo
							.getCmd()));
					PackInfoParamEntity packParam = JSON.parseObject(tmp,
							PackInfoParamEntity.class);
					tmp = DecryptUtil.Decrypt(packParam.getPack(),
							manageDeviceEntity.getPublicKey());

					String deviceName = manageDeviceEntity.getDeviceName();

					DeviceControlParamEntity<Integer> mDeviceControlParamEntity = JSON
							.parseObject(tmp, DeviceControlParamEntity.class);

					if (manageDeviceEntity.getDeviceType() == 10201
							|| manageDeviceEntity.getDeviceType() == 10202
							|| manageDeviceEntity.getDeviceType() == 10200) {

						// For these three device types the sub-device key is the MAC followed by
						// the command's sub value, and a found sub-device's name replaces the
						// device name.
						SubDeviceEntity subDeviceEntity = GreeCommonApplication.mSubDeviceDao
								.queryForId(manageDeviceEntity.getMac()
										+ mDeviceControlParamEntity.getSub());

						if (subDeviceEntity != null) {
							deviceName = subDeviceEntity.getSubDeviceName();
						}

					}

					// Only the first P value decides: 1 gives the open label, any other value
					// gives the close label.
					if (mDeviceControlParamEntity.getP().get(0) == 1) {
						order = context.getString(R.string.format_device_open,
								deviceName);
					} else {
						order = context.getString(
								R.string.format_device_close, deviceName);
					}

				}
			}

		} catch (Exception e) {
			order = new String(CommonUtil.parseStringToByte(greeIftttInfo
					.getName()));
		}


		return order;
	}
}
