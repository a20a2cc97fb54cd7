/*
 * Runs device state queries for main devices and sub-devices as AsyncTasks on a cached thread pool
 * owned by this instance. Each task shows a progress dialog on the UI thread. In the background it
 * encrypts the query parameter's JSON with the main device's public key, wraps it with PackUtil,
 * and sends it through sendData. Back on the UI thread it dismisses the dialog and passes the raw
 * result and the listener to the matching RefreshDeviceStateUtil method. There is no in-progress
 * flag, so overlapping queries all run, each with its own dialog.
 */
package com.talveren.smarthome.util.device;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.protocol.util.PackUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QueryDeviceStateUtil {
    private Context context;
    private ExecutorService FULL_TASK_EXECUTOR;

    /**
     * The context must be an Activity, because each task casts it in its constructor.
     */
    public QueryDeviceStateUtil(Context context) {
        this.context = context;
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    public void queryManageDeviceStateUtil(ManageDeviceEntity manageDevice,
            QueryDeviceStateParamEntity queryStateParam, RefreshDeviceStateUtil.RefreshDeviceStateListener queryListener) {
        QueryManageDeviceStateTask queryManageTask = new QueryManageDeviceStateTask(manageDevice, context,
                queryListener);
        // executeOnExecutor needs API 11; older versions use execute on the default executor.
        if (Build.VERSION.SDK_INT >= 11) {
            queryManageTask.executeOnExecutor(FULL_TASK_EXECUTOR, queryStateParam);
        } else {
            queryManageTask.execute(queryStateParam);
        }
    }

    public void querySubDeviceStateUtil(SubDeviceEntity subDevice, QueryDeviceStateParamEntity queryStateParam,
            RefreshDeviceStateUtil.RefreshDeviceStateListener queryListener) {
        // Sub-device queries go through the same pool with their own task type.
        QuerySubDeviceStateTask querySubTask = new QuerySubDeviceStateTask(subDevice, context, queryListener);
        if (Build.VERSION.SDK_INT >= 11) {
            querySubTask.executeOnExecutor(FULL_TASK_EXECUTOR, queryStateParam);
        } else {
            querySubTask.execute(queryStateParam);
        }
    }

    /**
     * Query for a main device: addressed by its MAC and server and encrypted with its own public
     * key.
     */
    class QueryManageDeviceStateTask extends AsyncTask<QueryDeviceStateParamEntity, Void, PackInfoResultEntity> {
        private MyProgressDialog myProgressDialog;
        private ManageDeviceEntity manageDevice;
        private RefreshDeviceStateUtil.RefreshDeviceStateListener queryListener;
        private Context context;
        private Activity activity;

        public QueryManageDeviceStateTask(ManageDeviceEntity manageDevice, Context context,
                RefreshDeviceStateUtil.RefreshDeviceStateListener queryListener) {
            this.manageDevice = manageDevice;
            this.queryListener = queryListener;
            this.context = context;
            activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only this task's copy is replaced by the parent, so the dialog attaches to the
            // outermost visible activity without affecting other tasks.
            if (activity.getParent() != null) {
                activity = activity.getParent();
            }
            myProgressDialog = MyProgressDialog.createDialog(activity);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(QueryDeviceStateParamEntity... params) {
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            QueryDeviceStateParamEntity queryStateParam = params[0];
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), manageDevice.getPublicKey());
            // PackUtil.pack builds the envelope from the user info, the device and the encrypted
            // pack.
            packInfoParam = PackUtil.pack(GreeApplaction.mUserInfoUnit, manageDevice, pack);
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(manageDevice.getMac(), manageDevice
                    .getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Dismissed before handling the result, so the dialog closes even when the handler
            // throws.
            myProgressDialog.dismiss();
            try {
                // Any exception from decoding or dispatch becomes a network-error toast. This
                // catch calls nothing on queryListener itself.
                RefreshDeviceStateUtil.queryDeviceStatusPackUtil(manageDevice, result, queryListener);
            } catch (Exception e) {
                CommonUtil.toastShow(context, R.string.err_network);
            }
        }
    }

    /**
     * Query for a sub-device, which reaches the network through its main device.
     */
    class QuerySubDeviceStateTask extends AsyncTask<QueryDeviceStateParamEntity, Void, PackInfoResultEntity> {
        private MyProgressDialog myProgressDialog;
        private SubDeviceEntity subDevice;
        private RefreshDeviceStateUtil.RefreshDeviceStateListener queryListener;
        private Context context;
        private Activity activity;

        public QuerySubDeviceStateTask(SubDeviceEntity subDevice, Context context,
                RefreshDeviceStateUtil.RefreshDeviceStateListener queryListener) {
            this.subDevice = subDevice;
            this.queryListener = queryListener;
            this.context = context;
            activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activity.getParent() != null) {
                activity = activity.getParent();
            }
            myProgressDialog = MyProgressDialog.createDialog(activity);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(QueryDeviceStateParamEntity... params) {
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            QueryDeviceStateParamEntity queryStateParam = params[0];
            // The sub-device has no key of its own here: the main device's public key encrypts the
            // query, and the main device's server is used below.
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), subDevice.getMainDevice()
                    .getPublicKey());
            // packSub builds the envelope for the sub-device instead of pack.
            packInfoParam = PackUtil.packSub(GreeApplaction.mUserInfoUnit, subDevice, pack);
            // The request is addressed by the sub-device's MAC and sent to the main device's
            // server.
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(subDevice.getMac(),
                    subDevice.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            try {
                // Same error handling as the main-device task, but routed to the sub-device
                // variant of the status handler.
                RefreshDeviceStateUtil.querySubDeviceStatusPackUtil(subDevice, result, queryListener);
            } catch (Exception e) {
                CommonUtil.toastShow(context, R.string.err_network);
            }
        }
    }

}
