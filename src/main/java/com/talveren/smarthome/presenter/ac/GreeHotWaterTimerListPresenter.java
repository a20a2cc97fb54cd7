/*
 * Sends timer commands for a hot-water device's timer list: it switches the on/off schedule pair
 * together, clears the numbered water timers, or enables the schedule while clearing every timer.
 * Each method fills a DeviceControlParamEntity whose opt and p lists are parallel, with the field
 * name at index i paired with the value at index i. It sends the entity through
 * UnitModelImpl.controlDevice, and on success writes the same values into the cached
 * GreeDomesticDoAcInfoEntity passed in by the caller. On failure the cache is left as it was and
 * the view redraws through initView. No state is read back from the device here.
 */
package com.talveren.smarthome.presenter.ac;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.manager.PowerManager;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

public class GreeHotWaterTimerListPresenter {
    private ManageDeviceEntity mManageDevice;
    private GreeDomesticDoAcInfoEntity mGreeDomesticAcInfo;
    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    private PowerManager powerManager;
    private ICommonView mInitView;
    private Context context;
    private UnitModelImpl unitModel;

    public GreeHotWaterTimerListPresenter(Context context, ManageDeviceEntity mManageDevice, GreeDomesticDoAcInfoEntity mGreeDomesticAcInfo, ICommonView mInitView) {
        this.context = context;
        this.mManageDevice = mManageDevice;
        this.mGreeDomesticAcInfo = mGreeDomesticAcInfo;
        this.mInitView = mInitView;
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(context);
        powerManager = new PowerManager(mGreeControlUnit);
        unitModel = new UnitModelImpl(context);
    }


    /**
     * A cached WschOn of 0 enables both schedule flags and resends the cached on and off minutes;
     * any other value disables both flags and sends no minutes, so the device keeps its stored
     * times.
     */
    public void controlTimerOpen() {
        DeviceControlParamEntity<Integer> dcp = new DeviceControlParamEntity<>();
        // Worked out from the same cached read as the branch below and captured as final, so the
        // success callback writes back exactly what this request sent.
        final int wschOn = mGreeDomesticAcInfo.getWschOn() == 0 ? 1 : 0;
        if (mGreeDomesticAcInfo.getWschOn() == 0) {
            dcp.getOpt().add(GreeAcFieldInfoEntity.WschOn);
            dcp.getP().add(1);
            dcp.getOpt().add(GreeAcFieldInfoEntity.WschOnMin);
            dcp.getP().add(mGreeDomesticAcInfo.getWschOnMin());
            dcp.getOpt().add(GreeAcFieldInfoEntity.WschOff);
            dcp.getP().add(1);
            dcp.getOpt().add(GreeAcFieldInfoEntity.WschOffMin);
            dcp.getP().add(mGreeDomesticAcInfo.getWschOffMin());
        } else {
            dcp.getOpt().add(GreeAcFieldInfoEntity.WschOn);
            dcp.getP().add(0);
            dcp.getOpt().add(GreeAcFieldInfoEntity.WschOff);
            dcp.getP().add(0);
        }
        LogUtil.i("cmd control", JSON.toJSONString(dcp));
        unitModel.controlDevice(mManageDevice, dcp, null, new CmdControlDeviceUtil.ControlListener() {
            @Override
            public void controlSuccess(Object ob) {
                // The cache takes the value sent in this request. Both flags are always set to
                // the same value.
                if (wschOn == 0) {
                    // Only the flags are written, because the minute values either came from the
                    // cache or were not sent.
                    mGreeDomesticAcInfo.setWschOn(0);
                    mGreeDomesticAcInfo.setWschOff(0);
                } else {
                    mGreeDomesticAcInfo.setWschOn(1);
                    mGreeDomesticAcInfo.setWschOff(1);
                }

            }

            @Override
            public void controlFail(PackInfoResultEntity packInfoResultEntity) {
                // The cached flags are untouched, so the redraw reverts the switch to the last
                // confirmed state.
                mInitView.initView();
            }
        });
    }

