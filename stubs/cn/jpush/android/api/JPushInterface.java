// Stand-in for the JPush SDK: no push service here; it only keeps whether push was stopped.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean sStopped;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}
}
