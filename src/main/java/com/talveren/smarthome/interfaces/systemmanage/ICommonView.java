package com.talveren.smarthome.interfaces.systemmanage;

/**
 * @Title:ICommonView
 * @Package com.talveren.smarthome.interfaces.systemmanage
 * @Description:
 */
public interface ICommonView {
    void initView();

    /**
     * @Des 跳转
     */
    public void toActivity();

    /**
     * @Des 返回上一个Activity
     */
    public void backActivity();
}