    /**
     * A timerNum of 1 clears Wtmr1, Wtmr2 and Wtmr3 together, 2 clears only Wtmr2, and 3 clears
     * only Wtmr3; any other number sends a request with empty lists.
     */
    public void controlTimerWater(final int timerNum) {
        final DeviceControlParamEntity<Integer> dcp = new DeviceControlParamEntity<>();
        if (timerNum == 1) {
            dcp.getOpt().add(GreeAcFieldInfoEntity.Wtmr1);
            dcp.getP().add(0);
            dcp.getOpt().add(GreeAcFieldInfoEntity.Wtmr2);
            dcp.getP().add(0);
            dcp.getOpt().add(GreeAcFieldInfoEntity.Wtmr3);
            dcp.getP().add(0);
        }
        if (timerNum == 2) {
            dcp.getOpt().add(GreeAcFieldInfoEntity.Wtmr2);
            dcp.getP().add(0);
        }
        if (timerNum == 3) {
            dcp.getOpt().add(GreeAcFieldInfoEntity.Wtmr3);
            dcp.getP().add(0);
        }
        unitModel.controlDevice(mManageDevice, dcp, null, new CmdControlDeviceUtil.ControlListener() {
            @Override
            public void controlSuccess(Object ob) {
                // Mirrors the branches used to build the request, so the cache is reset only for
                // the timers that were actually sent; timerNum 1 resets all three, as above.
                if (timerNum == 1) {
                    mGreeDomesticAcInfo.setWtmr1(0);
                    mGreeDomesticAcInfo.setWtmr2(0);
                    mGreeDomesticAcInfo.setWtmr3(0);
                } else if (timerNum == 2) {
                    mGreeDomesticAcInfo.setWtmr2(0);
                } else if (timerNum == 3) {
                    mGreeDomesticAcInfo.setWtmr3(0);
                }


            }

            @Override
            public void controlFail(PackInfoResultEntity packInfoResultEntity) {
                // Nothing was cleared locally, so initView shows the timers as they were before.
                mInitView.initView();
            }
        });
    }

    /**
     * One request carries eight field/value pairs: the three water timers set to 0, then both
     * schedule flags set to 1 with the cached on and off minutes.
     */
    public void SetTimeOnAtWaterOn() {
        DeviceControlParamEntity<Integer> dcp = new DeviceControlParamEntity<>();
        dcp.getOpt().add(GreeAcFieldInfoEntity.Wtmr1);
        dcp.getP().add(0);
        dcp.getOpt().add(GreeAcFieldInfoEntity.Wtmr2);
        dcp.getP().add(0);
        dcp.getOpt().add(GreeAcFieldInfoEntity.Wtmr3);
        dcp.getP().add(0);
        dcp.getOpt().add(GreeAcFieldInfoEntity.WschOn);
        dcp.getP().add(1);
        dcp.getOpt().add(GreeAcFieldInfoEntity.WschOnMin);
        dcp.getP().add(mGreeDomesticAcInfo.getWschOnMin());
        dcp.getOpt().add(GreeAcFieldInfoEntity.WschOff);
        dcp.getP().add(1);
        dcp.getOpt().add(GreeAcFieldInfoEntity.WschOffMin);
        dcp.getP().add(mGreeDomesticAcInfo.getWschOffMin());
        unitModel.controlDevice(mManageDevice, dcp, null, new CmdControlDeviceUtil.ControlListener() {
            @Override
            public void controlSuccess(Object ob) {
                // Mirrors the request: the timers are zeroed and both flags set to 1, while the
                // minute fields are skipped because they already hold the values that were sent.
                mGreeDomesticAcInfo.setWtmr1(0);
                mGreeDomesticAcInfo.setWtmr2(0);
                mGreeDomesticAcInfo.setWtmr3(0);
                mGreeDomesticAcInfo.setWschOn(1);
                mGreeDomesticAcInfo.setWschOff(1);

            }

            @Override
            public void controlFail(PackInfoResultEntity packInfoResultEntity) {
                // On failure none of the eight cached values were changed, so the redraw shows the
                // previous timers and schedule.
                mInitView.initView();
            }
        });
    }
}
