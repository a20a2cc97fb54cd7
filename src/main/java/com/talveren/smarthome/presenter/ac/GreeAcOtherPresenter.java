/*
 * Drives the settings and timer screens for one air-conditioner sub-device. Mode, temperature and
 * wind changes are checked against the cached state, sent through the unit model, and written back
 * to the cache only when the device confirms them. The timer tasks run as AsyncTasks: each
 * encrypts a JSON request with the main device's public key, sends it through the application's
 * network util, and decrypts the reply with that key or a fixed key, chosen by the reply's i flag.
 * The listing task pages through all timers into static lists shared with the timer screen's
 * adapter, and the delete task removes entries from those lists. The device clock is compared with
 * the phone's clock, and the phone time can be pushed to the device once the user confirms.
 */
package com.talveren.smarthome.presenter.ac;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.protocol.util.PackUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeAcTimerListActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDeleteTimerParamEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeQueryTimerParmEntity;
import com.talveren.smarthome.entity.GreeQueryTimerResultEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.TimerListUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One presenter serves one opened sub-device; its context and view receive the toasts and the
 * backActivity calls.
 */
public class GreeAcOtherPresenter {


    /**
     * Set in QueryTimerListTask.onPreExecute and cleared in onPostExecute. queryTimer returns at
     * once while it is true, so only one listing runs at a time through that entry point.
     */
    public static boolean mInQuerTimerList = false;

    /**
     * Holds the most recent listing task started by queryTimer; being static, it is shared across
     * presenter instances.
     */
    public static QueryTimerListTask mQueryTimerListTask;

    /**
     * Every timer returned by the paged query, whatever device its commands target; it is filled
     * from the background thread during a listing.
     */
    public static volatile ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();

    /**
     * The subset of mAllTimerList whose commands name this sub-device's MAC; this is the list the
     * adapter shows and the list deleteTimer indexes by position.
     */
    public static volatile ArrayList<GreeDomestiTimerInfoEntity> mTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();

    /**
     * When true, the listing's queryTimer helper returns null without any network call. If that
     * happens on the first page the task reports a network error; on later pages those pages are
     * just skipped.
     */
    public static boolean mFinished = false;

    /**
     * This field is static although the constructor assigns it through this, so every presenter
     * and every task reads the sub-device given to the most recently built presenter.
     */
    private static SubDeviceEntity subDevice;

    /**
     * Read once from the timer list activity's static adapter when the presenter is created; the
     * listing and delete tasks notify this reference.
     */
    private GreeAcTimerListActivity.TimerAdapter mTimerAdapter = GreeAcTimerListActivity.mTimerAdapter;

    private Context context;

    private IUnitModel unitModel;

    private ICommonView commonView;

    /**
     * Cached unit state taken from the sub-device at construction. The checks read it before
     * sending, and the control callbacks update it in place after success.
     */
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;

    public GreeAcOtherPresenter(Context context, ICommonView commonView, SubDeviceEntity subDevice) {
        this.context = context;
        this.subDevice = subDevice;
        this.commonView = commonView;
        unitModel = new UnitModelImpl(context);
        mGreeAcInfo = subDevice.getGreeAcInfo();
    }


