package com.talveren.smarthome.view;

/**
 * 移动滚轮侦听器（发生移动或移动结束时调用）
 */

public interface OnWheelScrollListener {
    /**
     * 移动开始时调此方法
     * @param wheel 移动的滚轮 
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 移动结束时调用此方法
     * @param wheel 移动的滚轮
     */
    void onScrollingFinished(WheelView wheel);
}
