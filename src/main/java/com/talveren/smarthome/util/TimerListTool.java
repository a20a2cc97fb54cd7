/*
 * Filters and checks timer entries. An entry passes only if its id is at most 10 and its first
 * command has non-empty mac, opt and p lists. deleteErrTimer removes failing entries from the list
 * in place. validateTimer returns true for exactly the entries deleteErrTimer would keep.
 */
package com.talveren.smarthome.util;

import com.talveren.smarthome.net.data.GreeDomestiTimerInfo;
import com.talveren.smarthome.net.data.GreeTimerCommadInfo;

import java.util.ArrayList;

/**
 * 定时器相关类
 */
public class TimerListTool {
    /**
     * 删除错误的定时器信息
     */
    public static void deleteErrTimer(ArrayList<GreeDomestiTimerInfo> gtiList) {
        // Walks from the end so that removing index i does not shift entries not yet visited.
        for (int i = gtiList.size() - 1; i >= 0; i--) {
            // The order of the || tests matters: the command list size is checked before get(0),
            // so an empty command list never throws.
            if (gtiList.get(i).getId() > 10
                    || gtiList.get(i).getCmd().size() == 0
                    || ((GreeTimerCommadInfo) gtiList.get(i).getCmd().get(0)).getMac().size() == 0
                    || ((GreeTimerCommadInfo) gtiList.get(i).getCmd().get(0)).getOpt().size() == 0
                    || ((GreeTimerCommadInfo) gtiList.get(i).getCmd().get(0)).getP().size() == 0) {
                gtiList.remove(i);
            }
        }
    }

    /**
     * 校验定时器信息
     */
    public static boolean validateTimer(GreeDomestiTimerInfo dti) {
        return dti.getId() <= 10
                && dti.getCmd().size() != 0
                && ((GreeTimerCommadInfo) dti.getCmd().get(0)).getMac().size() != 0
                && ((GreeTimerCommadInfo) dti.getCmd().get(0)).getOpt().size() != 0
                && ((GreeTimerCommadInfo) dti.getCmd().get(0)).getP().size() != 0;
    }
}