    /**
     * Returns false only when the master-unit check refuses the mode. True means the command was
     * sent, not that the device accepted it, since the outcome arrives later in the listener.
     */
    public boolean setMode(final int mModeType) {
        // When getMasSub() is 0, the requested mode is checked against the master unit's mode and
        // refused with a toast and false is returned. No command is sent and the cached state is
        // left unchanged.
        if (mGreeAcInfo.getMasSub() == 0) {
            if (mModeType == 0) {
                CommonUtil.toastShow(context, R.string.sub_can_not_set_auto);
                return false;
            }
            // A master in mode 0 refuses mode 4, and a master in mode 1 refuses modes 1 and 2; any
            // other master mode allows everything but mode 0.
            if (mGreeAcInfo.getMasIDUMod() == 0) {
                if (mModeType == 4) {
                    CommonUtil.toastShow(context, R.string.main_cool_can_not_set_heat);
                    return false;
                }
            } else if (mGreeAcInfo.getMasIDUMod() == 1) {
                if (mModeType == 1 || mModeType == 2) {
                    CommonUtil.toastShow(context, R.string.main_heat_can_not_set_coll_or_dry);
                    return false;
                }
            }
        }
        // opt and p are parallel lists: the field at each opt index is set to the value at the
        // same p index. For example, mode 3 with mute on and wind 6 sends opt [Mod, Quiet, WdSpd,
        // SwhSlp] with p [3, 0, 5, 0].
        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        param.getOpt().add(GreeAcFieldInfoEntity.Mod);
        param.getP().add(mModeType);
        param.setSub(subDevice.getSubMac());
        // Mode 2 turns quiet off if it is on and always forces wind speed 1 in the same command.
        if (mModeType == 2) {
            if (mGreeAcInfo.getMute() != 0) {
                param.getOpt().add(GreeAcFieldInfoEntity.Quiet);
                param.getP().add(0);
            }
            param.getOpt().add(GreeAcFieldInfoEntity.WdSpd);
            param.getP().add(1);
        }
        if (mModeType == 3) {
            if (mGreeAcInfo.getMute() != 0) {
                param.getOpt().add(GreeAcFieldInfoEntity.Quiet);
                param.getP().add(0);
            }
        }
        // Wind speed 6 is accepted only in modes 1 and 4 (see setWind). Switching to any other
        // mode except 2, which already sends 1 above, lowers it to 5.
        if (mModeType != 4 && mModeType != 1 && mModeType != 2) {
            if (mGreeAcInfo.getWind() == 6) {
                param.getOpt().add(GreeAcFieldInfoEntity.WdSpd);
                param.getP().add(5);
            }
        }
        // Modes 0 and 3 also send the sleep switch as 0.
        if (mModeType == 0 || mModeType == 3) {
            param.getOpt().add(GreeAcFieldInfoEntity.SwhSlp);
            param.getP().add(0);
        }
        unitModel.controlDevice(subDevice, param, null, new CmdControlDeviceUtil.ControlListener() {
            @Override
            public void controlSuccess(Object result) {
                // The cache changes only here and mirrors each field the request carried, so a
                // failed command leaves the shown state as it was.
                mGreeAcInfo.setMode(mModeType);
                if (mModeType == 2) {
                    if (mGreeAcInfo.getMute() != 0) {
                        mGreeAcInfo.setMute(0);
                    }
                    mGreeAcInfo.setWind(1);
                }
                if (mModeType == 3) {
                    if (mGreeAcInfo.getMute() != 0) {
                        mGreeAcInfo.setMute(0);
                    }
                }
                // Unlike the request, this test does not exclude mode 2, but mode 2 has already
                // set wind to 1 above, so the outcome matches what was sent.
                if (mModeType != 4 && mModeType != 1) {
                    if (mGreeAcInfo.getWind() == 6) {
                        mGreeAcInfo.setWind(5);
                    }
                }
                if (mModeType == 0 || mModeType == 3) {
                    mGreeAcInfo.setSleep(0);
                }
                // The screen closes only after the device has confirmed.
                commonView.backActivity();
            }

            @Override
            public void controlFail(PackInfoResultEntity result) {
                // A null failure result shows nothing; otherwise the reply's r code is mapped to a
                // message.
                if (result != null) {
                    GreeErrCodeEntity.showErrMessage(context, result.getR());
                }
            }
        });
        return true;
    }


    /**
     * Sends only when checkEngerSaving allows the value. The cached temperature changes and the
     * screen closes only on success; a failed command shows nothing.
     */
    public void setTem(final int temp) {
        if (checkEngerSaving(context, temp, mGreeAcInfo)) {
            DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
            param.setSub(subDevice.getSubMac());
            param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
            param.getP().add(temp);
            unitModel.controlDevice(subDevice, param, null, new CmdControlDeviceUtil.ControlListener() {
                @Override
                public void controlSuccess(Object result) {
                    mGreeAcInfo.setTem(temp);
                    commonView.backActivity();
                }

                @Override
                public void controlFail(PackInfoResultEntity result) {

                }
            });

        }
    }

