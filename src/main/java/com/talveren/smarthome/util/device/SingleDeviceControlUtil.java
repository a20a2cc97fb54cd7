/*
 * Sends one control command to a main device and reports the outcome to a
 * CmdControlDeviceUtil.ControlListener. The command is serialized to JSON, encrypted with the
 * device's public key and packed with the user info. The reply is decrypted and parsed into a
 * DeviceControlResultEntity.
 */
package com.talveren.smarthome.util.device;

import com.alibaba.fastjson.JSON;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.DeviceControlResultEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.protocol.util.PackUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.application.GreeCommonApplication;

public class SingleDeviceControlUtil {

    /**
     * 控制单个主设备
     * @param manageDevice 设备实体
     * @param param 设备指令
     * @param listener 设备控制回调
     */
    public static void controlSingleDevice(ManageDeviceEntity manageDevice, DeviceControlParamEntity param,
                                           CmdControlDeviceUtil.ControlListener listener){
        // 加密
        PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
        String pack = DecryptUtil.Encrypt(JSON.toJSONString(param),
                manageDevice.getPublicKey());
        packInfoParam = PackUtil.pack(GreeApplaction.mUserInfoUnit,
                manageDevice,
                pack);
        // The reply comes back as this call's return value, so the network exchange happens on
        // whichever thread calls controlSingleDevice.
        PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(manageDevice.getMac(),
                manageDevice.getSvr(),
                packInfoParam,
                PackInfoResultEntity.class);

        if (result != null && result.getPack() != null) {
            String data = null;
            // An i of 0 means the reply is encrypted with the device's public key; any other value
            // uses the fixed key literal.
            if (result.getI() == 0) {
                data = DecryptUtil.Decrypt(result.getPack(), manageDevice.getPublicKey());
            }else {
                data = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
            }

            if (data != null) {
                DeviceControlResultEntity controlResult = JSON.parseObject(data, DeviceControlResultEntity.class);
                // Only r of 200 or 0 counts as success. Any other code, a null reply, pack or
                // decryption result, or a null parse ends in controlFail.
                if (controlResult != null && (controlResult.getR() == 200 || controlResult.getR() == 0)) {
                    listener.controlSuccess(controlResult);
                    return;
                }
            }
        }


        // Receives the raw reply, which is null when sendData returned nothing, so listeners must
        // handle a null argument.
        listener.controlFail(result);

    }
}
