package com.talveren.smarthome.interfaces;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.smarthome.util.device.RefreshDeviceStateUtil;

public interface IUnitModel {

    /**
     * 控制设备
     *
     * @param device 控制设备
     * @param param  设备操作参数 {@see DeviceControlParamEntity}
     */

    void controlDevice(Object device, DeviceControlParamEntity param, String data, CmdControlDeviceUtil.ControlListener listener);

    /**
     * 刷新设备状态
     *
     * @param device   控制设备
     * @param param    设备操作参数 {@see DeviceControlParamEntity}
     * @param interval 刷新间隔
     * @param listener 刷新回调函数
     */

    <T> void RefreshDeviceState(T device, QueryDeviceStateParamEntity param, int interval, RefreshDeviceStateUtil.RefreshDeviceStateListener listener);
    /**
     * 获取设备/获取设备状态
     *  @param device   控制设备
     * @param param    设备操作参数 {@see DeviceControlParamEntity}
     * @param listener 刷新回调函数
     */
    <T> void queryDeviceState(T device,QueryDeviceStateParamEntity param, RefreshDeviceStateUtil.RefreshDeviceStateListener listener);

    void destroyRefreshThread();

}
