package com.talveren.smarthome.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches an uncaught exception, writes its stack trace to a log file in the log folder, then
 * hands it on to the previous handler.
 */
public class CrashHandlerUtil implements Thread.UncaughtExceptionHandler {
	private static final CrashHandlerUtil INSTANCE = new CrashHandlerUtil();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	private String mLogSavePath;

	public static CrashHandlerUtil getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setLogSavePath(String path) {
		mLogSavePath = path;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveLog(ex);
		if (mDefaultHandler != null) mDefaultHandler.uncaughtException(thread, ex);
	}

	private void saveLog(Throwable ex) {
		if (mLogSavePath == null || mLogSavePath.length() == 0) return;
		try {
			File dir = new File(mLogSavePath);
			dir.mkdirs();
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name)));
			pw.println(mContext != null ? mContext.getPackageName() : "");
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
