package com.talveren.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talveren.smarthome.R;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A push message that arrives while the app is in the background shows as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@After
	public void tearDown() {
		Screens.stop();
	}

	@Test
	public void pushMessageShowsItsNotification() throws Exception {
		Screens.home();
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
		XGPushManager.deliverTextMessage(app, "Notice", "The filter needs cleaning", null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 3000);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("The filter needs cleaning", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}
}
