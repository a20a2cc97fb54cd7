/*
 * Builds and sends hot-water timer commands for one managed device, and checks whether the device
 * clock matches the phone clock. Every command is a DeviceControlParamEntity whose opt list holds
 * field names and whose p list holds the value at the same index. Each command goes through
 * unitModel.controlDevice. The shared mGreeDomesticAcInfo entity is updated only inside a success
 * callback, and then the view is told to close with backActivity. QueryDeviceTimer reads the
 * device time, and when it is more than three minutes off it offers setDevicePhoneTime, which
 * writes the phone's time back.
 */
package com.talveren.smarthome.presenter.ac;

import android.content.Context;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.manager.PowerManager;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.util.device.RefreshDeviceStateUtil;
import com.talveren.smarthome.view.BLAlert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 热水器定时器设置Presenter
 */

public class GreeHotWaterTimerSetPresenter {
    private Context context;
    private ManageDeviceEntity mManageDevice;
    /**
     * Local mirror of the device's timer fields; the success callbacks below write into it so the
     * caller's screen reflects the new state without a fresh query.
     */
    private GreeDomesticDoAcInfoEntity mGreeDomesticAcInfo;
    private ICommonView mTimerSetView;
    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    PowerManager powerManager;
    private IUnitModel unitModel;    //设备数据交互
    /**
     * The PowerManager and the UnitModelImpl are both built here from the same context, so the
     * presenter is ready for any method call once constructed.
     */
    public GreeHotWaterTimerSetPresenter(Context context,
                                         ManageDeviceEntity manageDevice,
                                         GreeDomesticDoAcInfoEntity greeDomesticAcInfo,
                                         ICommonView timerSetView) {
        this.context = context;
        this.mManageDevice = manageDevice;
        this.mGreeDomesticAcInfo = greeDomesticAcInfo;
        this.mTimerSetView = timerSetView;

        mGreeControlUnit = new GreeNewProtocolPackControlUtil(context);
        powerManager = new PowerManager(mGreeControlUnit);
        unitModel = new UnitModelImpl(context);
    }

    /**
     * 定时条件对话框确定按钮
     */
    public void timerSetRightButton(final int mStartHour,final  int mStartMin,final int mEndHour,final int mEndMin) {
        // Opt and p must be filled in matching order, because the device pairs each field name
        // with the value at the same index.
        final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        param.setSub(mManageDevice.getMac());
        param.getOpt().add(GreeAcFieldInfoEntity.WschOn);
        param.getP().add(1);
        param.getOpt().add(GreeAcFieldInfoEntity.WschOnMin);
        // Schedule times are sent as minutes since midnight, for example 06:45 becomes 6 * 60 + 45
        // = 405.
        param.getP().add(mStartHour * 60 + mStartMin);
        param.getOpt().add(GreeAcFieldInfoEntity.WschOff);
        param.getP().add(1);
        param.getOpt().add(GreeAcFieldInfoEntity.WschOffMin);
        param.getP().add(mEndHour * 60 + mEndMin);
        unitModel.controlDevice(mManageDevice, param, null, new CmdControlDeviceUtil.ControlListener() {
            @Override
            public void controlSuccess(Object objects) {
                // The entity is updated with exactly the values that were sent, and only after the
                // device accepted them.
                mGreeDomesticAcInfo.setWschOn(1);
                mGreeDomesticAcInfo.setWschOnMin(mStartHour * 60 + mStartMin);
                mGreeDomesticAcInfo.setWschOff(1);
                mGreeDomesticAcInfo.setWschOffMin(mEndHour * 60 + mEndMin);
                mTimerSetView.backActivity();
            }

            @Override
            public void controlFail(PackInfoResultEntity packInfoResultEntity) {
                // On failure the view re-reads its state so the pickers show the device's
                // unchanged schedule instead of the rejected one.
                mTimerSetView.initView();
            }
        });
    }

