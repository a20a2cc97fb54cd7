package com.talveren.smarthome.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.talveren.smarthome.R;

import java.util.Random;

public class BLNotificationUtil {

    /**
     * Each call posts a new notification with default sound and vibration. The id comes from an
     * unseeded Random, so calls in the same millisecond do not replace each other.
     */
    public static void showNotification(Context context, String title, String content, PendingIntent pendingIntent) {

        // 获取通知管理器
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 创建通知
        Notification notification = new Notification(R.drawable.icon, null, System.currentTimeMillis());

        // 设置为默认声音
        notification.defaults = Notification.DEFAULT_SOUND;

        // 添加震动
        notification.vibrate = new long[] { 0, 100, 200, 300 };

        notification.setLatestEventInfo(context, title, content, pendingIntent);

        // 获得随机通知id
        int notificationId = new Random().nextInt(Integer.MAX_VALUE);

        // 显示通知
        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Same sound and vibration as showNotification but with no icon, title or content. Pattern
     * {0,100,200,300}: start at once, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
     */
    public static void vibrate(Context context) {
        // 获取通知管理器
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 创建通知
        Notification notification = new Notification();

        // 设置为默认声音
        notification.defaults = Notification.DEFAULT_SOUND;

        // 添加震动
        notification.vibrate = new long[] { 0, 100, 200, 300 };

        // 获得随机通知id
        int notificationId = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);

        // 显示通知
        mNotificationManager.notify(notificationId, notification);
    }
}
