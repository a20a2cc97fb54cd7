/*
 * Started service that finds each stored phone-charge entry flagged on and looks up its managed
 * device by MAC. It turns that device's switch off and clears its protect setting over the shared
 * BroadLink network unit, then saves the entry. onStartCommand prepares the database helper and
 * DAOs and runs this work on an AsyncTask. When the task finishes, the network unit is torn down
 * if the app is not running and the service stops itself.
 */
package com.talveren.smarthome.recever;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.ScanDevice;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SpminiPhoneChargeDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SpminiPhoneChargeEntity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PhoneChargeService extends Service {

    private BLNetworkDataParse mBlNetworkDataParse;
    public DatabaseHelper mHelper;
    private SpminiPhoneChargeDataDao mSpminiPhoneChargeDataDao;
    private ManageDeviceDao mManageDeviceDao;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        init();
        setSpminiPowerOff();
        // START_STICKY asks the system to restart the service if it is killed; each start re-runs
        // init and the task.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void init() {
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        // The helper and the DAOs are created once per instance. If a DAO constructor throws
        // SQLException, the trace is printed and that DAO stays null.
        try {
            if (mSpminiPhoneChargeDataDao == null) {
                mSpminiPhoneChargeDataDao = new SpminiPhoneChargeDataDao(mHelper);
            }
            if (mManageDeviceDao == null) {
                mManageDeviceDao = new ManageDeviceDao(mHelper);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //查询spminiPhone表格，关闭设置了手机充电的设备
    private void setSpminiPowerOff() {
        new SpMiniSwitchControlTask().execute();
    }





    //初始化网络
    private void initNetWork() {
        // The unit lives in a static field shared with the app and is created on first use,
        // otherwise restarted. The task calls this for every device, so the unit is restarted for
        // the second device and each one after it.
        if (GreeApplaction.mBlNetworkUnit == null) {
            GreeApplaction.mBlNetworkUnit = BLNetworkUnit.getInstanceBlNetworkUnit(this);
        } else {
            GreeApplaction.mBlNetworkUnit.networkRestart();
        }
    }

    //关闭网络
    private void closeNetWork() {
        // The unit is destroyed and the static field cleared only while
        // GreeApplaction.mApplactionStart is false.
        if (!GreeApplaction.mApplactionStart && GreeApplaction.mBlNetworkUnit != null) {
            GreeApplaction.mBlNetworkUnit.networkDestory();
            GreeApplaction.mBlNetworkUnit = null;
        }
    }

    /**
     * Rebuilds a ScanDevice from the stored entity and registers it with the unit. The public key
     * string is parsed into bytes and the sub-device count is narrowed to short.
     */
    private void initDevice(ManageDeviceEntity device) {
        ScanDevice mScanDevice = new ScanDevice();
        mScanDevice.deviceName = device.getDeviceName();
        mScanDevice.deviceType = device.getDeviceType();
        mScanDevice.id = device.getTerminalId();
        mScanDevice.lock = device.getDeviceLock();
        mScanDevice.mac = device.getMac();
        mScanDevice.password = device.getDevicePassword();
        mScanDevice.publicKey = CommonUtil.parseStringToByte(device.getPublicKey());
        mScanDevice.subDevice = (short) device.getSubDeviceCount();
        GreeApplaction.mBlNetworkUnit.addDevice(mScanDevice);
    }


    @Override
    public void onDestroy() {
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
        super.onDestroy();
    }

    class SpMiniSwitchControlTask extends AsyncTask<Void, Void, SendDataResultInfo> {

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            try {
                List<SpminiPhoneChargeEntity> list = new ArrayList<SpminiPhoneChargeEntity>();

                // An SQLException anywhere in the loop skips the remaining entries, and the task
                // returns null either way.
                list.addAll(mSpminiPhoneChargeDataDao.querySpminiPhoneChargeByIsSetPhoneCharge(true));
                    //迭代遍历出来有需要关闭设备的
                for (SpminiPhoneChargeEntity spminiPhoneChargeData : list) {
                    // The entry's MAC is used as the device id, and entries with no stored device
                    // are skipped unchanged.
                    ManageDeviceEntity device = mManageDeviceDao.queryForId(spminiPhoneChargeData.getMac());
                    if (device != null) {
                        initNetWork();
                        initDevice(device);
                        byte[] sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(0);
                        GreeApplaction.mBlNetworkUnit.sendData(device.getMac(), sendData, 2, 3, 2);

                        // The second argument works out to 3 * 60 * 60 = 10800. After sending, the
                        // entry's protect flag is set false and saved.
                        byte[] sendData1 = mBlNetworkDataParse.spminiSetEleProtect(0, 3 * 60 * 60);
                        GreeApplaction.mBlNetworkUnit.sendData(device.getMac(), sendData1, 2, 3, 2);
                        spminiPhoneChargeData.setSetEleProtect(false);
                        mSpminiPhoneChargeDataDao.createOrUpdate(spminiPhoneChargeData);

                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo result) {
            super.onPostExecute(result);
            closeNetWork();
            stopSelf();

        }


    }
}
