package com.talveren.smarthome.view;

/**
 * 滚轮改变侦听器
 */
public interface OnWheelChangedListener {
    /**
     * 回调方法
     * @param wheel 滚轮发生改变的控件
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
