/*
 * Static checks that compare a candidate schedule entry against the schedules a ManageDeviceEntity
 * already holds: one-shot BLSP2TimerTaskInfo timers, repeating SpminiPeriodicTaskInfo tasks,
 * SpminiCycleTimer entries and AntiTheftTimeInfo windows. The checkExistSame* methods look for an
 * exact hour-minute-second match between the candidate's on point and an existing off or end
 * point, or the reverse. Days are matched through week masks and the CommonUtil weekday and
 * day-of-month lookups. The isDelayIn* and isPeriodInCircleTime methods instead turn times into
 * epoch milliseconds through getTime and test whether the candidate lies strictly inside a window.
 * Nothing is kept between calls: every input comes from the arguments and the current clock, and
 * each check returns true at its first hit.
 */
package com.talveren.smarthome.util;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;

import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holder of static methods only; none of them assigns to a field of its arguments, so the checks
 * can be called in any order and any number of times.
 */
public class CheckSameTimeUtil {

    /**
     * 检查定时是否存在重复时间点
     *
     * @param blsp2TimerTaskInfo
     * @param mControldDevice
     * @return true 存在时间重复
     */
    public static boolean checkExistSameTime(BLSP2TimerTaskInfo blsp2TimerTaskInfo, ManageDeviceEntity mControldDevice) {
        // On half: the new timer's on point is compared with the off or end points of existing
        // tasks. An on and an off landing on the same second are flagged. Two tasks that both
        // switch on at the same second are not compared by this method.
        if (blsp2TimerTaskInfo.onEnable == 1) {
            // Existing one-shot timers clash only when their off side is enabled and every field
            // matches: year, month, day, hour, minute and second. A timer one day apart at the
            // same time of day does not match.
            for (BLSP2TimerTaskInfo taskInfo : mControldDevice.getSpminiInfo().timerTaskList) {
                if (taskInfo.offEnable == 1
                        && blsp2TimerTaskInfo.onTime.year == taskInfo.offTime.year
                        && blsp2TimerTaskInfo.onTime.month == taskInfo.offTime.month
                        && blsp2TimerTaskInfo.onTime.day == taskInfo.offTime.day
                        && blsp2TimerTaskInfo.onTime.hour == taskInfo.offTime.hour
                        && blsp2TimerTaskInfo.onTime.minute == taskInfo.offTime.minute
                        && blsp2TimerTaskInfo.onTime.second == taskInfo.offTime.second) {
                    return true;
                }
            }
            // Periodic tasks hold no date, only a week mask and a time of day, so the date part of
            // the comparison is replaced by two week-mask tests.
            for (SpminiPeriodicTaskInfo taskInfo : mControldDevice.getSpminiInfo().periodicTaskList) {
                // First test: the periodic task's mask is 1 at the index returned by
                // CommonUtil.getWeekByDate() and the hour, minute and second match. The new
                // timer's year, month and day are not consulted in this test.
                if (taskInfo.weeks[CommonUtil.getWeekByDate()] == 1
                        && blsp2TimerTaskInfo.onTime.hour == taskInfo.offHour
                        && blsp2TimerTaskInfo.onTime.minute == taskInfo.offMin
                        && blsp2TimerTaskInfo.onTime.second == taskInfo.offSec) {
                    return true;
                }

                // Second test: the mask is 1 at the following index, with 6 wrapping to 0
                // (getWeekByDate() = 6 reads weeks[0]). The new timer's day must also differ from
                // the day CommonUtil.getDayByMill gives for the current millis. Any other day of
                // month qualifies; the day is not required to be exactly the next one.
                if (taskInfo.weeks[CommonUtil.getWeekByDate() + 1 == 7 ? 0 : CommonUtil.getWeekByDate() + 1] == 1
                        && blsp2TimerTaskInfo.onTime.day != CommonUtil.getDayByMill(System.currentTimeMillis())
                        && blsp2TimerTaskInfo.onTime.hour == taskInfo.offHour
                        && blsp2TimerTaskInfo.onTime.minute == taskInfo.offMin
                        && blsp2TimerTaskInfo.onTime.second == taskInfo.offSec) {
                    return true;
                }
            }

            // Cycle timers go through the same two mask tests, with their end hour, minute and
            // second in place of the periodic off time.
            for (SpminiCycleTimer taskInfo : mControldDevice.getSpMiniCycleTaskList()) {
                if (taskInfo.weeks[CommonUtil.getWeekByDate()] == 1
                        && blsp2TimerTaskInfo.onTime.hour == taskInfo.endHour
                        && blsp2TimerTaskInfo.onTime.minute == taskInfo.endMinute
                        && blsp2TimerTaskInfo.onTime.second == taskInfo.endSecond) {
                    return true;
                }

                if (taskInfo.weeks[CommonUtil.getWeekByDate() + 1 == 7 ? 0 : CommonUtil.getWeekByDate() + 1] == 1
                        && blsp2TimerTaskInfo.onTime.day != CommonUtil.getDayByMill(System.currentTimeMillis())
                        && blsp2TimerTaskInfo.onTime.hour == taskInfo.endHour
                        && blsp2TimerTaskInfo.onTime.minute == taskInfo.endMinute
                        && blsp2TimerTaskInfo.onTime.second == taskInfo.endSecond) {
                    return true;
                }
            }
        }

        // Off half: the on half with the roles swapped. The new off point is compared with
        // existing on points and cycle start points. It runs whenever offEnable is 1, so a timer
        // with both sides enabled is checked on both.
        if (blsp2TimerTaskInfo.offEnable == 1) {
            // Only existing timers whose on side is enabled can clash here, and the full date and
            // time must match.
            for (BLSP2TimerTaskInfo taskInfo : mControldDevice.getSpminiInfo().timerTaskList) {
                if (taskInfo.onEnable == 1
                        && blsp2TimerTaskInfo.offTime.year == taskInfo.onTime.year
                        && blsp2TimerTaskInfo.offTime.month == taskInfo.onTime.month
                        && blsp2TimerTaskInfo.offTime.day == taskInfo.onTime.day
                        && blsp2TimerTaskInfo.offTime.hour == taskInfo.onTime.hour
                        && blsp2TimerTaskInfo.offTime.minute == taskInfo.onTime.minute
                        && blsp2TimerTaskInfo.offTime.second == taskInfo.onTime.second) {
                    return true;
                }
            }

            // The same two week-mask tests as the on half, now against each periodic task's on
            // hour, minute and second.
            for (SpminiPeriodicTaskInfo taskInfo : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (taskInfo.weeks[CommonUtil.getWeekByDate()] == 1
                        && blsp2TimerTaskInfo.offTime.hour == taskInfo.onHour
                        && blsp2TimerTaskInfo.offTime.minute == taskInfo.onMin
                        && blsp2TimerTaskInfo.offTime.second == taskInfo.onSec) {
                    return true;
                }

                if (taskInfo.weeks[CommonUtil.getWeekByDate() + 1 == 7 ? 0 : CommonUtil.getWeekByDate() + 1] == 1
                        && blsp2TimerTaskInfo.offTime.day != CommonUtil.getDayByMill(System.currentTimeMillis())
                        && blsp2TimerTaskInfo.offTime.hour == taskInfo.onHour
                        && blsp2TimerTaskInfo.offTime.minute == taskInfo.onMin
                        && blsp2TimerTaskInfo.offTime.second == taskInfo.onSec) {
                    return true;
                }
            }

            // Cycle timers are compared through their start point, the counterpart of a periodic
            // on time.
            for (SpminiCycleTimer taskInfo : mControldDevice.getSpMiniCycleTaskList()) {
                if (taskInfo.weeks[CommonUtil.getWeekByDate()] == 1
                        && blsp2TimerTaskInfo.offTime.hour == taskInfo.startHour
                        && blsp2TimerTaskInfo.offTime.minute == taskInfo.startMinute
                        && blsp2TimerTaskInfo.offTime.second == taskInfo.startSecond) {
                    return true;
                }

                if (taskInfo.weeks[CommonUtil.getWeekByDate() + 1 == 7 ? 0 : CommonUtil.getWeekByDate() + 1] == 1
                        && blsp2TimerTaskInfo.offTime.day != CommonUtil.getDayByMill(System.currentTimeMillis())
                        && blsp2TimerTaskInfo.offTime.hour == taskInfo.startHour
                        && blsp2TimerTaskInfo.offTime.minute == taskInfo.startMinute
                        && blsp2TimerTaskInfo.offTime.second == taskInfo.startSecond) {
                    return true;
                }
            }
        }

        // Reached only when nothing matched. This includes a new timer with neither side enabled
        // and a device whose lists are all empty.
        return false;
    }

