package com.talveren.common.util;

import android.util.Log;

/**
 * App log with the tags of its subsystems; off when enabled is false.
 */
public class LogUtil {
	public static final String LOGIN = "login", SCANLIST = "scanlist", REMOTE = "remote",
			GETDEVICESTATEFROMSERVER = "getdevicestatefromserver";
	public static boolean enabled = true;

	private static void log(int level, String tag, Object msg, Throwable t) {
		if (enabled) {
			Log.println(level, String.valueOf(tag), msg + (t == null ? "" : "\n" + Log.getStackTraceString(t)));
		}
	}

	public static void v(String tag, Object msg) {
		log(Log.VERBOSE, tag, msg, null);
	}

	public static void d(String tag, Object msg) {
		log(Log.DEBUG, tag, msg, null);
	}

	public static void i(String tag, Object msg) {
		log(Log.INFO, tag, msg, null);
	}

	public static void i(String tag, Object msg, Throwable t) {
		log(Log.INFO, tag, msg, t);
	}

	public static void e(String tag, Object msg) {
		log(Log.ERROR, tag, msg, null);
	}

	public static void e(String tag, Object msg, Throwable t) {
		log(Log.ERROR, tag, msg, t);
	}
}
