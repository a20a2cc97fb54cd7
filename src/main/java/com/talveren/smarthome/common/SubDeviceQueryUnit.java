/*
 * Finds the sub-devices reported by a main device and stores them locally. checkSubDevice starts
 * one GetSubDeviceTask for each main device whose sub-device count is positive, but skips any MAC
 * already in mCheckList. The task adds the MAC in onPreExecute and removes it in onPostExecute, so
 * a second check for the same MAC is ignored while a query runs. In the background the task pages
 * through querySubDevieList until it has the reported count. It then merges each entry with
 * GreeApplaction.allSubDeviceList and writes it through SubDeviceDao.
 */
package com.talveren.smarthome.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeSubDevice;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QuerySubDeviceParam;
import com.talveren.net.lib.data.QuerySubDeviceResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.net.GreeDeviceSyncUnit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubDeviceQueryUnit {
    private SubDeviceDao mSubDeviceDao;
    /**
     * MACs of main devices whose query task has started but not finished, keyed by MAC; written by
     * the task's UI-thread callbacks and read by checkSubDevice.
     */
    private HashMap<String, ManageDevice> mCheckList = new HashMap<>();

    private Context mContext;
    /**
     * A cached pool, so tasks for several main devices can run at the same time instead of queuing
     * behind each other.
     */
    private ExecutorService FULL_TASK_EXECUTOR;
    public SubDeviceQueryUnit(Context context, DatabaseHelper mDatabaseHelper) {
        mContext = context;

        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

        try {
            mSubDeviceDao = new SubDeviceDao(mDatabaseHelper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets every in-progress MAC, so a later checkSubDevice for those devices starts a new
     * query.
     */
    public void onDestory() {
        mCheckList.clear();
    }

    public void checkSubDevice(ManageDevice device) {
        if (mCheckList.containsKey(device.getMac())) {
            return;
        }
        // Devices that report zero sub-devices are never queried.
        if(device.getSubDeviceCount()>0){
            GetSubDeviceTask task = new GetSubDeviceTask(device);
            // executeOnExecutor exists only from API 11; older systems fall back to execute().
            if(Build.VERSION.SDK_INT >= 11){
                task.executeOnExecutor(FULL_TASK_EXECUTOR, new Void[]{});
            }else{
                task.execute();
            }
        }
    }

    /**
     * Each instance serves one main device for one run, and scanDevice is fixed at construction.
     */
    class GetSubDeviceTask extends AsyncTask<Void, Void, Void> {

        ManageDevice scanDevice;

        public GetSubDeviceTask(ManageDevice device) {
            scanDevice = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before execute returns, so the MAC is marked
            // before checkSubDevice can be called again.
            mCheckList.put(scanDevice.getMac(), scanDevice);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // i is both the offset sent with the next page request and the loop counter. Example:
            // count 5, the first reply holds 3 entries so i becomes 3, the second holds 2 so i
            // becomes 5 and the loop ends.
            int i = 0;
            List<GreeSubDevice> list = new ArrayList<GreeSubDevice>();
            do {
                QuerySubDeviceResult result = querySubDevieList(scanDevice, i);
                if (result != null && !result.getList().isEmpty()) {
                    list.addAll(result.getList());
                    i = list.size();
                } else {
                    // A failed or empty reply jumps i to the count so the loop stops instead of
                    // retrying, which leaves the list short.
                    i = scanDevice.getSubDeviceCount();
                }
            }
            while (i < scanDevice.getSubDeviceCount());

            // Only a complete set is saved: if the second page in the example failed after 3 of 5
            // entries, nothing is written.
            if (list.size() == scanDevice.getSubDeviceCount()) {
                for (int j = 0; j < list.size(); j++) {
                    try {
                        GreeSubDevice subDeviceInfo = list.get(j);
                        // A sub-device still carrying the default name gets the new-name string
                        // before it is stored or compared.
                        if(mContext.getString(R.string.gree_ac_default_name).equals(subDeviceInfo.getName())){
                            subDeviceInfo.setName(mContext.getString(R.string.gree_ac_new_name));
                        }
                        SubDevice subDevice = null;
                        for(SubDevice subInfo : GreeApplaction.allSubDeviceList){
                            // Stored sub-devices are keyed by the main MAC followed by the sub
                            // MAC, so main "AA" with sub "01" gives id "AA01".
                            if(subInfo.getId().equals(scanDevice.getMac() + subDeviceInfo.getMac())){
                                subDevice = subInfo;
                                break;
                            }
                        }
                        if (subDevice == null) {
                            // An unknown sub-device gets a new record only when its lock value is
                            // 0; that record is uploaded and added to the shared list before the
                            // DAO write.
                            if(subDeviceInfo.getLock()==0){
                                subDevice = new SubDevice();
                                subDevice.setId(scanDevice.getMac() + subDeviceInfo.getMac());
                                subDevice.setMac(scanDevice.getMac());
                                subDevice.setSubMac(subDeviceInfo.getMac());
                                // The icon file name is derived from the combined id, for example
                                // "AA01.png".
                                subDevice.setIcon(subDevice.getId() + ".png");
                                subDevice.setMid(subDeviceInfo.getMid());
                                subDevice.setModel(subDeviceInfo.getModel());
                                subDevice.setSubDeviceName(subDeviceInfo.getName());
                                subDevice.setSubDeviceLock(subDeviceInfo.getLock());
                                subDevice.setMainDevice(scanDevice);
                                GreeDeviceSyncUnit.uploadDevice(mContext, subDevice);
                                GreeApplaction.allSubDeviceList.add(subDevice);
                            }
                        } else {
                            // A known entry keeps its id, MACs and icon; only mid, model, name and
                            // lock are refreshed from the reply.
                            subDevice.setMid(subDeviceInfo.getMid());
                            subDevice.setModel(subDeviceInfo.getModel());
                            subDevice.setSubDeviceName(subDeviceInfo.getName());
                            subDevice.setSubDeviceLock(subDeviceInfo.getLock());

                        }
                        // A SQLException here skips only this entry, and the loop goes on with the
                        // next one.
                        mSubDeviceDao.createOrUpdate(subDevice);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }


        /**
         * Fetches one page starting at offset i. It returns null when the send fails, the reply
         * has no pack, decryption yields an empty string or the JSON cannot be parsed.
         */
        public QuerySubDeviceResult querySubDevieList(ManageDevice device,int i) {
            QuerySubDeviceParam param=new QuerySubDeviceParam();
            param.setMac(device.getMac());
            param.setI(i);
            param.setCid(device.getCid());
            LogUnit.i("query json",JSON.toJSONString(param)+"");
            // The inner request is encrypted with the device's public key and then wrapped in an
            // envelope with i set to 0, the device cid as target, and the user's id and cid.
            String pack=DecryptUnit.Encrypt(JSON.toJSONString(param), device.getPublicKey());
            PackInfoParam params = new PackInfoParam();
            params.setPack(pack);
            params.setI(0);
            params.setTcid(device.getCid());
            params.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            params.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            PackInfoResult packResult = GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(),
                    device.getSvr(), params, PackInfoResult.class);
            if (packResult != null && !TextUtils.isEmpty(packResult.getPack())) {
                String json = "";
                // The reply's i picks the key: 0 means the device's public key, and any other
                // value means the fixed key string in this line's else branch.
                if (packResult.getI() == 0) {
                    json = DecryptUnit.Decrypt(packResult.getPack(), device.getPublicKey());
                } else {
                    json = DecryptUnit.Decrypt(packResult.getPack(), "YOUR_16_CHAR_KEY");
                }
                LogUnit.i("sub device list json",json+"");
                if(!TextUtils.isEmpty(json)){
                    QuerySubDeviceResult result=null;
                    // Parse errors are swallowed and result stays null, which the paging loop
                    // treats like an empty page.
                    try{
                        result= JSON.parseObject(json, QuerySubDeviceResult.class);
                    }catch (Exception e){
                    }
                    return result;
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Removing the MAC lets a later checkSubDevice start a new query for this device.
            mCheckList.remove(scanDevice.getMac());
        }
    }
}
