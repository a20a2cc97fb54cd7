// Stand-in for the XG push SDK's settings: keeps the local token that XGPushManager.registerPush made.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {

	static final String PREFS = "xg_push_stand_in", TOKEN = "token";
	static boolean sDebug;

	public static void enableDebug(Context context, boolean debug) {
		sDebug = debug;
	}

	/** The token of the last registration, null before any. */
	public static String getToken(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(TOKEN, null);
	}

	static void log(String msg) {
		if (sDebug) {
			Log.d("XGPush", msg);
		}
	}
}
