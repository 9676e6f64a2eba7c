/*
 * Provides static helpers for notifications and the status bar: cancelling a posted notification
 * by id, registering notification channels on Android 8.0 and later, removing the parent-activity
 * meta-data entry from an activity's info, and expanding or collapsing the status-bar panel
 * through reflection. The methods share no state; they share only the channel ids, channel names
 * and group-key strings declared at the top. Each method can be called on its own, in any order.
 */
package com.telnovel.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.telnovel.util.log.LogUtils;

import java.lang.reflect.Method;

public class NotificationUtil {

    public static String ANDROID_SUPPORT_PARENT_ACTIVITY = "android.support.PARENT_ACTIVITY";

    public final static String CHANNEL_ID_1 = "channel_id_1";
    public final static String CHANNEL_NAME_1 = "Palmstore_Channel_Common";

    public final static String CHANNEL_ID_SUSPENDED = "channel_id_suspended";
    public final static String CHANNEL_NAME_SUSPENDED = "Palmstore_Channel_Suspended";
    public static String notification_group_com = "com";
    public static String notification_group_msg = "msg";
    public static String notification_group_other = "other";
    /**
     * 取消指定id的本地推送消息
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only a notification this app posted with this id. The context must be non-null
        // and must return a NotificationManager.
        mNotificationManager.cancel(id);
    }

    public static void removeMetaDataParentActivity(Activity from) {
        try {
            PackageManager packageManager = from.getPackageManager();
            // If the component cannot be resolved, getActivityInfo throws, and the catch below
            // logs the exception instead of propagating it.
            ActivityInfo home = packageManager.getActivityInfo(from.getComponentName(), PackageManager.GET_META_DATA);
            if (home.metaData != null) {
                if (home.metaData.containsKey(ANDROID_SUPPORT_PARENT_ACTIVITY)) {
                    // The removal changes the metaData Bundle held by the ActivityInfo returned in
                    // this call.
                    home.metaData.remove(ANDROID_SUPPORT_PARENT_ACTIVITY);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 高版本适配：
     * 创建通道
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(NotificationManager notificationManager, String channelId, String channelName, int importance) {

        // A null manager does nothing. The NotificationChannel constructor needs API 26, and
        // @TargetApi only silences lint, so callers must check the SDK level themselves.
        if (notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
        }
    }

    //IMPORTANCE_MAX级别挂起
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannelSuspended(NotificationManager notificationManager) {
        // Unlike createNotificationChannel, this method does its own API-26 check, so it is a
        // no-op on older releases.
        if (Build.VERSION.SDK_INT >= 26 && notificationManager != null) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_SUSPENDED, CHANNEL_NAME_SUSPENDED, NotificationManager.IMPORTANCE_MAX);
            // The sound has to be set before the channel is registered, because the system keeps
            // an existing channel's sound and ignores later changes made to it through this id.
            channel.setSound(Uri.parse("content://123456789"), null);
            notificationManager.createNotificationChannel(channel);

        }
    }

    public static void expandNotification(Context context) {
        // Looks up the status-bar service by its string name; if that service is missing, the
        // method returns without doing anything.
        Object service = context.getSystemService("statusbar");
        if (service == null) {
            return;
        }
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method expandmethod = null;
            // API 16 and below expose expand(); later releases use expandSettingsPanel().
            if (Build.VERSION.SDK_INT <= 16) {
                expandmethod = statusbarManager.getMethod("expand");
            } else {
                expandmethod = statusbarManager.getMethod("expandSettingsPanel");
            }
            expandmethod.setAccessible(true);
            // Any reflection or invocation failure, such as a missing method or a denied
            // status-bar permission, is caught and logged.
            expandmethod.invoke(service);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public static void collapsingNotification(Context context) {
        Object service = context.getSystemService("statusbar");
        if (service == null) {
            return;
        }
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method expandmethod = null;
            // Mirrors expandNotification: collapse() on API 16 and below, collapsePanels() on
            // later releases.
            if (Build.VERSION.SDK_INT <= 16) {
                expandmethod = statusbarManager.getMethod("collapse");
            } else {
                expandmethod = statusbarManager.getMethod("collapsePanels");
            }
            expandmethod.setAccessible(true);
            expandmethod.invoke(service);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

}