    /**
     * 检查周期时间是否存在重复时间点
     *
     * @param periodTaskInfo
     * @param periodTaskList
     * @param mControldDevice
     */
    public static boolean checkExistSameTime(SpminiPeriodicTaskInfo periodTaskInfo, ArrayList<SpminiPeriodicTaskInfo> periodTaskList, ManageDeviceEntity mControldDevice, int currentWeekDay) {
        // Each half runs only when its hour is in 0..23 and its minute and second are in 0..59. A
        // value such as onHour = -1 skips the whole on half, so a task with only an off time is
        // checked on its off side alone.
        if (periodTaskInfo.onHour >= 0 && periodTaskInfo.onHour < 24
                && periodTaskInfo.onMin >= 0 && periodTaskInfo.onMin < 60
                && periodTaskInfo.onSec >= 0 && periodTaskInfo.onSec < 60) {

            // Against one-shot timers, the periodic task's day comes from its mask and the passed
            // currentWeekDay. The timer's day comes from offTime.day compared with
            // CommonUtil.getDayByMill of the current millis.
            for (BLSP2TimerTaskInfo taskInfo : mControldDevice.getSpminiInfo().timerTaskList) {
                // Case one: the mask is set at currentWeekDay and the timer's off day equals the
                // computed day of month. Example: currentWeekDay 2, weeks[2] = 1, on at 07:30:00,
                // and a timer off at 07:30:00 on the computed day returns true.
                if (periodTaskInfo.weeks[currentWeekDay] == 1
                        && periodTaskInfo.onHour == taskInfo.offTime.hour
                        && periodTaskInfo.onMin == taskInfo.offTime.minute
                        && periodTaskInfo.onSec == taskInfo.offTime.second
                        && taskInfo.offTime.day == CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
                // Case two: the mask is set at the next index (6 wraps to 0) and the timer's off
                // day is any day other than the computed one.
                if (periodTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1
                        && periodTaskInfo.onHour == taskInfo.offTime.hour
                        && periodTaskInfo.onMin == taskInfo.offTime.minute
                        && periodTaskInfo.onSec == taskInfo.offTime.second
                        && taskInfo.offTime.day != CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
            }

            // Other periodic tasks come from the periodTaskList argument rather than from the
            // device, so the caller chooses which tasks take part. This is the only difference
            // from checkExistSamePeriodTime.
            for (SpminiPeriodicTaskInfo taskInfo : periodTaskList) {
                // Times must match exactly, and querySameWeekDay must find a common day. Two tasks
                // at the same time on disjoint weekdays do not clash.
                if (periodTaskInfo.onHour == taskInfo.offHour
                        && periodTaskInfo.onMin == taskInfo.offMin
                        && periodTaskInfo.onSec == taskInfo.offSec
                        && querySameWeekDay(periodTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }

            // Cycle end points are compared with the periodic on point under the same time and
            // week-mask rules.
            for (SpminiCycleTimer taskInfo : mControldDevice.getSpMiniCycleTaskList()) {
                if (periodTaskInfo.onHour == taskInfo.endHour
                        && periodTaskInfo.onMin == taskInfo.endMinute
                        && periodTaskInfo.onSec == taskInfo.endSecond
                        && querySameWeekDay(periodTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }
        }


        // Off half, under the same range guard applied to offHour, offMin and offSec. It runs even
        // when the on half found nothing.
        if (periodTaskInfo.offHour >= 0 && periodTaskInfo.offHour < 24
                && periodTaskInfo.offMin >= 0 && periodTaskInfo.offMin < 60
                && periodTaskInfo.offSec >= 0 && periodTaskInfo.offSec < 60) {
            // The mirror of the one-shot test above: the periodic off time is compared with each
            // timer's onTime, using the same current-index and next-index day rules.
            for (BLSP2TimerTaskInfo taskInfo : mControldDevice.getSpminiInfo().timerTaskList) {
                if (periodTaskInfo.weeks[currentWeekDay] == 1
                        && periodTaskInfo.offHour == taskInfo.onTime.hour
                        && periodTaskInfo.offMin == taskInfo.onTime.minute
                        && periodTaskInfo.offSec == taskInfo.onTime.second
                        && taskInfo.onTime.day == CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
                if (periodTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1
                        && periodTaskInfo.offHour == taskInfo.onTime.hour
                        && periodTaskInfo.offMin == taskInfo.onTime.minute
                        && periodTaskInfo.offSec == taskInfo.onTime.second
                        && taskInfo.onTime.day != CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
            }

            // A periodic task switching off when a listed task switches on, on a shared day,
            // counts as a clash.
            for (SpminiPeriodicTaskInfo taskInfo : periodTaskList) {
                if (periodTaskInfo.offHour == taskInfo.onHour
                        && periodTaskInfo.offMin == taskInfo.onMin
                        && periodTaskInfo.offSec == taskInfo.onSec
                        && querySameWeekDay(periodTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }

            // The periodic off point is compared with each cycle timer's start point.
            for (SpminiCycleTimer taskInfo : mControldDevice.getSpMiniCycleTaskList()) {
                if (periodTaskInfo.offHour == taskInfo.startHour
                        && periodTaskInfo.offMin == taskInfo.startMinute
                        && periodTaskInfo.offSec == taskInfo.startSecond
                        && querySameWeekDay(periodTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }
        }


        // False when neither half found a match, or when both halves were skipped by their range
        // guards.
        return false;
    }

    /**
     * 检查周期时间是否存在重复时间点
     *
     * @param periodTaskInfo
     * @param mControldDevice
     */
    public static boolean checkExistSamePeriodTime(SpminiPeriodicTaskInfo periodTaskInfo, ManageDeviceEntity mControldDevice, int currentWeekDay) {
        // Same logic as the overload above, but the other periodic tasks are read from the
        // device's own periodicTaskList. If the task being checked is also in that list, its on
        // time is compared with its own off time as well.
        if (periodTaskInfo.onHour >= 0 && periodTaskInfo.onHour < 24
                && periodTaskInfo.onMin >= 0 && periodTaskInfo.onMin < 60
                && periodTaskInfo.onSec >= 0 && periodTaskInfo.onSec < 60) {

            // One-shot timers: same-day match on the passed currentWeekDay, or next-index match
            // when the timer's off day is not the computed day.
            for (BLSP2TimerTaskInfo taskInfo : mControldDevice.getSpminiInfo().timerTaskList) {
                if (periodTaskInfo.weeks[currentWeekDay] == 1
                        && periodTaskInfo.onHour == taskInfo.offTime.hour
                        && periodTaskInfo.onMin == taskInfo.offTime.minute
                        && periodTaskInfo.onSec == taskInfo.offTime.second
                        && taskInfo.offTime.day == CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
                if (periodTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1
                        && periodTaskInfo.onHour == taskInfo.offTime.hour
                        && periodTaskInfo.onMin == taskInfo.offTime.minute
                        && periodTaskInfo.onSec == taskInfo.offTime.second
                        && taskInfo.offTime.day != CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
            }

            // Device periodic tasks: exact time match plus a shared day according to
            // querySameWeekDay.
            for (SpminiPeriodicTaskInfo taskInfo : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (periodTaskInfo.onHour == taskInfo.offHour
                        && periodTaskInfo.onMin == taskInfo.offMin
                        && periodTaskInfo.onSec == taskInfo.offSec
                        && querySameWeekDay(periodTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }

            // The on point is compared with each cycle timer's end point.
            for (SpminiCycleTimer taskInfo : mControldDevice.getSpMiniCycleTaskList()) {
                if (periodTaskInfo.onHour == taskInfo.endHour
                        && periodTaskInfo.onMin == taskInfo.endMinute
                        && periodTaskInfo.onSec == taskInfo.endSecond
                        && querySameWeekDay(periodTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }
        }


        // Off half, mirroring the on half, with its own range guard on the off fields.
        if (periodTaskInfo.offHour >= 0 && periodTaskInfo.offHour < 24
                && periodTaskInfo.offMin >= 0 && periodTaskInfo.offMin < 60
                && periodTaskInfo.offSec >= 0 && periodTaskInfo.offSec < 60) {
            for (BLSP2TimerTaskInfo taskInfo : mControldDevice.getSpminiInfo().timerTaskList) {
                if (periodTaskInfo.weeks[currentWeekDay] == 1
                        && periodTaskInfo.offHour == taskInfo.onTime.hour
                        && periodTaskInfo.offMin == taskInfo.onTime.minute
                        && periodTaskInfo.offSec == taskInfo.onTime.second
                        && taskInfo.onTime.day == CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
                if (periodTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1
                        && periodTaskInfo.offHour == taskInfo.onTime.hour
                        && periodTaskInfo.offMin == taskInfo.onTime.minute
                        && periodTaskInfo.offSec == taskInfo.onTime.second
                        && taskInfo.onTime.day != CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
            }

            // The off point is compared with each device periodic task's on point, under the same
            // week-mask rule.
            for (SpminiPeriodicTaskInfo taskInfo : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (periodTaskInfo.offHour == taskInfo.onHour
                        && periodTaskInfo.offMin == taskInfo.onMin
                        && periodTaskInfo.offSec == taskInfo.onSec
                        && querySameWeekDay(periodTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }

            for (SpminiCycleTimer taskInfo : mControldDevice.getSpMiniCycleTaskList()) {
                if (periodTaskInfo.offHour == taskInfo.startHour
                        && periodTaskInfo.offMin == taskInfo.startMinute
                        && periodTaskInfo.offSec == taskInfo.startSecond
                        && querySameWeekDay(periodTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }
        }


        // False when no list produced a match.
        return false;
    }

    /**
     * 检查循环定时是否存在重复时间点
     *
     * @param cycleTaskInfo
     * @param mControldDevice
     */
    public static boolean checkExistSameTime(SpminiCycleTimer cycleTaskInfo, ManageDeviceEntity mControldDevice, int currentWeekDay) {
        // Cycle-timer version: the start point takes the on role and the end point the off role.
        // Each half has the same 0..23 / 0..59 guard.
        if (cycleTaskInfo.startHour >= 0 && cycleTaskInfo.startHour < 24
                && cycleTaskInfo.startMinute >= 0 && cycleTaskInfo.startMinute < 60
                && cycleTaskInfo.startSecond >= 0 && cycleTaskInfo.startSecond < 60) {

            // One-shot timers' off points are compared with the cycle start, using the
            // current-index and next-index day rules.
            for (BLSP2TimerTaskInfo taskInfo : mControldDevice.getSpminiInfo().timerTaskList) {
                if (cycleTaskInfo.weeks[currentWeekDay] == 1
                        && cycleTaskInfo.startHour == taskInfo.offTime.hour
                        && cycleTaskInfo.startMinute == taskInfo.offTime.minute
                        && cycleTaskInfo.startSecond == taskInfo.offTime.second
                        && taskInfo.offTime.day == CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
                if (cycleTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1
                        && cycleTaskInfo.startHour == taskInfo.offTime.hour
                        && cycleTaskInfo.startMinute == taskInfo.offTime.minute
                        && cycleTaskInfo.startSecond == taskInfo.offTime.second
                        && taskInfo.offTime.day != CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
            }

            // Periodic off points are compared with the cycle start, on days shared according to
            // querySameWeekDay.
            for (SpminiPeriodicTaskInfo taskInfo : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (cycleTaskInfo.startHour == taskInfo.offHour
                        && cycleTaskInfo.startMinute == taskInfo.offMin
                        && cycleTaskInfo.startSecond == taskInfo.offSec
                        && querySameWeekDay(cycleTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }

            // Other cycle timers come from the device list. A start that equals their end on a
            // shared day counts as a clash.
            for (SpminiCycleTimer taskInfo : mControldDevice.getSpMiniCycleTaskList()) {
                if (cycleTaskInfo.startHour == taskInfo.endHour
                        && cycleTaskInfo.startMinute == taskInfo.endMinute
                        && cycleTaskInfo.startSecond == taskInfo.endSecond
                        && querySameWeekDay(cycleTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }
        }


        // End half: the cycle end point is compared with every existing on or start point.
        if (cycleTaskInfo.endHour >= 0 && cycleTaskInfo.endHour < 24
                && cycleTaskInfo.endMinute >= 0 && cycleTaskInfo.endMinute < 60
                && cycleTaskInfo.endSecond >= 0 && cycleTaskInfo.endSecond < 60) {
            // One-shot timers' on points are compared with the cycle end, using the same two day
            // rules.
            for (BLSP2TimerTaskInfo taskInfo : mControldDevice.getSpminiInfo().timerTaskList) {
                if (cycleTaskInfo.weeks[currentWeekDay] == 1
                        && cycleTaskInfo.endHour == taskInfo.onTime.hour
                        && cycleTaskInfo.endMinute == taskInfo.onTime.minute
                        && cycleTaskInfo.endSecond == taskInfo.onTime.second
                        && taskInfo.onTime.day == CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
                if (cycleTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1
                        && cycleTaskInfo.endHour == taskInfo.onTime.hour
                        && cycleTaskInfo.endMinute == taskInfo.onTime.minute
                        && cycleTaskInfo.endSecond == taskInfo.onTime.second
                        && taskInfo.onTime.day != CommonUtil.getDayByMill(System.currentTimeMillis())
                        ) {
                    return true;
                }
            }

            for (SpminiPeriodicTaskInfo taskInfo : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (cycleTaskInfo.endHour == taskInfo.onHour
                        && cycleTaskInfo.endMinute == taskInfo.onMin
                        && cycleTaskInfo.endSecond == taskInfo.onSec
                        && querySameWeekDay(cycleTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }

            // Cycle start points in the device list are compared with this cycle's end.
            for (SpminiCycleTimer taskInfo : mControldDevice.getSpMiniCycleTaskList()) {
                if (cycleTaskInfo.endHour == taskInfo.startHour
                        && cycleTaskInfo.endMinute == taskInfo.startMinute
                        && cycleTaskInfo.endSecond == taskInfo.startSecond
                        && querySameWeekDay(cycleTaskInfo.weeks, taskInfo.weeks, currentWeekDay)) {
                    return true;
                }
            }
        }


        // False when neither half found a match.
        return false;
    }

    // True if both week masks share a day, or a one-shot mask (no day set) falls on the current day of the other.
    private static boolean querySameWeekDay(int[] week1, int[] week2, int currentWeekDay) {
        // Pass one: any index where both masks hold 1 means the two tasks repeat on a common
        // weekday. Example: {0,1,0,0,0,0,0} and {0,1,1,0,0,0,0} meet at index 1. week2 is read
        // with week1's indices, so week2 must be at least as long as week1.
        for (int i = 0; i < week1.length; i++) {
            if (week1[i] == week2[i] && week1[i] == 1) {
                return true;
            }
        }

        // Pass two, reached only when no day is shared, uses CommonUtil.checkTimerNever on the
        // masks. It returns true in three cases: both masks pass it and agree at currentWeekDay;
        // week1 is set at currentWeekDay and week2 passes it; or the reverse. Any one of the three
        // is enough.
        if ((week1[currentWeekDay] == week2[currentWeekDay] && CommonUtil.checkTimerNever(week1) && CommonUtil.checkTimerNever(week2))
                || (week1[currentWeekDay] == 1 && CommonUtil.checkTimerNever(week2))
                || (week2[currentWeekDay] == 1 && CommonUtil.checkTimerNever(week1))) {
            return true;
        }
        return false;
    }

    /**
     * Used by the isDelay and isPeriod checks. It returns true when no element equals 1, so an
     * empty array or an all-zero mask returns true, and values other than 1 count as unset.
     */
    private static boolean checkTimerNever(int[] week) {
        for (int value : week) {
            if (value == 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tests whether the new one-shot timer's point lies strictly inside the window of any enabled
     * AntiTheftTimeInfo entry. Each window is rebuilt as epoch milliseconds through getTime.
     * Whether it starts today or later depends on how its start compares with the device's
     * moduleTime and on whether it crosses midnight. Window seconds are ignored: both ends use
     * second 0, and only startHour, startMin, endHour and endtMin count.
     */
    public static boolean isDelayInRandomTime(BLSP2TimerTaskInfo blsp2TimerTaskInfo, ManageDeviceEntity mControldDevice) {
        if (!mControldDevice.getSpMiniAntiTheftTimeList().isEmpty()) {
            for (AntiTheftTimeInfo spminiRandomTimer : mControldDevice.getSpMiniAntiTheftTimeList()) {
                // Entries whose enable is anything but 1 are skipped.
                if (spminiRandomTimer.enable == 1) {
                    // time is the instant under test and is recomputed for each entry.
                    long time = 0;
                    if (blsp2TimerTaskInfo.onEnable == 1) {
                        time = CommonUtil.changeDataToMill(blsp2TimerTaskInfo.onTime.year
                                , blsp2TimerTaskInfo.onTime.month
                                , blsp2TimerTaskInfo.onTime.day
                                , blsp2TimerTaskInfo.onTime.hour
                                , blsp2TimerTaskInfo.onTime.minute
                                , blsp2TimerTaskInfo.onTime.second);
                    }
                    // Assigned after the on time, so when both sides are enabled the off point
                    // overwrites the on point and only the off point is tested.
                    if (blsp2TimerTaskInfo.offEnable == 1) {
                        time = CommonUtil.changeDataToMill(blsp2TimerTaskInfo.offTime.year
                                , blsp2TimerTaskInfo.offTime.month
                                , blsp2TimerTaskInfo.offTime.day
                                , blsp2TimerTaskInfo.offTime.hour
                                , blsp2TimerTaskInfo.offTime.minute
                                , blsp2TimerTaskInfo.offTime.second);
                    }

                    // time stays 0 when neither side is enabled, and then the entry is skipped.
                    if (time != 0) {
                        // A mask with no day set is treated as a window that runs once, placed on
                        // its nearest upcoming occurrence.
                        if (checkTimerNever(spminiRandomTimer.weeks)) {
                            // A start later in the day than the end, in seconds of day, means the
                            // window crosses midnight. Example: 22:00 to 06:00 gives 79200 >
                            // 21600.
                            if ((spminiRandomTimer.startHour * 60 * 60) + (spminiRandomTimer.startMin * 60)
                                    > (spminiRandomTimer.endHour * 60 * 60) + (spminiRandomTimer.endtMin * 60)) {
                                // The day choice compares the start with the device's moduleTime
                                // in seconds of day, while the dates come from the local Calendar.
                                // Example: moduleTime 20:00 = 72000 is below 79200, so the window
                                // runs from today 22:00 to tomorrow 06:00.
                                if ((spminiRandomTimer.startHour * 60 * 60) + (spminiRandomTimer.startMin * 60)
                                        > ((mControldDevice.getSpminiInfo().moduleTime.hour * 60 * 60
                                        + mControldDevice.getSpminiInfo().moduleTime.minute * 60
                                        + mControldDevice.getSpminiInfo().moduleTime.second))) {
                                    long startTime = getTime(spminiRandomTimer.startHour
                                            , spminiRandomTimer.startMin
                                            , 0, 0);
                                    long endTime = getTime(spminiRandomTimer.endHour
                                            , spminiRandomTimer.endtMin
                                            , 0, 1);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                } else {
                                    // The start has already passed on moduleTime (e.g. 23:00 =
                                    // 82800). The window shifts a day, from tomorrow 22:00 to
                                    // 06:00 the day after.
                                    long startTime = getTime(spminiRandomTimer.startHour
                                            , spminiRandomTimer.startMin
                                            , 0, 1);
                                    long endTime = getTime(spminiRandomTimer.endHour
                                            , spminiRandomTimer.endtMin
                                            , 0, 2);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                }
                            } else {
                                // Window within one day, e.g. 08:00 to 10:00. If 28800 is still
                                // ahead of moduleTime both ends fall today; otherwise both shift
                                // to tomorrow.
                                if ((spminiRandomTimer.startHour * 60 * 60) + (spminiRandomTimer.startMin * 60)
                                        > ((mControldDevice.getSpminiInfo().moduleTime.hour * 60 * 60
                                        + mControldDevice.getSpminiInfo().moduleTime.minute * 60
                                        + mControldDevice.getSpminiInfo().moduleTime.second))) {
                                    long startTime = getTime(spminiRandomTimer.startHour
                                            , spminiRandomTimer.startMin
                                            , 0, 0);
                                    long endTime = getTime(spminiRandomTimer.endHour
                                            , spminiRandomTimer.endtMin
                                            , 0, 0);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                } else {
                                    // The start has passed on moduleTime, so both ends move to
                                    // tomorrow.
                                    long startTime = getTime(spminiRandomTimer.startHour
                                            , spminiRandomTimer.startMin
                                            , 0, 1);
                                    long endTime = getTime(spminiRandomTimer.endHour
                                            , spminiRandomTimer.endtMin
                                            , 0, 1);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                }
                            }

                        } else {
                            // Repeating mask. Today's window is tested only when the mask is set
                            // at getWeekByDate()'s index and the start is still ahead of
                            // moduleTime. Once the start has passed, nothing is tested for today,
                            // and only the next-index block below can match.
                            if (spminiRandomTimer.weeks[CommonUtil.getWeekByDate()] == 1
                                    && (spminiRandomTimer.startHour * 60 * 60) + (spminiRandomTimer.startMin * 60)
                                    > ((mControldDevice.getSpminiInfo().moduleTime.hour * 60 * 60
                                    + mControldDevice.getSpminiInfo().moduleTime.minute * 60
                                    + mControldDevice.getSpminiInfo().moduleTime.second))) {
                                // A window crossing midnight runs from today's start to tomorrow's
                                // end; otherwise both ends fall today.
                                if ((spminiRandomTimer.startHour * 60 * 60) + (spminiRandomTimer.startMin * 60)
                                        > (spminiRandomTimer.endHour * 60 * 60) + (spminiRandomTimer.endtMin * 60)) {
                                    long startTime = getTime(spminiRandomTimer.startHour
                                            , spminiRandomTimer.startMin
                                            , 0, 0);
                                    long endTime = getTime(spminiRandomTimer.endHour
                                            , spminiRandomTimer.endtMin
                                            , 0, 1);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                } else {
                                    long startTime = getTime(spminiRandomTimer.startHour
                                            , spminiRandomTimer.startMin
                                            , 0, 0);
                                    long endTime = getTime(spminiRandomTimer.endHour
                                            , spminiRandomTimer.endtMin
                                            , 0, 0);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                }
                            }

                            // Runs regardless of the block above. If the mask is set at the next
                            // index (6 wraps to 0), the window is placed one day later. When it
                            // crosses midnight it then ends two days later.
                            if (spminiRandomTimer.weeks[CommonUtil.getWeekByDate() + 1 == 7 ? 0 : CommonUtil.getWeekByDate() + 1] == 1) {
                                // Example: 22:00 to 06:00 with the next index set gives tomorrow
                                // 22:00 to 06:00 the day after.
                                if ((spminiRandomTimer.startHour * 60 * 60) + (spminiRandomTimer.startMin * 60)
                                        > (spminiRandomTimer.endHour * 60 * 60) + (spminiRandomTimer.endtMin * 60)) {
                                    long startTime = getTime(spminiRandomTimer.startHour
                                            , spminiRandomTimer.startMin
                                            , 0, 1);
                                    long endTime = getTime(spminiRandomTimer.endHour
                                            , spminiRandomTimer.endtMin
                                            , 0, 2);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                } else {
                                    long startTime = getTime(spminiRandomTimer.startHour
                                            , spminiRandomTimer.startMin
                                            , 0, 1);
                                    long endTime = getTime(spminiRandomTimer.endHour
                                            , spminiRandomTimer.endtMin
                                            , 0, 1);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // False when the device has no entries, none is enabled, the timer has no enabled side, or
        // no window contains the point.
        return false;
    }

    /**
     * Same structure as isDelayInRandomTime, applied to the device's enabled SpminiCycleTimer
     * entries. Here seconds are included both in the seconds-of-day comparisons and in the getTime
     * calls.
     */
    public static boolean isDelayInCircleTime(BLSP2TimerTaskInfo blsp2TimerTaskInfo, ManageDeviceEntity mControldDevice) {

        if (!mControldDevice.getSpMiniCycleTaskList().isEmpty()) {
            for (SpminiCycleTimer spminiCycleTimer : mControldDevice.getSpMiniCycleTaskList()) {
                if (spminiCycleTimer.enable == 1) {
                    // Recomputed per cycle timer; when both sides are enabled the off time,
                    // assigned last, is the one tested.
                    long time = 0;
                    if (blsp2TimerTaskInfo.onEnable == 1) {
                        time = CommonUtil.changeDataToMill(blsp2TimerTaskInfo.onTime.year
                                , blsp2TimerTaskInfo.onTime.month
                                , blsp2TimerTaskInfo.onTime.day
                                , blsp2TimerTaskInfo.onTime.hour
                                , blsp2TimerTaskInfo.onTime.minute
                                , blsp2TimerTaskInfo.onTime.second);
                    }
                    if (blsp2TimerTaskInfo.offEnable == 1) {
                        time = CommonUtil.changeDataToMill(blsp2TimerTaskInfo.offTime.year
                                , blsp2TimerTaskInfo.offTime.month
                                , blsp2TimerTaskInfo.offTime.day
                                , blsp2TimerTaskInfo.offTime.hour
                                , blsp2TimerTaskInfo.offTime.minute
                                , blsp2TimerTaskInfo.offTime.second);
                    }

                    // No enabled side leaves time at 0 and skips this cycle timer.
                    if (time != 0) {
                        // A mask with no day set places the cycle on its nearest upcoming
                        // occurrence, as in the anti-theft check.
                        if (checkTimerNever(spminiCycleTimer.weeks)) {
                            // Crossing midnight with seconds included: 23:30:15 to 01:00:00 gives
                            // 84615 > 3600.
                            if ((spminiCycleTimer.startHour * 60 * 60) + (spminiCycleTimer.startMinute * 60) + (spminiCycleTimer.startSecond)
                                    > (spminiCycleTimer.endHour * 60 * 60) + (spminiCycleTimer.endMinute * 60) + (spminiCycleTimer.endSecond)) {
                                // The start is still ahead of moduleTime: today's start to
                                // tomorrow's end. Otherwise the next branch shifts the window by
                                // one day.
                                if ((spminiCycleTimer.startHour * 60 * 60) + (spminiCycleTimer.startMinute * 60) + (spminiCycleTimer.startSecond)
                                        > ((mControldDevice.getSpminiInfo().moduleTime.hour * 60 * 60
                                        + mControldDevice.getSpminiInfo().moduleTime.minute * 60
                                        + mControldDevice.getSpminiInfo().moduleTime.second))) {
                                    long startTime = getTime(spminiCycleTimer.startHour
                                            , spminiCycleTimer.startMinute
                                            , spminiCycleTimer.startSecond, 0);
                                    long endTime = getTime(spminiCycleTimer.endHour
                                            , spminiCycleTimer.endMinute
                                            , spminiCycleTimer.endSecond, 1);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                } else {
                                    long startTime = getTime(spminiCycleTimer.startHour
                                            , spminiCycleTimer.startMinute
                                            , spminiCycleTimer.startSecond, 1);
                                    long endTime = getTime(spminiCycleTimer.endHour
                                            , spminiCycleTimer.endMinute
                                            , spminiCycleTimer.endSecond, 2);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                }
                            } else {
                                // Window within one day: today if the start is still ahead of
                                // moduleTime, else both ends tomorrow.
                                if ((spminiCycleTimer.startHour * 60 * 60) + (spminiCycleTimer.startMinute * 60) + (spminiCycleTimer.startSecond)
                                        > ((mControldDevice.getSpminiInfo().moduleTime.hour * 60 * 60
                                        + mControldDevice.getSpminiInfo().moduleTime.minute * 60
                                        + mControldDevice.getSpminiInfo().moduleTime.second))) {
                                    long startTime = getTime(spminiCycleTimer.startHour
                                            , spminiCycleTimer.startMinute
                                            , spminiCycleTimer.startSecond, 0);
                                    long endTime = getTime(spminiCycleTimer.endHour
                                            , spminiCycleTimer.endMinute
                                            , spminiCycleTimer.endSecond, 0);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                } else {
                                    long startTime = getTime(spminiCycleTimer.startHour
                                            , spminiCycleTimer.startMinute
                                            , spminiCycleTimer.startSecond, 1);
                                    long endTime = getTime(spminiCycleTimer.endHour
                                            , spminiCycleTimer.endMinute
                                            , spminiCycleTimer.endSecond, 1);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                }
                            }

                        } else {
                            // Repeating mask. Today is tested only when the mask is set at the
                            // current index and the start has not passed on moduleTime.
                            if (spminiCycleTimer.weeks[CommonUtil.getWeekByDate()] == 1
                                    && (spminiCycleTimer.startHour * 60 * 60) + (spminiCycleTimer.startMinute * 60) + (spminiCycleTimer.startSecond)
                                    > ((mControldDevice.getSpminiInfo().moduleTime.hour * 60 * 60
                                    + mControldDevice.getSpminiInfo().moduleTime.minute * 60
                                    + mControldDevice.getSpminiInfo().moduleTime.second))) {
                                if ((spminiCycleTimer.startHour * 60 * 60) + (spminiCycleTimer.startMinute * 60) + (spminiCycleTimer.startSecond)
                                        > (spminiCycleTimer.endHour * 60 * 60) + (spminiCycleTimer.endMinute * 60) + (spminiCycleTimer.endSecond)) {
                                    long startTime = getTime(spminiCycleTimer.startHour
                                            , spminiCycleTimer.startMinute
                                            , spminiCycleTimer.startSecond, 0);
                                    long endTime = getTime(spminiCycleTimer.endHour
                                            , spminiCycleTimer.endMinute
                                            , spminiCycleTimer.endSecond, 1);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                } else {
                                    long startTime = getTime(spminiCycleTimer.startHour
                                            , spminiCycleTimer.startMinute
                                            , spminiCycleTimer.startSecond, 0);
                                    long endTime = getTime(spminiCycleTimer.endHour
                                            , spminiCycleTimer.endMinute
                                            , spminiCycleTimer.endSecond, 0);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                }
                            }

                            // Next-index test, run independently: the window moves one day later,
                            // and a window crossing midnight ends two days later.
                            if (spminiCycleTimer.weeks[CommonUtil.getWeekByDate() + 1 == 7 ? 0 : CommonUtil.getWeekByDate() + 1] == 1) {
                                if ((spminiCycleTimer.startHour * 60 * 60) + (spminiCycleTimer.startMinute * 60) + (spminiCycleTimer.startSecond)
                                        > (spminiCycleTimer.endHour * 60 * 60) + (spminiCycleTimer.endMinute * 60) + (spminiCycleTimer.endSecond)) {
                                    long startTime = getTime(spminiCycleTimer.startHour
                                            , spminiCycleTimer.startMinute
                                            , spminiCycleTimer.startSecond, 1);
                                    long endTime = getTime(spminiCycleTimer.endHour
                                            , spminiCycleTimer.endMinute
                                            , spminiCycleTimer.endSecond, 2);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                } else {
                                    long startTime = getTime(spminiCycleTimer.startHour
                                            , spminiCycleTimer.startMinute
                                            , spminiCycleTimer.startSecond, 1);
                                    long endTime = getTime(spminiCycleTimer.endHour
                                            , spminiCycleTimer.endMinute
                                            , spminiCycleTimer.endSecond, 1);
                                    if (time > startTime && time < endTime) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // False when no enabled cycle timer's window contains the timer's point.
        return false;
    }

    // Today's date at the given time of day, shifted by addDay days.
    private static long getTime(int hour, int min, int sec, int addDay) {
        // Calendar.getInstance() starts from the current instant in the default time zone. Only
        // hour, minute and second are replaced, so the current milliseconds remain in the result.
        Calendar calender = Calendar.getInstance();
        calender.set(Calendar.HOUR_OF_DAY, hour);
        calender.set(Calendar.MINUTE, min);
        calender.set(Calendar.SECOND, sec);
        // Adding to DAY_OF_MONTH rolls over month and year ends; addDay 1 on the last day of a
        // month gives the first day of the next. addDay 0 keeps today's date.
        calender.add(Calendar.DAY_OF_MONTH, addDay);
        return calender.getTimeInMillis();
    }

    /**
     * Checks a periodic task against enabled cycle timers, but only when both masks have no day
     * set, the task is enabled, its on time is in range and onTimeDone is 0. Only the task's on
     * point is tested, never its off point.
     */
    public static boolean isPeriodInCircleTime(SpminiPeriodicTaskInfo periodTaskInfo, ManageDeviceEntity mControldDevice, int currentWeekDay) {
        if (!mControldDevice.getSpMiniCycleTaskList().isEmpty()) {
            // Declared outside the loop but reassigned before every use, so no value carries over
            // between cycle timers.
            long time = 0;
            for (SpminiCycleTimer spminiCycleTimer : mControldDevice.getSpMiniCycleTaskList()) {
                // Every condition must hold for a given cycle timer. A repeating mask on either
                // side, a done on time or an out-of-range field skips that timer.
                if (spminiCycleTimer.enable == 1
                        && periodTaskInfo.enable == 1
                        && periodTaskInfo.onHour >= 0 && periodTaskInfo.onHour < 24
                        && periodTaskInfo.onMin >= 0 && periodTaskInfo.onMin < 60
                        && periodTaskInfo.onSec >= 0 && periodTaskInfo.onSec < 60
                        && checkTimerNever(spminiCycleTimer.weeks)
                        && checkTimerNever(periodTaskInfo.weeks)
                        && periodTaskInfo.onTimeDone == 0) {

                    // Example: task on at 07:00:00, cycle 06:00:00 to 08:00:00. time is tomorrow
                    // 07:00, and the window runs from tomorrow 06:00 to 08:00 the day after, so
                    // the task lies inside.
                    time = getTime(periodTaskInfo.onHour
                            , periodTaskInfo.onMin
                            , periodTaskInfo.onSec, 1);
                    // The start is always placed tomorrow and the end the day after, whatever the
                    // order of the two times of day.
                    long startTime = getTime(spminiCycleTimer.startHour
                            , spminiCycleTimer.startMinute
                            , spminiCycleTimer.startSecond, 1);
                    long endTime = getTime(spminiCycleTimer.endHour
                            , spminiCycleTimer.endMinute
                            , spminiCycleTimer.endSecond, 2);
                    // Strict comparison: a point exactly at the window's start or end does not
                    // count.
                    if (time > startTime && time < endTime) {
                        return true;
                    }
                }
            }
        }
        // False when the device has no cycle timers or none passes both the filter and the window
        // test.
        return false;
    }

}
