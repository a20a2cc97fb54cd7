package com.talveren.common.protocol.util;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.DeviceControlResultEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;

/**
 * Reads a command reply and reports it to the listener.
 */
public class CmdControlDeviceUtil {

	public interface ControlListener {
		void controlSuccess(Object result);

		void controlFail(PackInfoResultEntity result);
	}

	public static void cmdControlDeviceUtil(ManageDeviceEntity device, PackInfoResultEntity result, ControlListener listener) {
		if (result != null && result.getPack() != null) {
			String data = DecryptUtil.Decrypt(result.getPack(), result.getI() == 0 ? device.getPublicKey() : "YOUR_GENERIC_KEY");
			if (data != null) {
				DeviceControlResultEntity controlResult = JSON.parseObject(data, DeviceControlResultEntity.class);
				if (controlResult != null && (controlResult.getR() == 200 || controlResult.getR() == 0)) {
					if (listener != null) {
						listener.controlSuccess(controlResult);
					}
					return;
				}
			}
		}
		if (listener != null) {
			listener.controlFail(result);
		}
	}
}
