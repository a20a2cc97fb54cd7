package com.talveren.smarthome.interfaces.systemmanage;

/**
 * @Title:IFeedbackView
 * @Package com.talveren.smarthome.interfaces.systemmanage
 * @Description:
 */
public interface IFeedbackView {
    /**
     * @Des 返回操作
     */
    void backActivity();
    /**
     * @Des 结束当前Activity
     */
    void finishActivity();
}
