/*
 * Downloads and installs a newer APK through one process-wide singleton. offerUpdate compares the
 * server's version with the hard-coded build number, and its first alert button calls updateApk,
 * which starts an UpdateTask unless one already exists. The task shows a progress notification and
 * downloads to TEMP_PATH. It accepts the file only when its package name and signatures match the
 * installed app, then opens the installer and exits the process. SetContext must be called before
 * updateApk, because the task reads mcontext while it is constructed; SetIcon and SetClass are
 * read in onPreExecute.
 */
package com.talveren.smarthome.application;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.entity.UpdateInfoEntity;
import com.talveren.common.net.DownLoadAccessser;
import com.talveren.common.protocol.entity.DownloadParameterEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.util.ApkAccessorUtil;
import com.talveren.smarthome.view.BLAlert;

import java.io.File;
import java.util.Arrays;

public class UpdateAPKUtil {

    Class<?> mclass;
    
    // 更新APK异步任务
    public UpdateTask mUpdateTask;
    Context mcontext;
    int iconId;

    /**
     * Created eagerly, and all settings live on this single instance, so values set by one caller
     * apply to every later update.
     */
    private static final UpdateAPKUtil single = new UpdateAPKUtil();

    private UpdateAPKUtil() {
    }

    // 静态工厂方法
    public static UpdateAPKUtil getInstance() {
        return single;
    }
    
    /**
     * 更新APK
     */
    public void updateApk(String url) {
        // Only one download runs at a time: later calls are ignored until onPostExecute or
        // stopUpdate clears the field.
        if (mUpdateTask == null) {
            mUpdateTask = new UpdateTask();
            mUpdateTask.execute(url);
        }
    }

