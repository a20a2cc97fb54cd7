/*
 * Handles callbacks from the XG push SDK. Notifications that are shown and pass-through text
 * messages are displayed as an in-app alert dialog while the app is in the foreground. Otherwise a
 * shown notification is copied into an XGNotificationEntity and a broadcast is sent, and a text
 * message becomes a system notification. The unregister, tag and click callbacks build a status
 * text and log it. The click and text callbacks also read an optional "key" field from the custom
 * JSON content. The only instance state is the broadcast intent and the last context seen.
 */
package com.talveren.smarthome.recever;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.XGNotificationEntity;
import com.talveren.smarthome.util.BLNotificationUtil;
import com.talveren.smarthome.view.BLAlert;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送广播接收类
 * 
 */
public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";
    /**
     * A single intent, carrying only its action, is reused for every background broadcast from
     * onNotifactionShowedResult.
     */
    private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
    private Context mContext;

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        mContext = context;
        LogUtil.e("push Notifaction content->", "" + notifiShowedRlt.getContent());
        // The foreground check chooses between a dialog over the running app and the background
        // path. The dialog's listener ignores which button was pressed.
        if (CommonUtil.isRunningForeground(context)) {// 判断当前程序是否存在前台运行
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            par.gravity = Gravity.CENTER;
            TextView view = new TextView(context);
            view.setText(notifiShowedRlt.getContent());
            view.setTextColor(context.getResources().getColor(R.color.eair_text_gray));
            view.setLayoutParams(par);
            BLAlert.showAlert(context, R.string.message_push, view, new BLAlert.OnAlertSelectId() {

                @Override
                public void onClick(int whichButton) {

                }
            }, true, false, context.getResources().getString(R.string.yes),
                    context.getResources().getString(R.string.cancel));
        } else {
            // Copies the message ID, title, content, action type and target activity from the SDK
            // result, then stamps the current time.
            XGNotificationEntity notific = new XGNotificationEntity();
            notific.setMsg_id(notifiShowedRlt.getMsgId());
            notific.setTitle(notifiShowedRlt.getTitle());
            notific.setContent(notifiShowedRlt.getContent());
            notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
            notific.setActivity(notifiShowedRlt.getActivity());
            // The pattern gives the local time to the second as a 19-character string, year first.
            notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(Calendar
                            .getInstance()
                            .getTime()));
            // The broadcast carries no extras, so receivers get only the action and not the entity
            // built above.
            context.sendBroadcast(intent);
        }
    }

    // 反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // The SDK reports success as errorCode 0; any other value is appended to the failure text
        // so it appears in the log.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        LogUtil.d(LogTag, text);
    }

    // 设置标签
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // Same rule as onUnregisterResult, with the tag name quoted in the text so the log shows
        // which tag was affected.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        LogUtil.d(LogTag, text);
    }

    // 删除标签
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // Deleting a tag follows the same 0-means-success rule and quoting as setting one.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        LogUtil.d(LogTag, text);
    }

    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被打开
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = null;
        // The action type is compared as a long. Values other than 0 and 2 leave text null, and
        // that null is what gets logged at the end.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Custom content is optional: only a non-empty string is parsed, and only its "key" field
        // is read. Malformed JSON is printed and otherwise ignored, so the final log still runs.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    LogUtil.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(LogTag, text);
    }

    // 注册结果
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Registration success is reported as errorCode 0, and only then is the token read from
        // the result.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 获取透传消息
        String text = ">>>>收到消息:" + message.toString();

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        LogUtil.e("push message content->", "" + text);
        // Parsed the same way as in onNotifactionClickedResult. A JSON error does not stop the
        // message from being shown below.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    LogUtil.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LogUtil.e("customContent", "" + customContent);
        // In the foreground the phone vibrates and the content appears in a dialog. The "" +
        // getContent() concatenation turns a null content into the text "null".
        if (CommonUtil.isRunningForeground(context)) {// 当程序在前台运行
            BLNotificationUtil.vibrate(context);
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            par.gravity = Gravity.CENTER;
            TextView view = new TextView(context);
            view.setText("" + message.getContent());
            view.setTextColor(context.getResources().getColor(R.color.eair_text_gray));
            view.setLayoutParams(par);
            BLAlert.showAlert(context, R.string.message_push, view, new BLAlert.OnAlertSelectId() {

                @Override
                public void onClick(int whichButton) {

                }
            }, true, false, context.getResources().getString(R.string.yes),
                    context.getResources().getString(R.string.cancel));
        } else {
            // In the background the message becomes a system notification titled with the app name
            // and showing the message content.
            BLNotificationUtil.showNotification(context,
                    context.getString(R.string.app_name),
                    message.getContent(), null);
        }
    }
}
