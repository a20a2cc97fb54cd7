/*
 * Polls the server for the online status of devices on a background thread and writes the result
 * into the shared GreeCommonApplication.allDeviceList entries. Each pass looks only at devices
 * that DeviceClassfiyUtil.isGreeType accepts. Those that ScanLocalDeviceUtil.deviceIsLocal reports
 * get state 1, and the rest are collected. The thread then fetches a server timestamp, posts the
 * collected MACs with the user's uid and token, and applies the online and offline lists from the
 * reply. The listener gets onSuccess after every pass, and the loop runs until
 * DeviceLoadingManager.mOnPause is set, onDestroy is called or another thread is started.
 */
package com.talveren.smarthome.util.device;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.net.HttpPostStringParamAccessor;
import com.talveren.common.protocol.util.ScanLocalDeviceUtil;
import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.QueryDeviceOnlineParamEntity;
import com.talveren.smarthome.entity.QueryDeviceOnlineResultEntity;
import com.talveren.smarthome.manager.DeviceLoadingManager;

import java.util.ArrayList;
import java.util.List;

public class GetOnlineDeviceApi {
    /**
     * The one thread allowed to keep looping; each thread compares itself to this field on every
     * pass, so replacing or clearing the field is what stops a loop.
     */
    QueryOnlineDeviceThread queryThread;
    /**
     * Polling starts at once; interval is the pause between passes in milliseconds, passed
     * straight to Thread.sleep.
     */
    public GetOnlineDeviceApi(Context context,int interval, QueryOnlineDeviceListener queryOnlineDeviceListener){
        startQueryOnlineDevice(context,interval,queryOnlineDeviceListener);
    }
    /**
     * Calling this again leaves the previous thread running until its current pass ends; it then
     * finds it is no longer queryThread and exits.
     */
    public void startQueryOnlineDevice(Context context,int interval,QueryOnlineDeviceListener queryOnlineDeviceListener){
        queryThread = new QueryOnlineDeviceThread(context,interval,queryOnlineDeviceListener);
        queryThread.start();
    }
    /**
     * Polling stops only because queryThread is cleared; the thread is not interrupted, so a pass
     * in progress, with its network calls and listener callback, still finishes and the loop ends
     * at the next check.
     */
    public void onDestroy(){
        if(queryThread!=null){
            queryThread=null;
        }
        LogUtil.i("debug","getOnline thread onDestroy");
    }
    class QueryOnlineDeviceThread extends Thread{
        public List<ManageDeviceEntity> deviceList = new ArrayList<>();
        public Context context;
        QueryOnlineDeviceListener queryOnlineDeviceListener;
        int interval;
        public QueryOnlineDeviceThread(Context context,int interval,QueryOnlineDeviceListener queryOnlineDeviceListener){
            this.context=context;
            this.queryOnlineDeviceListener=queryOnlineDeviceListener;
            this.interval=interval;
        }
        /**
         * Reused across passes and cleared by initMacList, so it holds only the MACs of the
         * current pass.
         */
        List<String> macList = new ArrayList<>();
        void initMacList(List<ManageDeviceEntity> deviceList){
            macList.clear();
            for(ManageDeviceEntity manageDevice:deviceList){
                macList.add(manageDevice.getMac());
            }
        }
        @Override
        public void run() {
            super.run();
            // mOnPause and onDestroy are checked once per pass, so the loop stops at most one
            // interval plus one request after either.
            while (!DeviceLoadingManager.mOnPause && queryThread == this) {
                // Collects this pass's non-local devices; entries the server answers for are
                // removed later, and whatever is left ends at state -1.
                ArrayList<ManageDeviceEntity> listDevice = new ArrayList<>();
                // Stays 0 when no user with a positive id is present, which skips the server query
                // and forces every non-local device to -1.
                long userid = 0;
                if (GreeCommonApplication.mUserInfoUnit != null && GreeCommonApplication.mUserInfoUnit.getUserId() > 0) {
                    userid = GreeCommonApplication.mUserInfoUnit.getUserId();
                }
                for (ManageDeviceEntity device : GreeCommonApplication.allDeviceList) {
                    if (DeviceClassfiyUtil.isGreeType(device.getDeviceType())) {
                        if (ScanLocalDeviceUtil.deviceIsLocal(device.getMac())) {
                            device.setDeviceState(1);
                        } else {
                            // A device keeps state 2 from an earlier pass only while a user is
                            // logged in; for example, after logout a device at 2 drops to -1 here.
                            if (device.getDeviceState() == 2 && userid > 0) {
                                device.setDeviceState(2);
                            } else {
                                device.setDeviceState(-1);
                            }
                            listDevice.add(device);
                        }
                    }
                }
                initMacList(listDevice);
                // With no remote MACs nothing is sent and only the local states above change, but
                // the listener is still called.
                if (!macList.isEmpty()) {
                    if (userid > 0) {
                        long uid = GreeCommonApplication.mUserInfoUnit.getUserId();
                        String token = GreeCommonApplication.mUserInfoUnit.getUserToken();
                        GetSeverTimeApi getSeverTime = new GetSeverTimeApi(context, GreeCommonApplication.mSettingUnit.getRestApiHost());
                        // The request's APIInfoEntity is built from this server time, so it must
                        // come first; if the reply is null or its code is not 200, no query is
                        // sent and every collected device falls to -1 below.
                        GreeServerTimeResultEntity greeServerTimeResult = getSeverTime.get();
                        if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
                            QueryDeviceOnlineParamEntity queryDeviceOnlineParam = new QueryDeviceOnlineParamEntity();
                            queryDeviceOnlineParam.api=new APIInfoEntity(greeServerTimeResult.getTime());
                            queryDeviceOnlineParam.uid=uid;
                            queryDeviceOnlineParam.token=token;
                            // The param refers to the macList field itself; it is serialized to
                            // JSON below, before the next pass clears and refills that list.
                            queryDeviceOnlineParam.macs=macList;
                            queryDeviceOnlineParam.check();
                            HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(context);
                            QueryDeviceOnlineResultEntity queryDeviceOnlineResult = httpPostStringParamAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(), "/App/QueryOnline"), JSON.toJSONString(queryDeviceOnlineParam), QueryDeviceOnlineResultEntity.class);
                            LogUtil.i("_recbroadlink", "queryDeviceStateResult:" + JSONObject.toJSONString(queryDeviceOnlineResult));
                            FileUtil.writeToFile("\r\nonlinestate:" + JSONObject.toJSONString(queryDeviceOnlineResult) + "\r\n", SettingsEntity.TEMP_PATH, "query.txt");
                            if (queryDeviceOnlineResult != null) {
                                List<QueryDeviceOnlineResultEntity.OnlineMac> listOnlineMac = queryDeviceOnlineResult.online;
                                List<String> listOfflineMac = queryDeviceOnlineResult.offline;
                                // Every known device is matched, not only the queried ones, and
                                // each list stops at its first match; a MAC present in both lists
                                // ends at -1 with no svr, because the offline loop runs second.
                                for (ManageDeviceEntity device : GreeCommonApplication.allDeviceList) {
                                    for (QueryDeviceOnlineResultEntity.OnlineMac mac : listOnlineMac) {
                                        if (device.getMac().equals(mac.mac)) {
                                            device.setSvr(mac.svr);
                                            device.setDeviceState(2);
                                            listDevice.remove(device);
                                            break;
                                        }
                                    }
                                    for (String mac : listOfflineMac) {
                                        if (device.getMac().equals(mac)) {
                                            device.setSvr(null);
                                            device.setDeviceState(-1);
                                            listDevice.remove(device);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Devices the reply did not mention, or all collected devices when the request
                    // was skipped or returned null, are marked -1 here.
                    for (ManageDeviceEntity device : listDevice) {
                        device.setDeviceState(-1);
                    }
                }
                queryOnlineDeviceListener.onSuccess();
                try {
                    // An interrupt is only printed and the loop goes on, since it ends only
                    // through the two conditions in the while; a negative interval makes
                    // Thread.sleep throw IllegalArgumentException, which is not caught and ends
                    // the thread.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * onSuccess is called after every pass, whatever the server returned.
     */
    public interface QueryOnlineDeviceListener{
        void onSuccess();
        void onFail();
    }
}