    /**
     * Offers a version newer than this build's (165) in an alert with its notes; its first button downloads it.
     * Returns false when the answer holds no newer version (at the start and in Settings' Check update).
     */
    public boolean offerUpdate(Activity activity, final UpdateInfoEntity result) {
        // Only a strictly newer version is offered: a server version of 165 returns false, while
        // 166 shows the alert.
        if (result != null && 165 < result.getVersion()) {
            String updateContent;
            // The release notes come from the Chinese or the English field, depending on the
            // activity's language.
            if (CommonUtil.isZh(activity)) {
                updateContent = result.getUpdates();
            } else {
                updateContent = result.getEnUpdates();
            }
            BLAlert.showAlert(activity, updateContent,
                    new BLAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            // Button index 0 starts the download; any other index does nothing
                            // here.
                            switch (whichButton) {
                                case 0:
                                    updateApk(result.getUrl());
                                    break;

                                default:
                                    break;
                            }
                        }
                    }).setCancelable(false);
            return true;
        }
        return false;
    }

    /**
     * 结束更新
     */
    public void stopUpdate() {
        if (mUpdateTask != null) {
            mUpdateTask.stop();
            // Clearing the field lets a later updateApk start a fresh task.
            mUpdateTask = null;
        }
    }
    
    /**
     * @param icon 通知图标
     */
    public void SetIcon(int icon){
    	iconId=icon;
    }
    
    /**
     * @param context 上下文
     */
    public void SetContext(Context context){
    	mcontext=context;
    }
    
    /**
     * @param toClass 点击通知时打开的页面
     */
    public void SetClass(Class<?> toClass){
    	mclass=toClass;
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        // Signatures from the downloaded archive and from the installed package are compared as
        // whole arrays, order included. Missing archive info, missing signatures or a different
        // package name rejects the file.
        PackageManager pm = mcontext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !mcontext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mcontext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * 更新APK异步任务
     */
    public class UpdateTask extends AsyncTask<String, Integer, File> {

        private ApkAccessorUtil mApkAccessor;

        // 通知栏
        private NotificationManager mNotificationManager = (NotificationManager) mcontext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        private Notification mNotification;

        public Notification getNotification() {
            return mNotification;
        }

        /**
         * Runs on the main thread before the download. It posts notification 1, which the user
         * can't clear, with its text and bar at 0 percent; tapping it opens mclass in a new task.
         */
        @SuppressWarnings("deprecation")
		@Override
        protected void onPreExecute() {
            // 显示通知
            mNotification = new Notification(iconId, mcontext
                    .getString(R.string.update_title, 0), System
                    .currentTimeMillis());
            mNotification.flags = Notification.FLAG_NO_CLEAR;
            mNotification.contentView = new RemoteViews(mcontext.getPackageName(),
                    R.layout.notification_layout);
            mNotification.contentView.setTextViewText(R.id.notify_text,
                    mcontext.getString(R.string.update_content, 0));
            mNotification.contentView.setProgressBar(R.id.notify_pb, 100, 0,
                    false);
            Intent notificationIntent = new Intent(mcontext,mclass);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mNotification.contentIntent = PendingIntent.getActivity(mcontext, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            // Id 1 is shared with onProgressUpdate, onPostExecute and stop, so all of them update
            // or cancel this same notification.
            mNotificationManager.notify(1, mNotification);
        }

        @Override
        protected File doInBackground(String... params) {

            // 本地保存地址
            DownloadParameterEntity dpe = new DownloadParameterEntity();
            // The accessor is given a temp path and a final path in TEMP_PATH, and the success
            // branch below rebuilds the same update.apk path.
            dpe.setTempFilePath(SettingsEntity.TEMP_PATH + File.separator
                    + "update.apk.tmp");
            dpe.setSaveFilePath(SettingsEntity.TEMP_PATH + File.separator
                    + "update.apk");

            mApkAccessor = new ApkAccessorUtil(mcontext);
            mApkAccessor.setOnProgressListener(new DownLoadAccessser.OnProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                    // Whole percent of bytes received: for example, 3,000,000 of 12,000,000 gives
                    // 25.
                    publishProgress((int) (current * 100 / total));
                }
            }, 2000);

            // params[0] is the download URL passed to updateApk, pointed at the server setting like every request.
            Boolean success = mApkAccessor.execute(ApiUrlsEntity.local(params[0]), dpe);

            // 发送进度信息
            publishProgress(100);

            // A null or false result from the accessor counts as failure and yields no file, even
            // though the bar was just pushed to 100.
            if (success != null && success) {
                // 成功
                File apk = new File(SettingsEntity.TEMP_PATH, "update.apk");
                // A file that fails the package and signature check is deleted and treated like a
                // failed download, so no installer opens.
                if (isSignedLikeInstalledApp(apk)) {
                    return apk;
                }
                apk.delete();
                return null;
            } else {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread for each published percent and reposts the same notification
            // with the new text and bar.
            mNotification.contentView.setTextViewText(R.id.notify_text, mcontext
                    .getString(R.string.update_content, values[0]));
            mNotification.contentView.setProgressBar(R.id.notify_pb, 100,
                    values[0], false);
            mNotificationManager.notify(1, mNotification);
        }

        @Override
        protected void onPostExecute(File result) {
            // The notification is removed on every outcome, success or failure.
            mNotificationManager.cancel(1);

            // 单例模式，所以需要对其进行置空处理
            mUpdateTask = null;

            if (result != null) {
            	
            	//安装
                Intent intent = new Intent(Intent.ACTION_VIEW);  
                intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from mcontext,
                // which need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mcontext.startActivity(intent);
                
                //结束程序
                FinishActivityUtil.getInstance().finish();
                // Once the installer is started, the app's activities are finished and the process
                // exits.
                System.exit(0);
            }
        }

        /**
         * 结束下载
         */
        public void stop() {
            // mApkAccessor is assigned only inside doInBackground, so stopping before the download
            // begins only cancels the notification.
            if (mApkAccessor != null) {
                mApkAccessor.stop();
            }
            mNotificationManager.cancel(1);
        }
    }
}