    /**
     * 倒计时对话框确定按钮
     */
    public void waterSetRightButton(int hourWheelView, int minWheelView) {
        // The countdown length is in minutes, for example 1 hour 20 minutes gives 80.
        final Integer time = hourWheelView * 60 + minWheelView;
        DeviceControlParamEntity<Integer> param = new
                DeviceControlParamEntity<Integer>();
        param.setSub(mManageDevice.getMac());
        // Starting a countdown switches both schedule flags off in the same command.
        param.getOpt().add(GreeAcFieldInfoEntity.WschOn);
        param.getP().add(0);
        param.getOpt().add(GreeAcFieldInfoEntity.WschOff);
        param.getP().add(0);
        // Picks the first countdown slot whose flag is 0: Wtmr1, else Wtmr2, else Wtmr3. With all
        // three in use, Wtmr3 is overwritten with the new time.
        if (mGreeDomesticAcInfo.getWtmr1() != 0) {
            if (mGreeDomesticAcInfo.getWtmr2() != 0) {
                param.getOpt().add(GreeAcFieldInfoEntity.Wtmr3);
                param.getP().add(1);
                param.getOpt().add(GreeAcFieldInfoEntity.Wtmr3Min);
                param.getP().add(time);
            } else {
                param.getOpt().add(GreeAcFieldInfoEntity.Wtmr2);
                param.getP().add(1);
                param.getOpt().add(GreeAcFieldInfoEntity.Wtmr2Min);
                param.getP().add(time);
            }
        } else {
            param.getOpt().add(GreeAcFieldInfoEntity.Wtmr1);
            param.getP().add(1);
            param.getOpt().add(GreeAcFieldInfoEntity.Wtmr1Min);
            param.getP().add(time);
        }
        unitModel.controlDevice(mManageDevice, param, null, new CmdControlDeviceUtil.ControlListener() {
            @Override
            public void controlSuccess(Object objects) {
                // Makes the same slot choice again, from the entity's values at the time the reply
                // arrives, and records the new countdown in that slot.
                if (mGreeDomesticAcInfo.getWtmr1() != 0) {
                    if (mGreeDomesticAcInfo.getWtmr2() != 0) {

                        mGreeDomesticAcInfo.setWtmr3(1);
                        mGreeDomesticAcInfo.setWtmr3Min(time);
                        mGreeDomesticAcInfo.setWschOn(0);
                        mGreeDomesticAcInfo.setWschOff(0);
                    } else {

                        mGreeDomesticAcInfo.setWtmr2(1);
                        mGreeDomesticAcInfo.setWtmr2Min(time);
                        mGreeDomesticAcInfo.setWschOn(0);
                        mGreeDomesticAcInfo.setWschOff(0);
                    }
                } else {

                    mGreeDomesticAcInfo.setWtmr1(1);
                    mGreeDomesticAcInfo.setWtmr1Min(time);
                    mGreeDomesticAcInfo.setWschOn(0);
                    mGreeDomesticAcInfo.setWschOff(0);
                }
                mTimerSetView.backActivity();

            }

            // A failed reply leaves both the entity and the view as they were.
            @Override
            public void controlFail(PackInfoResultEntity packInfoResultEntity) {
            }
        });
    }

    /**
     * 查询设备时间，与手机时间相差过大时提示同步
     */
    public void QueryDeviceTimer(){

        QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
        queryStateParam.setMac(mManageDevice.getMac());
        // Only the deviceTime column is requested, so the reply's data list is expected to hold
        // that one value at index 0.
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.deviceTime);
        unitModel.queryDeviceState(mManageDevice, queryStateParam, new RefreshDeviceStateUtil.RefreshDeviceStateListener() {
            @Override
            public void RefreshDeviceStateSuccess(Object objects) {
                QueryDeviceStateResultEntity queryDeviceTime = (QueryDeviceStateResultEntity)objects;
                // The value is cast to String and used both in the log and, unchanged, inside the
                // alert text.
                final String time = (String)queryDeviceTime.getDat().get(0);
                LogUtil.i("device time", "" + time);

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date sd = null;
                // If the text does not match the pattern, sd stays null and the check below shows
                // no prompt.
                try {
                    sd = df.parse(time);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // 180000 ms is three minutes, so a device 2 minutes behind gets no prompt and one
                // 4 minutes ahead does.
                if(sd != null && Math.abs(sd.getTime() -  System.currentTimeMillis()) > 180000){

                    BLAlert.showAlert(context, context.getString(R.string.hint),
                            context.getString(R.string.device_time_diff_hint, time),
                            context.getString(R.string.synchro),
                            context.getString(R.string.not_synchro),
                            new BLAlert.OnAlertSelectId() {
                                @Override
                                public void onClick(int whichButton) {
                                    // Only button index 0 starts the sync; any other index closes
                                    // the alert without sending anything.
                                    if (whichButton == 0) {
                                        setDevicePhoneTime();
                                    }
                                }
                            });

                }
            }

            @Override
            public void RefreshDeviceStateFail() {
                // A failed query only shows a network error toast; no alert is shown.
                CommonUtil.toastShow(context, R.string.err_network);
            }
        });

    }

