/*
 * Runs the first state query, called a login here, for many kinds of home devices, stores the
 * parsed state on the device entity and then calls a LoginCallBack with that entity. Two transport
 * families appear. One sends encrypted JSON packs through GreeCommonApplication.mGreeNetWorkUtil
 * or IUnitModel.queryDeviceState. The other sends byte commands built by BLNetworkDataParse
 * through mBlNetworkUnit, with JSON-socket and passthrough variants. Most public login methods
 * start one AsyncTask inner class: onPreExecute shows a MyProgressDialog, doInBackground builds
 * and sends the request, and onPostExecute decodes the reply on the UI thread. Failures are never
 * passed back: LoginCallBack only has success, so failed paths show a toast, print a stack trace
 * or simply stop.
 */
package com.talveren.smarthome.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Info;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;
import cn.com.broadlink.blnetworkdataparse.DooyaInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.alibaba.fastjson.JSON;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarSlResultInfo;
import com.google.gson.Gson;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SpminiPhoneChargeDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SpminiPhoneChargeEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.entity.GreeXFJDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeXFJFiledInfoEntity;
import com.talveren.smarthome.entity.M1BindSourceResultEntity;
import com.talveren.smarthome.entity.M1InfoEntity;
import com.talveren.smarthome.entity.M1PalyInfoResultEntity;
import com.talveren.smarthome.entity.M1QueryDeviceInfoResultEntity;
import com.talveren.smarthome.entity.M1QueryInfoParamEntity;
import com.talveren.smarthome.entity.M1SourceNumResultEntity;
import com.talveren.smarthome.entity.QueryXFJInfoParamEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.device.JsonReflectParserUtil;
import com.talveren.smarthome.util.device.RefreshDeviceStateUtil;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance owns a thread pool, a parser handle, a database helper and a unit model. Every
 * login it starts shares these, so it must be built with an Activity context wherever a task posts
 * dialog text through runOnUiThread.
 */
public class LoginUtil {


    /**
     * Passed as the remote-timeout argument of mBlNetworkUnit.sendData by every byte-command task,
     * in the order local timeout, remote timeout, repeat count.
     */
    public static final int REMOTE_TIME_OUT = 3;
    /**
     * Local-timeout argument for mBlNetworkUnit.sendData. The Rm2 task passes REPEAT_COUNT in this
     * position, and the honyar task passes a literal 1. The value matches only while both
     * constants stay at 2.
     */
    public static final int LOCAL_TIME_OUT = 2;

    /**
     * Repeat-count argument of mBlNetworkUnit.sendData. Changing it also changes the local timeout
     * the Rm2 task sends, because that task passes this constant in the local-timeout position.
     */
    public static final int REPEAT_COUNT = 2;

    /**
     * Used for dialogs, toasts and string lookups from both UI-thread callbacks and task bodies.
     * The Sp2, A1 and Rm2 tasks cast it to Activity to call runOnUiThread, so a non-Activity
     * context fails with a ClassCastException when they hit the busy-retry branch.
     */
    private Context mContext;
    /**
     * Created as a cached pool in the constructor and used with executeOnExecutor, so tasks from
     * this instance run side by side instead of queueing behind each other.
     */
    private ExecutorService FULL_TASK_EXECUTOR;
    public DataPassthroughtUtil mDataPassthroughtUnit;
    /**
     * Builds the byte commands for the byte-command devices and parses their replies. It is shared
     * by every task, including tasks running on worker threads.
     */
    private BLNetworkDataParse mBroadLinkNetworkData;
    /**
     * Handed to each ManageDeviceDao and SpminiPhoneChargeDataDao created during a login, so every
     * database write goes through this one helper.
     */
    private DatabaseHelper mDatabaseHelper;
    /**
     * Serves loginGreeAc only. loginGreeBgl builds its own UnitModelImpl and shadows this field.
     */
    private IUnitModel unitModel;

    /**
     * Builds all shared collaborators up front. The context given here becomes the UI context for
     * every dialog and toast the tasks show later.
     */
    public LoginUtil(Context context, DatabaseHelper databaseHelper) {
        this.mContext = context;
        // A cached pool creates threads on demand and reuses idle ones, so concurrent logins do
        // not block each other.
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        mDataPassthroughtUnit = new DataPassthroughtUtil();
        mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
        mDatabaseHelper = databaseHelper;
        unitModel = new UnitModelImpl(context);
    }

