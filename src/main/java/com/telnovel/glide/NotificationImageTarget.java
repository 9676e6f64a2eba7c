package com.telnovel.glide;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telnovel.palmplay.clean.FloatingBallManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

/**
 * Receives a pushed message's picture and then shows its notification: the picture goes into the
 * notification's views (and the message, for the floating notification), and the notification is
 * posted also when the picture cannot be loaded.
 */
public class NotificationImageTarget extends SimpleTarget<Bitmap> {

    private final Context context;
    private final RemoteViews remoteViews;
    private final RemoteViews remoteViewsBig;
    private final Notification notification;
    private final int notificationId;
    private final MsgNodeData node;

    public NotificationImageTarget(Context context, RemoteViews remoteViews, RemoteViews remoteViewsBig, int width, int height,
                                   Notification notification, int notificationId, MsgNodeData node) {
        super(width, height);
        this.context = context;
        this.remoteViews = remoteViews;
        this.remoteViewsBig = remoteViewsBig;
        this.notification = notification;
        this.notificationId = notificationId;
        this.node = node;
    }

    public NotificationImageTarget(Context context, RemoteViews remoteViews, int width, int height,
                                   Notification notification, int notificationId, MsgNodeData node) {
        this(context, remoteViews, null, width, height, notification, notificationId, node);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        if (resource != null) {
            node.icon = resource;
            remoteViews.setImageViewBitmap(R.id.notification_image, resource);
            if (remoteViewsBig != null) {
                remoteViewsBig.setImageViewBitmap(R.id.notification_image, resource);
            }
        }
        show();
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        LogUtils.e(e);
        show();
    }

    private void show() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
        new FirebaseAnalyticsTools(context).pushEvent(node.msgID);
        // The floating copy needs the overlay permission from Android 7.1 on.
        if (Build.VERSION.SDK_INT < 25 || Settings.canDrawOverlays(context)) {
            FloatingBallManager.createSuspendedNotification(context, node);
        }
    }
}
