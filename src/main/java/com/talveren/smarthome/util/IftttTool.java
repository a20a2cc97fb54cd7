/*
 * Builds the display text for an IFTTT command entry. The default is the entry's name passed
 * through CommonUnit.parseStringToByte. Only entries with devtype 1 whose tMac matches a stored
 * ManageDevice get generated text instead, built from the device name and from whether the command
 * switches the device on or off. To read the command, the code Base64-decodes it, parses it as a
 * PackInfoParam, decrypts the pack with the device's public key and parses the result as a
 * DeviceControlParam.
 */
package com.talveren.smarthome.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.net.data.GreeIftttInfo;
import com.tencent.mm.algorithm.Base64;

public class IftttTool {
    /**
     * 获取ifttt命令行名称
     */
    public static String getOrderName(Context context, GreeIftttInfo info) {
        String order = new String(CommonUnit.parseStringToByte(info.getName()));
        try {
            if (info.getDevtype() == 1) {
                ManageDevice md = GreeApplaction.mManageDeviceDao.queryForId(info.tMac);
                if (md != null) {
                    String cmd = new String(Base64.decodeFast(info.getCmd()));
                    PackInfoParam pip = JSON.parseObject(cmd, PackInfoParam.class);
                    cmd = DecryptUnit.Decrypt(pip.getPack(), md.getPublicKey());
                    DeviceControlParam<Integer> dcp = JSON.parseObject(cmd, DeviceControlParam.class);
                    String deviceName = md.getDeviceName();
                    if (md.getDeviceType() == 20049) {
                        // For device type 20049, the sub-device row is keyed by the device MAC
                        // joined with the command's sub value. If no row exists, the parent device
                        // name is kept.
                        SubDevice subd = GreeApplaction.mSubDeviceDao.queryForId(md.getMac() + dcp.getSub());
                        if (subd != null) {
                            deviceName = subd.getSubDeviceName();
                        }
                    }
                    // A first p value of 1 selects the open format; any other value selects close.
                    if (dcp.getP().get(0).intValue() == 1) {
                        order = context.getString(R.string.format_device_open, deviceName);
                    } else {
                        order = context.getString(R.string.format_device_close, deviceName);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in decoding, decryption, parsing or lookup falls back to the plain
            // decoded name.
            order = new String(CommonUnit.parseStringToByte(info.getName()));
        }
        return order;
    }
}
