/*
 * Fetches the sub-devices registered under a gateway, page by page, and merges them into the
 * shared in-memory sub-device list and the local database. checkSubDevice starts a
 * GetSubDeviceTask only when the gateway reports a positive sub-device count and its MAC is not
 * already in mCheckList. The task records the MAC before it runs and removes it when it finishes.
 * In the background, querySubDevieList sends one encrypted request per page, and the pages are
 * merged only when their total equals the reported count.
 */
package com.talveren.smarthome.util.device;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.GreeSubDeviceEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QuerySubDeviceParamEntity;
import com.talveren.common.protocol.entity.QuerySubDeviceResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.protocol.util.PackUtil;
import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 查询网关下的子设备信息
 */
public class QuerySubDeviceUtil {

    private SubDeviceDao mSubDeviceDao;

    public interface QuerySubDeviceListener {
        void onSuccess();

        void onFail();
    }

    private ExecutorService FULL_TASK_EXECUTOR;
    private Context mContext;

    /**
     * Keyed by gateway MAC. An entry exists from onPreExecute until onPostExecute, so a second
     * checkSubDevice call for the same MAC in that window is ignored.
     */
    private HashMap<String, ManageDeviceEntity> mCheckList = new HashMap<>();//防止重复请求

    public QuerySubDeviceUtil(Context mContext, DatabaseHelper mHelper) {
        this.mContext = mContext;
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        try {
            mSubDeviceDao = new SubDeviceDao(mHelper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing lets checkSubDevice start new tasks even for gateways whose tasks are still
     * running. Running tasks are not cancelled, and each still removes its own MAC when it
     * finishes.
     */
    public void onDestory() {
        mCheckList.clear();
    }

    /**
     * 查询该网关下的子设备信息
     */
    public void checkSubDevice(ManageDeviceEntity manageDevice) {
        // A gateway with a count of zero or less never triggers a query, so any sub-devices
        // already stored for it are not touched here.
        if (!mCheckList.containsKey(manageDevice.getMac()) && manageDevice
                .getSubDeviceCount() > 0) {
            GetSubDeviceTask task = new GetSubDeviceTask(manageDevice);
            // From API 11 a plain execute() runs tasks one at a time on a shared serial executor,
            // so the cached pool lets queries for different gateways run in parallel.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(FULL_TASK_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * 联网查询子设备信息
     */
    class GetSubDeviceTask extends AsyncTask<Void, Void, Void> {

        ManageDeviceEntity scanDevice;

        public GetSubDeviceTask(ManageDeviceEntity manageDevice) {
            scanDevice = manageDevice;
        }

        /**
         * Runs on the calling thread inside the execute call, so the MAC is recorded before
         * checkSubDevice returns.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            mCheckList.put(scanDevice.getMac(), scanDevice);
        }

        @Override
        protected Void doInBackground(Void... params) {
            //全量同步子设备
            List<GreeSubDeviceEntity> list = new ArrayList<>();
            // Index of the next entry to request, equal to the number of entries received so far,
            // not a page number.
            int startPosition = 0;
            do {
                QuerySubDeviceResultEntity querySubDeviceResult = querySubDevieList(scanDevice, startPosition);
                LogUtil.e("sublist", JSON.toJSONString(querySubDeviceResult));
                // With a reported count of 5, a first page of 3 sets the index to 3, a second page
                // of 2 sets it to 5, and the loop ends. Jumping to the count on failure keeps the
                // loop from repeating the same request forever.
                if (querySubDeviceResult == null || querySubDeviceResult.getList().isEmpty()) {
                    //请求失败或无数据，结束拉取
                    startPosition = scanDevice.getSubDeviceCount();
                } else {
                    list.addAll(querySubDeviceResult.getList());
                    startPosition = list.size();
                }
            } while (startPosition < scanDevice.getSubDeviceCount());

            // Partial or oversized results are discarded. With a count of 5, pages of 3 and then
            // nothing leave 3 entries and nothing is saved, and pages of 3 and then 3 give 6,
            // which is also dropped.
            if (list.size() == scanDevice.getSubDeviceCount()) {
                for (int i = 0; i < list.size(); i++) {
                    try {
                        GreeSubDeviceEntity subDeviceInfo = list.get(i);
                        // An entry with exactly this name is renamed from a string resource: one
                        // resource when mid is "605d", another for any other mid. The renamed
                        // value is what gets stored below.
                        if("格力空调".equals(subDeviceInfo.getName())){
                            if(subDeviceInfo.getMid().equals("605d")){
                                subDeviceInfo.setName(mContext.getString(R.string.gree_xfj_new_name));
                            }else{
                                subDeviceInfo.setName(mContext.getString(R.string.gree_ac_new_name));
                            }
                        }
                        // Matches on the composite id, which is the gateway MAC followed by the
                        // sub-device MAC.
                        SubDeviceEntity subDevice = null;
                        for (SubDeviceEntity subDeviceEntity : GreeCommonApplication.allSubDeviceList) {
                            if (subDeviceEntity.getId().equals(scanDevice.getMac() + subDeviceInfo.getMac())) {
                                subDevice = subDeviceEntity;
                                break;
                            }

                        }
                        if (subDevice == null) {
                            // An unknown sub-device is created only when its lock value is 0. Its
                            // icon file name is the composite id plus ".png".
                            if (subDeviceInfo.getLock() == 0) {
                                subDevice = new SubDeviceEntity();
                                subDevice.setId(scanDevice.getMac() + subDeviceInfo.getMac());
                                subDevice.setMac(scanDevice.getMac());
                                subDevice.setSubMac(subDeviceInfo.getMac());
                                subDevice.setIcon(subDevice.getId() + ".png");
                                subDevice.setMid(subDeviceInfo.getMid());
                                subDevice.setModel(subDeviceInfo.getModel());
                                subDevice.setSubDeviceName(subDeviceInfo.getName());
                                subDevice.setSubDeviceLock(subDeviceInfo.getLock());
                                subDevice.setMainDevice(scanDevice);
                                subDevice.setDeviceType(DeviceClassfiyUtil.getGreeDeviceType(subDeviceInfo.getMid()));
                                //保存云端
                                GreeDeviceSyncApi.uploadDevice(mContext, subDevice);
                                GreeCommonApplication.allSubDeviceList.add(subDevice);
                            }
                        } else {
                            // A known sub-device keeps its id, MACs and icon. Its gateway link,
                            // mid, model, name, lock and derived type are refreshed whatever the
                            // lock value is.
                            subDevice.setMainDevice(scanDevice);
                            subDevice.setMid(subDeviceInfo.getMid());
                            subDevice.setModel(subDeviceInfo.getModel());
                            subDevice.setSubDeviceName(subDeviceInfo.getName());
                            subDevice.setSubDeviceLock(subDeviceInfo.getLock());
                            subDevice.setDeviceType(DeviceClassfiyUtil.getGreeDeviceType(subDeviceInfo.getMid()));
                        }
                        //保存数据库
                        mSubDeviceDao.createOrUpdate(subDevice);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * 从index位置开始拉取一组子设备，失败时返回null
         */
        public QuerySubDeviceResultEntity querySubDevieList(ManageDeviceEntity device, int index) {
            // 构建pull数据包
            QuerySubDeviceParamEntity querySubDeviceParam = new QuerySubDeviceParamEntity();
            querySubDeviceParam.setMac(device.getMac());
            querySubDeviceParam.setI(index);
            querySubDeviceParam.setCid(device.getCid());

            // 加密
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(querySubDeviceParam),
                    device.getPublicKey());

            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam = PackUtil.pack(GreeCommonApplication.mUserInfoUnit,
                    device,
                    pack);

            // 网络发送
            try {
                // Sent through the shared network helper to the gateway's server address. Any
                // exception from sending, decrypting or parsing is swallowed and leads to the null
                // return below.
                PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(device
                                .getMac(),
                        device.getSvr(),
                        packInfoParam,
                        PackInfoResultEntity.class);
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    // 解密
                    String resultJson = null;// json格式结果
                    // The reply's i field chooses the key: 0 selects the gateway's public key, and
                    // any other value selects the fixed key literal.
                    if (result.getI() == 0){
                        resultJson = DecryptUtil.Decrypt(result.getPack(), device.getPublicKey());
                    }else {
                        resultJson = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
                    }

                    // An empty decryption result or a null parse falls through to the null return,
                    // which the paging loop treats as the end of data.
                    if (!TextUtils.isEmpty(resultJson)) {
                        // json转bean封装
                        QuerySubDeviceResultEntity querySubDeviceResultEntity = JSON.parseObject
                                (resultJson, QuerySubDeviceResultEntity.class);
                        // 后续动作
                        if (querySubDeviceResultEntity != null) {
                            return querySubDeviceResultEntity;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns, freeing the MAC so a later
            // checkSubDevice call can query this gateway again.
            mCheckList.remove(scanDevice.getMac());
        }

    }


}
