/*
 * Builds mode-change commands for commercial and home air conditioners and sends them through the
 * shared control util, reporting success or failure to a ModeResultListener. Each call stores its
 * listener in a field, and the MyControlLister made for that call copies it, so a later call does
 * not redirect an earlier call's result. A command holds paired lists: each field name in opt goes
 * with the value at the same index in p.
 */
package com.talveren.smarthome.manager;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.DeviceControlResultEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeAcEmutualExclusionUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

/**
 * @Title:ModeManager
 * @Package com.talveren.smarthome.manager
 * @Description:空调模式
 */
public class ModeManager {
    private ModeResultListener resultListener;
    private GreeNewProtocolPackControlUtil greeControlUnit;

    public ModeManager(GreeNewProtocolPackControlUtil greeControlUnit) {
        this.greeControlUnit = greeControlUnit;
    }

    /**
     * 控制商用ac
     *
     * @param subDevice
     */
    public void controlAcMode(SubDeviceEntity subDevice, GreeDomesticDoAcInfoEntity mGreeAcInfo, int mModeType, ModeResultListener resultLisener) {
        resultListener = resultLisener;
        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        param.getOpt().add(GreeAcFieldInfoEntity.Mod);
        param.getP().add(mModeType);
        // The sub-unit is named by its MAC in sub while the request goes to its main device.
        param.setSub(subDevice.getSubMac());
        //模式不为4、1且当前风速为6时，同步发送风速=5
        if (mModeType != 4 && mModeType != 1 && mGreeAcInfo.getWind() == 6) {
            param.getOpt().add(GreeAcFieldInfoEntity.WdSpd);
            param.getP().add(5);
        }
        //切换到模式2且当前为静音时，同步关闭静音
        if (mModeType == 2 && mGreeAcInfo.getMute() != 0) {
            param.getOpt().add(GreeAcFieldInfoEntity.Quiet);
            param.getP().add(0);
        }
        // Mode 2 with wind 6 and mute on sends opt [Mod, WdSpd, Quiet] with p [2, 5, 0]; mode 4
        // with wind 6 and mute off sends only [Mod] with [4].
        greeControlUnit.accesserDialog(subDevice.getMainDevice(), param, DeviceControlResultEntity.class, new MyControlLister());

    }

    /**
     * 控制商用ac
     *
     * @param subDevice
     */
    public void controlAcMode(SubDeviceEntity subDevice, String mGreeAcInfo, int mModeType, ModeResultListener resultLisener) {
        // Sends one caller-chosen field with the given value, with none of the extra wind or quiet
        // pairs of the other overload.
        resultListener = resultLisener;
        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        param.getOpt().add(mGreeAcInfo);
        param.getP().add(mModeType);
        param.setSub(subDevice.getSubMac());
        greeControlUnit.accesserDialog(subDevice.getMainDevice(), param, DeviceControlResultEntity.class, new MyControlLister());

    }

    /**
     * 控制家用ac
     *
     * @param subDevice
     */
    public void controlDomesticAcMode(ManageDeviceEntity subDevice, ModeResultListener resultLisener) {
        resultListener = resultLisener;
        // Sends the device's current mode, or 0 when it has no info; the command comes from the
        // exclusion util, which also receives the possibly null info.
        int i = 0;
        GreeDomesticDoAcInfoEntity mGreeAcInfo = subDevice.getGreeAcInfo();
        if (mGreeAcInfo != null) {
            i = mGreeAcInfo.getMode();
        }
        DeviceControlParamEntity<Integer> param = GreeAcEmutualExclusionUtil.getCmdByLgc(mGreeAcInfo, GreeAcFieldInfoEntity.Mod, i);
        greeControlUnit.accesserDialog(subDevice, param, DeviceControlResultEntity.class, new MyControlLister());
    }

    /**
     * 控制家用ac
     *
     * @param managerDevice
     */
    public void controlDomesticAcMode(ManageDeviceEntity managerDevice, String mGreeAcInfo, int mModeType, ModeResultListener resultLisener) {
        resultListener = resultLisener;
        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        // Home units are named by their own MAC in sub and receive the request directly.
        param.setSub(managerDevice.getMac());
        param.getOpt().add(mGreeAcInfo);
        param.getP().add(mModeType);
        greeControlUnit.accesserDialog(managerDevice, param, DeviceControlResultEntity.class, new MyControlLister());

    }

    /**
     * Captures the listener when created, after the calling method has stored it, so each pending
     * request answers its own caller; a null listener is skipped.
     */
    class MyControlLister implements GreeNewProtocolPackControlUtil.ControlLister {
        private final ModeResultListener resultListener = ModeManager.this.resultListener;

        @Override
        public <T> void success(T t) {
            if (resultListener != null)
                resultListener.onOk();
        }

        @Override
        public void fail() {
            if (resultListener != null)
                resultListener.onFail();
        }
    }

    public interface ModeResultListener {
        void onOk();

        void onFail();
    }
}
