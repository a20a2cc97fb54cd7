/*
 * Decodes a device's encrypted status reply and reports the outcome through a
 * RefreshDeviceStateListener, with one method for sub-devices and one for main devices. Both
 * choose the decryption key from the reply's i field and parse the JSON into a
 * QueryDeviceStateResultEntity. The success callback fires only when r is 200 or 0. Any other
 * path, including a null reply or pack, a null decryption result or another r value, ends in one
 * fail callback.
 */
package com.talveren.smarthome.util.device;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;

public class RefreshDeviceStateUtil {

    /**
     * 处理子设备pack
     */
    public static void querySubDeviceStatusPackUtil(SubDeviceEntity subDeviceEntity, PackInfoResultEntity result, RefreshDeviceStateListener queryListener) {

        if (result != null && result.getPack() != null) {
            String data = null;
            if (result.getI() == 0) {
                // A sub-device's reply is decrypted with the public key of its gateway, so
                // getMainDevice must be set before this is called.
                data = DecryptUtil.Decrypt(result.getPack(), subDeviceEntity
                        .getMainDevice().getPublicKey());
            }else {
                data = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
            }

            if (data != null) {
                QueryDeviceStateResultEntity deviceStateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                // For example, r of 200 or 0 reports success, while r of 400 falls through to the
                // fail callback below.
                if (deviceStateResult != null && (deviceStateResult.getR() == 200 || deviceStateResult.getR() == 0)) {
                    queryListener.RefreshDeviceStateSuccess(deviceStateResult);
                    LogUtil.i("query", "listener RefreshDeviceStateSuccess");
                    return;
                }

            }
        }

        queryListener.RefreshDeviceStateFail();
    }

    /**
     * 处理主设备pack
     */
    public static void queryDeviceStatusPackUtil(ManageDeviceEntity manageDeviceEntity, PackInfoResultEntity result, RefreshDeviceStateListener queryListener) {

        if (result != null && result.getPack() != null) {
            String data = null;
            if (result.getI() == 0) {
                data = DecryptUtil.Decrypt(result.getPack(), manageDeviceEntity
                        .getPublicKey());
            }else {
                data = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
            }
            // Logs the decrypted text before parsing, so a reply that later fails the r check
            // still appears in the log.
            LogUtil.e("query" , "query device result origin: mac:" + manageDeviceEntity.getMac()+ "-->" + JSON.toJSONString(data));

            if (data != null) {
                QueryDeviceStateResultEntity deviceStateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                if (deviceStateResult != null && (deviceStateResult.getR() == 200 || deviceStateResult.getR() == 0)) {
                    LogUtil.e("query" , "query device result: mac:" + manageDeviceEntity.getMac()+ "-->" + JSON.toJSONString(deviceStateResult));
                    queryListener.RefreshDeviceStateSuccess(deviceStateResult);
                    return;
                }

            }
        }

        queryListener.RefreshDeviceStateFail();
    }

    /**
     * The success callback is generic, so implementers cast the argument; both methods here pass a
     * QueryDeviceStateResultEntity.
     */
    public interface RefreshDeviceStateListener {
        <T> void RefreshDeviceStateSuccess(T t);
        void RefreshDeviceStateFail();
    }
}
