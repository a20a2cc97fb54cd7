/*
 * Static guards telling callers whether wind speed or fan mode may change for a
 * GreeXFJDoAcInfoEntity: each returns false only when getPower() is 0, and neither reads the
 * context.
 */
package com.talveren.smarthome.util.device;

import android.content.Context;

import com.talveren.smarthome.entity.GreeXFJDoAcInfoEntity;

public class GreeXFJEmutualExclusionUtil {
    /**
     * 关机状态下不能调风速
     */
    public static boolean checkSetWind(Context context, GreeXFJDoAcInfoEntity greeXfjInfo) {
        if (greeXfjInfo.getPower() == 0) {
            return false;
        }
        return true;
    }

    /**
     * 关机状态下不能调模式
     */
    public static boolean checkSetFanMode(Context context, GreeXFJDoAcInfoEntity greeXfjInfo) {
        if (greeXfjInfo.getPower() == 0) {
            return false;
        }
        return true;
    }
}
