/*
 * Posts one grouped notification saying how many apps have updates, with up to five of their
 * icons, or cancels it. Unlike the install list, each notificationNotify call builds a fresh
 * RemoteViews and attaches it to the builder. It then hands a built Notification to Glide's
 * NotificationTarget for each icon, and the target sets the loaded bitmap into the views and
 * reposts under NOTIFY_ID_UPDATE_APP_LIST. The call itself posts once after setting the title. If
 * no item has both an icon URL and a package name, the notification is cancelled instead.
 */
package com.telnovel.palmplay.main.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.NotificationUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.hzay.market.R;

import java.util.List;

// 通知栏提醒界面
public class NotificationUpdateAppList {

    /**
     * The layout resource id is reused as the notification id, and the icon targets repost under
     * it too.
     */
    public static final int NOTIFY_ID_UPDATE_APP_LIST = R.layout.layout_notification_main_update_app_list;
    private RemoteViews remoteViews;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private int iconSizePx = 24;
    public static final long MAX_BITMAP_BYTES = 174762L;
    public static final String ICON_SIZE_SUFFIX = "_24_24";


    public NotificationUpdateAppList(Context context) {
        iconSizePx = DisplayUtil.dip2px(context, iconSizePx);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtil.createNotificationChannel(notificationManager, "channel_id_1", "Palmstore_Channel_Common", NotificationManager.IMPORTANCE_LOW);
            notificationBuilder = new NotificationCompat.Builder(context, "channel_id_1");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        // The tap intent set next is fixed: it starts PalmplaySysService with the update
        // item-click action under request code -131.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_main_update_app_list);

        // (一) 点击某个应用Item的
        notificationBuilder.setContentIntent(PendingIntent.getService(context,
                -131,
                new Intent(context, PalmplaySysService.class)
                        .setAction(PalmplaySysService.ACTION_NOTIFICATION_REMOTEVIEWS_APP_UPDATE_ITEM_CLICK),
                PendingIntent.FLAG_UPDATE_CURRENT));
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
     * Maps an index to one of the five icon slots; index % 5 makes 5 wrap back to iv_01, though
     * callers here pass only 0 to 4.
     */
    private static int getIconViewId(int tempCount) {
        int iconViewId = R.id.iv_01;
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
        return iconViewId;
    }

    /**
     * 更新提醒
     */
    public synchronized void notificationNotify(final Context context, List<ClientVersion.UpdateItem> appList) {
        int realAppCount = 0;
        if (null != appList) {
            realAppCount = appList.size();
        }
        if (realAppCount > 0) {
            // A new RemoteViews per call starts from the layout's defaults, so slots and title
            // from an earlier call do not carry over. It must be set on the builder before the
            // build below.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_main_update_app_list);
            notificationBuilder.setContent(remoteViews);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationBuilder.setCustomBigContentView(remoteViews);
            }
            // Built before the icon loads start; each NotificationTarget reposts this object when
            // its bitmap arrives.
            final Notification notification = notificationBuilder.build();
            final int maxIconCount = 5;
            // Only the first five items get slots, but the title still counts every item.
            int tempCount = Math.min(realAppCount, maxIconCount); // 图标数量最大5个，显示真实图标个数
            // All five slots start hidden, so any slot the loop below leaves unfilled stays
            // hidden.
            for (int i = 0; i < maxIconCount; i++) {
                int iconViewId = getIconViewId(i);
                remoteViews.setViewVisibility(iconViewId, View.GONE);
            }
            int showedIconCount = 0;
            // Fills slots from the last shown index down to 0, and slot i holds appList.get(i);
            // with two items, iv_02 gets item 1 and iv_01 gets item 0.
            while (tempCount > 0) {
                tempCount--;
                int iconViewId = getIconViewId(tempCount);
                ClientVersion.UpdateItem appUpdate = appList.get(tempCount);
                // An item needs both an icon URL and a package name to take a slot; null entries
                // are skipped.
                if (null != appUpdate && !TextUtils.isEmpty(appUpdate.iconUrl) && !TextUtils.isEmpty(appUpdate.packageName)) {
                    // 因RemoteViews加载图片的特殊性，则直接使用;

                    NotificationTarget notificationTarget = new NotificationTarget(context, remoteViews, iconViewId,
                            iconSizePx, iconSizePx, notification, NOTIFY_ID_UPDATE_APP_LIST);
                    Glide.with(context).load(appUpdate.iconUrl).asBitmap().into(notificationTarget);
                    // The slot is made visible now, before its bitmap arrives, and counted as
                    // shown.
                    remoteViews.setViewVisibility(iconViewId, View.VISIBLE);
                    showedIconCount++;
                } else {
                    remoteViews.setViewVisibility(iconViewId, View.GONE);
                }
            }
            // With no usable icon the notification is cancelled, even though the list was not
            // empty.
            if (showedIconCount > 0) {
                String tip = PalmplayApplication.getAppInstance().getApplicationContext().getString(R.string.x_apps_have_better_experience);
                // {$targetName} in the string is replaced by the full item count, so with 8 items
                // the title says 8 while five icons show.
                remoteViews.setTextViewText(R.id.tv_title, CommonUtils.replace(tip, "{$targetName}", String.valueOf(realAppCount)));
                remoteViews.setViewVisibility(R.id.tv_update_all, View.VISIBLE);
                notificationManager.notify(NOTIFY_ID_UPDATE_APP_LIST, notificationBuilder.build());
            } else {
                NotificationUtil.cancelNotification(context, NOTIFY_ID_UPDATE_APP_LIST);
            }
        } else {
            NotificationUtil.cancelNotification(context, NOTIFY_ID_UPDATE_APP_LIST);
        }
    }

}
