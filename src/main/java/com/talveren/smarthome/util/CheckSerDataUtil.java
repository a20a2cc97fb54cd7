/*
 * Compares the server time with the phone clock and stores two shared values. One is the offset in
 * whole seconds, in milliseconds. The other is a weekday difference of -1, 0 or 1.
 */
package com.talveren.smarthome.util;

import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.application.GreeCommonApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckSerDataUtil {

    public void getSerDateDiff() {

        try {
            String serverTime = GreeCommonApplication.mBlNetworkUnit.getServerTime();
            // With a null server time, or a parse failure caught below, the shared values keep
            // whatever they held before.
            if (serverTime != null) {
                LogUtil.i("serverTime", "" + serverTime);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date sd = df.parse(serverTime);
                // 服务器时间与手机时间的差值，取整到秒
                GreeCommonApplication.mTimeDiff = (sd.getTime() - System.currentTimeMillis()) / 1000 * 1000;

                // 差值为负时补一秒再取整
                if (GreeCommonApplication.mTimeDiff < 0) {
                    // Tracing a -1500 ms gap, the first line gives -1000, then -1500 + 1000 =
                    // -500, and -500 / 1000 * 1000 = 0.
                    GreeCommonApplication.mTimeDiff = (sd.getTime() - System.currentTimeMillis() + 1000) / 1000 * 1000;
                }

                // 星期日是一周的第一天
                int serWeekDay = CommonUtil.getWeekDayByMill(sd.getTime());
                int phoneWeekDay = CommonUtil.getWeekDayByMill(System.currentTimeMillis());

                // With weekdays 1 (Sunday) to 7, a phone on Sunday (1) and server on Saturday (7)
                // means the server is a day behind (-1), while any other larger server day means a
                // day ahead.
                if (serWeekDay > phoneWeekDay) {
                    if (phoneWeekDay == 1 && serWeekDay == 7) {
                        GreeCommonApplication.mDiffDay = -1;
                    } else {
                        GreeCommonApplication.mDiffDay = 1;
                    }
                } else if (serWeekDay < phoneWeekDay) {

                    // 服务器已跨到星期日时视为比手机晚一天
                    if (serWeekDay == 1) {
                        GreeCommonApplication.mDiffDay = 1;
                    } else {
                        GreeCommonApplication.mDiffDay = -1;
                    }
                } else {
                    GreeCommonApplication.mDiffDay = 0;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
