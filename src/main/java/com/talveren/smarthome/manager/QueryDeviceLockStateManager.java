/*
 * Queries a device's lock state, and for some device kinds extra fields, before opening an edit
 * screen, then hands the returned values to that screen as Intent extras. toEditGreeSubDeviceTask
 * goes through IUnitModel with a callback. The four inner AsyncTask classes build the request
 * themselves: show a progress dialog, encrypt and send a QueryDeviceStateParamEntity on a worker
 * thread, then decrypt and parse the reply. Back on the UI thread each either stores the device in
 * GreeCommonApplication.mControlDevice and starts the target activity, or shows the err_network
 * message. The inner tasks are non-static, so they use the outer mcontext and must be created
 * through an instance of this class.
 */
package com.talveren.smarthome.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.protocol.util.PackUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.util.device.RefreshDeviceStateUtil;

public class QueryDeviceLockStateManager {

    /**
     * Shared by the callback and every inner task for the progress dialogs, the Intents,
     * startActivity and the error toasts.
     */
    private Context mcontext;
    /**
     * Built in the constructor from the same context; only toEditGreeSubDeviceTask uses it.
     */
    private IUnitModel unitModel;

    public QueryDeviceLockStateManager(Context context) {
        super();
        this.mcontext = context;
        this.unitModel = new UnitModelImpl(context);
    }

