package com.talveren.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talveren.common.api.entity.ApiUrlsEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers of the app: toasts, dates and times, hex strings, language and network checks.
 */
public class CommonUtil {
	/** Broadlink cloud district filled into the %1$s of its urls. */
	public static String district = "cn";

	public static void toastShow(final Context context, final CharSequence text) {
		if (context == null || text == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void toastShow(Context context, int resId) {
		if (context != null) {
			toastShow(context, context.getString(resId));
		}
	}

	public static void toActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static Calendar cal(long mill) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mill);
		return c;
	}

	/** Today at hour:min:00. */
	public static long changeDataToMill(int hour, int min) {
		return changeDataToMill(hour, min, 0);
	}

	/** Today at hour:min:second. */
	public static long changeDataToMill(int hour, int min, int second) {
		Calendar c = Calendar.getInstance();
		return changeDataToMill(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), hour, min, second);
	}

	/** month 1..12 */
	public static long changeDataToMill(int year, int month, int day, int hour, int min) {
		return changeDataToMill(year, month, day, hour, min, 0);
	}

	/** month 1..12 */
	public static long changeDataToMill(int year, int month, int day, int hour, int min, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, min, second);
		return c.getTimeInMillis();
	}

	public static int getYearByMill(long mill) {
		return cal(mill).get(Calendar.YEAR);
	}

	/** 1..12 */
	public static int getMonthByMill(long mill) {
		return cal(mill).get(Calendar.MONTH) + 1;
	}

	public static int getDayByMill(long mill) {
		return cal(mill).get(Calendar.DAY_OF_MONTH);
	}

	public static int getHourByMill(long mill) {
		return cal(mill).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinByMill(long mill) {
		return cal(mill).get(Calendar.MINUTE);
	}

	public static int getSecondByMill(long mill) {
		return cal(mill).get(Calendar.SECOND);
	}

	/** Day of week, Sunday 0 .. Saturday 6. */
	public static int getWeekDayByMill(long mill) {
		return cal(mill).get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static int getWeekByDate() {
		return getWeekDayByMill(System.currentTimeMillis());
	}

	public static int getWeekByDate_tomorrow() {
		return (getWeekByDate() + 1) % 7;
	}

	public static int getYear() {
		return getYearByMill(System.currentTimeMillis());
	}

	public static int getMonth() {
		return getMonthByMill(System.currentTimeMillis());
	}

	public static int getDay() {
		return getDayByMill(System.currentTimeMillis());
	}

	public static int getPhoneHour() {
		return getHourByMill(System.currentTimeMillis());
	}

	public static int getPhoneMin() {
		return getMinByMill(System.currentTimeMillis());
	}

	public static int getPhoneSeconds() {
		return getSecondByMill(System.currentTimeMillis());
	}

	public static String toTime(int hour, int min) {
		return String.format(Locale.US, "%02d:%02d", hour, min);
	}

	public static String toTime(int hour, int min, int second) {
		return String.format(Locale.US, "%02d:%02d:%02d", hour, min, second);
	}

	/** A module clock as HH:mm: it keeps the phone's zone, the one its timers are set in and compared with. */
	public static String getCurrentZoneHour(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/** true when no weekday is set (a one-time timer). */
	public static boolean checkTimerNever(int[] week) {
		for (int w : week) {
			if (w != 0) {
				return false;
			}
		}
		return true;
	}

	public static String parseData(byte[] data) {
		return bytesToHexString(data);
	}

	public static String bytesToHexString(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static byte[] parseStringToByte(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}

	/** A hex string as a number. */
	public static int parseString2Int(String hex) {
		return Integer.parseInt(hex, 16);
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}

	public static boolean isZh_TW(Context context) {
		Locale l = context.getResources().getConfiguration().locale;
		return l.getLanguage().equals("zh") && l.getCountry().equals("TW");
	}

	public static boolean isZh_HK(Context context) {
		Locale l = context.getResources().getConfiguration().locale;
		return l.getLanguage().equals("zh") && l.getCountry().equals("HK");
	}

	/** The phone's language as the servers take it. */
	public static String isWhichLang(Context context) {
		return isZh(context) ? (isZh_TW(context) || isZh_HK(context) ? "zh_TW" : "zh_CN") : "en";
	}

	public static String getDistrictUrl(String url) {
		return ApiUrlsEntity.local(String.format(url, district));
	}

	public static boolean isWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo p : list) {
				if (p.processName.equals(context.getPackageName())) {
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static boolean isUrl(String url) {
		return url != null && Pattern.matches("^(https?|rtsp|mms)://[^\\s/$.?#].[^\\s]*$", url.trim());
	}

	/** Distance in meters between two points given in degrees. */
	public static double getLocationDistance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
	}

	/** Bytes a timer name may take: 16, or 15 when it holds multibyte characters (three bytes each). */
	public static int getAcTimerNameLen(String name) {
		return name.length() == name.getBytes().length ? 16 : 15;
	}

	/** Bytes a device name may take: 32, or 30 when it holds multibyte characters (three bytes each). */
	public static int getDeviceNameLen(String name) {
		return name.length() == name.getBytes().length ? 32 : 30;
	}

	public static List<String> stringsToList(String[] items) {
		return new ArrayList<String>(Arrays.asList(items));
	}

	/** A copy by serialization; the source itself when it can't be serialized. */
	@SuppressWarnings("unchecked")
	public static <T> T deepCopy(T src) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(src);
		out.close();
		return (T) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
	}
}
