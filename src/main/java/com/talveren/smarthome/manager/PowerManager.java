/*
 * Builds single-field power commands for home air conditioners, commercial sub-units and air
 * cleaners and sends them through the control util, with or without a dialog. Each call stores its
 * listener, and the MyControlLister made for that call copies it so overlapping calls keep their
 * own callbacks.
 */
package com.talveren.smarthome.manager;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.DeviceControlResultEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

/**
 * @Title:PowerManager
 * @Package com.talveren.smarthome.manager
 * @Description:电源开关
 */
public class PowerManager {
    private PowerResultListener myResultListener;
    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    /**
     * Pow is the field name for air conditioner power; the air cleaner call sends its value under
     * mode instead.
     */
    public String Pow = "Pow";
    public String mode = "mode";

    public PowerManager(GreeNewProtocolPackControlUtil mGreeControlUnit) {
        this.mGreeControlUnit = mGreeControlUnit;

    }

    /**
     * 控制家用ac
     *
     * @param subDevice
     * @param power
     */
    public void controlDomesticAcPower(ManageDeviceEntity subDevice, int power, boolean hasDialog, PowerResultListener resultListener) {
        myResultListener = resultListener;
        // No sub is set here, so the home unit itself is addressed.
        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        param.getOpt().add(Pow);
        param.getP().add(power);
        // hasDialog picks accesserDialog, which also gets the result class, or else accesser with
        // a null result class.
        if (hasDialog)
            mGreeControlUnit.accesserDialog(subDevice, param, DeviceControlResultEntity.class, new MyControlLister());
        else
            mGreeControlUnit.accesser(subDevice, param, null, new MyControlLister());
    }
    /**
     * 控制商用ac
     *
     * @param subDevice
     */
    public void contrlShangYongAcPower(SubDeviceEntity subDevice, int power, boolean hasDialog, PowerResultListener resultListener) {
        myResultListener = resultListener;
        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        // The sub-unit is named by its MAC in sub, and the request goes to its main device.
        param.setSub(subDevice.getSubMac());
        param.getOpt().add(Pow);
        param.getP().add(power);
        if (hasDialog)
            mGreeControlUnit.accesserDialog(subDevice.getMainDevice(), param, DeviceControlResultEntity.class, new MyControlLister());
        else
            mGreeControlUnit.accesser(subDevice.getMainDevice(), param, null, new MyControlLister());
    }

    /**
     * 控制空气净化机
     * @param subDevice
     * @param power
     * @param hasDialog
     * @param resultListener
     */
    public void contrlAirCleanPower(ManageDeviceEntity subDevice, int power, boolean hasDialog, PowerResultListener resultListener) {
        myResultListener = resultListener;
        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        param.setSub(subDevice.getMac());
        param.getOpt().add(mode);
        // The power value goes under the mode field, so power 1 gives opt [mode] with p [1].
        param.getP().add(power);
        if (hasDialog)
            mGreeControlUnit.accesserDialog(subDevice, param, DeviceControlResultEntity.class, new MyControlLister());
        else
            mGreeControlUnit.accesser(subDevice, param, null, new MyControlLister());
    }

    class MyControlLister implements GreeNewProtocolPackControlUtil.ControlLister {
        /**
         * Copied when the callback is created, so a later call replacing myResultListener does not
         * reroute this result; a null listener is skipped.
         */
        private final PowerResultListener listener = myResultListener;

        @Override
        public <T> void success(T t) {
            if (listener != null)
                listener.onSuccess();
        }

        @Override
        public void fail() {
            if (listener != null)
                listener.onFail();
        }
    }

    public interface PowerResultListener {
        void onSuccess();

        void onFail();
    }
}
