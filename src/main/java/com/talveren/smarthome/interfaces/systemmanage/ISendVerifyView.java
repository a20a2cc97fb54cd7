/*
 * Common view contract extended with calls to start and cancel a delay timer.
 */
package com.talveren.smarthome.interfaces.systemmanage;

/**
 * @Title:ISendVerifyView
 * @Package com.talveren.smarthome.interfaces.systemmanage
 * @Description:
 */
public interface ISendVerifyView extends ICommonView {
    public void startDelayTimer();
    public void cancelTimer();
}
