/*
 * View contract for device control screens, reusing the common init, navigation and back calls and
 * adding a callback that receives the control result code.
 */
package com.talveren.smarthome.interfaces.ac;

import com.talveren.smarthome.interfaces.systemmanage.ICommonView;

/**
 * @Title:IDeviceCommonView
 * @Package com.talveren.smarthome.interfaces.ac
 * @Description:
 */
public interface IDeviceCommonView extends ICommonView {
    @Override
    void backActivity();

    /**
     * @Des 控制结果回调
     */
    void controlCallback(int result);

    @Override
    void initView();

    @Override
    void toActivity();
}
