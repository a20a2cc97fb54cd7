/*
 * Posts status-bar notifications that play the default sound and vibrate. Each call picks a random
 * id, so new notifications appear beside earlier ones instead of replacing them.
 */
package com.talveren.smarthome.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.talveren.smarthome.R;

import java.util.Random;

public class BLNotification {

    public static void showNotification(Context context, String title, String msg, PendingIntent pendingIntent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ticker text is null, so only the icon, title and message appear.
        Notification noti = new Notification(R.drawable.icon, null, System.currentTimeMillis());
        noti.defaults = Notification.DEFAULT_SOUND;
        // The pattern alternates off and on times in milliseconds: start at once, vibrate 100,
        // pause 200, vibrate 300.
        long[] vibrate = { 0, 100, 200, 300 };
        noti.vibrate = vibrate;
        noti.setLatestEventInfo(context, title, msg, pendingIntent);
        // The id ranges from 0 to 2147483646.
        int id = new Random().nextInt(0x7fffffff);
        mNotificationManager.notify(id, noti);
    }

    public static void vibrate(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This notification has no icon or content and only carries sound and vibration.
        Notification noti = new Notification();
        noti.defaults = Notification.DEFAULT_SOUND;
        long[] vibrate = { 0, 100, 200, 300 };
        noti.vibrate = vibrate;
        int id = new Random(System.currentTimeMillis()).nextInt(0x7fffffff);
        mNotificationManager.notify(id, noti);
    }

}
