// Stand-in for the XG push SDK: registration makes a local token and reports it to the callback and the app's receiver; no message comes by itself, deliverTextMessage hands one to the receiver.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	/** Actions the app's XGPushBaseReceiver is registered for in the manifest. */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String token = XGPushConfig.getToken(app);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			app.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE).edit().putString(XGPushConfig.TOKEN, token).commit();
		}
		XGPushConfig.log("registered, token " + token);
		final String t = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(t, 0);
				}
				app.sendBroadcast(new Intent(ACTION_FEEDBACK).setPackage(app.getPackageName()).putExtra("type", "register").putExtra("token", t));
			}
		});
	}

	/** Test hook: delivers a pass-through message to the app's receiver as the push service would. */
	public static void deliverTextMessage(Context context, String title, String content, String customContent) {
		context.sendBroadcast(new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
				.putExtra("title", title).putExtra("content", content).putExtra("custom_content", customContent));
	}
}
