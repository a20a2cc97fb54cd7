/*
 * Builds a scene entry's display name by keeping the last space-separated word of the stored name
 * and putting the target device's name in front of it. For example, "Lamp On" on a device named
 * "Bedroom" becomes "Bedroom On". Only the twelve listed device types are renamed. For any other
 * type, or when no device matches the MAC, the stored name is returned as is. For type 20049, the
 * name comes from the sub-device addressed by the entry's first stored command.
 */
package com.talveren.smarthome.util;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.db.dao.SceneContentCmdDataDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SceneContentCmdData;
import com.talveren.smarthome.db.data.SceneContentData;
import com.talveren.smarthome.db.data.SubDevice;

import java.util.List;

/**
 * 场景操作
 */
public class SceneTool {
    /**
     * 获取场景列表名称
     *
     * @param info 场景内容
     */
    public static String getSceneOrderName(SceneContentData info) {
        String nameStr = info.getName();
        try {
            ManageDevice md = GreeApplaction.mManageDeviceDao.queryForId(info.getMac());
            if (md != null && (md.getDeviceType() == 10001
                    || md.getDeviceType() == 10024
                    || md.getDeviceType() == 20001
                    || md.getDeviceType() == 10015
                    || md.getDeviceType() == 20002
                    || md.getDeviceType() == 45
                    || md.getDeviceType() == 20045
                    || md.getDeviceType() == 10020
                    || md.getDeviceType() == 10021
                    || md.getDeviceType() == 10022
                    || md.getDeviceType() == 10023
                    || md.getDeviceType() == 20049)) {
                String deviceName = md.getDeviceName();
                if (md.getDeviceType() == 20049) {
                    SceneContentCmdDataDao sceneContentCmdDataDao = new SceneContentCmdDataDao(GreeApplaction.mHelper);
                    List<SceneContentCmdData> scdList = sceneContentCmdDataDao.queryCmdContentByCmdId(info.getId());
                    // Only the first command of the entry is read. An empty list or a missing
                    // sub-device row throws and lands in the catch.
                    DeviceControlParam<Integer> dcp = JSON.parseObject(scdList.get(0).getCmd(), DeviceControlParam.class);
                    SubDevice subd = GreeApplaction.mSubDeviceDao.queryForId(md.getMac() + dcp.getSub());
                    deviceName = subd.getSubDeviceName();
                }
                // A name with no spaces splits into one element, so the whole name follows the
                // device name.
                String[] nameList = nameStr.split(" ");
                nameStr = deviceName + " " + nameList[nameList.length - 1];
            }
        } catch (Exception e) {
            // nameStr is reassigned only at the last step, so on any exception the original stored
            // name is returned.
            e.printStackTrace();
        }
        return nameStr;
    }
}
