/*
 * Sends one control command to a device in the background and passes the decrypted reply to a
 * ControlLister. Each public entry point builds a ControlTask and runs it on this instance's
 * cached thread pool. The task vibrates and shows a progress dialog on the UI thread, then
 * encrypts and sends the command off that thread. Back on the UI thread it decrypts and parses the
 * reply and calls success or fail. The mInControl flag is shared by all tasks of one instance: it
 * is set when a task starts and cleared when it finishes, and while it is set new commands are
 * dropped with no callback.
 */
package com.talveren.smarthome.util.device;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 普通设备控制任务
 */

public class GreeNewProtocolPackControlUtil {
    /**
     * 是否正在下发控制指令
     */
    public boolean mInControl = false;
    /**
     * 控制结果的回调事件
     * 
     */
    public static interface ControlLister {
        /**
         * 执行成功的回调
         */
        public <T> void success(T t);

        /**
         * 执行失败的回调
         */
        public void fail();
    }

    private Context mContext;

    private Activity activity;

    private ExecutorService FULL_TASK_EXECUTOR;

    /**
     * The context must be an Activity, because it is cast here and the cast throws
     * ClassCastException otherwise. The thread pool lives as long as this instance.
     */
    public GreeNewProtocolPackControlUtil(Context context) {
        mContext = context;
        activity = (Activity) context;
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    /**
     * 下发指令
     * 
     * @param controlParam
     *            下的指令
     * @param controlLister
     *            回调事件
     */
    public <T> void accesser(ManageDeviceEntity manageDevice, Object controlParam, Class<T> type,
            ControlLister controlLister) {
        // AsyncTask runs onPreExecute synchronously inside execute, so when this is called on the
        // UI thread, mInControl is already true on return and a second call right after it is
        // ignored.
        if (!mInControl) {
            // No message is passed, so the dialog shows the default controlling text. Every entry
            // point passes true first, so a dialog is always shown.
            ControlTask<T> controlTask = new ControlTask<T>(true, null, manageDevice, type, controlLister);
            // executeOnExecutor exists only from API 11; older versions fall back to execute on
            // the framework's default executor.
            if (Build.VERSION.SDK_INT >= 11) {
                controlTask.executeOnExecutor(FULL_TASK_EXECUTOR, controlParam);
            } else {
                controlTask.execute(controlParam);
            }
        }
    }

    /**
     * 下发指令（有对话框提示）
     * 
     * @param controlParam
     *            下的指令
     * @param controlLister
     *            回调事件
     */
    public <T> void accesserDialog(ManageDeviceEntity manageDevice, String msg, Object controlParam,
            Class<T> type, ControlLister controlLister) {
        if (!mInControl) {
            // A non-null msg replaces the default dialog text.
            ControlTask<T> controlTask = new ControlTask<T>(true, msg, manageDevice, type, controlLister);
            if (Build.VERSION.SDK_INT >= 11) {
                controlTask.executeOnExecutor(FULL_TASK_EXECUTOR, controlParam);
            } else {
                controlTask.execute(controlParam);
            }
        }
    }

    /**
     * Behaves exactly like accesser: same dialog and default text.
     */
    public <T> void accesserDialog(ManageDeviceEntity manageDevice, Object controlParam, Class<T> type,
            ControlLister controlLister) {
        if (!mInControl) {
            ControlTask<T> controlTask = new ControlTask<T>(true, null, manageDevice, type, controlLister);
            if (Build.VERSION.SDK_INT >= 11) {
                controlTask.executeOnExecutor(FULL_TASK_EXECUTOR, controlParam);
            } else {
                controlTask.execute(controlParam);
            }
        }
    }

    /**
     * One command round trip. T is the class the reply JSON is parsed into; a null type makes
     * success receive null.
     */
    class ControlTask<T> extends AsyncTask<Object, Void, PackInfoResultEntity> {
        private Vibrator mVibrator;
        /**
         * 控制命令下发时，显示的等待进度框
         */
        private MyProgressDialog myProgressDialog;
        private boolean mShowControlDialog = true;
        private String msg;
        private ControlLister controlLister;
        private ManageDeviceEntity manageDevice;
        private Class<T> type;

        public ControlTask(boolean showDilog, String msg, ManageDeviceEntity manageDevice, Class<T> type,
                ControlLister controlLister) {
            this.msg = msg;
            mShowControlDialog = showDilog;
            this.controlLister = controlLister;
            this.manageDevice = manageDevice;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before any background work, so the guard in the entry points
            // sees it at once.
            mInControl = true;
            // 每次任务开始执行需要初始化
            if (GreeCommonApplication.mSettingUnit.isVibrate()) {
                mVibrator = (Vibrator) mContext.getSystemService(Activity.VIBRATOR_SERVICE);
                mVibrator.vibrate(50);
            }
            if (mShowControlDialog) {
                // When the activity is nested in a parent, the dialog is attached to the parent.
                // The outer activity field is replaced, so later tasks of this instance start from
                // that parent.
                if (activity.getParent() != null) {
                    activity = activity.getParent();
                    myProgressDialog = MyProgressDialog.createDialog(activity);
                } else {
                    myProgressDialog = MyProgressDialog.createDialog(mContext);
                }
                if (msg != null) {
                    myProgressDialog.setMessage(msg);
                } else {
                    myProgressDialog.setMessage(R.string.controling);
                }
                myProgressDialog.show();
            }
        }

        @Override
        protected PackInfoResultEntity doInBackground(Object... param) {
            LogUtil.v("control json", "control param:" + JSON.toJSONString(param[0]) + manageDevice.getSvr());
            // Only param[0] is used. It is serialized to JSON and encrypted with the device's
            // public key, the same key onPostExecute normally decrypts with.
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(param[0]), manageDevice.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            // tcid carries the target device cid, while uid and cid come from the signed-in user.
            packInfoParam.setTcid(manageDevice.getCid());
            packInfoParam.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
            LogUtil.i("control json", "control pack:" + pack);
            // This network call blocks. A null return or an empty pack is treated as a network
            // failure in onPostExecute.
            return GreeCommonApplication.mGreeNetWorkUtil.sendData(manageDevice.getMac(), manageDevice.getSvr(),
                    packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // Cleared before any callback runs, so a listener can issue the next command from
            // inside success or fail.
            mInControl = false;
            if (myProgressDialog != null && myProgressDialog.isShowing())
                myProgressDialog.dismiss();
            if (mVibrator != null) {
                mVibrator.cancel();
                mVibrator = null;
            }
            LogUtil.i("control json", "control result:" + JSON.toJSONString(result));
            if (result != null && !TextUtils.isEmpty(result.getPack())) {
                // Only getR() values 0 and 200 are decoded. Any other value goes to
                // showErrMessage, and neither success nor fail is called.
                if (result.getR() == 0 || result.getR() == 200) {
                    String resultJson;
                    // When getI() is 0 the device key decrypts the pack; any other value uses the
                    // fixed key literal below.
                    if (result.getI() == 0) {
                        resultJson = DecryptUtil.Decrypt(result.getPack(), manageDevice.getPublicKey());
                    } else {
                        resultJson = DecryptUtil.Decrypt(result.getPack(), "GENERIC_KEY_PLACEHOLDER");
                    }
                    LogUtil.i("Json", "" + resultJson);
                    // An empty decryption result counts as failure and shows the system-error
                    // toast. With a null listener, nothing is reported at all.
                    if (controlLister == null || TextUtils.isEmpty(resultJson)) {
                        if (controlLister != null) {
                            controlLister.fail();
                            CommonUtil.toastShow(mContext, R.string.err_system);
                        }
                    } else {
                        // For example, type Foo.class and resultJson {"pow":1} give success a Foo
                        // that fastjson builds from that JSON.
                        if (type != null) {
                            controlLister.success(JSON.parseObject(resultJson, type));
                        } else {
                            controlLister.success(null);
                        }
                    }
                } else {
                    GreeErrCodeEntity.showErrMessage(mContext, result.getR());
                }
            } else {
                CommonUtil.toastShow(mContext, R.string.err_network);
                if (controlLister != null) {
                    controlLister.fail();
                }
            }
        }
    }

}
