/*
 * Builds and updates one grouped notification counting apps downloading and apps finished. The
 * constructor creates the builder and RemoteViews once. Each notificationNotify call rewrites the
 * text and click intent on those same objects and reposts them, or cancels the notification when
 * both counts are zero or less.
 */
package com.telnovel.palmplay.main.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.NotificationUtil;
import com.hzay.market.R;

public class NotificationDownloadingApp {

	/**
	 * The layout resource id doubles as the notification id, so notify and cancel target the same
	 * entry.
	 */
	public static final int NOTIFY_ID_DOWNLOADING_APP = R.layout.layout_notification_main_downloading_app;

	private Context context;

	private NotificationCompat.Builder builder;

	private RemoteViews remoteViews;
	private NotificationManager notificationManager;

	public NotificationDownloadingApp(Context context) {
		this.context = context;

		String target1Name = "0";
		String target2Name = "0";
		// 高版本8.0 必须要有channelId
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8.0 a channel is created and passed to the builder; older versions use the
		// constructor without a channel.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
			String channelId = "channel_id_1";
			NotificationUtil.createNotificationChannel(notificationManager,channelId, "Palmstore_Channel_Common", NotificationManager.IMPORTANCE_LOW);
			builder = new NotificationCompat.Builder(context, channelId);
		}else{
			builder = new NotificationCompat.Builder(context);
		}
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_main_downloading_app);
		// Both placeholders show "0" until the first update.
		remoteViews.setTextViewText(R.id.tv_content, CommonUtils.replace(CommonUtils.replace(context.getResources().getString(R.string.downloading_x_completed_x), "{$targetName}", target1Name), "{$target2Name}", target2Name));

		builder.setSmallIcon(R.drawable.logo).setAutoCancel(true);
		builder.setContent(remoteViews);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0
			builder.setCustomBigContentView(remoteViews);
		}
		// Marked as the summary of NotificationUtil's common group.
		builder.setGroup(NotificationUtil.notification_group_com).setGroupSummary(true);
		
	}

	public synchronized void notificationNotify(int downloadingCount, int downloadedAppCount) {
		String targetName = "0";
		String target2Name = "0";

		// Example: (0, 0) cancels; (2, 5) fills the text with 2 downloading and 5 completed.
		if (downloadingCount <= 0 && downloadedAppCount <= 0) {
			NotificationUtil.cancelNotification(context, NOTIFY_ID_DOWNLOADING_APP);
			return;
		}

		targetName = String.valueOf(downloadingCount);
		target2Name = String.valueOf(downloadedAppCount);

		String contentStr = CommonUtils.replace(CommonUtils.replace(context.getResources().getString(R.string.downloading_x_completed_x), "{$targetName}", targetName), "{$target2Name}", target2Name);
		remoteViews.setTextViewText(R.id.tv_content, contentStr);

		Intent intent = new Intent(context, PalmplaySysService.class);
		intent.setAction(PalmplaySysService.ACTION_NOTIFICATION_REMOTEVIEWS_APP_DOWNLOADING);
		intent.putExtra("DownloadingCount", downloadingCount);
		intent.putExtra("DownloadedAppCount", downloadedAppCount);
		// FLAG_UPDATE_CURRENT lets each call replace the extras on the same PendingIntent, so a
		// tap carries the latest counts.
		PendingIntent pIntent = PendingIntent.getService(context, -137, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ll_container, pIntent);

		// Above API 16 the notification is posted as ongoing; otherwise context is cast to Service
		// and made foreground, and any exception is only printed.
		if (Build.VERSION.SDK_INT > 16) {
			builder.setOngoing(true);
			notificationManager.notify(NOTIFY_ID_DOWNLOADING_APP, builder.build());
		} else {
			try {
				((Service) context).startForeground(NOTIFY_ID_DOWNLOADING_APP, builder.build());
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
}