    /**
     * 设置设备时间为系统时间
     */
    private void setDevicePhoneTime(){
        // Uses the same pattern that QueryDeviceTimer parses, so the time written here can be read
        // back and compared by that method.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String phoneTime = df.format(new Date(System.currentTimeMillis())); // 获取当前系统时间
        DeviceControlParamEntity<String> param = new
                DeviceControlParamEntity<String>();
        param.setSub(mManageDevice.getMac());
        param.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
        // The whole date and time goes as one string value for the single deviceTime field.
        param.getP().add(phoneTime);
        unitModel.controlDevice(mManageDevice, param, null, new CmdControlDeviceUtil.ControlListener() {
            @Override
            public void controlSuccess(Object objects) {
                // Success is only reported with a toast, since no local entity holds the device
                // time.
                CommonUtil.toastShow(context, R.string.synchro_success);
            }

            @Override
            public void controlFail(PackInfoResultEntity packInfoResultEntity) {
            }
        });
    }

    /**
     * 启用定时开关，清除倒计时
     */
    public void SetTimeOnAtWaterOn(final int mStartHour, final int mStartMin, final int mEndHour, final int mEndMin) {
        // Turns on the schedule at the picked times and clears all three countdown slots in one
        // command.
        final DeviceControlParamEntity<Integer> param2 = new
                DeviceControlParamEntity<Integer>();
        param2.getOpt().add(GreeAcFieldInfoEntity.Wtmr1);
        param2.getP().add(0);
        param2.getOpt().add(GreeAcFieldInfoEntity.Wtmr2);
        param2.getP().add(0);
        param2.getOpt().add(GreeAcFieldInfoEntity.Wtmr3);
        param2.getP().add(0);
        param2.getOpt().add(GreeAcFieldInfoEntity.WschOn);
        param2.getP().add(1);
        param2.getOpt().add(GreeAcFieldInfoEntity.WschOnMin);
        param2.getP().add(mStartHour * 60 + mStartMin);
        param2.getOpt().add(GreeAcFieldInfoEntity.WschOff);
        param2.getP().add(1);
        param2.getOpt().add(GreeAcFieldInfoEntity.WschOffMin);
        param2.getP().add(mEndHour * 60 + mEndMin);
        unitModel.controlDevice(mManageDevice, param2, null, new CmdControlDeviceUtil.ControlListener() {
            @Override
            public void controlSuccess(Object objects) {
                // Mirrors all seven sent fields so the local entity matches the device: every
                // countdown slot is cleared and the schedule holds the new start and end minutes.
                mGreeDomesticAcInfo.setWtmr1(0);
                mGreeDomesticAcInfo.setWtmr2(0);
                mGreeDomesticAcInfo.setWtmr3(0);
                mGreeDomesticAcInfo.setWschOn(1);
                mGreeDomesticAcInfo.setWschOnMin(mStartHour * 60 + mStartMin);
                mGreeDomesticAcInfo.setWschOff(1);
                mGreeDomesticAcInfo.setWschOffMin(mEndHour * 60 + mEndMin);
                mTimerSetView.backActivity();
            }

            @Override
            public void controlFail(PackInfoResultEntity packInfoResultEntity) {
                // As in timerSetRightButton, a rejected command makes the view reload its state.
                mTimerSetView.initView();
            }
        });
    }
}
