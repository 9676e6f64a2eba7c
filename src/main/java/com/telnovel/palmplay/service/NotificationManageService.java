/*
 * Keeps an ongoing custom notification that shows memory use, cleanable size, the pending update
 * count and either an operate entry or a home entry, and it controls a floating ball overlay.
 * onCreate starts a single-thread scheduler that runs ScanTask every 6 seconds. Each run posts
 * refreshNotification to the main-thread handler and then decides whether the ball should be
 * shown. The cleanable size arrives through an EventBus event and is kept in cleanableBytes for
 * later rebuilds. Taps on the notification come back as PendingIntents to onStartCommand, which
 * dispatches on the action; startForeground and cancelNotification share notification id 22.
 */
package com.telnovel.palmplay.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.clean.CleanMemoryActivity;
import com.telnovel.palmplay.clean.CleanNativeMemoryActivity;
import com.telnovel.palmplay.clean.FloatingBallManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_6.NoticeBarOperate;
import com.telnovel.palmplay.setting.IndividualCenterUpdateManageUtils;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.telnovel.palmplay.thirdlauncher.ThirdLauncherActivity;
import com.telnovel.util.ActivityLifecycleUtil;
import com.telnovel.util.ActivityUtility;
import com.telnovel.util.NotificationUtil;
import com.telnovel.util.ProcessAndMemoryUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NotificationManageService extends Service {

    public static final int ACCELERATE_WARNNING_VALUE = 80;//报警值：超过这个值，文本会变成红色
    public static final int CLEAN_WARNNING_VALUE = 300;//MB单位,清理垃圾的警报值

    /**
     * Cleanable size from the latest scan-result event; 0 until one arrives, and any value of 0 or
     * less makes refreshNotification show the suggestion text.
     */
    private long cleanableBytes;
    public static final String ACTION_NOTIFICATION_SHOW = "action.show.notification";
    public static final String ACTION_NOTIFICATION_HIDE = "action.canel.notification";

    public static final String ACTION_FLOAT_BALL_SHOW = "action.float.ball.show";
    public static final String ACTION_FLOAT_BALL_HIDE = "action.float.ball.hide";

    private ScheduledExecutorService cleanScheduler;
    public static long lastCleanTime = 0;
    public static long lastCleanPercent = 0;
    /**
     * Distinct request codes for the five PendingIntents. Each of them uses FLAG_UPDATE_CURRENT,
     * so a rebuild replaces the extras of the matching earlier PendingIntent and leaves the others
     * alone.
     */
    private int requestAccelerate = 0;
    private int requestClean = 1;
    private int requestUpdate = 2;
    private int requestHome = 3;
    private int requestShare = 4;
    /**
     * Operate icon kept from the last Glide load, and reused by every later refreshNotification.
     */
    Bitmap noticeIcon;

    /**
     * Runs on the scheduler thread, not the main thread. Notification work is posted to the
     * handler, while the preference reads and writes below run on this thread.
     */
    private final class ScanTask implements Runnable {
        @Override
        public void run() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An exception from a refresh is swallowed here so it cannot escape the posted
                    // runnable on the main thread.
                    try {
                        refreshNotification();
                    } catch (Exception e) {
                    }
                }
            });

            boolean needShowFloatingBall = false;

            //6.0系统，不管开关
            if (Build.VERSION.SDK_INT == 23) {
                return;
            }

            // Below API 25 the stored switch decides on its own and defaults to true.
            if (Build.VERSION.SDK_INT < 25) {
                needShowFloatingBall = SPManager.getInstance().getBoolean("desktop_ball_switch", true);
            } else {
                // From API 25 the overlay permission is checked. Without it the switch is forced
                // off and any showing ball is removed on the main thread.
                if (!Settings.canDrawOverlays(NotificationManageService.this)) {
                    SPManager.getInstance().putBoolean("desktop_ball_switch", false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FloatingBallManager.removeFloatingBall(getApplicationContext());
                        }
                    });
                } else { //判断有权限
                    // With the permission, the switch is turned back on unless the user-off flag
                    // is set. Example: API 28, permission granted, flag false, so the switch
                    // becomes true and toggleFloatingBall runs.
                    if (!SPManager.getInstance().getBoolean("user_turn_off_desktop_ball", false)) {//这条key设为true，说明用户主动关闭了权限
                        SPManager.getInstance().putBoolean("desktop_ball_switch", true);

                    }
                }
                // The default is false here, unlike the pre-25 branch.
                needShowFloatingBall = SPManager.getInstance().getBoolean("desktop_ball_switch", false);
            }
            // A false switch does not remove a ball that is already showing; only the
            // permission-loss branch above removes one.
            if (needShowFloatingBall) {
                toggleFloatingBall();
            }

        }
    }


    /**
     * Created during service construction, which happens on the main thread, so every post and
     * message below runs there.
     */
    private ServiceHandler handler = new ServiceHandler();

    /**
     * Only what 1 is handled. It loads the operate icon at 48x48 and stores it in noticeIcon
     * without touching the notification just shown. The icon therefore appears on the next
     * refresh, about 6 seconds later, and a new load is requested on each refresh while an operate
     * exists.
     */
    private final class ServiceHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (null != msg.obj && msg.obj instanceof NoticeBarHolder) {
                        final NoticeBarHolder holder = (NoticeBarHolder) msg.obj;
                        ImageLoader.loadImage(NotificationManageService.this.getBaseContext(), holder.operate.iconUrl, new SimpleTarget<Bitmap>(48, 48) {
                            @Override
                            public final void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                if (resource != null) {
                                    NotificationManageService.this.noticeIcon = resource;
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Bundles the refresh state into one message object; the handler reads only operate.
     */
    final class NoticeBarHolder {
        private NotificationManager manager;
        NoticeBarOperate operate;
        private RemoteViews views;
        private Notification notification;

        NoticeBarHolder(NotificationManager manager, NoticeBarOperate operate, RemoteViews views, Notification notification) {
            this.manager = manager;
            this.operate = operate;
            this.views = views;
            this.notification = notification;
        }
    }

    /**
     * Called both from ScanTask on the scheduler thread and from onStartCommand, so every overlay
     * change is posted to the handler.
     */
    private void toggleFloatingBall() {

        // When the configured old package name differs from the literal and that app is installed,
        // the ball is hidden and nothing else happens.
        if (!"com.hzay.market".equalsIgnoreCase(getString(R.string.old_package_name))) {

            if (null != InstalledAppManager.getInstalledSpecialApp(this, getString(R.string.old_package_name))) {
                hideFloatingBall();
                return;
            }
        }

        // On Lollipop and later, without usage access the home-only option is forced off, so the
        // ball falls into the show-everywhere branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !FloatingBallManager.hasUsageAccessPermission(this)) {
            SPManager.getInstance().putBoolean("floating_ball_show_only_home", false);
        }

        boolean onlyShowHome = SPManager.getInstance().getBoolean("floating_ball_show_only_home", false);
        boolean isHome = FloatingBallManager.isHome(this);
        boolean isFloatingBallShowing = FloatingBallManager.isFloatingBallShowing();

        // Home-only mode: at home and hidden creates the ball, at home and shown updates it, away
        // from home and shown removes it, and away from home and hidden does nothing.
        if (onlyShowHome) {//只有退到桌面时 才显示刀片
            if (isHome && !isFloatingBallShowing) {//全局配置仅当在桌面显示 手机显示着，处于在桌面状态，并且没有显示， 则显示在桌面
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatingBallManager.createFloatingBall(getApplicationContext());
                    }
                });
            } else if (FloatingBallManager.isHome(this) && FloatingBallManager.isFloatingBallShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatingBallManager.updateFloatingBall(getApplicationContext());
                    }
                });
            } else if (!isHome && isFloatingBallShowing) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatingBallManager.removeFloatingBall(getApplicationContext());
                    }
                });
            }

        } else {//全局配置 全程显示刀片
            // Show-everywhere mode updates a showing ball and creates one otherwise.
            if (isFloatingBallShowing) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatingBallManager.updateFloatingBall(getApplicationContext());
                    }
                });
            } else {//没有显示刀片
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatingBallManager.createFloatingBall(getApplicationContext());
                    }
                });
            }
        }


    }

    private void hideFloatingBall() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FloatingBallManager.removeFloatingBall(getApplicationContext());
            }
        });
    }

    /**
     * Rebuilds the whole notification on each call. When the switch is off it does nothing, so a
     * notification that is already posted stays until it is cancelled.
     */
    private void refreshNotification() {

        boolean isNotificationShow = SPManager.getInstance().getBoolean("notification_bar_switch", true);
        if (isNotificationShow) {

            // If the configured old package is installed, the notification is removed and the
            // service stops itself.
            if (!"com.hzay.market".equalsIgnoreCase(getString(R.string.old_package_name))) {

                if (null != InstalledAppManager.getInstalledSpecialApp(this, getString(R.string.old_package_name))) {
                    cancelNotification();
                    stopSelf();
                    return;
                }
            }

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_clean_short_tools);
            int usedPercent = ProcessAndMemoryUtil.getSystemUsedMemoryPercent(this);
            remoteViews.setTextViewText(R.id.tv_accelerate, String.valueOf(usedPercent));

            // Example: 85 percent is at least 80, so the warning color and the red icon are used;
            // 79 percent keeps the normal color.
            if (usedPercent >= ACCELERATE_WARNNING_VALUE) {
                remoteViews.setTextColor(R.id.tv_accelerate, Color.parseColor("#bc4035"));
                remoteViews.setImageViewResource(R.id.iv_accelerate, R.drawable.ic_notification_accelerate_red);
            } else {
                remoteViews.setTextColor(R.id.tv_accelerate, Color.parseColor("#161616"));
                remoteViews.setImageViewResource(R.id.iv_accelerate, R.drawable.ic_notification_accelerate);
            }

            String cleanTmp = null;
            // Text with GB always gets the warning color. For MB the integer before the unit is
            // compared with 300: 350MB gets the warning color and 120MB does not. Other units keep
            // the normal color.
            if (cleanableBytes > 0) {//可以清理
                cleanTmp = ProcessAndMemoryUtil.formatSizeKbMbGb(cleanableBytes, 0);
                remoteViews.setTextViewText(R.id.tv_clean, cleanTmp);

                if (cleanTmp.contains("GB")) {
                    remoteViews.setTextColor(R.id.tv_clean, Color.parseColor("#bc4035"));
                } else if (cleanTmp.contains("MB")) {
                    // Integer.valueOf needs the formatted text before MB to be a plain integer, or
                    // it throws NumberFormatException. The refresh calls in ScanTask and
                    // onEventMainThread catch that.
                    int sizeValue = Integer.valueOf(cleanTmp.substring(0, cleanTmp.indexOf("MB")));
                    if (sizeValue >= CLEAN_WARNNING_VALUE) {
                        remoteViews.setTextColor(R.id.tv_clean, Color.parseColor("#bc4035"));
                    } else {
                        remoteViews.setTextColor(R.id.tv_clean, Color.parseColor("#161616"));
                    }
                } else {
                    remoteViews.setTextColor(R.id.tv_clean, Color.parseColor("#161616"));
                }
            } else {//不大于0时 显示建议
                remoteViews.setTextViewText(R.id.tv_clean, getText(R.string.text_clean2));
                remoteViews.setTextColor(R.id.tv_clean, Color.parseColor("#161616"));
            }

            // The badge shows the size of the update list returned for the argument false.
            int updateCount = IndividualCenterUpdateManageUtils.getUpdateList(false).size();

            if (updateCount > 0) {
                remoteViews.setImageViewResource(R.id.iv_update_tips, R.drawable.red_small_round_point);
                remoteViews.setTextColor(R.id.tv_update_tips, Color.parseColor("#ffffff"));
                remoteViews.setTextViewText(R.id.tv_update_tips, String.valueOf(updateCount));
            } else {
                remoteViews.setImageViewResource(R.id.iv_update_tips, R.drawable.transparent_small_round_point);
                remoteViews.setTextColor(R.id.tv_update_tips, Color.TRANSPARENT);
                remoteViews.setTextViewText(R.id.tv_update_tips, "0");
            }

            NotificationCompat.Builder builder;
            Notification notification;

            // Android O and later need a channel, so the low-importance channel is created on
            // every refresh before the builder uses it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationUtil.createNotificationChannel(manager, "channel_id_1", "Palmstore_Channel_Common", importance);
                builder = new NotificationCompat.Builder(this, "channel_id_1")
                        .setCustomContentView(remoteViews)
                        .setSmallIcon(R.drawable.logo)
                        .setShowWhen(false);
            } else {
                builder = new NotificationCompat.Builder(this)
                        .setCustomContentView(remoteViews)
                        .setSmallIcon(R.drawable.logo)
                        .setShowWhen(false);
            }

            builder.setGroup(NotificationUtil.notification_group_other);
            builder.setGroupSummary(true);
            notification = builder.build();
            // Assigning the flags replaces every flag the builder set with FLAG_ONGOING_EVENT,
            // which keeps the notification from being swiped away. API 16 and below skip this.
            if (Build.VERSION.SDK_INT > 16) {
                notification.flags = Notification.FLAG_ONGOING_EVENT;
            }

            // Each tap area sends an intent back to this service, where onStartCommand matches the
            // action string.
            Intent accelerateIntent = new Intent(this, NotificationManageService.class).setAction("action_start_clean_memory_activity");
            PendingIntent pendingIntentAccelerate = PendingIntent.getService(this, requestAccelerate, accelerateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.container_accelerate, pendingIntentAccelerate);

            Intent cleanIntent = new Intent(this, NotificationManageService.class).setAction("action_start_clean_activity");
            PendingIntent pendingIntentClean = PendingIntent.getService(this, requestClean, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tv_clean, pendingIntentClean);

            Intent updateIntent = new Intent(this, NotificationManageService.class).setAction("action_start_update_activity");
            PendingIntent pendingIntentUpdate = PendingIntent.getService(this, requestUpdate, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.container_update, pendingIntentUpdate);

            // A cached operate replaces the home entry with its icon, name and link. With no
            // operate, the home image, home text and home action are used.
            final NoticeBarOperate noticeBarOperate = StartUpTabsCache.getInstance().getNoticeBarOperate();
            if (noticeBarOperate != null) {
                NoticeBarHolder holder = new NoticeBarHolder(manager, noticeBarOperate, remoteViews, notification);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = holder;
                handler.sendMessage(msg);

                // The icon loaded on an earlier refresh is applied here; until one has loaded, the
                // layout's own image stays.
                if (null != noticeIcon) {
                    remoteViews.setImageViewBitmap(R.id.iv_free_share, noticeIcon);
                }

                if (!TextUtils.isEmpty(noticeBarOperate.name)) {
                    remoteViews.setTextViewText(R.id.tv_operate_name, noticeBarOperate.name);
                }

                // The url, browserType and name extras are read back in the matching
                // onStartCommand branch.
                Intent shareIntent = new Intent(this, NotificationManageService.class).setAction("action.notification.remoteviews.jumpto.next");
                shareIntent.putExtra("url", noticeBarOperate.url);
                shareIntent.putExtra("browserType", noticeBarOperate.browserType);
                shareIntent.putExtra("name", noticeBarOperate.name);
                PendingIntent pendingIntentShare = PendingIntent.getService(this, requestShare, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.container_free_share, pendingIntentShare);

            } else {
                remoteViews.setImageViewResource(R.id.iv_free_share, R.drawable.ic_notification_home);
                remoteViews.setTextViewText(R.id.tv_operate_name, getString(R.string.text_home));

                Intent homeIntent = new Intent(this, NotificationManageService.class);
                homeIntent.setAction("action_click_home");
                PendingIntent pendingIntentHome = PendingIntent.getService(this, requestHome, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.container_free_share, pendingIntentHome);
            }
            // Reposting id 22 on each refresh replaces the previous content and keeps the service
            // in the foreground.
            startForeground(22, notification);
        }

    }

    /**
     * While the switch stays on, the next scan about 6 seconds later shows the notification again.
     */
    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(22);
        stopForeground(true);
    }

    /**
     * Logs the event only when MainActivity is not tracked or no activity is visible, that is,
     * when the tap did not come from an app already in view.
     */
    private void reportCleanEvent() {
        if (AtyManager.getAtyManager().getActivity(MainActivity.class) == null) {
            new FirebaseAnalyticsTools(getApplicationContext()).startEvent("Message_Clean");
        } else {
            if (ActivityLifecycleUtil.visibleActivityCount <= 0) {
                new FirebaseAnalyticsTools(getApplicationContext()).startEvent("Message_Clean");
            }

        }
    }

    /**
     * Collapses the status bar through the hidden StatusBarManager by reflection, with collapse up
     * to API 16 and collapsePanels after that. Any failure is printed and ignored, so the tap
     * handling goes on.
     */
    public void collapsingNotification(Context context) {
        Object statusBarService = context.getSystemService("statusbar");
        if (null == statusBarService)
            return;
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusbarManager.getMethod("collapse");
            } else {
                collapse = statusbarManager.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ScanTask scanTask = new ScanTask();
        cleanScheduler = Executors.newSingleThreadScheduledExecutor();
        // First scan after 5 seconds, then every 6 seconds. With a single thread, runs never
        // overlap.
        cleanScheduler.scheduleAtFixedRate(scanTask, 5, 6, TimeUnit.SECONDS);

        // Asks the cleaning service for one scan, marked by the single_scan extra.
        Intent cleanNativeMemoryService = new Intent(this, CleanNativeMemoryService.class);
        cleanNativeMemoryService.putExtra("single_scan", true);
        startService(cleanNativeMemoryService);
        //eventBus 注册
        EventBus.getDefault().register(this);
    }


    /**
     * Pending runnables and messages are dropped so none of them touches views after destroy.
     * Unregistering balances the registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanScheduler.shutdown();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers events to this method name on the main thread, so cleanableBytes is
     * written and read on that thread. A missing value becomes 0, which shows the suggestion text.
     */
    public void onEventMainThread(EventMainThreadEntity event) {
        if ("action_post_scan_result".equals(event.getAction())) {
            cleanableBytes = event.getLong("scan_result", 0L);
            try {
                refreshNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String intentAction = null;
        // A START_STICKY restart delivers a null intent; it is treated as having no action and
        // only returns.
        if (null != intent) {
            intentAction = intent.getAction();
        }
        if (!TextUtils.isEmpty(intentAction)) {


            // Branch for the operate entry. Each tap branch first collapses the status bar so the
            // opened screen can be seen.
            if (intentAction.equals("action.notification.remoteviews.jumpto.next")) {
                collapsingNotification(getApplicationContext());

                String url = intent.getStringExtra("url");
                String browserType = intent.getStringExtra("browserType");
                String name = intent.getStringExtra("name");

                // External browser targets skip the analytics event and the in-app WebView.
                if (MsgNodeData.isPushMsgBrowserOuter(browserType)) {
                    ActivityUtility.goTobrowserApp(this, url);
                } else {

                    reportCleanEvent();

                    Activity mainActivity = AtyManager.getAtyManager().getActivity(MainActivity.class);
                    Intent intentWeb = new Intent(this, WebViewActivity.class);
                    intentWeb.putExtra("WebSite", url);
                    intentWeb.putExtra("titleStr", name);
                    intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intentWeb.putExtra("lastPage", "None");
                    intentWeb.putExtra("curPage", "Message_Clean");

                    // When MainActivity is not alive, it is started under the WebView, so going
                    // back from the WebView leads to the main screen.
                    if (mainActivity != null) {
                        startActivity(intentWeb);
                    } else {
                        Intent intentMain = new Intent(this, MainActivity.class);
                        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent[] intents = new Intent[]{intentMain, intentWeb};
                        startActivities(intents);
                    }
                }


            } else if (intentAction.equalsIgnoreCase("action_click_home")) {
                collapsingNotification(getApplicationContext());

                reportCleanEvent();



                // Opens the home feature through the third-launcher activity using a fixed view
                // URI.
                Intent thirdLauncherIntent = new Intent(this, ThirdLauncherActivity.class);
                Uri data = Uri.parse("palmplay://thirdlauncher.com/?entryType=HomeFeatured&shareChannel=Message_Clean&platform=Message_Clean");
                thirdLauncherIntent.setData(data);
                thirdLauncherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                thirdLauncherIntent.setAction(Intent.ACTION_VIEW);
                startActivity(thirdLauncherIntent);

            } else if (intentAction.equals(ACTION_NOTIFICATION_HIDE)) {
                cancelNotification();

            } else if (intentAction.equals(ACTION_NOTIFICATION_SHOW)) {
                refreshNotification();

            } else if (intentAction.equals(ACTION_FLOAT_BALL_HIDE)) {
                hideFloatingBall();

            } else if (intentAction.equals(ACTION_FLOAT_BALL_SHOW)) {
                toggleFloatingBall();

            } else if (intentAction.equals("action_start_update_activity")) {
                collapsingNotification(getApplicationContext());

                reportCleanEvent();

                PageParamInfo pageParamInfo = new PageParamInfo("None", "Message_Clean");
                // The update fragment is positioned before the intent that opens
                // ManageDownloadActivity is built.
                ManageDownloadActivity.positionUpdateFragment();
                Intent updateIntent = ManageDownloadActivity.getGotoUpdateIntent(this, true, pageParamInfo);
                updateIntent.putExtra("needHotLauncherAd", true);
                if (AtyManager.getAtyManager().getActivity(MainActivity.class) != null) {
                    updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(updateIntent);
                } else {
                    updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(updateIntent);
                }

            } else if ("action_start_clean_activity".equals(intentAction)) {

                collapsingNotification(getApplicationContext());

                reportCleanEvent();

                PageParamInfo pageParamInfo = new PageParamInfo("None", "Message_Clean");
                Intent cleanIntent = new Intent(this, CleanNativeMemoryActivity.class);
                cleanIntent.putExtra(PageParamInfo.class.getSimpleName(), pageParamInfo);
                // Same stacking rule as the WebView branch: MainActivity goes under the clean
                // screen when it is not alive.
                if (AtyManager.getAtyManager().getActivity(MainActivity.class) != null) {
                    cleanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(cleanIntent);
                } else {
                    Intent intentHome = new Intent(this, MainActivity.class);
                    intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent[] intents = new Intent[]{intentHome, cleanIntent};
                    startActivities(intents);
                }


            } else if ("action_start_clean_memory_activity".equals(intentAction)) {
                // The memory screen opens on its own, without the analytics event and without
                // MainActivity under it.
                collapsingNotification(getApplicationContext());

                Intent cleanMemoryIntent = new Intent(this, CleanMemoryActivity.class);
                PageParamInfo pageParamInfo = new PageParamInfo("None", "Message_Clean");
                cleanMemoryIntent.putExtra(PageParamInfo.class.getSimpleName(), pageParamInfo);

                cleanMemoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(cleanMemoryIntent);

            }

        }


        // START_STICKY makes the system recreate the service after it is killed, which restarts
        // the scheduler in onCreate.
        return START_STICKY;
    }


}
