/*
 * Posts one grouped notification that previews up to five apps waiting to be installed, shown as
 * icons in a custom layout, or cancels it when the list is empty. The constructor prepares the
 * channel, the builder, the layout and a fixed tap intent. notificationNotify then fills the five
 * icon slots and posts at once. Icons load asynchronously, and each finished load edits the shared
 * RemoteViews and reposts the same notification id, so the shade updates slot by slot. A static
 * generation counter drops callbacks that belong to an earlier call.
 */
package com.telnovel.palmplay.main.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.NotificationUtil;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hzay.market.R;

import java.util.List;

public class NotificationInstallAppList {
    /**
     * The layout resource id doubles as the notification id. NotificationInstallAppSingle uses the
     * same value, so the two post into one notification slot and replace each other.
     */
    public static final int NOTIFY_ID_INSTALL_APP_LIST = R.layout.layout_notification_main_install_app_list;
    private final int maxIconCount = 5;
    private RemoteViews remoteViews;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Given in dp and replaced by its pixel value in the constructor; Glide sizes each icon
     * request to this square.
     */
    private int iconSizePx = 24;
    // Raised on every notificationNotify call, on any instance, as callers build a new one per
    // call; icon callbacks from earlier calls are ignored.
    private static volatile int notifyGeneration;

    public NotificationInstallAppList(Context context) {
        iconSizePx = DisplayUtil.dip2px(context, iconSizePx);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O, so older versions use the builder
            // without a channel id.
            NotificationUtil.createNotificationChannel(notificationManager, "channel_id_1", "Palmstore_Channel_Common", NotificationManager.IMPORTANCE_LOW);
            notificationBuilder = new NotificationCompat.Builder(context, "channel_id_1");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        // One RemoteViews is kept for the life of the instance. The tap intent set next is the
        // same for every list: it starts PalmplaySysService with the item-click action, request
        // code -133 and FLAG_UPDATE_CURRENT.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_main_install_app_list);


        // (一) 点击某个应用Item的
        notificationBuilder.setContentIntent(PendingIntent.getService(context,
                -133,
                new Intent(context, PalmplaySysService.class)
                        .setAction(PalmplaySysService.ACTION_NOTIFICATION_REMOTEVIEWS_APP_INSTALL_LIST_ITEM_CLICK),
                PendingIntent.FLAG_UPDATE_CURRENT));

        notificationBuilder
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(true);
        notificationBuilder.setContent(remoteViews);
        // From Android N the same views also serve as the expanded layout, so later edits appear
        // in both forms after the next build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setCustomBigContentView(remoteViews);
        }

        notificationBuilder.setGroup(NotificationUtil.notification_group_com)
                .setGroupSummary(true);
    }

    /**
     * 待安装应用列表提醒
     */
    public synchronized void notificationNotify(Context context, List<FileDownloadInfo> appList) {
        // Captured so the icon callbacks below can tell whether a newer call has started since
        // this one.
        final int generation = ++notifyGeneration;
        int realAppCount = 0;
        if (null != appList) {
            realAppCount = appList.size();
        }
        if (realAppCount > 0) {
            // Walks the slots from index 4 down to 0, and slot index i shows appList.get(i), so
            // iv_01 holds the first app and apps past the fifth are never shown. With three apps,
            // indexes 4 and 3 hide iv_05 and iv_04, and indexes 2, 1 and 0 load into iv_03, iv_02
            // and iv_01.
            int tempCount = maxIconCount;
            while (tempCount > 0) {
                tempCount--;
                int iconViewId = R.id.iv_01;
                // tempCount is always 0 to 4 here, so one case always matches.
                switch (tempCount % 5) {
                    case 0:
                        iconViewId = R.id.iv_01;
                        break;
                    case 1:
                        iconViewId = R.id.iv_02;
                        break;
                    case 2:
                        iconViewId = R.id.iv_03;
                        break;
                    case 3:
                        iconViewId = R.id.iv_04;
                        break;
                    case 4:
                        iconViewId = R.id.iv_05;
                        break;
                }
                FileDownloadInfo appUpdate = null;
                if (tempCount < realAppCount) {
                    appUpdate = appList.get(tempCount);
                }
                // A slot with an icon URL keeps its current visibility until the load finishes; a
                // slot without one is hidden at once.
                if (null != appUpdate && !TextUtils.isEmpty(appUpdate.iconUrl)) {
                    int viewId = iconViewId;
                    ImageLoader.loadImage(context, appUpdate.iconUrl, new SimpleTarget<Bitmap>(iconSizePx, iconSizePx) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // A stale result must not overwrite slots set by the newer call or
                            // repost a notification that the newer call may have cancelled.
                            if (generation != notifyGeneration) {
                                return;
                            }
                            try {
                                if (resource != null) {
                                    remoteViews.setImageViewBitmap(viewId, resource);
                                    remoteViews.setViewVisibility(viewId, View.VISIBLE);
                                } else {
                                    remoteViews.setViewVisibility(viewId, View.GONE);
                                }
                                // Reposting under the same id makes the shade show the edited
                                // views; any exception here is logged and not rethrown.
                                notificationManager.notify(NotificationInstallAppList.NOTIFY_ID_INSTALL_APP_LIST,
                                        notificationBuilder.build());
                            } catch (Exception e) {
                                LogUtils.e("NotificationInstallAppList", e.toString());
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (generation != notifyGeneration) {
                                return;
                            }
                            try {
                                // A failed load hides the slot and reposts, the same as a null
                                // bitmap.
                                remoteViews.setViewVisibility(viewId, View.GONE);
                                notificationManager.notify(NotificationInstallAppList.NOTIFY_ID_INSTALL_APP_LIST,
                                        notificationBuilder.build());
                            } catch (Exception ex) {
                                LogUtils.e("NotificationInstallAppList", ex.toString());
                            }
                        }
                    });
                } else {
                    remoteViews.setViewVisibility(iconViewId, View.GONE);
                }
            }
            // Posted right away with whatever slots are set; icons still loading appear later
            // through the reposts above.
            remoteViews.setViewVisibility(R.id.tv_update_all, View.VISIBLE);
            notificationManager.notify(NOTIFY_ID_INSTALL_APP_LIST, notificationBuilder.build());
        } else {
            // A null or empty list removes the notification, using the application context rather
            // than the one passed in.
            NotificationUtil.cancelNotification(PalmplayApplication.getAppInstance().getApplicationContext(), NOTIFY_ID_INSTALL_APP_LIST);
        }
    }

}
