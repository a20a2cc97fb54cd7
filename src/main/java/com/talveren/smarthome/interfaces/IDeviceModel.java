package com.talveren.smarthome.interfaces;

import android.content.Context;

import com.talveren.smarthome.util.device.GetOnlineDeviceApi;

/**
 * @Title:IDeviceModel
 * @Package com.talveren.smarthome.interfaces
 * @Description:设备数据管理接口
 */
public interface IDeviceModel {
    //轮询请求父设备在线列表
    void getOnlineDeviceList(Context context, int interval, GetOnlineDeviceApi.QueryOnlineDeviceListener listener);
    //销毁页面时, 移除定时器
    void cancelOnlineDeviceTimer();

}
