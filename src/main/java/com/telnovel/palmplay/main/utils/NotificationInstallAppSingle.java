/*
 * Shows a notification for one downloaded app that is ready to install, or cancels it when there
 * is no such app. notificationNotify checks that the app's downloaded file is on disk and that the
 * app has a package name or an item id. It then sets the title, a default icon and a tap intent
 * that carries that key to the system service, and posts. If the app has an icon URL, the real
 * icon loads asynchronously and reposts under the same id, while a static generation counter makes
 * callbacks from superseded calls do nothing.
 */
package com.telnovel.palmplay.main.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.NotificationUtil;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hzay.market.R;

import java.io.File;

public class NotificationInstallAppSingle {
    /**
     * Same value as NotificationInstallAppList's id, so both write to one notification slot.
     */
    public static final int NOTIFY_ID_INSTALL_APP_SINGLE = R.layout.layout_notification_main_install_app_list;
    private RemoteViews remoteViews;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private int iconSizePx = 40;
    /**
     * Kept for building the per-call tap intent and for loading icons.
     */
    private Context context;
    // Shared by all instances, as callers build a new one per call.
    private static volatile int notifyGeneration = 0;

    public NotificationInstallAppSingle(Context context) {
        this.context = context;
        iconSizePx = DisplayUtil.dip2px(context, iconSizePx);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtil.createNotificationChannel(notificationManager, "channel_id_1", "Palmstore_Channel_Common", NotificationManager.IMPORTANCE_LOW);
            notificationBuilder = new NotificationCompat.Builder(context, "channel_id_1");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        // The static prompt text is set once here; the title, icon and tap intent change on each
        // call.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_main_install_app_single);
        remoteViews.setTextViewText(R.id.tv_content, context.getResources().getString(R.string.click_to_install));

        notificationBuilder
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(true);
        notificationBuilder.setContent(remoteViews);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setCustomBigContentView(remoteViews);
        }

        notificationBuilder.setGroup(NotificationUtil.notification_group_com)
                .setGroupSummary(true);
    }

    /**
     * 通知栏显示待安装单个应用
     *
     * @param appInfo
     */
    public synchronized void notificationNotify(final FileDownloadInfo appInfo) {
        // Raised before any check, so even a call that ends in a cancel stops earlier icon
        // callbacks from reposting.
        final int generation = ++notifyGeneration;
        boolean isFileExists = false;
        // With a null appInfo, isFileExists stays false, and the short-circuit in the next
        // condition keeps appInfo from being dereferenced.
        if (appInfo != null) {
            String filePath = FilePathManager.getDownloadedFilePath(appInfo);
            File file = new File(filePath);
            isFileExists = file.exists();
        }
        // Nothing is posted unless the downloaded file exists and at least one of packageName or
        // itemID is set, because the tap intent needs one of them as its key.
        if (isFileExists && (!TextUtils.isEmpty(appInfo.packageName) || !TextUtils.isEmpty(appInfo.itemID))) {
            Intent intent = new Intent(context, PalmplaySysService.class).setAction(PalmplaySysService.ACTION_NOTIFICATION_REMOTEVIEWS_APP_INSTALL_SINGLE_ALL);
            // (一) 点击某个应用Item的
            remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.layer_list_app_default_02_bg);
            if (!TextUtils.isEmpty(appInfo.iconUrl)) {
                // The icon arrives after the notify at the end of this method, and the callback
                // reposts unless a later call has replaced or cancelled it. A null bitmap leaves
                // the default icon set above.
                ImageLoader.loadImage(context, appInfo.iconUrl, new SimpleTarget<Bitmap>(iconSizePx, iconSizePx) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Locks the instance, as notificationNotify does, so the generation check
                        // and the view edit cannot interleave with a call in progress on this
                        // instance.
                        synchronized (NotificationInstallAppSingle.this) {
                            if (generation != notifyGeneration) {
                                return;
                            }
                            if (resource != null) {
                                remoteViews.setImageViewBitmap(R.id.iv_icon, resource);
                            }
                            notificationManager.notify(NOTIFY_ID_INSTALL_APP_SINGLE, notificationBuilder.build());
                        }
                    }
                });
            }
            // packageName wins when both are set. An item id travels under the same "packageName"
            // extra, with isPackageName false telling the service which kind it is.
            if (!TextUtils.isEmpty(appInfo.packageName)) {
                intent.putExtra("isPackageName", true).putExtra("packageName", appInfo.packageName);
            } else if (!TextUtils.isEmpty(appInfo.itemID)) {
                intent.putExtra("isPackageName", false).putExtra("packageName", appInfo.itemID);
            }
            // FLAG_UPDATE_CURRENT with the fixed request code -136 rewrites the extras of an
            // existing pending intent, so a tap carries the latest app. It is set before the
            // notify below, so the icon callback's rebuild keeps it too.
            notificationBuilder.setContentIntent(
                    PendingIntent.getService(context, -136, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // A missing name gives an empty title.
            remoteViews.setTextViewText(R.id.tv_title, TextUtils.isEmpty(appInfo.name) ? "" : appInfo.name);
            remoteViews.setViewVisibility(R.id.tv_update_all, View.VISIBLE);
            notificationManager.notify(NOTIFY_ID_INSTALL_APP_SINGLE, notificationBuilder.build());
        } else {
            NotificationUtil.cancelNotification(context, NOTIFY_ID_INSTALL_APP_SINGLE);
        }
    }

}
