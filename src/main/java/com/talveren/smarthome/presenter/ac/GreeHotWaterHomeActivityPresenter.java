/*
 * Drives a hot-water device's home screen: it toggles power, fetches the schedule and timer fields
 * once, and polls the main state fields repeatedly. Each path builds a parameter entity that lists
 * field names, plus values for control requests. It hands that entity to the IUnitModel, then
 * updates the cached GreeDomesticDoAcInfoEntity in a callback before asking the ICommonView to
 * redraw or move on. That cached entity is shared by all three paths, and both query paths also
 * copy it back into the ManageDeviceEntity. stopRefreshGreeAcInfoTimer passes the stop request on
 * to the model's destroyRefreshThread.
 */
package com.talveren.smarthome.presenter.ac;

import android.content.Context;

import com.alibaba.fastjson.JSON;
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

public class GreeHotWaterHomeActivityPresenter {
    private ManageDeviceEntity mManageDevice;
    /**
     * Cached device state; query callbacks replace this reference with the parse result, and the
     * power toggle mutates it in place.
     */
    private GreeDomesticDoAcInfoEntity mGreeDomesticAcInfo;
    /**
     * Besides backing powerManager, its public mInControl flag decides whether a poll result may
     * reach the view.
     */
    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    private ICommonView mHomeActivityView;
    private Context context;
    PowerManager powerManager;
    private IUnitModel unitModel;

    public GreeHotWaterHomeActivityPresenter(Context context, ManageDeviceEntity mManageDevice, GreeDomesticDoAcInfoEntity mGreeDomesticAcInfo, ICommonView mInitView) {
        this.context = context;
        this.mManageDevice = mManageDevice;
        this.mGreeDomesticAcInfo = mGreeDomesticAcInfo;
        this.mHomeActivityView = mInitView;
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(context);
        powerManager = new PowerManager(mGreeControlUnit);
        unitModel = new UnitModelImpl(context);
    }

    /**
     * The new power value comes from the cached one: 1 sends 0, and any other value (0 or anything
     * unexpected) sends 1.
     */
    public void controlDomesticAcPower() {
        DeviceControlParamEntity<Integer> dcp = new DeviceControlParamEntity<>();
        // The opt and p lists are parallel, so the field added here at index 0 pairs with the
        // value added at index 0 of p.
        dcp.getOpt().add(GreeAcFieldInfoEntity.Pow);
        final int power = mGreeDomesticAcInfo.getPower() == 1 ? 0 : 1;
        dcp.getP().add(power);
        unitModel.controlDevice(mManageDevice, dcp, null, new CmdControlDeviceUtil.ControlListener() {
            @Override
            public void controlSuccess(Object ob) {
                // Stores the value that was sent.
                mGreeDomesticAcInfo.setPower(power);
            }

            @Override
            public void controlFail(PackInfoResultEntity packInfoResultEntity) {
                // The cache was not changed before the request, so initView redraws from the last
                // known state and undoes whatever the user's tap showed.
                mHomeActivityView.initView();
            }
        });
    }

    /**
     * A one-shot query, not the periodic poll: it asks for the schedule on/off fields with their
     * minutes and all three water timers, and on success moves the view on through toActivity.
     */
    public void timer() {
        QueryDeviceStateParamEntity qdsp = new QueryDeviceStateParamEntity();
        qdsp.setMac(mManageDevice.getMac());
        qdsp.getCols().add(GreeAcFieldInfoEntity.WschOn);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WschOnMin);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WschOff);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WschOffMin);
        qdsp.getCols().add(GreeAcFieldInfoEntity.Wtmr1);
        qdsp.getCols().add(GreeAcFieldInfoEntity.Wtmr1Min);
        qdsp.getCols().add(GreeAcFieldInfoEntity.Wtmr2);
        qdsp.getCols().add(GreeAcFieldInfoEntity.Wtmr2Min);
        qdsp.getCols().add(GreeAcFieldInfoEntity.Wtmr3);
        qdsp.getCols().add(GreeAcFieldInfoEntity.Wtmr3Min);
        unitModel.queryDeviceState(mManageDevice, qdsp, new RefreshDeviceStateUtil.RefreshDeviceStateListener() {
            @Override
            public <T> void RefreshDeviceStateSuccess(T obj) {
                LogUtil.v("xg", JSON.toJSONString(obj));
                // The casts assume the listener hands back a QueryDeviceStateResultEntity; the
                // column and data lists are parsed into the current cache and the result replaces
                // it.
                mGreeDomesticAcInfo = GreeAcFieldInfoEntity.parseDataToAcInfo(((QueryDeviceStateResultEntity) obj).getCols(), ((QueryDeviceStateResultEntity) obj).getDat(), mGreeDomesticAcInfo);
                // The refreshed state is copied onto the device entity before the view is told to
                // move on.
                mManageDevice.setGreeAcInfo(mGreeDomesticAcInfo);
                mHomeActivityView.toActivity();

            }

            @Override
            public void RefreshDeviceStateFail() {
                // On failure only a network-error toast appears, and no navigation happens.
                CommonUtil.toastShow(context, R.string.err_network);
            }
        });
    }

    /**
     * Starts the repeating poll with 5000 as the interval argument; the field set covers power,
     * mode, temperatures, the schedule and Wtmr1, but not Wtmr2 or Wtmr3.
     */
    public void startRefreshGreeAcInfoTimer() {
        QueryDeviceStateParamEntity qdsp = new QueryDeviceStateParamEntity();
        qdsp.setMac(mManageDevice.getMac());
        qdsp.getCols().add(GreeAcFieldInfoEntity.Pow);
        qdsp.getCols().add(GreeAcFieldInfoEntity.Wmod);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WsetTmp);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WsenTmpH);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WsenTmpM);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WsenTmpL);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WstpH);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WstpSv);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WschOn);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WschOnMin);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WschOff);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WschOffMin);
        qdsp.getCols().add(GreeAcFieldInfoEntity.Wtmr1);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WsenNub);
        qdsp.getCols().add(GreeAcFieldInfoEntity.WatTmp);
        qdsp.getCols().add(GreeAcFieldInfoEntity.Werr);

        unitModel.RefreshDeviceState(mManageDevice, qdsp, 5000, new RefreshDeviceStateUtil.RefreshDeviceStateListener() {
            @Override
            public void RefreshDeviceStateSuccess(Object result) {
                mGreeDomesticAcInfo = GreeAcFieldInfoEntity.parseDataToAcInfo(((QueryDeviceStateResultEntity) result).getCols(), ((QueryDeviceStateResultEntity) result).getDat(), mGreeDomesticAcInfo);
                // The cache is always updated, but the device entity and the view are only touched
                // while no control command is in progress, so a poll arriving mid-command does not
                // redraw over it.
                if (!mGreeControlUnit.mInControl) {
                    mManageDevice.setGreeAcInfo(mGreeDomesticAcInfo);
                    mHomeActivityView.initView();
                }
            }

            @Override
            public void RefreshDeviceStateFail() {

            }
        });
    }

    public void stopRefreshGreeAcInfoTimer() {
        unitModel.destroyRefreshThread();
    }
}