    public void setWind(final int mWind, final int mMute) {
        // Wind 6 is refused outside modes 1 and 4, and wind 1 is refused in modes 2 and 3; each
        // refusal shows a toast and sends nothing.
        if (mWind == 6 && mGreeAcInfo.getMode() != 1 && mGreeAcInfo.getMode() != 4) {
            CommonUtil.toastShow(context, R.string.mode_cool_heat_can_set_tur_wind);
        } else if (mWind == 1 && (mGreeAcInfo.getMode() == 2 || mGreeAcInfo.getMode() == 3)) {
            CommonUtil.toastShow(context, R.string.mode_dry_blast_can_set_low_wind);
        } else {

            DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
            param.setSub(subDevice.getSubMac());
            param.getOpt().add(GreeAcFieldInfoEntity.WdSpd);
            param.getP().add(mWind);
            // Quiet goes out with every wind value except 6, so choosing wind 6 leaves the
            // device's quiet setting out of the command.
            if (mWind != 6) {
                param.getOpt().add(GreeAcFieldInfoEntity.Quiet);
                param.getP().add(mMute);
            }
            unitModel.controlDevice(subDevice, param, null, new CmdControlDeviceUtil.ControlListener() {
                @Override
                public void controlSuccess(Object result) {
                    mGreeAcInfo.setWind(mWind);
                    mGreeAcInfo.setMute(mMute);
                    commonView.backActivity();
                }

                @Override
                public void controlFail(PackInfoResultEntity result) {

                }
            });
        }
    }


    /**
     * position indexes mTimerList, the filtered list the adapter shows, so it must come from the
     * current adapter contents. Removal from both lists happens in the task, after the device
     * replies with 200.
     */
    public void deleteTimer(Context context, int position) {
        new DeleteTimerTask(context).execute(mTimerList.get(position));
    }