    //格力空调登录
    public void loginGreeAc(final SubDeviceEntity subDevice, final LoginCallBack loginCallBack) {
        // Builds the column list for a sub-device. The MAC in the query is the sub-device's own
        // subMac, not its main device's MAC.
        QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
        queryStateParam.setMac(subDevice.getSubMac());
        // Sixteen columns are requested. The reply's cols and dat arrays come back keyed by these
        // names and are later matched by parseDataToAcInfo.
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Pow);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Mod);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.SetTem);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.WdSpd);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Air);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Blo);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Health);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwhSlp);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.SvSt);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Quiet);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.OutMID);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.MasIDUMod);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.HeatSvStTemMax);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.HumiSvStTemMin);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.CoolSvStTemMin);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.MasSub);

        // Delegates sending and decoding to the unit model. Instead of a result object, the
        // listener receives either a failure signal or an already parsed result.
        unitModel.queryDeviceState(subDevice, queryStateParam, new RefreshDeviceStateUtil.RefreshDeviceStateListener() {
            @Override
            public void RefreshDeviceStateFail() {
                // On failure only a network-error toast is shown. The callback is not called and
                // the device entity is left as it was.
                CommonUtil.toastShow(mContext, R.string.err_network);
            }

            @Override
            public <T> void RefreshDeviceStateSuccess(T result) {
                // The generic result is cast without a type check, so a result of another type
                // ends in a ClassCastException inside this callback.
                QueryDeviceStateResultEntity stateResult = (QueryDeviceStateResultEntity) result;
                // Reuses the device's existing AC info object when one is present, otherwise
                // starts from a new one, and passes it to the parser with the returned names and
                // values.
                GreeDomesticDoAcInfoEntity entity = subDevice.getGreeAcInfo() == null ? new GreeDomesticDoAcInfoEntity() : subDevice.getGreeAcInfo();
                GreeDomesticDoAcInfoEntity greeAcInfo = GreeAcFieldInfoEntity.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), entity);
                LogUtil.e("pm", "login gree ac info:" + JSON.toJSONString(greeAcInfo));
                // lockInfo is set before the new info is stored and before success runs, so the
                // callback already sees the updated entity.
                subDevice.lockInfo = true;
                subDevice.setGreeAcInfo(greeAcInfo);
                loginCallBack.success(subDevice);
            }
        });
    }

    //格力生活电器登录
    class QueryElectricalLifeInfoTask extends AsyncTask<ManageDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * Set in doInBackground from params[0] and read later in onPostExecute. AsyncTask
         * publishes background results to onPostExecute, so the field is visible there.
         */
        private ManageDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public QueryElectricalLifeInfoTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created and shown on the UI thread before any network work. There is
            // no cancel listener here, so it cannot stop the task.
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(ManageDeviceEntity... params) {
            // Only the first element of the varargs is used. The launcher always passes a
            // one-element array.
            device = params[0];
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(device.getMac());
            // Seven column names for this device type. Any name the device does not return simply
            // has no value to parse.
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Pow);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Dwet);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.WdSpd);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Dpump);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Dfltr);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Dmod);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.DwatFul);
            // The query is serialized with fastjson and then encrypted with this device's
            // publicKey. The same key is used to decrypt the reply when its i flag is 0.
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            // i is set to 0 on outgoing packs, the same flag value that onPostExecute uses to pick
            // the device key for decryption.
            packInfoParam.setI(0);
            // tcid carries the target device's cid, while cid and uid below come from the
            // logged-in user held in GreeCommonApplication.mUserInfoUnit.
            packInfoParam.setTcid(device.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            // Blocks on this worker thread until a reply or failure. A null return is handled by
            // onPostExecute's null check.
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Dismissing first guarantees the dialog closes on every branch below, including when
            // an exception is thrown.
            myProgressDialog.dismiss();
            try {
                // A null result or an empty pack counts as a network failure. The pack is never
                // decrypted in that case.
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    // The reply's i flag picks the key: with 0 the pack is decrypted with the
                    // device's publicKey, with any other value the fixed key string on the else
                    // branch is used.
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), device.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    LogUtil.i("Login 查询设备状态结果，生活电器", "" + data);
                    if (data != null) {
                        // fastjson maps the decrypted JSON onto QueryDeviceStateResultEntity.
                        // Malformed text throws, and the catch below turns that into a
                        // network-error toast.
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            // Reuses the existing electrical-life info when present, so that
                            // object and whatever it already holds go into the parser together
                            // with the new cols and dat.
                            GreeElectricalLifeDoAcInfoEntity entity = device.getGreeElectricalLifeDoAcInfo() == null ? new GreeElectricalLifeDoAcInfoEntity() : device.getGreeElectricalLifeDoAcInfo();
                            GreeElectricalLifeDoAcInfoEntity electricalLifeInfo = GreeElectricalLifeFieldInfoEntity.parseDataToElectricalLifeInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            device.lockInfo = true;
                            device.setGreeElectricalLifeDoAcInfo(electricalLifeInfo);
                            loginCallBack.success(device);
                        } else {
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    //格力除湿机登录(生活电器）
    public void loginElectricalLife(ManageDeviceEntity subDevice, LoginCallBack loginCallBack) {
        // A new task is needed for each call because an AsyncTask instance can be executed only
        // once.
        QueryElectricalLifeInfoTask task = new QueryElectricalLifeInfoTask(loginCallBack);
        // From API 11 onward the task runs on this instance's cached pool so it can run alongside
        // other logins. Older platforms use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{subDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{subDevice});
        }
    }

    //格力空气净化器登录，生活电器
    class QueryGreeEairInfoTask extends AsyncTask<ManageDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * Same pack round trip as the electrical-life task, but it requests lowercase and
         * PM2P5-style column names and stores them into the same electrical-life info slot.
         */
        private ManageDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public QueryGreeEairInfoTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(ManageDeviceEntity... params) {
            device = params[0];
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(device.getMac());
            // Nine columns, including both the device's PM2P5 value and the wipm25 and wopm25
            // readings. The parser later matches these names against the reply's cols.
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.pow);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.PM2P5);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.mode);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.wspd);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.light);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.fltrst);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.wipm25);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.wopm25);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.estate);
            // Encryption uses the target device's publicKey. Because this entity is a
            // ManageDeviceEntity, there is no main-device indirection here.
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(device.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            // Routing goes by the device's own MAC and svr. The result reaches onPostExecute
            // unchanged.
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Closed before any parsing so the dialog never stays open after a failure.
            myProgressDialog.dismiss();
            try {
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), device.getPublicKey());
                    } else {
                        // A non-zero i in the reply switches decryption from the device key to the
                        // fixed key string.
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    LogUtil.i("Login 查询设备状态结果", "" + data);
                    if (data != null) {
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            GreeElectricalLifeDoAcInfoEntity entity = device.getGreeElectricalLifeDoAcInfo() == null ? new GreeElectricalLifeDoAcInfoEntity() : device.getGreeElectricalLifeDoAcInfo();
                            // Parsed into the device's GreeElectricalLifeDoAcInfo, the same field
                            // the dehumidifier, humidifier, purifier and fridge tasks fill.
                            GreeElectricalLifeDoAcInfoEntity greeAcInfo = GreeElectricalLifeFieldInfoEntity.parseDataToElectricalLifeInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            device.lockInfo = true;
                            device.setGreeElectricalLifeDoAcInfo(greeAcInfo);
                            loginCallBack.success(device);
                        } else {
                            // A reply with r other than 200 is decoded and shown as a device
                            // error. The device entity stays unchanged and the callback is not
                            // called.
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    //格力空气净化器登录
    public void loginGreeEair(ManageDeviceEntity subDevice, LoginCallBack loginCallBack) {
        // Starts one QueryGreeEairInfoTask per call. The callback fires only on an r of 200.
        QueryGreeEairInfoTask task = new QueryGreeEairInfoTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{subDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{subDevice});
        }
    }

    //格力家用空调查询
    class QueryGreeHomeUseAcInfoTask extends AsyncTask<ManageDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * Queries a domestic AC through the pack protocol. The parsed result replaces the device's
         * greeAcInfo, built on the existing info object when there is one.
         */
        private ManageDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public QueryGreeHomeUseAcInfoTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(ManageDeviceEntity... params) {
            device = params[0];
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(device.getMac());
            // Eighteen columns, including HeatCoolType, TemUn and TemRec, which the sub-device
            // query in loginGreeAc does not request.
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Pow);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.HeatCoolType);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Mod);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemUn);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SetTem);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemRec);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WdSpd);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Air);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Blo);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Health);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwhSlp);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SvSt);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Lig);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwingLfRig);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwUpDn);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Quiet);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Tur);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.StHt);
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(device.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Dismissed before the try block so no path leaves it open.
            myProgressDialog.dismiss();
            try {
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    if (result.getI() == 0) {
                        // The device key is used only when the reply's i flag is 0.
                        data = DecryptUtil.Decrypt(result.getPack(), device.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    if (data != null) {
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            // The existing AC info object is reused when present and handed to
                            // parseDataToAcInfo with the returned names and values.
                            GreeDomesticDoAcInfoEntity entity = device.getGreeAcInfo() == null ? new GreeDomesticDoAcInfoEntity() : device.getGreeAcInfo();
                            GreeDomesticDoAcInfoEntity greeAcInfo = GreeAcFieldInfoEntity.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            device.lockInfo = true;
                            device.setGreeAcInfo(greeAcInfo);
                            // success receives the same ManageDeviceEntity that was passed in, now
                            // carrying the new greeAcInfo.
                            loginCallBack.success(device);
                        } else {
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Launches QueryGreeHomeUseAcInfoTask on the shared pool from API 11 onward, otherwise through
     * plain execute.
     */
    public void loginDomesticGreeAc(ManageDeviceEntity subDevice, LoginCallBack loginCallBack) {
        QueryGreeHomeUseAcInfoTask task = new QueryGreeHomeUseAcInfoTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{subDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{subDevice});
        }
    }

    //格力家用一拖一空调查询
    class QueryGreeHomeUseAftInfoTask extends AsyncTask<ManageDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * Variant of the domestic AC query that adds UDFanPort, PM2P5 and TemSen to the column
         * list and drops HeatCoolType.
         */
        private ManageDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public QueryGreeHomeUseAftInfoTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(ManageDeviceEntity... params) {
            device = params[0];
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(device.getMac());
            // Twenty columns in total. Their names must match those parseDataToAcInfo recognises
            // for the values to land in the info object.
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Pow);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Mod);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemUn);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SetTem);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemRec);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WdSpd);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Air);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Blo);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Health);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwhSlp);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SvSt);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Lig);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwingLfRig);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwUpDn);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Quiet);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Tur);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.StHt);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.UDFanPort);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.PM2P5);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemSen);
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(device.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            try {
                // Logs the raw result object before decryption, then the decrypted text again
                // below, so both stages appear in the log.
                LogUtil.i("Login 查询设备状态结果", "" + result);
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    if (result.getI() == 0) {
                        // Decrypted with the device publicKey when i is 0, otherwise with the
                        // fixed key string.
                        data = DecryptUtil.Decrypt(result.getPack(), device.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    LogUtil.i("Login 查询设备状态结果", "" + data);
                    if (data != null) {
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            GreeDomesticDoAcInfoEntity entity = device.getGreeAcInfo() == null ? new GreeDomesticDoAcInfoEntity() : device.getGreeAcInfo();
                            // The result goes into greeAcInfo, the same field the other AC tasks
                            // fill, so a later query of another AC variant updates the same
                            // object.
                            GreeDomesticDoAcInfoEntity greeAcInfo = GreeAcFieldInfoEntity.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            device.lockInfo = true;
                            device.setGreeAcInfo(greeAcInfo);
                            loginCallBack.success(device);
                        } else {
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Same launch pattern as the other pack logins, one task per call.
     */
    public void loginDomesticGreeAft(ManageDeviceEntity subDevice, LoginCallBack loginCallBack) {
        QueryGreeHomeUseAftInfoTask task = new QueryGreeHomeUseAftInfoTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{subDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{subDevice});
        }
    }

    //优仁空调查询
    class QueryGreeUzunAcInfoTask extends AsyncTask<ManageDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * AC query that adds Add0_5 and the noise, purify, wet, save-guide and sleep-mode columns.
         * Parsing goes through the same AC info path.
         */
        private ManageDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public QueryGreeUzunAcInfoTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(ManageDeviceEntity... params) {
            device = params[0];
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(device.getMac());
            // Twenty-six columns, the longest list in this class. Each name must exist in
            // GreeAcFieldInfoEntity.
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Pow);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.HeatCoolType);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Mod);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemUn);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SetTem);
            // Add0_5 is requested right after SetTem. The parser receives it together with the
            // other returned names and values.
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Add0_5);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.TemRec);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WdSpd);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Air);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Blo);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Health);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwhSlp);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SvSt);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Lig);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwingLfRig);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwUpDn);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Quiet);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Tur);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.StHt);
            // NoiseSet, CoolNoise and HeatNoise are requested only by this AC variant in the shown
            // code.
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.NoiseSet);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.CoolNoise);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.HeatNoise);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Purify);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Wet);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SaveGuid);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SlpMod);
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(device.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Closed first so that exceptions below still leave the UI free.
            myProgressDialog.dismiss();
            try {
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), device.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    LogUtil.i("Login 查询设备状态结果", "" + data);
                    if (data != null) {
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            GreeDomesticDoAcInfoEntity entity = device.getGreeAcInfo() == null ? new GreeDomesticDoAcInfoEntity() : device.getGreeAcInfo();
                            // Parsing reuses the existing AC info object when present, so the same
                            // greeAcInfo field is updated for this device.
                            GreeDomesticDoAcInfoEntity greeAcInfo = GreeAcFieldInfoEntity.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            device.lockInfo = true;
                            device.setGreeAcInfo(greeAcInfo);
                            loginCallBack.success(device);
                        } else {
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * One QueryGreeUzunAcInfoTask per call on the shared pool from API 11 onward.
     */
    public void loginUzunGreeAc(ManageDeviceEntity subDevice, LoginCallBack loginCallBack) {
        QueryGreeUzunAcInfoTask task = new QueryGreeUzunAcInfoTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{subDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{subDevice});
        }
    }

    //格力热水器查询
    class QueryGreeHotWaterInfoTask extends AsyncTask<ManageDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * Water-heater query. It requests W-prefixed column names from GreeAcFieldInfoEntity and
         * stores the parsed result in the AC info slot, not in the electrical-life slot.
         */
        private ManageDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public QueryGreeHotWaterInfoTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(ManageDeviceEntity... params) {
            device = params[0];
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(device.getMac());
            // Sixteen columns covering mode, set temperature, three sensor temperatures, schedule
            // on/off times, timer, sensor count, error and water temperature.
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Pow);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Wmod);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WsetTmp);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WsenTmpH);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WsenTmpM);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WsenTmpL);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WstpH);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WstpSv);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WschOn);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WschOnMin);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WschOff);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WschOffMin);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Wtmr1);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WsenNub);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Werr);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WatTmp);
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(device.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Dismissed at the start of onPostExecute, as in every pack task here.
            myProgressDialog.dismiss();
            try {
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), device.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    if (data != null) {
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            GreeDomesticDoAcInfoEntity entity = device.getGreeAcInfo() == null ? new GreeDomesticDoAcInfoEntity() : device.getGreeAcInfo();
                            // parseDataToAcInfo is used for these water-heater columns, so the
                            // W-prefixed names are read by the same parser as the AC fields.
                            GreeDomesticDoAcInfoEntity greeAcInfo = GreeAcFieldInfoEntity.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            device.lockInfo = true;
                            device.setGreeAcInfo(greeAcInfo);
                            loginCallBack.success(device);
                        } else {
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Launch wrapper for the water-heater task. It is the only way the task is started in this
     * class.
     */
    public void loginGreeHotWater(ManageDeviceEntity subDevice, LoginCallBack loginCallBack) {
        QueryGreeHotWaterInfoTask task = new QueryGreeHotWaterInfoTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{subDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{subDevice});
        }
    }

    //加湿器查询
    class QueryGreeHumidifierInfoTask extends AsyncTask<ManageDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * Humidifier query with only four columns, parsed into the shared electrical-life info
         * slot.
         */
        private ManageDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public QueryGreeHumidifierInfoTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(ManageDeviceEntity... params) {
            device = params[0];
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(device.getMac());
            // Pow, Sfog, Lig and estate come from GreeElectricalLifeFieldInfoEntity, the same
            // constant holder the dehumidifier and purifier tasks use.
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Pow);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Sfog);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Lig);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.estate);
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(device.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Dismissed before decryption so a slow parse does not hold the dialog open.
            myProgressDialog.dismiss();
            try {
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), device.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    if (data != null) {
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            GreeElectricalLifeDoAcInfoEntity entity = device.getGreeElectricalLifeDoAcInfo() == null ? new GreeElectricalLifeDoAcInfoEntity() : device.getGreeElectricalLifeDoAcInfo();
                            // The result replaces greeElectricalLifeDoAcInfo, built on the
                            // existing info object when the device already has one.
                            GreeElectricalLifeDoAcInfoEntity greeHumidifierInfo = GreeElectricalLifeFieldInfoEntity.parseDataToElectricalLifeInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            device.lockInfo = true;
                            device.setGreeElectricalLifeDoAcInfo(greeHumidifierInfo);
                            loginCallBack.success(device);
                        } else {
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * One task instance per call, because AsyncTask instances cannot be executed twice.
     */
    public void loginGreeHumidifier(ManageDeviceEntity subDevice, LoginCallBack loginCallBack) {
        QueryGreeHumidifierInfoTask task = new QueryGreeHumidifierInfoTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{subDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{subDevice});
        }
    }

    //格力净水器查询
    class QueryGreeWaterPurifierInfoTask extends AsyncTask<ManageDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * Water-purifier query. It requests five filter-related Srst columns plus power,
         * water-full, wash and estate.
         */
        private ManageDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public QueryGreeWaterPurifierInfoTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(ManageDeviceEntity... params) {
            device = params[0];
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(device.getMac());
            // Nine column names. Replies list values in dat by position, matched against cols by
            // the parser.
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Pow);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstPP);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstPF);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstCF);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstRF);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstAF);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.DwatFul);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Swash);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.estate);
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(device.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Dismissed first, so that every branch below ends with the dialog closed.
            myProgressDialog.dismiss();
            try {
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), device.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    if (data != null) {
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            GreeElectricalLifeDoAcInfoEntity entity = device.getGreeElectricalLifeDoAcInfo() == null ? new GreeElectricalLifeDoAcInfoEntity() : device.getGreeElectricalLifeDoAcInfo();
                            // Parsed through parseDataToElectricalLifeInfo into the same slot the
                            // dehumidifier uses.
                            GreeElectricalLifeDoAcInfoEntity greeWaterPurifierInfo = GreeElectricalLifeFieldInfoEntity.parseDataToElectricalLifeInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            device.lockInfo = true;
                            device.setGreeElectricalLifeDoAcInfo(greeWaterPurifierInfo);
                            loginCallBack.success(device);
                        } else {
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Launch wrapper for the water-purifier task on the shared executor.
     */
    public void loginGreeWaterPurifier(ManageDeviceEntity subDevice, LoginCallBack loginCallBack) {
        QueryGreeWaterPurifierInfoTask task = new QueryGreeWaterPurifierInfoTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{subDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{subDevice});
        }
    }

    /**
     * Uses the unit model path like loginGreeAc, but with literal column names, and maps the reply
     * onto a new GreeBGLFeildInfoEntity by reflection rather than a field parser.
     */
    public void loginGreeBgl(ManageDeviceEntity manageDevice, LoginCallBack loginCallBack) {
        // A fresh UnitModelImpl is built for this call, so its destroyRefreshThread in the success
        // branch affects only this model, not the shared unitModel field.
        IUnitModel unitModel = new UnitModelImpl(mContext);
        QueryDeviceStateParamEntity paramEntity = new QueryDeviceStateParamEntity();
        paramEntity.setMac(manageDevice.getMac());
        // Ten literal column names. Their spelling must match the property names
        // JsonReflectParserUtil fills on GreeBGLFeildInfoEntity.
        paramEntity.getCols().add("Pow");
        paramEntity.getCols().add("Wmod");
        paramEntity.getCols().add("WsetTmp");
        paramEntity.getCols().add("WsetTmpC");
        paramEntity.getCols().add("Wout");
        paramEntity.getCols().add("WschOn");
        paramEntity.getCols().add("SvSt");
        paramEntity.getCols().add("Werr");
        paramEntity.getCols().add("PrvHeat");
        paramEntity.getCols().add("SvLineType");

        // The listener is invoked by the unit model. No progress dialog is shown for this login.
        unitModel.queryDeviceState(manageDevice, paramEntity, new RefreshDeviceStateUtil.RefreshDeviceStateListener() {
            @Override
            public void RefreshDeviceStateFail() {
                // A failed query ends in a toast and the callback is not called.
                CommonUtil.toastShow(mContext, R.string.err_network);
            }

            @Override
            public <T> void RefreshDeviceStateSuccess(T result) {
                try {
                    // Any failure from the cast, the reflection parse or the callback is caught
                    // below and only printed, so no toast appears on this path.
                    QueryDeviceStateResultEntity stateResult = (QueryDeviceStateResultEntity) result;
                    // Always a new object, so any previous BGL info on the device is replaced
                    // outright rather than updated in place.
                    GreeBGLFeildInfoEntity greeBGLFeildInfo = new GreeBGLFeildInfoEntity();
                    // JsonReflectParserUtil.jsonParser fills the given object from the state
                    // result. The return value is cast back to GreeBGLFeildInfoEntity.
                    GreeBGLFeildInfoEntity greeBGLFeildInfoResult = (GreeBGLFeildInfoEntity) JsonReflectParserUtil.jsonParser(stateResult, greeBGLFeildInfo);
                    manageDevice.setGreeBGLFeildInfoEntity(greeBGLFeildInfoResult);
                    LogUtil.e("pm", "loginUtil bgl:" + JSON.toJSONString(greeBGLFeildInfoResult));
                    manageDevice.lockInfo = true;
                    loginCallBack.success(manageDevice);
                    // destroyRefreshThread runs only after success returns, and only on the model
                    // created for this call.
                    unitModel.destroyRefreshThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //格力新风机登录
    class GreeXFJLoginTask extends AsyncTask<SubDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * Fresh-air unit query for a sub-device. Encryption key, tcid and server come from the
         * sub-device's main device.
         */
        private SubDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public GreeXFJLoginTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(SubDeviceEntity... params) {
            device = params[0];
            // Uses QueryXFJInfoParamEntity rather than QueryDeviceStateParamEntity, and sets the
            // sub-device's subMac as the queried MAC.
            QueryXFJInfoParamEntity query = new QueryXFJInfoParamEntity();
            query.setMac(device.getSubMac());
            query.getCols().add(GreeXFJFiledInfoEntity.gasQ);//新风量
            query.getCols().add(GreeXFJFiledInfoEntity.power);//开关
            query.getCols().add(GreeXFJFiledInfoEntity.fanMod);//新风模式
            query.getCols().add(GreeXFJFiledInfoEntity.modS);//送风模式
            query.getCols().add(GreeXFJFiledInfoEntity.wdSpd);//风速
            query.getCols().add(GreeXFJFiledInfoEntity.Tur);//静音
            query.getCols().add(GreeXFJFiledInfoEntity.vitiGr);//净化状态
            query.getCols().add(GreeXFJFiledInfoEntity.pctCle);//清洁模式
            query.getCols().add(GreeXFJFiledInfoEntity.pctRe);//提醒机制
            query.getCols().add(GreeXFJFiledInfoEntity.GetEr);//故障代码
            query.getCols().add(GreeXFJFiledInfoEntity.oDUViti);//净化等级
            // This task serializes with Gson, while every other pack task in this class uses
            // fastjson. Replies are still parsed with fastjson.
            Gson gson = new Gson();
            // Encrypted with the main device's publicKey. A sub-device without a main device fails
            // here with a NullPointerException on the worker thread.
            String pack = DecryptUtil.Encrypt(gson.toJson(query), device.getMainDevice().getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            // tcid is the main device's cid, so the pack is addressed through the main device
            // rather than the sub-device.
            packInfoParam.setTcid(device.getMainDevice().getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            // The first sendData argument is device.getMac() while svr comes from the main device.
            // The subMac travels only inside the encrypted query.
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            try {
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    if (result.getI() == 0) {
                        // When i is 0 the main device's publicKey decrypts the reply, matching the
                        // key used for sending.
                        data = DecryptUtil.Decrypt(result.getPack(), device.getMainDevice().getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    if (data != null) {
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            // Reuses the sub-device's existing fresh-air info when present and
                            // passes it to parseDataToXfjInfo with the returned cols and dat.
                            GreeXFJDoAcInfoEntity entity = device.getGreeXfjInfo() == null ? new GreeXFJDoAcInfoEntity() : device.getGreeXfjInfo();
                            GreeXFJDoAcInfoEntity greeXFJinfo = GreeXFJFiledInfoEntity.parseDataToXfjInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            device.lockInfo = true;
                            device.setGreeXfjInfo(greeXFJinfo);
                            loginCallBack.success(device);
                        } else {
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Launches GreeXFJLoginTask with the sub-device as its only parameter.
     */
    public void loginGreeXFJ(SubDeviceEntity subDevice, LoginCallBack loginCallBack) {
        GreeXFJLoginTask task = new GreeXFJLoginTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new SubDeviceEntity[]{subDevice});
        } else {
            task.execute(new SubDeviceEntity[]{subDevice});
        }
    }

    /**
     * Single-method callback, called on the UI thread by the AsyncTask paths and from the
     * unit-model or passthrough listeners otherwise. The result is the device entity that was
     * passed in, now updated.
     */
    public interface LoginCallBack {
        void success(Object result);
    }

    /**
     * Socket login: sends a refresh command, retries while the device reports busy, and on success
     * parses switch state and task lists and saves name or lock changes to the database.
     */
    class Sp2LoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {

        MyProgressDialog myProgressDialog;
        /**
         * Set from the dialog's cancel listener on the UI thread. It is read once in
         * doInBackground and again in onPostExecute.
         */
        boolean cancel = false;
        LoginCallBack loginCallBack;
        ManageDeviceEntity manageDevice;

        public Sp2LoginTask(ManageDeviceEntity manageDevice, LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
            this.manageDevice = manageDevice;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            // Cancelling the dialog sets the flag but does not cancel the AsyncTask, so a send
            // already in progress still runs to completion.
            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel = true;
                }
            });
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            // The same refresh command bytes are reused for the first send and for every retry.
            byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
            // Arguments are the device MAC, the command bytes, local timeout 2, remote timeout 3
            // and repeat count 2.
            SendDataResultInfo sendDataResultInfo = GreeCommonApplication.mBlNetworkUnit.sendData(manageDevice.getMac(), refreshData, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
            // This empty branch handles -7 while the device's net state is not 1: the result is
            // returned unchanged, so onPostExecute shows the parsed error for -7 without any
            // retry.
            if (sendDataResultInfo != null && sendDataResultInfo.resultCode == -7 && GreeCommonApplication.mBlNetworkUnit.getDeviceNetState(manageDevice.getMac()) != 1) {

            } else if (sendDataResultInfo != null && (sendDataResultInfo.resultCode == -7 || sendDataResultInfo.resultCode == -103)) {//设备正在进行别的操作
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Changes the dialog text on the UI thread because doInBackground runs on
                        // a worker thread where views must not be touched.
                        myProgressDialog.setMessage(R.string.initing);
                    }
                });
                // cancel is read only once, before the retries. A cancel during the retries is
                // caught later by onPostExecute's check.
                if (!cancel) {
                    // Up to five retries, each after a 2000 ms sleep, so a device that stays busy
                    // costs at least 10 seconds of sleeping plus five more sends.
                    for (int i = 0; i < 5; i++) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        SendDataResultInfo sendDataResultInfo2 = GreeCommonApplication.mBlNetworkUnit.sendData(manageDevice.getMac(), refreshData, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
                        // Only a non-null reply with a code other than -7 and -103 replaces the
                        // first result. A null retry does not end the loop.
                        if (sendDataResultInfo2 != null && sendDataResultInfo2.resultCode != -7 && sendDataResultInfo2.resultCode != -103) {
                            sendDataResultInfo = sendDataResultInfo2;
                            break;
                        }
                    }

                } else {
                    // A cancel before the retries makes the task return null, though onPostExecute
                    // then skips everything because cancel is set.
                    sendDataResultInfo = null;
                }
            }
            // When all five retries stay busy or return null, the first busy result is returned
            // and shown as an error code.
            return sendDataResultInfo;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo resultData) {
            // Dismissed unconditionally. After a user cancel the dialog is already closed by the
            // cancel itself.
            myProgressDialog.dismiss();
            // After a cancel, nothing is reported: no toast and no callback.
            if (!cancel) {
                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        // Parsing happens here on the UI thread, unlike SpMiniLoginTask, which
                        // parses inside doInBackground.
                        BLSP2Info blsp2Info = mBroadLinkNetworkData.BLSP2RefreshResultParse(resultData.data);
                        if (blsp2Info == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                            return;
                        }
                        // Switch state and both task lists are copied onto the entity before the
                        // name check, so they update even when no database write follows.
                        manageDevice.setSwitchState(blsp2Info.switchState);
                        manageDevice.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
                        manageDevice.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
                        try {
                            // Device names arrive as UTF-8 bytes. A decode failure is caught below
                            // and skips only the name and lock update.
                            String deviceName = new String(blsp2Info.deviceName, "utf-8");
                            // The database is written only when the decoded name or the lock value
                            // differs from what the entity holds, which avoids a write on every
                            // login.
                            if (!deviceName.equals(manageDevice.getDeviceName()) || blsp2Info.deviceLock != manageDevice.getDeviceLock()) {
                                manageDevice.setDeviceName(deviceName);
                                manageDevice.setDeviceLock(blsp2Info.deviceLock);

                                // A new DAO is built over the shared DatabaseHelper.
                                // createOrUpdate persists the whole entity, including the fields
                                // set just above.
                                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
                                manageDeviceDao.createOrUpdate(manageDevice);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The callback runs even if the name update threw, because the catch only
                        // prints the trace.
                        loginCallBack.success(manageDevice);
                        // When GreeCommonApplication.mTimeDiff reads 0 after a successful login,
                        // getSerDateDiff is run on a separate plain thread outside the executor.
                        if (GreeCommonApplication.mTimeDiff == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckSerDataUtil checkSerDataUnit = new CheckSerDataUtil();
                                    checkSerDataUnit.getSerDateDiff();
                                }
                            }).start();
                        }
                    } else {
                        CommonUtil.toastShow(mContext, ErrCodeParseUtil.parser(mContext, resultData.resultCode));
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            }
        }
    }

    /**
     * The task takes no AsyncTask parameters. The device and callback go in through the
     * constructor instead.
     */
    public void Sp2Login(ManageDeviceEntity manageDevice, LoginCallBack loginCallBack) {
        Sp2LoginTask task = new Sp2LoginTask(manageDevice, loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Mini-socket login: sends the same refresh bytes as Sp2 but parses with spminiRefreshInfo and
     * does all parsing and database writes inside doInBackground. It has no busy-retry loop.
     */
    class SpMiniLoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {

        MyProgressDialog myProgressDialog;
        boolean cancel = false;
        LoginCallBack loginCallBack;
        ManageDeviceEntity manageDevice;

        public SpMiniLoginTask(ManageDeviceEntity manageDevice, LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
            this.manageDevice = manageDevice;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel = true;
                }
            });
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            // BLSP2RefreshBytes is reused for this device type. Only the reply parsing differs
            // from Sp2LoginTask.
            byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
            SendDataResultInfo sendDataResultInfo = GreeCommonApplication.mBlNetworkUnit.sendData(manageDevice.getMac(), refreshData, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
            // All follow-up work runs only for code 0. Any other code or a null result is returned
            // untouched for onPostExecute to report.
            if (sendDataResultInfo != null && sendDataResultInfo.resultCode == 0) {
                // A null parse makes the task return null, which onPostExecute reports as a
                // network error even though the send itself succeeded.
                SpminiInfo spminiInfo = mBroadLinkNetworkData.spminiRefreshInfo(sendDataResultInfo.data);
                if (spminiInfo == null) {
                    return null;
                }
                // The parsed info and switch state are set on the entity from the worker thread,
                // before the callback later runs on the UI thread.
                manageDevice.setSpminiInfo(spminiInfo);
                manageDevice.setSwitchState(spminiInfo.switchState);
                try {
                    String deviceName = new String(spminiInfo.deviceName, "utf-8");
                    // Persists name and lock only when either differs, the same rule the other
                    // byte-command logins follow.
                    if (!deviceName.equals(manageDevice.getDeviceName()) || spminiInfo.deviceLock != manageDevice.getDeviceLock()) {
                        manageDevice.setDeviceName(deviceName);
                        manageDevice.setDeviceLock(spminiInfo.deviceLock);

                        ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
                        manageDeviceDao.createOrUpdate(manageDevice);
                    }

                    // Charge-protection data is kept in its own table keyed by MAC. It is looked
                    // up first so an existing row is updated rather than duplicated.
                    SpminiPhoneChargeDataDao mSpminiPhoneChargeDataDao = new SpminiPhoneChargeDataDao(mDatabaseHelper);
                    SpminiPhoneChargeEntity spminiPhoneChargeData = mSpminiPhoneChargeDataDao.querySpminiPhoneChargeByMac(manageDevice.getMac());
                    // When eleProtect is 1, the row is created if missing and then filled with the
                    // MAC, the enabled flag and eleProtectTime.
                    if (spminiInfo.eleProtect == 1) {//电保护打开
                        if (spminiPhoneChargeData == null) {
                            spminiPhoneChargeData = new SpminiPhoneChargeEntity();
                        }
                        spminiPhoneChargeData.setMac(manageDevice.getMac());
                        spminiPhoneChargeData.setSetEleProtect(true);
                        spminiPhoneChargeData.setEleProtectTime(spminiInfo.eleProtectTime);
                        mSpminiPhoneChargeDataDao.createOrUpdate(spminiPhoneChargeData);

                    } else {//如果设备关闭电保护，数据库也要更新
                        // When eleProtect is any other value, only an existing row is updated to
                        // disabled. No row is created for a device that never had one.
                        if (spminiPhoneChargeData != null) {
                            spminiPhoneChargeData.setSetEleProtect(false);
                            mSpminiPhoneChargeDataDao.createOrUpdate(spminiPhoneChargeData);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The result is returned even if a database step threw, so a reply with code 0 still
            // counts as a successful login.
            return sendDataResultInfo;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo resultData) {
            myProgressDialog.dismiss();
            if (!cancel) {
                if (resultData != null) {
                    // By now the entity was already updated in doInBackground, so success only
                    // needs to hand it over.
                    if (resultData.resultCode == 0) {
                        loginCallBack.success(manageDevice);
                        if (GreeCommonApplication.mTimeDiff == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckSerDataUtil checkSerDataUnit = new CheckSerDataUtil();
                                    checkSerDataUnit.getSerDateDiff();
                                }
                            }).start();
                        }
                    } else {
                        CommonUtil.toastShow(mContext, ErrCodeParseUtil.parser(mContext, resultData.resultCode));
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            }
        }
    }

    /**
     * Launch wrapper for SpMiniLoginTask on the shared pool from API 11 onward.
     */
    public void SpMiniLogin(ManageDeviceEntity manageDevice, LoginCallBack loginCallBack) {
        SpMiniLoginTask task = new SpMiniLoginTask(manageDevice, loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Air-sensor login: sends BLeAirRefreshBytes, retries only on -7, then stores the parsed air
     * info and any name or lock change. Its dialog has no cancel listener, so it cannot be
     * cancelled.
     */
    class QueryA1StateTask extends AsyncTask<ManageDeviceEntity, Void, SendDataResultInfo> {
        ManageDeviceEntity manageDevice;
        MyProgressDialog myProgressDialog;
        LoginCallBack loginCallBack;

        public QueryA1StateTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(ManageDeviceEntity... params) {
            manageDevice = params[0];
            // The command bytes come from BLeAirRefreshBytes, and the reply is parsed by
            // BLeAirRefreshResultParse in onPostExecute.
            byte[] refreshData = mBroadLinkNetworkData.BLeAirRefreshBytes();
            SendDataResultInfo sendDataResultInfo = GreeCommonApplication.mBlNetworkUnit.sendData(manageDevice.getMac(), refreshData, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
            // As in Sp2LoginTask, a -7 while the net state is not 1 skips the retries and returns
            // the code as it is.
            if (sendDataResultInfo != null && sendDataResultInfo.resultCode == -7 && GreeCommonApplication.mBlNetworkUnit.getDeviceNetState(manageDevice.getMac()) != 1) {

            } else if (sendDataResultInfo != null && sendDataResultInfo.resultCode == -7) //设备正在进行别的操作
            {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProgressDialog.setMessage(R.string.initing);
                    }
                });
                // Five retries at 2000 ms apart. Unlike Sp2 and Rm2, code -103 is not treated as
                // busy here, and no cancel flag is checked.
                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SendDataResultInfo sendDataResultInfo2 = GreeCommonApplication.mBlNetworkUnit.sendData(manageDevice.getMac(), refreshData, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
                    // Only -7 keeps the loop going. Any other non-null reply, including an error
                    // code, ends the retries.
                    if (sendDataResultInfo2 != null && sendDataResultInfo2.resultCode != -7) {
                        sendDataResultInfo = sendDataResultInfo2;
                        break;
                    }
                }
            }
            return sendDataResultInfo;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo resultData) {
            // Closed before the result is inspected, so it is gone on every path.
            myProgressDialog.dismiss();
            if (resultData != null) {
                if (resultData.resultCode == 0) {
                    // Parsing is done on the UI thread from the reply bytes.
                    BLeAir1Info bLeAir1Info = mBroadLinkNetworkData.BLeAirRefreshResultParse(resultData.data);
                    // When the parse returns null, this branch ends with no callback and no toast.
                    if (bLeAir1Info != null) {
                        manageDevice.setbLeAir1Info(bLeAir1Info);
                        try {
                            String deviceName = new String(bLeAir1Info.deviceName, "utf-8");
                            if (!deviceName.equals(manageDevice.getDeviceName()) || bLeAir1Info.deviceLock != manageDevice.getDeviceLock()) {
                                manageDevice.setDeviceName(deviceName);
                                manageDevice.setDeviceLock(bLeAir1Info.deviceLock);
                                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
                                manageDeviceDao.createOrUpdate(manageDevice);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // success is called even if the name decode or database write threw,
                        // because that catch only prints.
                        loginCallBack.success(manageDevice);
                    }

                } else {
                    // Non-zero codes are turned into readable text by ErrCodeParseUtil.parser
                    // before being shown.
                    CommonUtil.toastShow(mContext, ErrCodeParseUtil.parser(mContext, resultData.resultCode));
                }
            } else {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Launches QueryA1StateTask with the device as its single parameter.
     */
    public void a1Login(ManageDeviceEntity manageDevice, LoginCallBack loginCallBack) {
        QueryA1StateTask task = new QueryA1StateTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{manageDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{manageDevice});
        }
    }

    /**
     * Remote-control login in two steps: a status refresh with busy retries, then a timer-list
     * query. Only the second reply decides success.
     */
    class Rm2QueryStateTask extends AsyncTask<ManageDeviceEntity, Void, SendDataResultInfo> {
        ManageDeviceEntity manageDevice;
        MyProgressDialog myProgressDialog;
        boolean cancel = false;
        LoginCallBack loginCallBack;

        public Rm2QueryStateTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel = true;
                }
            });
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(ManageDeviceEntity... params) {
            manageDevice = params[0];
            // The first request fetches status. Its parsed temp, name and lock are applied before
            // the timer query is sent.
            byte[] getInfoData = mBroadLinkNetworkData.BLRM2RefreshBytes();
            // The second argument here is REPEAT_COUNT, where the other byte-command tasks pass
            // LOCAL_TIME_OUT. Both are 2, so the values sent are the same today.
            SendDataResultInfo sendDataResultInfo = GreeCommonApplication.mBlNetworkUnit.sendData(manageDevice.getMac(),
                    getInfoData, REPEAT_COUNT, REMOTE_TIME_OUT, REPEAT_COUNT);
            // -7 with a net state other than 1 is returned without retrying, as in Sp2LoginTask.
            if (sendDataResultInfo != null && sendDataResultInfo.resultCode == -7 && GreeCommonApplication.mBlNetworkUnit.getDeviceNetState(manageDevice.getMac()) != 1) {

            } else if (sendDataResultInfo != null && (sendDataResultInfo.resultCode == -7 || sendDataResultInfo.resultCode == -103)) {//设备正在进行别的操作
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        myProgressDialog.setMessage(R.string.initing);
                    }
                });
                // Up to five retries 2000 ms apart for -7 or -103. The cancel flag is not checked
                // inside this loop.
                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SendDataResultInfo sendDataResultInfo2 = GreeCommonApplication.mBlNetworkUnit.sendData(manageDevice.getMac(),
                            getInfoData, REPEAT_COUNT, REMOTE_TIME_OUT, REPEAT_COUNT);
                    if (sendDataResultInfo2 != null && sendDataResultInfo2.resultCode != -7 && sendDataResultInfo2.resultCode != -103) {
                        sendDataResultInfo = sendDataResultInfo2;
                        break;
                    }
                }
            }

            // Any null or non-zero result skips both parsing and the timer query, and is returned
            // as it is for onPostExecute to report.
            if (sendDataResultInfo == null || sendDataResultInfo.resultCode != 0) {

            } else {
                // A null status parse skips the temp, name and lock updates but still goes on to
                // the timer query.
                BLRM2Info rmStatus = mBroadLinkNetworkData.BLRM2RefreshResultParse(sendDataResultInfo.data);
                if (rmStatus != null) {
                    // temp is stored on the entity before the name check, so it updates even when
                    // no database write follows.
                    manageDevice.setTemp(rmStatus.temp);
                    String deviceName = null;
                    // Name bytes are decoded as UTF-8. An UnsupportedEncodingException is only
                    // printed.
                    try {
                        deviceName = new String(rmStatus.deviceName, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Writes to the database only when the name or lock differs. SQLException from
                    // the DAO is caught and printed.
                    if (!deviceName.equals(manageDevice.getDeviceName()) || rmStatus.deviceLock != manageDevice.getDeviceLock()) {

                        try {
                            manageDevice.setDeviceName(deviceName);
                            manageDevice.setDeviceLock(rmStatus.deviceLock);
                            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
                            manageDeviceDao.createOrUpdate(manageDevice);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // A cancel after the status step skips the timer query and returns null.
                if (!cancel) {
                    // The second request fetches the timer task list. Its reply replaces the first
                    // result as the task's return value.
                    byte[] getTimersData = mBroadLinkNetworkData.BLRM2GetTimerTaskListBytes();
                    sendDataResultInfo = GreeCommonApplication.mBlNetworkUnit.sendData(manageDevice.getMac(),
                            getTimersData, REPEAT_COUNT, REMOTE_TIME_OUT, REPEAT_COUNT);
                    if (sendDataResultInfo != null && sendDataResultInfo.resultCode == 0) {
                        BLRM2TimerConfig blrm2TimerConfig = mBroadLinkNetworkData.BLRM2TimerTaskListResultParse(sendDataResultInfo.data);
                        // A failed timer parse turns an otherwise good reply into null, shown as a
                        // network error.
                        if (blrm2TimerConfig == null) {
                            sendDataResultInfo = null;
                        } else {
                            manageDevice.setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
                            LogUtil.i("queryTimerList", "queryTimerList_success size:" + blrm2TimerConfig.timerList.size());
                        }

                    }
                } else {
                    // Returning null on cancel is harmless, because onPostExecute ignores
                    // everything once cancel is set.
                    sendDataResultInfo = null;
                }

            }

            // Example: status succeeds, then the timer query returns code -5. Then -5 is returned
            // and shown as an error, even though status was stored on the entity.
            return sendDataResultInfo;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo result) {
            super.onPostExecute(result);
            // The dismiss sits inside this check because a cancel already closed the dialog.
            if (!cancel) {
                myProgressDialog.dismiss();
                if (result != null) {
                    if (result.resultCode == 0) {
                        loginCallBack.success(manageDevice);
                        if (GreeCommonApplication.mTimeDiff == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckSerDataUtil checkSerDataUnit = new CheckSerDataUtil();
                                    checkSerDataUnit.getSerDateDiff();
                                }
                            }).start();
                        }
                    } else {
                        CommonUtil.toastShow(mContext, ErrCodeParseUtil.parser(mContext, result.resultCode));
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            }
        }
    }

    /**
     * Launches Rm2QueryStateTask with the device as its parameter.
     */
    public void rm2LoginMoth(ManageDeviceEntity manageDevice, LoginCallBack loginCallBack) {
        Rm2QueryStateTask task = new Rm2QueryStateTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{manageDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{manageDevice});
        }
    }

    /**
     * Media-player login: a chain of JSON socket requests whose results are bundled into an
     * M1InfoEntity. The Integer result means null for a transport failure, 0 for success, or a
     * device error code.
     */
    class M1LoginTask extends AsyncTask<ManageDeviceEntity, Void, Integer> {
        ManageDeviceEntity manageDevice;
        MyProgressDialog myProgressDialog;
        LoginCallBack onAuthLisnte;

        M1LoginTask(LoginCallBack onAuthLisnte) {
            this.onAuthLisnte = onAuthLisnte;
        }

        @Override
        protected void onPreExecute() {
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.logining);
            myProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(ManageDeviceEntity... params) {
            manageDevice = params[0];
            // One accessor serves the whole chain of requests. It wraps the shared mBlNetworkUnit
            // with the context.
            JSONScoketAccessor jsonScoketAccessor = new JSONScoketAccessor(mContext, GreeCommonApplication.mBlNetworkUnit);

            M1QueryInfoParamEntity m1QueryInfoParam = new M1QueryInfoParamEntity();
            // The same parameter object is reused, and only its command string is changed between
            // the first three requests.
            m1QueryInfoParam.setCommand("request-dev");
            M1QueryDeviceInfoResultEntity m1DeviceInfo = jsonScoketAccessor.access(manageDevice, m1QueryInfoParam, M1QueryDeviceInfoResultEntity.class);
            // Every step follows the same rule: a null reply stops the chain with null, a non-zero
            // code stops it with that code, and only 0 moves on.
            if (m1DeviceInfo == null) {
                return null;
            } else if (m1DeviceInfo.getCode() != 0) {
                return m1DeviceInfo.getCode();
            }

            // Second request. It runs only after the device-info reply returned code 0.
            m1QueryInfoParam.setCommand("request-pb");
            M1PalyInfoResultEntity m1PalyInfo = jsonScoketAccessor.access(manageDevice, m1QueryInfoParam, M1PalyInfoResultEntity.class);
            if (m1PalyInfo == null) {
                return null;
            } else if (m1PalyInfo.getCode() != 0) {
                return m1PalyInfo.getCode();
            }
            // The third request returns a count in getValue, which sets how many requestSource
            // calls follow.
            m1QueryInfoParam.setCommand("requestSourceNum");
            M1SourceNumResultEntity sourceNum = jsonScoketAccessor.access(manageDevice, m1QueryInfoParam, M1SourceNumResultEntity.class);
            if (sourceNum == null) {
                return null;
            } else if (sourceNum.getCode() != 0) {
                return sourceNum.getCode();
            }
            // One accumulator collects the maps from every source reply into a single bind result.
            M1BindSourceResultEntity m1BindSourceResult = new M1BindSourceResultEntity();
            M1SourceNumResultEntity m1SourceNumResult;
            // Example: with a value of 3, requestSource is sent with values 0, 1 and 2. With 0 the
            // loop is skipped and the bind result stays empty.
            for (int i = 0; i < sourceNum.getValue(); i++) {
                m1SourceNumResult = new M1SourceNumResultEntity();
                // Each iteration builds a new request object carrying the source index as its
                // value.
                m1SourceNumResult.setValue(i);
                m1SourceNumResult.setCommand("requestSource");
                M1BindSourceResultEntity bindSourceResult = jsonScoketAccessor.access(manageDevice, m1SourceNumResult, M1BindSourceResultEntity.class);
                if (bindSourceResult == null) {
                    return null;
                } else if (bindSourceResult.getCode() != 0) {
                    return bindSourceResult.getCode();
                }

                // Appends this source's entries to the accumulated list. A failure part way
                // through discards everything gathered so far.
                m1BindSourceResult.getMap().addAll(bindSourceResult.getMap());
            }
            // The device's M1Info is set only after every request has succeeded, so a failed login
            // leaves any previous M1Info untouched.
            M1InfoEntity m1Info = new M1InfoEntity();
            m1Info.setM1BindSourceResult(m1BindSourceResult);
            m1Info.setM1PalyInfoResult(m1PalyInfo);
            m1Info.setM1QueryDeviceInfoResult(m1DeviceInfo);
            manageDevice.setM1Info(m1Info);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Checked before the comparison with 0 so that auto-unboxing never meets a null.
            if (result == null) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            } else if (result == 0) {
                onAuthLisnte.success(manageDevice);
            } else {
                // Non-zero device codes are appended to the ipc_error_code string. For example, a
                // code of 4 shows that prefix followed by 4.
                CommonUtil.toastShow(mContext, mContext.getString(R.string.ipc_error_code) + result);
            }
        }
    }

    /**
     * Launches M1LoginTask with the device as its only parameter.
     */
    public void m1Login(ManageDeviceEntity manageDevice, LoginCallBack onAuthLisnte) {
        M1LoginTask task = new M1LoginTask(onAuthLisnte);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{manageDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{manageDevice});
        }
    }

    /**
     * Curtain-motor login through DataPassthroughNetUtil. The callback below has the same shape as
     * an AsyncTask's pre and post steps.
     */
    public void dooyaLogin(ManageDeviceEntity manageDevice, LoginCallBack onAuthLisnter) {
        // Built with dooyaControl(6, 0) and logged in readable form before sending.
        byte[] sendData = mBroadLinkNetworkData.dooyaControl(6, 0);

        LogUtil.i("send data", CommonUtil.parseData(sendData));

        // A new passthrough helper is made for each login, wrapping the shared mBlNetworkUnit.
        DataPassthroughNetUtil mDataPassthroughNetUnit = new DataPassthroughNetUtil(GreeCommonApplication.mBlNetworkUnit);
        mDataPassthroughNetUnit.sendData(manageDevice, sendData, new AsyncTaskCallBack() {
            // Each sendData call gets its own callback object, so this dialog field is never
            // shared between logins.
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(mContext);
                myProgressDialog.setMessage(R.string.logining);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // Closed before the result is inspected.
                myProgressDialog.dismiss();
                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        // The parsed info is stored without a null check, so a failed parse leaves
                        // null in DooyaInfo while success is still called.
                        DooyaInfo dooyaInfo = mBroadLinkNetworkData.dooyaParseResultInfo(resultData.data);
                        manageDevice.setDooyaInfo(dooyaInfo);
                        onAuthLisnter.success(manageDevice);
                    } else {
                        // Error codes are read through getResultCode here, while most other tasks
                        // read the resultCode field directly.
                        CommonUtil.toastShow(mContext, ErrCodeParseUtil.parser(mContext, resultData.getResultCode()));
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            }
        });
    }


    /**
     * Socket login with an optional silent mode that shows no dialog. It uses the Sp2 refresh
     * bytes but parses the reply with BLHonyarDataParse.
     */
    class honyarSlLoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {
        MyProgressDialog myProgressDialog;
        boolean cancel = false;
        /**
         * When true, no dialog is created. cancel then stays false, because only the dialog's
         * cancel listener can set it.
         */
        boolean silently = false;
        LoginCallBack loginCallBack;
        ManageDeviceEntity manageDevice;

        public honyarSlLoginTask(ManageDeviceEntity manageDevice, LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
            this.manageDevice = manageDevice;
            // Explicitly false so this constructor always gives the visible-dialog behavior.
            silently = false;
        }

        /**
         * Takes a boxed Boolean, which is unboxed on assignment, so passing null throws a
         * NullPointerException.
         */
        public honyarSlLoginTask(ManageDeviceEntity manageDevice, Boolean silently, LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
            this.manageDevice = manageDevice;
            this.silently = silently;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dialog and cancel listener exist only in non-silent mode. onPostExecute must check
            // silently again before dismissing.
            if (!silently) {
                myProgressDialog = MyProgressDialog.createDialog(mContext);
                myProgressDialog.setMessage(R.string.query_state);
                myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel = true;
                    }
                });
                myProgressDialog.show();
            }
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            // The same refresh bytes as Sp2LoginTask are sent, with no busy-retry loop.
            byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
            // The local-timeout argument is the literal 1 instead of LOCAL_TIME_OUT. The remote
            // timeout and repeat count use the shared constants.
            return GreeCommonApplication.mBlNetworkUnit.sendData(manageDevice.getMac(), refreshData, 1, REMOTE_TIME_OUT, REPEAT_COUNT);
        }

        @Override
        protected void onPostExecute(SendDataResultInfo resultData) {
            // Without this guard a silent run would call dismiss on a dialog that was never
            // created.
            if (!silently) {
                myProgressDialog.dismiss();
            }
            // Error toasts below still appear in silent mode. Silent only suppresses the progress
            // dialog.
            if (!cancel) {
                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        BLHonyarDataParse honyarDataParse = new BLHonyarDataParse();
                        // A new BLHonyarDataParse is created per reply. A null parse is reported
                        // as a network error.
                        HonyarSlResultInfo mHonyarSlResultInfo = honyarDataParse.parseHonyarSlResultInfo(resultData.data);
                        if (mHonyarSlResultInfo == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else {
                            // The config and both task lists are copied onto the entity before the
                            // name and lock comparison.
                            manageDevice.setHonyarSlconfig(mHonyarSlResultInfo.getHonyarSlconfig());
                            manageDevice.setSp2PeriodicTaskList(mHonyarSlResultInfo.periodicTaskList);
                            manageDevice.setSp2TimerTaskInfoList(mHonyarSlResultInfo.timerTaskList);
                            try {
                                String deviceName = new String(mHonyarSlResultInfo.deviceName, "utf-8");
                                if (!deviceName.equals(manageDevice.getDeviceName()) || mHonyarSlResultInfo.deviceLock != manageDevice.getDeviceLock()) {
                                    manageDevice.setDeviceName(deviceName);
                                    manageDevice.setDeviceLock(mHonyarSlResultInfo.deviceLock);

                                    ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
                                    manageDeviceDao.createOrUpdate(manageDevice);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The callback runs after the optional database write. A write failure
                            // is only printed.
                            loginCallBack.success(manageDevice);
                            // The server time-difference check is started only while mTimeDiff
                            // reads 0.
                            if (GreeCommonApplication.mTimeDiff == 0) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CheckSerDataUtil checkSerDataUnit = new CheckSerDataUtil();
                                        checkSerDataUnit.getSerDateDiff();
                                    }
                                }).start();
                            }
                        }
                    } else {
                        CommonUtil.toastShow(mContext, ErrCodeParseUtil.parser(mContext, resultData.resultCode));
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            }
        }
    }

    /**
     * Visible login. The task shows a progress dialog that the user can cancel.
     */
    public void honyarSlLogin(ManageDeviceEntity manageDevice, LoginCallBack loginCallBack) {
        honyarSlLoginTask task = new honyarSlLoginTask(manageDevice, loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Silent login. The same task is built with silently set to true, so it shows no dialog and
     * can never be cancelled.
     */
    public void honyarSlLogin_silently(ManageDeviceEntity manageDevice, LoginCallBack loginCallBack) {
        honyarSlLoginTask task = new honyarSlLoginTask(manageDevice, true, loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Sensor-hub login: asks for the sensor list with s1GetSensorList and stores the parsed list
     * on the device.
     */
    class S1LoginTask extends AsyncTask<ManageDeviceEntity, Void, SendDataResultInfo> {
        private ManageDeviceEntity manageDevice;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack onAuthLisnte;

        /**
         * Private constructor. Inner-class access still lets s1Login create the task.
         */
        private S1LoginTask(LoginCallBack onAuthLisnte) {
            this.onAuthLisnte = onAuthLisnte;
        }

        @Override
        protected void onPreExecute() {
            // This task has no cancel listener, so the dialog does not affect the work.
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.logining);
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(ManageDeviceEntity... params) {
            manageDevice = params[0];
            // The command bytes come from s1GetSensorList and are sent with the shared timeout and
            // repeat constants.
            byte[] data = mBroadLinkNetworkData.s1GetSensorList();
            return GreeCommonApplication.mBlNetworkUnit.sendData(manageDevice.getMac(), data, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
        }

        @Override
        protected void onPostExecute(SendDataResultInfo result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result != null) {
                if (result.resultCode == 0) {
                    // A null list means the reply could not be parsed and is shown as a network
                    // error.
                    ArrayList<S1SensorInfo> list = mBroadLinkNetworkData.s1ParseSensorList(result.data);
                    if (list == null) {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    } else {
                        manageDevice.setS1SensorInfoList(list);
                        // Here the time-difference thread starts before success is called, which
                        // is the reverse of the order in the socket logins.
                        if (GreeCommonApplication.mTimeDiff == 0) {//若时间误差为0，则恢复时间
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckSerDataUtil checkSerDataUnit = new CheckSerDataUtil();
                                    checkSerDataUnit.getSerDateDiff();
                                }
                            }).start();
                        }
                        // The callback receives the entity with its new sensor list already set.
                        onAuthLisnte.success(manageDevice);
                    }
                } else {
                    CommonUtil.toastShow(mContext, ErrCodeParseUtil.parser(mContext, result.getResultCode()));
                }
            } else {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Launches S1LoginTask with the device as its single parameter.
     */
    public void s1Login(ManageDeviceEntity manageDevice, LoginCallBack onAuthLisnte) {
        S1LoginTask task = new S1LoginTask(onAuthLisnte);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{manageDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{manageDevice});
        }
    }

    //格力冰箱状态查询
    class QueryGreeFridgeInfoTask extends AsyncTask<ManageDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * Fridge query through the pack protocol, parsed into the shared electrical-life info
         * slot.
         */
        private ManageDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public QueryGreeFridgeInfoTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(ManageDeviceEntity... params) {
            device = params[0];
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            queryStateParam.setMac(device.getMac());
            // Ten fridge columns cover intelligent, holiday, fast-freeze, compartment switches,
            // deodorizer, compartment settings and an error code.
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Intel);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Holiday);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.FastFrz);

            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.CldOff);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.ChgOff);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Deodz);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.CldRmSG);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.FrzRmSG);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.ChgRmSG);
            queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Er);

            // Encrypted with the device's own publicKey, like the other ManageDeviceEntity pack
            // queries.
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), device.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(device.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Dismissed at the top so that every later branch and exception leaves it closed.
            myProgressDialog.dismiss();
            try {
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), device.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    LogUtil.i("Login 查询设备状态结果", "" + data);
                    if (data != null) {
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            GreeElectricalLifeDoAcInfoEntity entity = device.getGreeElectricalLifeDoAcInfo() == null ? new GreeElectricalLifeDoAcInfoEntity() : device.getGreeElectricalLifeDoAcInfo();
                            GreeElectricalLifeDoAcInfoEntity elcInfo = GreeElectricalLifeFieldInfoEntity.parseDataToElectricalLifeInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            // The parsed fridge state replaces greeElectricalLifeDoAcInfo, built
                            // on the existing object when present, and the device then goes to
                            // success.
                            device.setGreeElectricalLifeDoAcInfo(elcInfo);
                            loginCallBack.success(device);
                        } else {
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Launches QueryGreeFridgeInfoTask on the shared pool from API 11 onward.
     */
    public void loginGreeFridge(ManageDeviceEntity subDevice, LoginCallBack loginCallBack) {
        QueryGreeFridgeInfoTask task = new QueryGreeFridgeInfoTask(loginCallBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, new ManageDeviceEntity[]{subDevice});
        } else {
            task.execute(new ManageDeviceEntity[]{subDevice});
        }
    }

    //格力空调子设备状态查询
    class GreeAcLoginTask extends AsyncTask<SubDeviceEntity, Void, PackInfoResultEntity> {
        /**
         * AsyncTask form of the AC sub-device query. It asks for ten columns and routes the
         * request through the main device's key, cid and server.
         */
        private SubDeviceEntity device;
        private MyProgressDialog myProgressDialog;
        private LoginCallBack loginCallBack;

        public GreeAcLoginTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(SubDeviceEntity... params) {
            device = params[0];
            QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
            // The query names the sub-device by subMac, while the transport call below is
            // addressed with getMac().
            queryStateParam.setMac(device.getSubMac());
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Pow);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Mod);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SetTem);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.WdSpd);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Air);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Blo);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Health);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwhSlp);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.SvSt);
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.Quiet);
            // The plain query JSON is logged only when GreeCommonApplication.DEBUG is set, before
            // it is encrypted.
            if (GreeCommonApplication.DEBUG) {
                LogUtil.i("query info", "" + JSON.toJSONString(queryStateParam));
            }
            // A sub-device with no main device throws a NullPointerException here on the worker
            // thread, and the task fails without reaching onPostExecute's checks.
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), device.getMainDevice().getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(device.getMainDevice().getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            // The server comes from the main device. The reply is decrypted with the main device's
            // publicKey when its i flag is 0.
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(device.getMac(), device.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            try {
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data = null;
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), device.getMainDevice().getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_DEFAULT_PACK_KEY");
                    }
                    // The decrypted text is logged only in debug builds, unlike most other tasks
                    // here, which log it unconditionally.
                    if (GreeCommonApplication.DEBUG) {
                        LogUtil.i("Login 查询设备状态结果", "" + data);
                    }
                    if (data != null) {
                        QueryDeviceStateResultEntity stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult == null) {
                            CommonUtil.toastShow(mContext, R.string.err_network);
                        } else if (stateResult.getR() == 200) {
                            GreeDomesticDoAcInfoEntity entity = device.getGreeAcInfo() == null ? new GreeDomesticDoAcInfoEntity() : device.getGreeAcInfo();
                            GreeDomesticDoAcInfoEntity greeAcInfo = GreeAcFieldInfoEntity.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), entity);
                            // lockInfo is set and the info is stored before success, matching
                            // loginGreeAc's order for the same kind of sub-device.
                            device.lockInfo = true;
                            device.setGreeAcInfo(greeAcInfo);
                            loginCallBack.success(device);
                        } else {
                            GreeErrCodeEntity.showErrMessage(mContext, stateResult.getR());
                        }
                    } else {
                        CommonUtil.toastShow(mContext, R.string.err_network);
                    }
                } else {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                }
            } catch (Exception e) {
                CommonUtil.toastShow(mContext, R.string.err_network);
            }
        }
    }
}
