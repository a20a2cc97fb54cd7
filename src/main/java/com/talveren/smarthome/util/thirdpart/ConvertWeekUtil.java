package com.talveren.smarthome.util.thirdpart;

import java.util.TimeZone;

/**
 * Converts weekday flags between the phone's order (index 0 Sunday ... 6 Saturday, as
 * CommonUtil.getWeekByDate) and the device's order (index 0 Monday ... 6 Sunday), optionally moving each day by the
 * number of days a time moved when shifted between device and phone time.
 */
public class ConvertWeekUtil {

	public static int[] getNewWeeksFromDeviceToPhone(int[] weeks) {
		return getNewWeeksFromDeviceToPhone(weeks, 0);
	}

	/** diffDay: device-side day minus phone-side day of the same moment. */
	public static int[] getNewWeeksFromDeviceToPhone(int[] weeks, int diffDay) {
		int[] phone = new int[7];
		if (weeks == null) return phone;
		for (int i = 0; i < 7 && i < weeks.length; i++) {
			// device day i (Monday first) is phone day i + 1 (Sunday first), then moved back diffDay
			phone[Math.floorMod(i + 1 - diffDay, 7)] = weeks[i];
		}
		return phone;
	}

	public static int[] getNewWeeksFromPhoneToDevice(int[] weeks) {
		return getNewWeeksFromPhoneToDevice(weeks, 0);
	}

	/** diffDay: device-side day minus phone-side day; the inverse of getNewWeeksFromDeviceToPhone. */
	public static int[] getNewWeeksFromPhoneToDevice(int[] weeks, int diffDay) {
		int[] device = new int[7];
		if (weeks == null) return device;
		for (int i = 0; i < 7 && i < weeks.length; i++) {
			device[Math.floorMod(i - 1 + diffDay, 7)] = weeks[i];
		}
		return device;
	}

	/** Calendar days from the local date of time2 to the local date of time1. */
	public static int getDiffDay(long time1, long time2) {
		return (int) (localDay(time1) - localDay(time2));
	}

	private static long localDay(long time) {
		return Math.floorDiv(time + TimeZone.getDefault().getOffset(time), 24L * 60 * 60 * 1000);
	}
}