    /**
     * Returns without starting anything while a listing is running. On API 11 and later the task
     * runs on the thread pool executor, so it does not wait behind other AsyncTasks on the default
     * serial executor. Both branches start the same task with the progress dialog on.
     */
    public void queryTimer() {
        if (mInQuerTimerList) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 11) {
            mQueryTimerListTask = new QueryTimerListTask(context, true);
            mQueryTimerListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mQueryTimerListTask = new QueryTimerListTask(context, true);
            mQueryTimerListTask.execute();
        }
    }


    /**
     * mSwitchState becomes the single power command the timer carries; any commands already in
     * mGreeTimerInfo are replaced.
     */
    public void saveTimer(GreeSetTimerInfoParamEntity mGreeTimerInfo, int mSwitchState) {
        new SaveTimerTask(subDevice, context, mGreeTimerInfo, mSwitchState).execute();
    }

    /**
     * Asks the main device for its clock and offers to sync it when it differs from the phone by
     * more than three minutes.
     */
    public void queryDeviceTime() {
        new QueryDeviceTimerTask(subDevice, context).execute();
    }

    /**
     * Applies only when energy saving is 1, and only in modes 1, 4 and 2. Cool and dry refuse
     * temperatures below their stored limit, heat refuses temperatures above its limit, and a
     * value equal to the limit passes. For example, with a cool limit of 26 a request for 24 shows
     * a toast and returns false, while 26 returns true. Every other case returns true.
     */
    private boolean checkEngerSaving(Context mContext, int tem, GreeDomesticDoAcInfoEntity mGreeAcInfo) {
        if (mGreeAcInfo.getEnergySaving() == 1) {
            if (mGreeAcInfo.getMode() == 1) {
                if (tem < mGreeAcInfo.getCoolSetTem()) {
                    CommonUtil.toastShow(mContext, mContext.getString(R.string.set_tem_le_engery_tem, mContext.getString(R.string.mode_cool), mGreeAcInfo.getCoolSetTem()));
                    return false;
                }
            } else if (mGreeAcInfo.getMode() == 4) {
                if (tem > mGreeAcInfo.getHeatSetTem()) {
                    CommonUtil.toastShow(mContext, mContext.getString(R.string.set_tem_ge_engery_tem, mContext.getString(R.string.mode_heat), mGreeAcInfo.getHeatSetTem()));
                    return false;
                }
            } else if (mGreeAcInfo.getMode() == 2) {
                if (tem < mGreeAcInfo.getArefactionSetTem()) {
                    CommonUtil.toastShow(mContext, mContext.getString(R.string.set_tem_le_engery_tem, mContext.getString(R.string.mode_dry), mGreeAcInfo.getArefactionSetTem()));
                    return false;
                }
            }
        }
        return true;
    }

    /*
     * 查询设备时间
     * */
    private class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity> {

        private Context context;

        /**
         * Set in doInBackground and read again in onPostExecute to pick the decryption key.
         */
        private ManageDeviceEntity mainDevice;

        private SubDeviceEntity mSubDeviceEntity;

        public QueryDeviceTimerTask(SubDeviceEntity subDeviceEntity, Context context) {
            this.context = context;
            mSubDeviceEntity = subDeviceEntity;
        }

        /**
         * Builds a state query for the device-time column, addressed to the main device and
         * encrypted with its public key, then sends it with i 0 plus the user's id and cid. A
         * missing main device or any exception yields null, which onPostExecute ignores without a
         * message.
         */
        @Override
        protected PackInfoResultEntity doInBackground(Void... params) {
            try {
                mainDevice = mSubDeviceEntity.getMainDevice();
                if (mainDevice == null) {
                    return null;
                }
                QueryDeviceStateParamEntity queryDeviceState = new QueryDeviceStateParamEntity();
                queryDeviceState.setMac(mainDevice.getMac());
                queryDeviceState.getCols().add(GreeAcFieldInfoEntity.deviceTime);
                String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryDeviceState), mainDevice.getPublicKey());
                PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
                packInfoParam.setPack(pack);
                packInfoParam.setI(0);
                packInfoParam.setTcid(mainDevice.getCid());
                packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
                packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
                return GreeApplaction.mGreeNetWorkUtil.sendData(mainDevice.getMac(), mainDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            try {
                // A reply with i 0 is decrypted with the main device's public key and any other i
                // with the fixed transfer key, the same rule the other tasks use.
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data;
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), mainDevice.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_TRANSFER_KEY");
                    }
                    if (data != null) {
                        QueryDeviceStateResultEntity<String> stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult != null) {
                            // Only the first value of dat is used, and it must match the
                            // yyyy-MM-dd HH:mm:ss pattern. Otherwise parse throws and the catch
                            // below drops the check silently.
                            final String time = stateResult.getDat().get(0);
                            LogUtil.i("device time", time + "");
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date sd = df.parse(time);
                            // The limit is 1000 × 60 × 3 = 180000 ms, so a device clock 4 minutes
                            // ahead or behind raises the alert and one 2 minutes off does not.
                            if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 1000 * 60 * 3) {
                                BLAlert.showAlert(context, context.getString(R.string.hint), context.getString(R.string.device_time_diff_hint, time), context.getString(R.string.synchro), context.getString(R.string.not_synchro), new BLAlert.OnAlertSelectId() {
                                    @Override
                                    public void onClick(int whichButton) {
                                        // Button 0 is the synchro choice, which is passed first;
                                        // any other button leaves the device time alone.
                                        if (whichButton == 0) {
                                            setDevicePhoneTime();
                                        }

                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Sends the phone's current local time, in the same pattern the device reported, as the
         * device-time field addressed to the main device's MAC. It goes through the control util
         * with a synchronizing message, and only success is reported to the user.
         */
        private void setDevicePhoneTime() {
            try {
                ManageDeviceEntity mainDevice = mSubDeviceEntity.getMainDevice();
                if (mainDevice != null) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String phoneTime = df.format(new Date(System.currentTimeMillis()));
                    DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
                    param.setSub(mainDevice.getMac());
                    param.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
                    param.getP().add(phoneTime);
                    GreeNewProtocolPackControlUtil controlUnit = new GreeNewProtocolPackControlUtil(context);
                    controlUnit.accesserDialog(mainDevice, context.getString(R.string.synchroing), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            CommonUtil.toastShow(context, R.string.synchro_success);
                        }

                        @Override
                        public void fail() {

                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Saves one timer whose only command switches power on the sub-device. A progress dialog shows
     * while sending, and the screen closes when r is 200.
     */
    private class SaveTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity> {

        private GreeSetTimerInfoParamEntity mGreeTimerInfo;

        private SubDeviceEntity mSubDeviceEntity;

        private int mSwitchState;

        MyProgressDialog myProgressDialog;

        private Context mActity;

        public SaveTimerTask(SubDeviceEntity subDeviceEntity, Context mActity, GreeSetTimerInfoParamEntity mGreeTimerInfo, int mSwitchState) {
            this.mActity = mActity;
            this.mSubDeviceEntity = subDeviceEntity;
            this.mGreeTimerInfo = mGreeTimerInfo;
            this.mSwitchState = mSwitchState;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mActity);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(Void... params) {
            // The command's mac, p and opt lists are parallel: this sub-device's MAC, the switch
            // state and the Pow field. The request is packed with PackUtil.packSub rather than
            // built by hand as in the delete task.
            GreeTimerCommadInfoEntity<Integer> commadInfo = new GreeTimerCommadInfoEntity<Integer>();
            commadInfo.getMac().add(mSubDeviceEntity.getSubMac());
            commadInfo.getP().add(mSwitchState);
            commadInfo.getOpt().add(GreeAcFieldInfoEntity.Pow);
            // clear runs first, so repeated saves with the same entity never carry stale commands;
            // enable is sent as 0 on every save.
            mGreeTimerInfo.getCmd().clear();
            mGreeTimerInfo.getCmd().add(commadInfo);
            mGreeTimerInfo.setEnable(0);
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(mGreeTimerInfo), mSubDeviceEntity.getMainDevice().getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam = PackUtil.packSub(GreeCommonApplication.mUserInfoUnit, mSubDeviceEntity, pack);
            return GreeApplaction.mGreeNetWorkUtil.sendData(mSubDeviceEntity.getMac(), mSubDeviceEntity.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // The dialog closes before any result check, so it is dismissed on every outcome.
            myProgressDialog.dismiss();
            // No reply or an empty pack shows a network error. A pack that decrypts to empty or
            // parses to null shows a system error. A parsed r other than 200 goes to the
            // error-code messages.
            if (result != null && !TextUtils.isEmpty(result.getPack())) {
                if (result.getPack() != null) {
                    String resultJson;
                    if (result.getI() == 0) {
                        resultJson = DecryptUtil.Decrypt(result.getPack(), mSubDeviceEntity.getMainDevice().getPublicKey());
                    } else {
                        resultJson = DecryptUtil.Decrypt(result.getPack(), "YOUR_TRANSFER_KEY");
                    }
                    LogUtil.i("Json", "" + resultJson);
                    if (!TextUtils.isEmpty(resultJson)) {
                        GreeTimerResultEntity greeTimerResult = JSON.parseObject(resultJson, GreeTimerResultEntity.class);
                        if (greeTimerResult == null) {
                            CommonUtil.toastShow(mActity, R.string.err_system);
                        } else {
                            if (greeTimerResult.getR() == 200) {
                                CommonUtil.toastShow(mActity, R.string.save_success);
                                commonView.backActivity();
                            } else {
                                GreeErrCodeEntity.showErrMessage(mActity, greeTimerResult.getR());
                            }
                        }
                    } else {
                        CommonUtil.toastShow(mActity, R.string.err_system);
                    }
                }
            } else {
                CommonUtil.toastShow(mActity, R.string.err_network);
            }
        }
    }

    /**
     * Deletes one timer by id on the main device. On r 200 it removes that entry from both static
     * lists and refreshes the adapter.
     */
    private class DeleteTimerTask extends AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity> {

        MyProgressDialog myProgressDialog;

        private Context context;

        private GreeDomestiTimerInfoEntity greeDomestiTimerInfo;

        public DeleteTimerTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(context);
            myProgressDialog.setMessage(R.string.deleting);
            myProgressDialog.show();
        }

        @Override
        protected PackInfoResultEntity doInBackground(GreeDomestiTimerInfoEntity... params) {
            // Only the first argument is used; it is kept in a field so onPostExecute can remove
            // that exact entry.
            greeDomestiTimerInfo = params[0];
            GreeDeleteTimerParamEntity deleteTimerParam = new GreeDeleteTimerParamEntity();
            deleteTimerParam.setId(greeDomestiTimerInfo.getId());
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(deleteTimerParam), subDevice.getMainDevice().getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(subDevice.getMainDevice().getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            return GreeApplaction.mGreeNetWorkUtil.sendData(subDevice.getMac(), subDevice.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result != null && result.getPack() != null) {
                String resultJson;
                if (result.getI() == 0) {
                    resultJson = DecryptUtil.Decrypt(result.getPack(), subDevice.getMainDevice().getPublicKey());
                } else {
                    resultJson = DecryptUtil.Decrypt(result.getPack(), "YOUR_TRANSFER_KEY");
                }
                LogUtil.i("Json", "" + resultJson);
                if (!TextUtils.isEmpty(resultJson)) {
                    GreeTimerResultEntity greeTimerResult = JSON.parseObject(resultJson, GreeTimerResultEntity.class);
                    if (greeTimerResult == null) {
                        CommonUtil.toastShow(context, R.string.err_system);
                    } else {
                        if (greeTimerResult.getR() == 200) {
                            // Both lists hold the same object for a timer, since the filtered
                            // entries are taken from the fetched pages, so removal by equals finds
                            // it in each.
                            mTimerList.remove(greeDomestiTimerInfo);
                            mAllTimerList.remove(greeDomestiTimerInfo);
                            mTimerAdapter.notifyDataSetChanged();
                        } else {
                            GreeErrCodeEntity.showErrMessage(context, greeTimerResult.getR());
                        }
                    }
                } else {
                    CommonUtil.toastShow(context, R.string.err_system);
                }
            } else {
                CommonUtil.toastShow(context, R.string.err_network);
            }
        }
    }

    /**
     * Fetches the timer list one entry per request and keeps the entries whose commands target
     * this sub-device.
     */
    public class QueryTimerListTask extends AsyncTask<Void, Void, GreeQueryTimerResultEntity> {

        private MyProgressDialog myProgressDialog;

        private boolean showProgress;

        private Context context;

        /**
         * Page size: each request asks for one timer, so a list of n timers costs n requests.
         */
        private final int QUERY_UNIT = 1;

        // Filled in doInBackground, handed to the adapter's list when the task ends.
        private final List<GreeDomestiTimerInfoEntity> found = new ArrayList<GreeDomestiTimerInfoEntity>();

        public QueryTimerListTask(Context context, boolean showProgress) {
            this.showProgress = showProgress;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here on the UI thread before the background work starts, so a second queryTimer
            // call sees it at once.
            mInQuerTimerList = true;
            if (showProgress) {
                myProgressDialog = MyProgressDialog.createDialog(context);
                myProgressDialog.setMessage(R.string.querying);
                myProgressDialog.show();
            }
            // Both lists are emptied and the adapter refreshed before fetching, so stale timers
            // never show during the query.
            mAllTimerList.clear();
            mTimerList.clear();
            mTimerAdapter.notifyDataSetChanged();
        }

        @Override
        protected GreeQueryTimerResultEntity doInBackground(Void... params) {
            // The first request, at index 0, also reports the total; its entries are added and
            // filtered here.
            GreeQueryTimerParmEntity greeQueryTimerParm = new GreeQueryTimerParmEntity();
            greeQueryTimerParm.setCount(QUERY_UNIT);
            greeQueryTimerParm.setIndex(0);
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(greeQueryTimerParm), subDevice.getMainDevice().getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam = PackUtil.packSub(GreeCommonApplication.mUserInfoUnit, subDevice, pack);
            GreeQueryTimerResultEntity timeResult = queryTimer(packInfoParam);
            if (timeResult != null) {
                List<GreeDomestiTimerInfoEntity> listInfo = timeResult.getList();
                // A total of 0 skips the first page's list.
                if (timeResult.getTotal() != 0) {
                    mAllTimerList.addAll(listInfo);
                    for (GreeDomestiTimerInfoEntity greeTimerInfo : listInfo) {
                        // A timer is kept if it passes validateTimer and at least one of its
                        // commands names this sub-device; break stops at the first match, so each
                        // timer is added once.
                        if (TimerListUtil.validateTimer(greeTimerInfo)) {
                            for (GreeTimerCommadInfoEntity<?> subDeviceInfo : greeTimerInfo.getCmd()) {
                                if (check(subDeviceInfo)) {
                                    found.add(greeTimerInfo);
                                    break;
                                }

                            }
                        }
                    }
                }
                // Paging continues from the count already fetched. With a total of 3 the first
                // page leaves size 1, so indexes 1 and 2 are requested next; with a total of 0 or
                // 1 the loop never runs.
                int i = mAllTimerList.size();
                while (i < timeResult.getTotal()) {
                    greeQueryTimerParm.setIndex(i);
                    pack = DecryptUtil.Encrypt(JSON.toJSONString(greeQueryTimerParm), subDevice.getMainDevice().getPublicKey());
                    packInfoParam.setPack(pack);
                    GreeQueryTimerResultEntity otherTimerResult = queryTimer(packInfoParam);
                    if (otherTimerResult != null && otherTimerResult.getList().size() != 0) {
                        mAllTimerList.addAll(otherTimerResult.getList());
                        for (GreeDomestiTimerInfoEntity greeTimerInfo : otherTimerResult.getList()) {
                            if (TimerListUtil.validateTimer(greeTimerInfo)) {
                                for (GreeTimerCommadInfoEntity<?> subDeviceInfo : greeTimerInfo.getCmd()) {
                                    if (check(subDeviceInfo)) {
                                        found.add(greeTimerInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The index advances by one whether or not the page came back, so a failed or
                    // empty page is skipped rather than retried. The loop ends after total minus
                    // the starting size iterations.
                    i = i + QUERY_UNIT;
                }
            }
            // Only the first page's result is returned; onPostExecute uses it just to tell a
            // network failure from an empty list.
            return timeResult;
        }

        @Override
        protected void onPostExecute(GreeQueryTimerResultEntity result) {
            super.onPostExecute(result);
            mInQuerTimerList = false;
            // The filtered entries reach the adapter's list only here, on the UI thread, after all
            // pages have been read.
            mTimerList.addAll(found);
            mTimerAdapter.notifyDataSetChanged();
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            LogUtil.i("GreeAcTimerListActivity", "" + "timer final result:" + JSON.toJSONString(result));
            // A null first page shows a network error. Otherwise an empty filtered list shows the
            // no-timers message, even when other devices have timers.
            if (result != null) {
                if (mTimerList.size() == 0) {
                    CommonUtil.toastShow(context, R.string.gree_no_timerlist);
                }
            } else {
                CommonUtil.toastShow(context, R.string.err_network);
            }
        }

        /**
         * Compares each MAC in the command with this sub-device's MAC using equals; an empty MAC
         * list gives false.
         */
        private boolean check(GreeTimerCommadInfoEntity<?> subDeviceInfo) {
            for (int i = 0; i < subDeviceInfo.getMac().size(); i++) {
                if (subDeviceInfo.getMac().get(i).equals(subDevice.getSubMac())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sends the same packed request up to two times and stops at the first non-null reply.
         * Returns null when mFinished is set, when both tries fail, or when the reply has an empty
         * pack; otherwise the decrypted JSON is parsed into the result entity.
         */
        private GreeQueryTimerResultEntity queryTimer(PackInfoParamEntity packInfoParam) {
            if (mFinished) {
                return null;
            }
            PackInfoResultEntity result = null;
            for (int i = 0; i < 2; i++) {
                result = GreeApplaction.mGreeNetWorkUtil.sendData(subDevice.getMac(), subDevice.getMainDevice().getSvr(), packInfoParam, PackInfoResultEntity.class);
                if (result != null) {
                    break;
                }
            }
            LogUtil.i("GreeAcTimerListActivity", "" + "net result:" + JSON.toJSONString(result));
            GreeQueryTimerResultEntity entity = null;
            if (result != null) {
                if (!TextUtils.isEmpty(result.getPack())) {
                    String timerJson;
                    if (result.getI() == 0) {
                        timerJson = DecryptUtil.Decrypt(result.getPack(), subDevice.getMainDevice().getPublicKey());
                    } else {
                        timerJson = DecryptUtil.Decrypt(result.getPack(), "YOUR_TRANSFER_KEY");
                    }
                    entity = JSON.parseObject(timerJson, GreeQueryTimerResultEntity.class);
                }
            }
            return entity;
        }
    }
}