    /**
     * 打开格力空调的子设备编辑页面
     */
    public void toEditGreeSubDeviceTask(final SubDeviceEntity subDevice, final Class claz) {
        // Asks only for the deviceLock column of the sub-device, identified by its own MAC;
        // encryption and transport are left to unitModel.queryDeviceState.
        QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
        queryStateParam.setMac(subDevice.getMac());
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.deviceLock);
        unitModel.queryDeviceState(subDevice, queryStateParam, new RefreshDeviceStateUtil.RefreshDeviceStateListener() {
            @Override
            public void RefreshDeviceStateSuccess(Object obj) {
                QueryDeviceStateResultEntity result = (QueryDeviceStateResultEntity) obj;
                // The reply's cols and dat lists are parallel, so dat index 0 holds the value of
                // the first column; when that column is not deviceLock the reply counts as a
                // failed query.
                if (GreeAcFieldInfoEntity.deviceLock.equals(result.getCols().get(0))) {
                    // The device is stored in the application-wide field before startActivity, so
                    // it is already set when the target screen is created.
                    GreeCommonApplication.mControlDevice = subDevice;
                    Intent intent = new Intent(mcontext, claz);
                    // The LOCK extra is the first dat value cast to Integer, so the parsed reply
                    // must hold an integer there.
                    intent.putExtra("LOCK", (Integer) result.getDat().get(0));
                    mcontext.startActivity(intent);
                } else {
                    CommonUtil.toastShow(mcontext, R.string.err_network);
                }

            }

            @Override
            public void RefreshDeviceStateFail() {
                // Failure reported by unitModel ends in the same message as a reply with the wrong
                // first column.
                CommonUtil.toastShow(mcontext, R.string.err_network);
            }
        });
    }

    /**
     * 查询子设备的锁定状态(进入编辑页面时调用)
     */
    public class toEditGreeSubDeviceInfoActivityTask extends
            AsyncTask<Boolean, Void, QueryDeviceStateResultEntity> {

        /**
         * Sub-device whose lock is queried; its main device supplies the key, target cid and
         * server for the request.
         */
        private SubDeviceEntity mDevice;
        /**
         * Created in the constructor, shown in onPreExecute and dismissed first thing in
         * onPostExecute, whatever the result.
         */
        private MyProgressDialog mMyProgressDialog;
        /**
         * Activity class started when the lock query succeeds.
         */
        private Class<?> toCls;

        public toEditGreeSubDeviceInfoActivityTask(SubDeviceEntity device,
                                                   Class<?> toClass) {
            super();
            this.mDevice = device;
            // The dialog is built when the task is constructed, not when it runs, using the outer
            // mcontext.
            mMyProgressDialog = MyProgressDialog.createDialog(mcontext);
            mMyProgressDialog.setMessage(R.string.querying);
            toCls = toClass;
        }

        @Override
        protected void onPreExecute() {
            mMyProgressDialog.show();
        }

        @Override
        protected QueryDeviceStateResultEntity doInBackground(Boolean... params) {
            // 构造查询命令
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            // The query names the sub-device by its own MAC even though the envelope below is
            // addressed to its main device.
            queryStateParam.setMac(mDevice.getMac());
            // 添加查询字段
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.deviceLock);

            // The request body is the JSON form of the query, encrypted with the main device's
            // public key.
            String pack = DecryptUtil.Encrypt(
                    JSON.toJSONString(queryStateParam),
                    mDevice.getMainDevice().getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            // PackUtil.packSub builds the envelope from the current user and the sub-device; the
            // setters that follow then set pack, i, tcid, uid and cid on it, so these are the
            // values sent.
            packInfoParam = PackUtil.packSub(
                    GreeCommonApplication.mUserInfoUnit, mDevice, pack);
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            // tcid targets the main device's cid, while uid and cid identify the user held in
            // GreeCommonApplication.mUserInfoUnit.
            packInfoParam.setTcid(mDevice.getMainDevice().getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit
                    .getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit
                    .getUserCid());

            // sendData returns the reply synchronously, which is why this runs in doInBackground;
            // the MAC is the sub-device's but the server is the main device's.
            PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil
                    .sendData(mDevice.getMac(), mDevice.getMainDevice()
                            .getSvr(), packInfoParam, PackInfoResultEntity.class);
            // A null reply or an empty pack skips decoding and yields null.
            if (result != null && !TextUtils.isEmpty(result.getPack())) {
                // execute must pass at least one Boolean, since params[0] is read here; when it is
                // true the reply is not decoded, null is returned and onPostExecute shows
                // err_network.
                if (!params[0]) {
                    String data = null;
                    int i = result.getI();
                    // 解密逻辑
                    if (i == 0) {
                        // An i of 0 means the reply is encrypted with the main device's public
                        // key.
                        data = DecryptUtil.Decrypt(result.getPack(),
                                mDevice.getMainDevice().getPublicKey());
                    } else {
                        // Any other i value decrypts with the fixed key string instead.
                        data = DecryptUtil.Decrypt(result.getPack(),
                                "PLACEHOLDER_KEY0");
                    }
                    // A null from Decrypt falls through to the null return; otherwise the JSON
                    // becomes a QueryDeviceStateResultEntity.
                    if (data != null)
                        return JSON.parseObject(data,
                                QueryDeviceStateResultEntity.class);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(QueryDeviceStateResultEntity result) {
            // Dismissed before the result is inspected, so the dialog closes on every outcome.
            mMyProgressDialog.dismiss();
            // A null result, empty lists or a wrong type in dat all throw inside this try and end
            // in the same err_network message as a wrong first column.
            try {
                if (GreeAcFieldInfoEntity.deviceLock.equals(result.getCols()
                        .get(0))) {
                    GreeCommonApplication.mControlDevice = mDevice;
                    Intent intent = new Intent(mcontext, toCls);
                    // Example: cols [deviceLock] with dat [1] gives a LOCK extra of 1 and starts
                    // toCls.
                    intent.putExtra("LOCK",
                            (Integer) result.getDat().get(0));
                    mcontext.startActivity(intent);
                } else {
                    CommonUtil.toastShow(mcontext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mcontext, R.string.err_network);
            }

        }
    }


    /**
     * <p>Description 查询生活电器的锁定状态 </p>
     */
    public class toElectricalLifeEditActivityTask extends AsyncTask<Boolean, Void, QueryDeviceStateResultEntity> {

        /**
         * Device queried directly: its own public key, cid, MAC and server are used, with no main
         * device involved.
         */
        private ManageDeviceEntity mDevice;
        private MyProgressDialog mMyProgressDialog;
        private Class<?> toCls;

        public toElectricalLifeEditActivityTask(ManageDeviceEntity device, Class<?> toClass) {
            super();
            this.mDevice = device;
            mMyProgressDialog = MyProgressDialog.createDialog(mcontext);
            mMyProgressDialog.setMessage(R.string.querying);
            toCls = toClass;
        }

        @Override
        protected void onPreExecute() {
            mMyProgressDialog.show();
        }

        @Override
        protected QueryDeviceStateResultEntity doInBackground(Boolean... params) {
            // 构造查询命令
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(mDevice.getMac());
            // 添加查询字段
            queryStateParam
                    .getCols()
                    .add(GreeElectricalLifeFieldInfoEntity.deviceLock);
            // Second column host; its value at dat index 1 is read as a String and passed on as
            // the SERVER extra.
            queryStateParam
                    .getCols()
                    .add(GreeElectricalLifeFieldInfoEntity.host);

            // Unlike the sub-device task, the envelope is built here directly rather than through
            // PackUtil.packSub.
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mDevice.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());

            // Sent to the device's own MAC and server; the call blocks until it returns a reply or
            // null.
            PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(mDevice.getMac(), mDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
            if (result != null && !TextUtils.isEmpty(result.getPack())) {
                // Same rule as the other tasks: a true first argument skips decoding and returns
                // null.
                if (!params[0]) {
                    String data = null;
                    int i = result.getI();
                    // 解密逻辑
                    if (i == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), mDevice.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "PLACEHOLDER_KEY0");
                    }
                    if (data != null)
                        return JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(QueryDeviceStateResultEntity result) {
            mMyProgressDialog.dismiss();
            try {
                // Only the first column name is checked; the indices read below follow the order
                // the columns were added in doInBackground.
                if (GreeAcFieldInfoEntity.deviceLock.equals(result.getCols().get(0))) {
                    GreeCommonApplication.mControlDevice = mDevice;
                    Intent intent = new Intent(mcontext, toCls);
                    intent.putExtra("LOCK", (Integer) result.getDat().get(0));
                    // Example: cols [deviceLock, host] with dat [0, "x"] gives LOCK 0 and SERVER
                    // "x"; a non-String at index 1 throws into the catch.
                    intent.putExtra("SERVER", (String) result.getDat().get(1));
                    mcontext.startActivity(intent);
                } else {
                    CommonUtil.toastShow(mcontext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mcontext, R.string.err_network);
            }
        }
    }

    /**
     * <p>Description 查询格力空气产品是否被锁 </p>
     */
    public class toGreeAirEditActivityTask extends AsyncTask<Boolean, Void, QueryDeviceStateResultEntity> {

        /**
         * Device queried directly with its own key, cid, MAC and server; only the lock column is
         * asked for.
         */
        private ManageDeviceEntity mDevice;
        private MyProgressDialog mMyProgressDialog;
        private Class<?> toCls;

        public toGreeAirEditActivityTask(ManageDeviceEntity device, Class<?> toClass) {
            super();
            this.mDevice = device;
            mMyProgressDialog = MyProgressDialog.createDialog(mcontext);
            mMyProgressDialog.setMessage(R.string.querying);
            toCls = toClass;
        }

        @Override
        protected void onPreExecute() {
            mMyProgressDialog.show();
        }

        @Override
        protected QueryDeviceStateResultEntity doInBackground(Boolean... params) {
            // 构造查询命令
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(mDevice.getMac());
            // 添加查询字段
            queryStateParam
                    .getCols()
                    .add(GreeAcFieldInfoEntity.deviceLock);

            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mDevice.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());

            PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(mDevice.getMac(), mDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
            if (result != null && !TextUtils.isEmpty(result.getPack())) {
                if (!params[0]) {
                    String data = null;
                    int i = result.getI();
                    // 解密逻辑
                    if (i == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), mDevice.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "PLACEHOLDER_KEY0");
                    }
                    if (data != null)
                        return JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(QueryDeviceStateResultEntity result) {
            mMyProgressDialog.dismiss();
            try {
                // Same handling as the sub-device task, but the device stored in mControlDevice is
                // this ManageDeviceEntity.
                if (GreeAcFieldInfoEntity.deviceLock.equals(result.getCols().get(0))) {
                    GreeCommonApplication.mControlDevice = mDevice;
                    Intent intent = new Intent(mcontext, toCls);
                    intent.putExtra("LOCK", (Integer) result.getDat().get(0));
                    mcontext.startActivity(intent);
                } else {
                    CommonUtil.toastShow(mcontext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mcontext, R.string.err_network);
            }
        }
    }


    /**
     * <p>Description 查询家用空调锁定状态 </p>
     */
    public class toDomesticEditActivityTask extends AsyncTask<Boolean, Void, QueryDeviceStateResultEntity> {

        /**
         * Device whose lock and temperature settings are read before its edit screen opens.
         */
        private ManageDeviceEntity mDevice;
        private MyProgressDialog mMyProgressDialog;
        private Class<?> toCls;

        public toDomesticEditActivityTask(ManageDeviceEntity device, Class<?> toClass) {
            super();
            this.mDevice = device;
            mMyProgressDialog = MyProgressDialog.createDialog(mcontext);
            mMyProgressDialog.setMessage(R.string.querying);
            toCls = toClass;
        }

        @Override
        protected void onPreExecute() {
            mMyProgressDialog.show();
        }

        @Override
        protected QueryDeviceStateResultEntity doInBackground(Boolean... params) {
            // 构造查询命令
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(mDevice.getMac());
            // 添加查询字段
            queryStateParam
                    .getCols()
                    .add(GreeAcFieldInfoEntity.deviceLock);
            // Columns go in a fixed order, deviceLock, SetTem, Add0_5, TemUn, TemRec, host, and
            // onPostExecute reads dat by positions 0 to 5, so adding or reordering a column here
            // means changing every index there.
            queryStateParam
                    .getCols()
                    .add(GreeAcFieldInfoEntity.SetTem);
            queryStateParam
                    .getCols()
                    .add(GreeAcFieldInfoEntity.Add0_5);
            queryStateParam
                    .getCols()
                    .add(GreeAcFieldInfoEntity.TemUn);
            queryStateParam
                    .getCols()
                    .add(GreeAcFieldInfoEntity.TemRec);
            queryStateParam
                    .getCols()
                    .add(GreeAcFieldInfoEntity.host);

            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mDevice.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());

            PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(mDevice.getMac(), mDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
            if (result != null && !TextUtils.isEmpty(result.getPack())) {
                if (!params[0]) {
                    String data = null;
                    int i = result.getI();
                    // 解密逻辑
                    if (i == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), mDevice.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "PLACEHOLDER_KEY0");
                    }
                    if (data != null)
                        return JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(QueryDeviceStateResultEntity result) {
            mMyProgressDialog.dismiss();
            try {
                if (GreeAcFieldInfoEntity.deviceLock.equals(result.getCols().get(0))) {
                    GreeCommonApplication.mControlDevice = mDevice;
                    Intent intent = new Intent(mcontext, toCls);
                    intent.putExtra("LOCK", (Integer) result.getDat().get(0));
                    // Example: dat [0, 26, 1, 0, 0, "s"] gives LOCK 0, SET_TEM 26, ADD0.5 1,
                    // TEM_UN 0, TEM_REC 0 and SERVER "s".
                    intent.putExtra("SET_TEM", (Integer) result.getDat().get(1));
                    intent.putExtra("ADD0.5", (Integer) result.getDat().get(2));
                    intent.putExtra("TEM_UN", (Integer) result.getDat().get(3));
                    intent.putExtra("TEM_REC", (Integer) result.getDat().get(4));
                    // Only host is cast to String; the other five must be Integers, and a shorter
                    // dat or a wrong type throws into the catch.
                    intent.putExtra("SERVER", (String) result.getDat().get(5));
                    mcontext.startActivity(intent);
                } else {
                    CommonUtil.toastShow(mcontext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mcontext, R.string.err_network);
            }
        }
    }
}
