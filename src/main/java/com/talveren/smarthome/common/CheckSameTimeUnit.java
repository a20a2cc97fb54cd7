/*
 * Detects timing conflicts between a smart plug's schedules before a new one is saved. A new
 * one-shot delay timer, weekly periodic task or cycle timer is compared against the device's
 * existing one-shot timers, periodic tasks and cycle timers. A clash is reported when one schedule
 * switches on at the exact second another switches off, on a day both are active. Separate checks
 * report whether a one-shot or periodic moment falls strictly inside an anti-theft random window
 * or a cycle timer's window; getTime turns each window into concrete millisecond bounds. Weekday
 * sets are int arrays of 0/1 indexed 0 to 6 from CommonUnit.getWeekByDate(), where an all-zero
 * array means the schedule does not repeat.
 */
package com.talveren.smarthome.common;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;

import com.talveren.smarthome.db.data.ManageDevice;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every method is static and the class keeps no fields, so each result depends only on the
 * arguments, the phone clock read through System.currentTimeMillis and Calendar, and the device's
 * reported module time.
 */
public class CheckSameTimeUnit {

	/**
	 * Checks a one-shot timer's on moment against existing off moments and its off moment against
	 * existing on moments, returning true at the first match and false when neither half is
	 * enabled. Against other one-shot timers the full date and time must match; against periodic
	 * and cycle schedules only the hour, minute and second are compared, for today's or tomorrow's
	 * weekday.
	 */
	public static boolean checkExistSameTime(BLSP2TimerTaskInfo info,
			ManageDevice mControldDevice) {

		// The on half is checked only when enabled, and only against schedules that switch off,
		// because an on and an off at the same second are what this method counts as a clash.
		if (info.onEnable == 1) {
			// All six date fields must be equal, so an on at 10:30:00 on the 14th clashes only
			// with an off at 10:30:00 on the 14th of the same month and year.
			for (BLSP2TimerTaskInfo oldInfo : mControldDevice.getSpminiInfo().timerTaskList) {

				if (oldInfo.offEnable == 1) {

					if (info.onTime.year == oldInfo.offTime.year
							&& info.onTime.month == oldInfo.offTime.month
							&& info.onTime.day == oldInfo.offTime.day
							&& info.onTime.hour == oldInfo.offTime.hour
							&& info.onTime.minute == oldInfo.offTime.minute
							&& info.onTime.second == oldInfo.offTime.second) {
						return true;
					}
				}
			}

			for (SpminiPeriodicTaskInfo oldInfo : mControldDevice.getSpminiInfo().periodicTaskList) {

				// A periodic task active today clashes on time of day alone; the date fields of
				// info are not looked at in this branch.
				if (oldInfo.weeks[CommonUnit.getWeekByDate()] == 1) {

					if (info.onTime.hour == oldInfo.offHour
							&& info.onTime.minute == oldInfo.offMin
							&& info.onTime.second == oldInfo.offSec) {
						return true;
					}
				}

				// the task also runs tomorrow: only a delay timer set for another day can clash
				if (oldInfo.weeks[CommonUnit.getWeekByDate() + 1 == 7 ? 0
						: CommonUnit.getWeekByDate() + 1] == 1) {

					// The continue moves straight to the next periodic task, so a delay timer
					// dated today is never compared with tomorrow's run. For example, if today is
					// the 14th and info.onTime.day is 14, this branch compares nothing.
					if (info.onTime.day == CommonUnit
							.getDayByMill(System.currentTimeMillis()))
						continue;

					if (info.onTime.hour == oldInfo.offHour
							&& info.onTime.minute == oldInfo.offMin
							&& info.onTime.second == oldInfo.offSec) {
						return true;
					}
				}
			}

			// Cycle timers follow the same today and tomorrow rule as periodic tasks, with the
			// cycle's end time standing for its off moment.
			for (SpminiCycleTimer oldInfo : mControldDevice
					.getSpMiniCycleTaskList()) {

				if (oldInfo.weeks[CommonUnit.getWeekByDate()] == 1) {

					if (info.onTime.hour == oldInfo.endHour
							&& info.onTime.minute == oldInfo.endMinute
							&& info.onTime.second == oldInfo.endSecond) {
						return true;
					}
				}

				if (oldInfo.weeks[CommonUnit.getWeekByDate() + 1 == 7 ? 0
						: CommonUnit.getWeekByDate() + 1] == 1) {

					if (info.onTime.day == CommonUnit
							.getDayByMill(System.currentTimeMillis()))
						continue;

					if (info.onTime.hour == oldInfo.endHour
							&& info.onTime.minute == oldInfo.endMinute
							&& info.onTime.second == oldInfo.endSecond) {
						return true;
					}
				}
			}
		}

		// The off half mirrors the on half and runs after it, so a timer with both halves enabled
		// can be reported for either one.
		if (info.offEnable == 1) {
			for (BLSP2TimerTaskInfo oldInfo : mControldDevice.getSpminiInfo().timerTaskList) {

				if (oldInfo.onEnable == 1) {

					if (info.offTime.year == oldInfo.onTime.year
							&& info.offTime.month == oldInfo.onTime.month
							&& info.offTime.day == oldInfo.onTime.day
							&& info.offTime.hour == oldInfo.onTime.hour
							&& info.offTime.minute == oldInfo.onTime.minute
							&& info.offTime.second == oldInfo.onTime.second) {
						return true;
					}
				}
			}

			for (SpminiPeriodicTaskInfo oldInfo : mControldDevice.getSpminiInfo().periodicTaskList) {

				// Today's weekday index comes from the phone date, not from info.offTime, so the
				// check assumes the delay timer is meant for today or tomorrow.
				if (oldInfo.weeks[CommonUnit.getWeekByDate()] == 1) {

					if (info.offTime.hour == oldInfo.onHour
							&& info.offTime.minute == oldInfo.onMin
							&& info.offTime.second == oldInfo.onSec) {
						return true;
					}
				}

				if (oldInfo.weeks[CommonUnit.getWeekByDate() + 1 == 7 ? 0
						: CommonUnit.getWeekByDate() + 1] == 1) {

					if (info.offTime.day == CommonUnit
							.getDayByMill(System.currentTimeMillis()))
						continue;

					if (info.offTime.hour == oldInfo.onHour
							&& info.offTime.minute == oldInfo.onMin
							&& info.offTime.second == oldInfo.onSec) {
						return true;
					}
				}
			}

			for (SpminiCycleTimer oldInfo : mControldDevice
					.getSpMiniCycleTaskList()) {

				if (oldInfo.weeks[CommonUnit.getWeekByDate()] == 1) {

					// A cycle's start time is the on moment matched against this timer's off time.
					if (info.offTime.hour == oldInfo.startHour
							&& info.offTime.minute == oldInfo.startMinute
							&& info.offTime.second == oldInfo.startSecond) {
						return true;
					}
				}

				if (oldInfo.weeks[CommonUnit.getWeekByDate() + 1 == 7 ? 0
						: CommonUnit.getWeekByDate() + 1] == 1) {

					if (info.offTime.day == CommonUnit
							.getDayByMill(System.currentTimeMillis()))
						continue;

					if (info.offTime.hour == oldInfo.startHour
							&& info.offTime.minute == oldInfo.startMinute
							&& info.offTime.second == oldInfo.startSecond) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Checks a new periodic task against existing schedules, using the periodic tasks supplied by
	 * the caller rather than the device's own list. Each half is checked only when its hour,
	 * minute and second are within 0–23, 0–59 and 0–59, so an out-of-range value acts as an unset
	 * half. currtTime is the weekday index of today.
	 */
	public static boolean checkExistSameTime(SpminiPeriodicTaskInfo info, ArrayList<SpminiPeriodicTaskInfo> timerPeriodicTaskInfoList,
			ManageDevice mControldDevice, int currtTime) {

		if (info.onHour >= 0 && info.onHour < 24
				&& info.onMin >= 0 && info.onMin < 60
				&& info.onSec >= 0 && info.onSec < 60) {

			for (BLSP2TimerTaskInfo oldInfo : mControldDevice.getSpminiInfo().timerTaskList) {

				// When the task runs today, a one-shot off at the same time clashes only if its
				// day-of-month equals today's.
				if (info.weeks[currtTime] == 1) {

					if (info.onHour == oldInfo.offTime.hour
							&& info.onMin == oldInfo.offTime.minute
							&& info.onSec == oldInfo.offTime.second
							&& oldInfo.offTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						return true;
					}
				}

				// Tomorrow's index wraps from 6 to 0. A one-shot timer at the same time but dated
				// today is skipped with continue, since only today's run could meet it.
				if (info.weeks[currtTime + 1 == 7 ? 0 : currtTime + 1] == 1) {

					if (info.onHour == oldInfo.offTime.hour
							&& info.onMin == oldInfo.offTime.minute
							&& info.onSec == oldInfo.offTime.second
							&& oldInfo.offTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						continue;
					}

					// Here the one-shot's date is not compared with tomorrow, so any date other
					// than today's day-of-month counts. For example, with today the 14th, an off
					// at 07:00:00 on the 15th or the 20th both clash with a 07:00:00 on.
					if (info.onHour == oldInfo.offTime.hour
							&& info.onMin == oldInfo.offTime.minute
							&& info.onSec == oldInfo.offTime.second) {
						return true;
					}
				}
			}

			// Periodic and cycle schedules clash when their times match and querySameWeekDay finds
			// a shared active day.
			for (SpminiPeriodicTaskInfo oldInfo : timerPeriodicTaskInfoList) {

				if (info.onHour == oldInfo.offHour
						&& info.onMin == oldInfo.offMin
						&& info.onSec == oldInfo.offSec
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currtTime)) {
					return true;
				}
			}

			for (SpminiCycleTimer oldInfo : mControldDevice
					.getSpMiniCycleTaskList()) {

				if (info.onHour == oldInfo.endHour
						&& info.onMin == oldInfo.endMinute
						&& info.onSec == oldInfo.endSecond
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currtTime)) {
					return true;
				}
			}
		}
		
		
		// The off half mirrors the on half against existing on and start times, and is checked
		// even when the on half was out of range.
		if (info.offHour >= 0 && info.offHour < 24
				&& info.offMin >= 0 && info.offMin < 60
				&& info.offSec >= 0 && info.offSec < 60) {
		
			for (BLSP2TimerTaskInfo oldInfo : mControldDevice.getSpminiInfo().timerTaskList) {

				if (info.weeks[currtTime] == 1) {

					if (info.offHour == oldInfo.onTime.hour
							&& info.offMin == oldInfo.onTime.minute
							&& info.offSec == oldInfo.onTime.second
							&& oldInfo.onTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						return true;
					}
				}

				if (info.weeks[currtTime + 1 == 7 ? 0 : currtTime + 1] == 1) {

					if (info.offHour == oldInfo.onTime.hour
							&& info.offMin == oldInfo.onTime.minute
							&& info.offSec == oldInfo.onTime.second
							&& oldInfo.onTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						continue;
					}

					if (info.offHour == oldInfo.onTime.hour
							&& info.offMin == oldInfo.onTime.minute
							&& info.offSec == oldInfo.onTime.second) {
						return true;
					}
				}
			}

			for (SpminiPeriodicTaskInfo oldInfo : timerPeriodicTaskInfoList) {

				if (info.offHour == oldInfo.onHour
						&& info.offMin == oldInfo.onMin
						&& info.offSec == oldInfo.onSec
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currtTime)) {
					return true;
				}
			}

			for (SpminiCycleTimer oldInfo : mControldDevice
					.getSpMiniCycleTaskList()) {

				if (info.offHour == oldInfo.startHour
						&& info.offMin == oldInfo.startMinute
						&& info.offSec == oldInfo.startSecond
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currtTime)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same checks as the periodic overload above, but the existing periodic tasks are read from
	 * the device instead of from a list the caller passes in.
	 */
	public static boolean checkExistSamePeriodTime(SpminiPeriodicTaskInfo info,
			ManageDevice mControldDevice, int currtTime) {

		if (info.onHour >= 0 && info.onHour < 24
				&& info.onMin >= 0 && info.onMin < 60
				&& info.onSec >= 0 && info.onSec < 60) {
		
			for (BLSP2TimerTaskInfo oldInfo : mControldDevice.getSpminiInfo().timerTaskList) {

				if (info.weeks[currtTime] == 1) {

					if (info.onHour == oldInfo.offTime.hour
							&& info.onMin == oldInfo.offTime.minute
							&& info.onSec == oldInfo.offTime.second
							&& oldInfo.offTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						return true;
					}
				}

				if (info.weeks[currtTime + 1 == 7 ? 0 : currtTime + 1] == 1) {

					if (info.onHour == oldInfo.offTime.hour
							&& info.onMin == oldInfo.offTime.minute
							&& info.onSec == oldInfo.offTime.second
							&& oldInfo.offTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						continue;
					}

					if (info.onHour == oldInfo.offTime.hour
							&& info.onMin == oldInfo.offTime.minute
							&& info.onSec == oldInfo.offTime.second) {
						return true;
					}
				}
			}

			for (SpminiPeriodicTaskInfo oldInfo : mControldDevice
					.getSpminiInfo().periodicTaskList) {

				if (info.onHour == oldInfo.offHour
						&& info.onMin == oldInfo.offMin
						&& info.onSec == oldInfo.offSec
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currtTime)) {
					return true;
				}
			}

			for (SpminiCycleTimer oldInfo : mControldDevice
					.getSpMiniCycleTaskList()) {

				if (info.onHour == oldInfo.endHour
						&& info.onMin == oldInfo.endMinute
						&& info.onSec == oldInfo.endSecond
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currtTime)) {
					return true;
				}
			}
		}
		
		
		if (info.offHour >= 0 && info.offHour < 24
				&& info.offMin >= 0 && info.offMin < 60
				&& info.offSec >= 0 && info.offSec < 60) {
		
			for (BLSP2TimerTaskInfo oldInfo : mControldDevice.getSpminiInfo().timerTaskList) {

				if (info.weeks[currtTime] == 1) {

					if (info.offHour == oldInfo.onTime.hour
							&& info.offMin == oldInfo.onTime.minute
							&& info.offSec == oldInfo.onTime.second
							&& oldInfo.onTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						return true;
					}
				}

				if (info.weeks[currtTime + 1 == 7 ? 0 : currtTime + 1] == 1) {

					if (info.offHour == oldInfo.onTime.hour
							&& info.offMin == oldInfo.onTime.minute
							&& info.offSec == oldInfo.onTime.second
							&& oldInfo.onTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						continue;
					}

					if (info.offHour == oldInfo.onTime.hour
							&& info.offMin == oldInfo.onTime.minute
							&& info.offSec == oldInfo.onTime.second) {
						return true;
					}
				}
			}

			for (SpminiPeriodicTaskInfo oldInfo : mControldDevice
					.getSpminiInfo().periodicTaskList) {

				if (info.offHour == oldInfo.onHour
						&& info.offMin == oldInfo.onMin
						&& info.offSec == oldInfo.onSec
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currtTime)) {
					return true;
				}
			}

			for (SpminiCycleTimer oldInfo : mControldDevice
					.getSpMiniCycleTaskList()) {

				if (info.offHour == oldInfo.startHour
						&& info.offMin == oldInfo.startMinute
						&& info.offSec == oldInfo.startSecond
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currtTime)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks a new cycle timer: its start time is treated as an on moment and its end time as an
	 * off moment. Each is checked only when it is within 0–23, 0–59 and 0–59.
	 */
	public static boolean checkExistSameTime(SpminiCycleTimer info,
			ManageDevice mControldDevice, int currTime) {

		if (info.startHour >= 0 && info.startHour < 24
				&& info.startMinute >= 0 && info.startMinute < 60
				&& info.startSecond >= 0 && info.startSecond < 60) {

			// One-shot timers are matched with the same today and tomorrow day-of-month rule used
			// for periodic tasks.
			for (BLSP2TimerTaskInfo oldInfo : mControldDevice.getSpminiInfo().timerTaskList) {

				if (info.weeks[currTime] == 1) {

					if (info.startHour == oldInfo.offTime.hour
							&& info.startMinute == oldInfo.offTime.minute
							&& info.startSecond == oldInfo.offTime.second
							&& oldInfo.offTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						return true;
					}
				}

				if (info.weeks[currTime + 1 == 7 ? 0 : currTime + 1] == 1) {

					if (info.startHour == oldInfo.offTime.hour
							&& info.startMinute == oldInfo.offTime.minute
							&& info.startSecond == oldInfo.offTime.second
							&& oldInfo.offTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						continue;
					}

					if (info.startHour == oldInfo.offTime.hour
							&& info.startMinute == oldInfo.offTime.minute
							&& info.startSecond == oldInfo.offTime.second) {
						return true;
					}
				}
			}

			for (SpminiPeriodicTaskInfo oldInfo : mControldDevice
					.getSpminiInfo().periodicTaskList) {

				if (info.startHour == oldInfo.offHour
						&& info.startMinute == oldInfo.offMin
						&& info.startSecond == oldInfo.offSec
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currTime)) {
					return true;
				}
			}

			for (SpminiCycleTimer oldInfo : mControldDevice
					.getSpMiniCycleTaskList()) {

				// A cycle's start matches another cycle's end, never start with start.
				if (info.startHour == oldInfo.endHour
						&& info.startMinute == oldInfo.endMinute
						&& info.startSecond == oldInfo.endSecond
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currTime)) {
					return true;
				}
			}
		}
		
		
		
		// End-time checks run independently of whether the start time was in range.
		if (info.endHour >= 0 && info.endHour < 24
				&& info.endMinute >= 0 && info.endMinute < 60
				&& info.endSecond >= 0 && info.endSecond < 60) {

			for (BLSP2TimerTaskInfo oldInfo : mControldDevice.getSpminiInfo().timerTaskList) {

				if (info.weeks[currTime] == 1) {

					if (info.endHour == oldInfo.onTime.hour
							&& info.endMinute == oldInfo.onTime.minute
							&& info.endSecond == oldInfo.onTime.second
							&& oldInfo.onTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						return true;
					}
				}

				if (info.weeks[currTime + 1 == 7 ? 0 : currTime + 1] == 1) {

					if (info.endHour == oldInfo.onTime.hour
							&& info.endMinute == oldInfo.onTime.minute
							&& info.endSecond == oldInfo.onTime.second
							&& oldInfo.onTime.day == CommonUnit
									.getDayByMill(System.currentTimeMillis())) {
						continue;
					}

					if (info.endHour == oldInfo.onTime.hour
							&& info.endMinute == oldInfo.onTime.minute
							&& info.endSecond == oldInfo.onTime.second) {
						return true;
					}
				}
			}

			for (SpminiPeriodicTaskInfo oldInfo : mControldDevice
					.getSpminiInfo().periodicTaskList) {

				if (info.endHour == oldInfo.onHour
						&& info.endMinute == oldInfo.onMin
						&& info.endSecond == oldInfo.onSec
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currTime)) {
					return true;
				}
			}

			for (SpminiCycleTimer oldInfo : mControldDevice
					.getSpMiniCycleTaskList()) {

				if (info.endHour == oldInfo.startHour
						&& info.endMinute == oldInfo.startMinute
						&& info.endSecond == oldInfo.startSecond
						&& querySameWeekDay(info.weeks, oldInfo.weeks, currTime)) {
					return true;
				}
			}
		}

		return false;
	}

	// true if both schedules share a weekday, or a one-shot schedule falls on a day the other runs
	private static boolean querySameWeekDay(int[] weekDays1,
			int[] weekDays2, int nowDay) {
		// The loop runs over weekDays1's length, so weekDays2 must be at least as long. For
		// example, {0,1,0,0,0,0,0} and {0,1,1,0,0,0,0} share index 1 and return true here.
		for (int i = 0; i < weekDays1.length; i++) {
			if (weekDays1[i] == weekDays2[i] && weekDays1[i] == 1) {
				return true;
			}
		}

		// With both arrays all zero, both entries at nowDay are 0, so two non-repeating schedules
		// always count as sharing a day.
		if (weekDays1[nowDay] == weekDays2[nowDay]
				&& CommonUnit.checkTimerNever(weekDays1)
				&& CommonUnit.checkTimerNever(weekDays2)) {
			return true;
		} else if (weekDays1[nowDay] == 1
				&& CommonUnit.checkTimerNever(weekDays2)) {
			return true;
		} else if (weekDays2[nowDay] == 1
				&& CommonUnit.checkTimerNever(weekDays1)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true when the delay timer's moment lies strictly inside the window of any enabled
	 * anti-theft entry, with start and end at minute precision. An empty anti-theft list returns
	 * false at once.
	 */
	public static boolean isDelayInRandomTime(BLSP2TimerTaskInfo info,
			ManageDevice mControldDevice) {
		if (!mControldDevice.getSpMiniAntiTheftTimeList().isEmpty()) {

			for (AntiTheftTimeInfo oldInfo : mControldDevice
					.getSpMiniAntiTheftTimeList()) {

				if (oldInfo.enable == 1) {
					long delayTime = 0;

					// When both halves are enabled, the off time assigned next overwrites the on
					// time, so only the off moment is tested.
					if (info.onEnable == 1) {
						delayTime = CommonUnit.changeDataToMill(
								info.onTime.year, info.onTime.month,
								info.onTime.day, info.onTime.hour,
								info.onTime.minute, info.onTime.second);
					}

					if (info.offEnable == 1) {
						delayTime = CommonUnit.changeDataToMill(
								info.offTime.year, info.offTime.month,
								info.offTime.day, info.offTime.hour,
								info.offTime.minute, info.offTime.second);
					}

					// Neither half enabled leaves delayTime at 0, and this entry is skipped.
					if (delayTime == 0)
						continue;
					// A non-repeating window is placed at its next occurrence, judged against the
					// device's module time rather than the phone clock.
					if (checkTimerNever(oldInfo.weeks)) {

						// A start later than the end in seconds-of-day means the window crosses
						// midnight. For example, 22:00 to 06:00 gives 79200 > 21600.
						if ((oldInfo.startHour * 3600 + oldInfo.startMin * 60) > (oldInfo.endHour
								* 3600 + oldInfo.endtMin * 60)) {
							// If the start is still ahead of the device's current time of day, the
							// window begins today.
							if ((oldInfo.startHour * 3600 + oldInfo.startMin * 60) > (mControldDevice
									.getSpminiInfo().moduleTime.hour * 3600
									+ mControldDevice.getSpminiInfo().moduleTime.minute
									* 60 + mControldDevice.getSpminiInfo().moduleTime.second)) {
								// For the 22:00–06:00 example with the device at 20:00 (72000 <
								// 79200), the bounds are today 22:00 and tomorrow 06:00.
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMin, 0, 0);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endtMin, 0, 1);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								} else {
									continue;
								}
							} else {
								// The start has already passed, so the window is shifted one day:
								// tomorrow's start to the day after's end.
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMin, 0, 1);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endtMin, 0, 2);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								} else {
									continue;
								}
							}
						} else {
							// A window within one day runs from start to end on the same day,
							// today if the start is still ahead, otherwise tomorrow.
							if ((oldInfo.startHour * 3600 + oldInfo.startMin * 60) > (mControldDevice
									.getSpminiInfo().moduleTime.hour * 3600
									+ mControldDevice.getSpminiInfo().moduleTime.minute
									* 60 + mControldDevice.getSpminiInfo().moduleTime.second)) {
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMin, 0, 0);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endtMin, 0, 0);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								} else {
									continue;
								}
							} else {
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMin, 0, 1);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endtMin, 0, 1);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								} else {
									continue;
								}
							}
						}

					} else {

						// For a repeating window active today, today's window is tested only if
						// its start is still ahead of the device time. A window already under way
						// today is not considered.
						if (oldInfo.weeks[CommonUnit.getWeekByDate()] == 1) {
							if ((oldInfo.startHour * 3600 + oldInfo.startMin * 60) > (mControldDevice
									.getSpminiInfo().moduleTime.hour * 3600
									+ mControldDevice.getSpminiInfo().moduleTime.minute
									* 60 + mControldDevice.getSpminiInfo().moduleTime.second)) {
								if ((oldInfo.startHour * 3600 + oldInfo.startMin * 60) > (oldInfo.endHour
										* 3600 + oldInfo.endtMin * 60)) {
									long minTime = getTime(oldInfo.startHour,
											oldInfo.startMin, 0, 0);
									long maxTime = getTime(oldInfo.endHour,
											oldInfo.endtMin, 0, 1);

									if (delayTime > minTime
											&& delayTime < maxTime) {
										return true;
									}
								} else {
									long minTime = getTime(oldInfo.startHour,
											oldInfo.startMin, 0, 0);
									long maxTime = getTime(oldInfo.endHour,
											oldInfo.endtMin, 0, 0);

									if (delayTime > minTime
											&& delayTime < maxTime) {
										return true;
									}
								}
							}
						}

						// Tomorrow's window is also tested when tomorrow's weekday is selected, so
						// a task active on both days gets two chances to match.
						if (oldInfo.weeks[CommonUnit.getWeekByDate() + 1 == 7 ? 0
								: CommonUnit.getWeekByDate() + 1] == 1) {

							if ((oldInfo.startHour * 3600 + oldInfo.startMin * 60) > (oldInfo.endHour
									* 3600 + oldInfo.endtMin * 60)) {
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMin, 0, 1);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endtMin, 0, 2);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								}
							} else {
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMin, 0, 1);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endtMin, 0, 1);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								}
							}
						}
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Same placement logic as isDelayInRandomTime, applied to enabled cycle timers with second
	 * precision. An empty cycle list returns false.
	 */
	public static boolean isDelayInCircleTime(BLSP2TimerTaskInfo info,
			ManageDevice mControldDevice) {

		if (!mControldDevice.getSpMiniCycleTaskList().isEmpty()) {
			
			for (SpminiCycleTimer oldInfo : mControldDevice
					.getSpMiniCycleTaskList()) {

				if (oldInfo.enable == 1) {

					long delayTime = 0;
					if (info.onEnable == 1) {

						delayTime = CommonUnit.changeDataToMill(
								info.onTime.year, info.onTime.month,
								info.onTime.day, info.onTime.hour,
								info.onTime.minute, info.onTime.second);

					}

					if (info.offEnable == 1) {
						delayTime = CommonUnit.changeDataToMill(
								info.offTime.year, info.offTime.month,
								info.offTime.day, info.offTime.hour,
								info.offTime.minute, info.offTime.second);
					}

					if (delayTime == 0)
						continue;
					// A non-repeating cycle timer is placed at its next occurrence from the
					// device's current time of day.
					if (checkTimerNever(oldInfo.weeks)) {

						// Start greater than end in seconds-of-day marks a cycle that runs past
						// midnight into the next day.
						if ((oldInfo.startHour * 3600 + oldInfo.startMinute
								* 60 + oldInfo.startSecond) > (oldInfo.endHour
								* 3600 + oldInfo.endMinute * 60 + oldInfo.endSecond)) {
							if ((oldInfo.startHour * 3600
									+ oldInfo.startMinute * 60 + oldInfo.startSecond) > (mControldDevice
									.getSpminiInfo().moduleTime.hour * 3600
									+ mControldDevice.getSpminiInfo().moduleTime.minute
									* 60 + mControldDevice.getSpminiInfo().moduleTime.second)) {
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMinute, oldInfo.startSecond, 0);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endMinute, oldInfo.endSecond, 1);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								} else {
									continue;
								}
							} else {
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMinute, oldInfo.startSecond, 1);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endMinute, oldInfo.endSecond, 2);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								} else {
									continue;
								}
							}
						} else {
							if ((oldInfo.startHour * 3600
									+ oldInfo.startMinute * 60 + oldInfo.startSecond) > (mControldDevice
									.getSpminiInfo().moduleTime.hour * 3600
									+ mControldDevice.getSpminiInfo().moduleTime.minute
									* 60 + mControldDevice.getSpminiInfo().moduleTime.second)) {
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMinute, oldInfo.startSecond, 0);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endMinute, oldInfo.endSecond, 0);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								} else {
									continue;
								}
							} else {
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMinute, oldInfo.startSecond, 1);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endMinute, oldInfo.endSecond, 1);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								} else {
									continue;
								}
							}
						}

					} else {

						// Today's occurrence counts only while its start is still ahead of the
						// device's clock.
						if (oldInfo.weeks[CommonUnit.getWeekByDate()] == 1) {
							if ((oldInfo.startHour * 3600
									+ oldInfo.startMinute * 60 + oldInfo.startSecond) > (mControldDevice
									.getSpminiInfo().moduleTime.hour * 3600
									+ mControldDevice.getSpminiInfo().moduleTime.minute
									* 60 + mControldDevice.getSpminiInfo().moduleTime.second)) {
								if ((oldInfo.startHour * 3600
										+ oldInfo.startMinute * 60 + oldInfo.startSecond) > (oldInfo.endHour
										* 3600 + oldInfo.endMinute * 60 + oldInfo.endSecond)) {
									long minTime = getTime(oldInfo.startHour,
											oldInfo.startMinute, oldInfo.startSecond, 0);
									long maxTime = getTime(oldInfo.endHour,
											oldInfo.endMinute, oldInfo.endSecond, 1);

									if (delayTime > minTime
											&& delayTime < maxTime) {
										return true;
									}
								} else {
									long minTime = getTime(oldInfo.startHour,
											oldInfo.startMinute, oldInfo.startSecond, 0);
									long maxTime = getTime(oldInfo.endHour,
											oldInfo.endMinute, oldInfo.endSecond, 0);

									if (delayTime > minTime
											&& delayTime < maxTime) {
										return true;
									}
								}
							}
						}

						// Tomorrow's occurrence is built with day offsets 1 and 2 for a
						// midnight-crossing cycle, or 1 and 1 otherwise.
						if (oldInfo.weeks[CommonUnit.getWeekByDate() + 1 == 7 ? 0
								: CommonUnit.getWeekByDate() + 1] == 1) {

							if ((oldInfo.startHour * 3600
									+ oldInfo.startMinute * 60 + oldInfo.startSecond) > (oldInfo.endHour
									* 3600 + oldInfo.endMinute * 60 + oldInfo.endSecond)) {
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMinute, oldInfo.startSecond, 1);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endMinute, oldInfo.endSecond, 2);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								}
							} else {
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMinute, oldInfo.startSecond, 1);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endMinute, oldInfo.endSecond, 1);

								if (delayTime > minTime && delayTime < maxTime) {
									return true;
								}
							}
						}
					}
				}
			}
		} else {
			return false;
		}

		return false;
	}

	// today's date at the given time of day, shifted by addDay days
	private static long getTime(int hour, int min, int second, int addDay) {
		// Starts from the phone's current instant, so the millisecond field is kept from it and
		// only hour, minute and second are replaced.
		Calendar calender = Calendar.getInstance();
		calender.set(Calendar.HOUR_OF_DAY, hour);
		calender.set(Calendar.MINUTE, min);
		calender.set(Calendar.SECOND, second);
		// The day is added after the time is set; Calendar normalises the result, so getTime(6, 0,
		// 0, 1) on the last day of a month gives 06:00 on the first of the next month.
		calender.add(Calendar.DAY_OF_MONTH, addDay);
		return calender.getTimeInMillis();
	}

	/**
	 * Returns true when a periodic task's on moment, placed tomorrow, lies strictly inside
	 * tomorrow's window of an enabled cycle timer. Only the on half is checked, and only when both
	 * schedules are non-repeating and the task's onTimeDone is 0.
	 */
	public static boolean isPeriodInCircleTime(SpminiPeriodicTaskInfo info,
			ManageDevice mControldDevice, int currTime) {

		if (!mControldDevice.getSpMiniCycleTaskList().isEmpty()) {
			for (SpminiCycleTimer oldInfo : mControldDevice
					.getSpMiniCycleTaskList()) {

				// Both the cycle timer and the periodic task must be enabled; otherwise this cycle
				// is skipped.
				if (oldInfo.enable == 1 && info.enable == 1) {

					long delayTime = 0;

					if (info.onHour >= 0 && info.onHour < 24
							&& info.onMin >= 0 && info.onMin < 60
							&& info.onSec >= 0 && info.onSec < 60) {

						// The periodic moment is always placed tomorrow, matching the cycle window
						// built below with offsets 1 and 2.
						delayTime = getTime(info.onHour, info.onMin, info.onSec, 1);

						if (checkTimerNever(oldInfo.weeks)
								&& checkTimerNever(info.weeks)) {

							if (info.onTimeDone == 0) {

								// The window runs from tomorrow's start to the end on the day
								// after. For a cycle that ends the same day, this makes it span
								// more than a day.
								long minTime = getTime(oldInfo.startHour,
										oldInfo.startMinute, oldInfo.startSecond, 1);
								long maxTime = getTime(oldInfo.endHour,
										oldInfo.endMinute, oldInfo.endSecond, 2);

								if (delayTime > minTime
										&& delayTime < maxTime) {
									return true;
								}
							}
						}
					}
				}
			}
			// Reached when no cycle matched, including when the on time is out of range.
			return false;
		} else {
			return false;
		}
	}

	// true when no weekday is selected, i.e. the timer does not repeat
	private static boolean checkTimerNever(int[] week) {
		// The array is scanned for any selected day; an empty array returns true.
		for (int i : week) {
			if (i == 1) {
				return false;
			}
		}

		return true;
	}
}
