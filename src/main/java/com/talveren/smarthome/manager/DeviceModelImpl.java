/*
 * Holds at most one online-device poller: each request tears down the previous poller before
 * creating a new one, and cancelling destroys it and clears the reference.
 */
package com.talveren.smarthome.manager;

import android.content.Context;

import com.talveren.smarthome.interfaces.IDeviceModel;
import com.talveren.smarthome.util.device.GetOnlineDeviceApi;

/**
 * @Title:DeviceModelImpl
 * @Package com.talveren.smarthome.manager
 * @Description: 关于父设备操作，如控制父设备，请求父设备数据等
 */
public class DeviceModelImpl implements IDeviceModel {
    //提供延时查询当前wifi下设备列表
    GetOnlineDeviceApi getOnlineDeviceApi;

    public DeviceModelImpl() {

    }



    @Override
    public void getOnlineDeviceList(Context context, int interval, GetOnlineDeviceApi.QueryOnlineDeviceListener queryOnlineDeviceListener) {
        // Destroying the old poller first keeps two timers from polling at once when the list is
        // requested again.
        if (getOnlineDeviceApi != null) {
            getOnlineDeviceApi.onDestroy();
        }
        getOnlineDeviceApi = new GetOnlineDeviceApi(context, interval, queryOnlineDeviceListener);
    }

    @Override
    public void cancelOnlineDeviceTimer() {
        if (getOnlineDeviceApi != null) {
            getOnlineDeviceApi.onDestroy();
            getOnlineDeviceApi = null;
        }
    }
}
