/*
 * Runs a long-lived background service that turns events and start commands into status-bar
 * notifications and into the screens those notifications open. Each start command carries an
 * action string: onStartCommand debounces the periodic check actions and posts the rest to
 * MessageHandler, whose switch builds the update, install and downloading notifications or opens
 * the management screen. System messages arrive through EventBus in onEventMainThread, which gives
 * each unread, not yet notified message an id and hands it to startNotification. Taps on a
 * message's download button come back as broadcasts to notificationReceiver, which recovers the
 * message from the notification id. The receivers and the EventBus registration are set up in
 * onCreate and released in onDestroy.
 */
package com.telnovel.palmplay.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.telnovel.glide.NotificationImageTarget;
import com.telnovel.palmplay.badge.MainBadgeUtil;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.InstalledAppsUpdateCache;
import com.telnovel.palmplay.cache.SystemMessageCache;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.clean.FloatingBallManager;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.download.DownloadHandler;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.utils.NotificationDownloadingApp;
import com.telnovel.palmplay.main.utils.NotificationInstallAppList;
import com.telnovel.palmplay.main.utils.NotificationInstallAppSingle;
import com.telnovel.palmplay.main.utils.NotificationUpdateAppList;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manage.ManageUtils;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.keeptojosn.SystemMsgInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.permissions.PermissionsUtils;
import com.telnovel.palmplay.receivers.NotificationEntryReceiver;
import com.telnovel.palmplay.setting.IndividualCenterUpdateManageUtils;
import com.telnovel.palmplay.setting.MsgDataExtJson;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.telnovel.palmplay.setting.WifiOnlyTipsActivity;
import com.telnovel.palmplay.setting.utils.AppBatchUploadRunnable;
import com.telnovel.util.ActivityLifecycleUtil;
import com.telnovel.util.Constant;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.NetStateReceiver;
import com.telnovel.util.NotificationUtil;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.SysUtils;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Returns START_STICKY from every start command, so the system may restart it with a null intent.
 * All instance state below lives only as long as one service instance.
 */
public class PalmplaySysService extends Service {
    /**
     * Shared by all runService calls in the process. A start is skipped unless more than 1000 ms
     * have passed since the last accepted one; for example, calls at t=0 and t=400 ms start the
     * service only once.
     */
    private static long lastRunServiceTime = 0;

    /**
     * Extra keys carried by the downloading-notification intent and copied into the event that the
     * downloadingWhat case reads. A missing extra reads as 0.
     */
    public static final String KEY_DOWNLOADING_COUNT = "DownloadingCount";
    public static final String KEY_DOWNLOADED_APP_COUNT = "DownloadedAppCount";

    //  PalmplaySysService观察者 Receiver actions begin
    public static final String ACTION_NOTIFICATION_CLEAN = "clean";
    /**
     * Handled in onStartCommand by cancelling every notification this app has posted through
     * notificationManager.
     */
    public static final String ACTION_CANCEL_SYSMSG_NOTIFICATION = NetworkActions.ACTION_PREFIX + "cancel.sysmsg.notification";
    // Notification entry
    public static final String NOTIFICATION_BROADCAST_ACTION_ENTRY = NetworkActions.ACTION_PREFIX + "notification.broadcast.action.entry";
    /**
     * Sent by the download button inside a message notification. Its extras id, itemID and the
     * DetailType name are filled in startNotification and read back in notificationReceiver.
     */
    public static final String NOTIFICATION_BROADCAST_ACTION_CLICK_DOWNLOAD = NetworkActions.ACTION_PREFIX + "notification.broadcast.action.click.download";

    // App update
    public static final String ACTION_NOTIFICATION_REMOTEVIEWS_APP_UPDATE_ITEM_CLICK = NetworkActions.ACTION_PREFIX + "notification.RemoteViews.app.update.item.click";
    public static final String ACTION_NOTIFICATION_REMOTEVIEWS_APP_UPDATE_ALL = NetworkActions.ACTION_PREFIX + "notification.RemoteViews.app.update.all";
    /**
     * Check actions are debounced in onStartCommand and answered by MessageHandler after the
     * matching interval. The click actions are posted with no delay.
     */
    public static final String ACTION_NOTIFICATION_CHECK_APP_UPDATE = NetworkActions.ACTION_PREFIX + "notification.check.app.update";
    // App install
    public static final String ACTION_NOTIFICATION_REMOTEVIEWS_APP_INSTALL_LIST_ALL = NetworkActions.ACTION_PREFIX + "notification.RemoteViews.app.install.list.all";
    public static final String ACTION_NOTIFICATION_REMOTEVIEWS_APP_INSTALL_LIST_ITEM_CLICK = NetworkActions.ACTION_PREFIX + "notification.RemoteViews.app.install.list.item.click";
    public static final String ACTION_NOTIFICATION_REMOTEVIEWS_APP_INSTALL_SINGLE_ALL = NetworkActions.ACTION_PREFIX + "notification.RemoteViews.app.install.single.all";
    /**
     * Requests a rebuild of the downloaded-apps notification; it is debounced the same way as the
     * other check actions.
     */
    public static final String ACION_NOTIFICATION_CHECK_APP_DOWNLOADED = NetworkActions.ACTION_PREFIX + "notification.check.app.downloaded";
    // App downloading
    public static final String ACTION_NOTIFICATION_REMOTEVIEWS_APP_DOWNLOADING = NetworkActions.ACTION_PREFIX + "notification.RemoteViews.app.downloading";
    public static final String ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING = NetworkActions.ACTION_PREFIX + "notification.check.app.downloading";


    /**
     * Extras read from the single-install notification intent and copied into the event posted
     * with installSingleAllWhat.
     */
    public static final String KEY_PACKAGENAME = "packageName";
    public static final String KEY_IS_PACKAGENAME = "isPackageName";

    /**
     * Returned to every client that binds. It declares no methods, so binding gives clients no
     * calls into the service.
     */
    private final IBinder binder = new MyBinder();

    /**
     * Created in onCreate on the main thread, so every message is handled on that thread. Start
     * commands post to it instead of doing their work inline.
     */
    private MessageHandler messageHandler;
    private Timer timer;
    private TimerTask timerTask;
    private NotificationManager notificationManager;
    private Queue<AppBatchUploadRunnable> batchUploadQueue = new LinkedList<AppBatchUploadRunnable>();

    /**
     * Message codes for MessageHandler. They are negative and distinct, so they clash neither with
     * each other nor with the plain code 3 handled there.
     */
    private final int updateItemClickWhat = -710;
    private final int updateAllWhat = -711;
    private final int checkUpdateWhat = -712;
    /**
     * Debounce window and scheduling delay for update checks, in milliseconds. lastUpdateCheckTime
     * starts at 0, so the first request always passes.
     */
    private long checkUpdateInterval = 5000;
    private long lastUpdateCheckTime;
    private final int installListAllWhat = -713;
    private final int installListItemClickWhat = -714;
    private final int installSingleAllWhat = -715;
    private final int checkDownloadedWhat = -716;
    /**
     * Same 5000 ms rule as update checks, applied to the downloaded-apps check with its own
     * timestamp.
     */
    private final long checkDownloadedInterval = 5000;
    private long lastDownloadedCheckTime;
    private final int downloadingWhat = -717;
    private final int checkDownloadingWhat = -718;
    /**
     * Same 5000 ms rule again for the downloading check, so each of the three checks is throttled
     * independently.
     */
    private final long checkDownloadingInterval = 5000;
    private long lastDownloadingCheckTime;

    private NotificationEntryReceiver entryReceiver;
    private BroadcastReceiver netStateReceiver;
    /**
     * Set only when netStateReceiver was registered, so onDestroy never unregisters a receiver
     * that was never registered; doing so would throw.
     */
    boolean netReceiverRegistered;

    /**
     * Removes every notification this app has posted, including message, update, install and
     * downloading ones. It is a no-op before onCreate has set the manager.
     */
    private void cancelAllNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Registered in onCreate for ACTION_NOTIFICATION_CLEAN and
     * NOTIFICATION_BROADCAST_ACTION_CLICK_DOWNLOAD. Both branches read the notification id from
     * the extra id, which defaults to 0 when absent.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NOTIFICATION_CLEAN.equals(intent.getAction())) {
                int id = intent.getIntExtra("id", 0);
                if (notificationManager != null) {
                    notificationManager.cancel(id);
                }
            } else if (NOTIFICATION_BROADCAST_ACTION_CLICK_DOWNLOAD.equals(intent.getAction())) {
                int id = intent.getIntExtra("id", 0);
                String itemID = intent.getStringExtra("itemID");
                String detailType = intent.getStringExtra(DetailType.class.getSimpleName());
                if (notificationManager != null) {
                    notificationManager.cancel(id);
                }

                if (!TextUtils.isEmpty(itemID)) {
                    // Both preference flags are written before the message lookup, so they change
                    // even when no cached message matches.
                    SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_individual_center", true);
                    SPManager.getInstance().putBoolean("sp.key.is_new_sys_msg", false);

                    // Reverses the id built in onEventMainThread. A message with msgID 42 was
                    // posted with id 1238843, which gives back "42" here.
                    String msgID = String.valueOf(id - 1238801);

                    if (!TextUtils.isEmpty(msgID)) {
                        SystemMsgInfo systemMsgInfo = SystemMessageCache.getInstance().getSystemMsg();
                        if (systemMsgInfo != null && systemMsgInfo.msgList != null) {
                            // Only unread nodes with the same msgID are marked, both on the node
                            // and in the cache. Nodes that are already read are left alone.
                            for (MsgNodeData node : systemMsgInfo.msgList) {
                                if (!node.isRead()) {
                                    if (node.msgID.equals(msgID)) {
                                        node.setRead(true);
                                        SystemMessageCache.getInstance().setRead(true, node);
                                    }
                                }
                            }
                        }

                    }

                    // Closes the notification shade so the activity started below is visible.
                    NotificationUtil.collapsingNotification(context);


                    sendAnalyticsEvent("Push");
                    // The page name Push_<msgID> travels with the detail intent as the source page
                    // for statistics.
                    String curPage = "Push_" + msgID;
                    PageParamInfo pageParamInfo = new PageParamInfo("None", curPage);


                    if (!TextUtils.isEmpty(detailType)) {
                        Intent justStartIntent = null;
                        // Only detail types 0, 6 and 7 map to a screen. For any other type no
                        // intent is built, and the tap only cancels the notification and marks the
                        // message.
                        int type = DetailType.getType(detailType);
                        switch (type) {
                            case 0:
                            case 6:
                            case 7:
                                justStartIntent = AppDetailActivity.getDetailIntent(context);
                                break;
                        }

                        if (justStartIntent != null) {
                            AppDetailActivity.putAppDetailFragmentParam(justStartIntent, ""/*title*/, itemID, FromPageType.Notify.getTypeName(), curPage);
                            boolean isAppAlive = AtyManager.isAppAlive(context, context.getPackageName());
                            boolean isExistsActivity = AtyManager.getAtyManager().isExistsActivity(MainActivity.class);
                            Intent justLongIntent = null;
                            // Activities started from a non-activity context such as this
                            // receiver's need FLAG_ACTIVITY_NEW_TASK, otherwise startActivity
                            // throws.
                            justStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            justStartIntent.putExtra(FromPageType.Notify.getTypeName() , true);
                            justStartIntent.putExtra("key_notify_download", true);

                            try {
                                // When the process is alive and MainActivity exists, the detail
                                // screen opens directly. Otherwise MainActivity starts first and
                                // the detail screen second, so the detail screen is placed on top
                                // of it.
                                if (isAppAlive && isExistsActivity) {
                                    LogUtils.i("onClickReceiver", "the app process is alive");
                                    context.startActivity(justStartIntent);
                                } else {
                                    justLongIntent = new Intent(context, MainActivity.class);
                                    justLongIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    justLongIntent.putExtra(FromPageType.Notify.getTypeName() , true);
                                    context.startActivity(justLongIntent);
                                    context.startActivity(justStartIntent);
                                }
                            } catch (Exception e) {
                                LogUtils.e(String.valueOf(e));
                            }

                        }
                    }
                }
            }
        }

    };

    /**
     * Logs the screen event only when MainActivity is absent or no activity is visible. While an
     * activity of the app is in the foreground, nothing is logged here.
     */
    private void sendAnalyticsEvent(String screenName) {
        if (null == AtyManager.getAtyManager().getActivity(MainActivity.class)) {

            new FirebaseAnalyticsTools(getApplicationContext()).startEvent(screenName);

        } else {
            if (ActivityLifecycleUtil.visibleActivityCount <= 0) {

                new FirebaseAnalyticsTools(getApplicationContext()).startEvent(screenName);


            }
        }
    }



    /**
     * Starts the service only if it is not already running, the last start was more than 1000 ms
     * ago and no runtime permission is still pending. The tag is logged and stored as an extra for
     * onStartCommand's log line. A null context is logged and ignored.
     */
    public static void runService(Context context, String tag) {
        if (null == context) {
            LogUtils.e("runService context is null");
        } else {
            LogUtils.e("--------------------->>>>> " + tag);
            if (SysUtils.isServiceRunning(context, PalmplaySysService.class) == false
                    && (System.currentTimeMillis() - lastRunServiceTime) > 1000
                    && !PermissionsUtils.getInstance().isNeedRequestPermissions()
                    ) {
                lastRunServiceTime = System.currentTimeMillis();

                Intent startServiceIntent = new Intent(context.getApplicationContext(), PalmplaySysService.class);
                startServiceIntent.setAction(Constant.ACTION_START_PALMPLAY_SERVICE);
                startServiceIntent.putExtra("PalmplaySysService", tag);
                context.startService(startServiceIntent);

            }
        }
    }

    /**
     * Unlike runService, this starts the service unconditionally with the given action and no
     * throttle, which is how the notification actions handled in onStartCommand are delivered.
     */
    public static void startService(Context context, String action) {
        context.startService(new Intent(context, PalmplaySysService.class).setAction(action));
    }

    public static void cancelSysMsgNotification() {

    }

    public PalmplaySysService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {

    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any start command can be handled, since every action in onStartCommand
        // posts to it.
        messageHandler = new MessageHandler();
        // Paired with the unregister call in onDestroy. From here on, onEventMainThread receives
        // posted EventMainThreadEntity events.
        EventBus.getDefault().register(this);


        IntentFilter action = new IntentFilter(NOTIFICATION_BROADCAST_ACTION_ENTRY);
        entryReceiver = new NotificationEntryReceiver();
        registerReceiver(entryReceiver, action);

        // From API 24, receivers declared in the manifest no longer get CONNECTIVITY_ACTION for
        // apps targeting that level, so the connectivity receiver is registered at runtime
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            netStateReceiver = new NetStateReceiver();
            registerReceiver(netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            netReceiverRegistered = true;
        }

        try {
            // If the configured old package name differs from this app's fixed package name and
            // that package is installed, NotificationManageService is stopped; otherwise it is
            // started. The same test later suppresses the message, update, install and downloading
            // notifications. Lookup errors are only logged.
            if (!"com.hzay.market".equalsIgnoreCase(this.getString(R.string.old_package_name)) &&
                    null != InstalledAppManager.getInstalledSpecialApp(this, this.getString(R.string.old_package_name))) {
                stopService(new Intent(this, NotificationManageService.class));
            } else {
                startService(new Intent(this, NotificationManageService.class));
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }

        // The null checks in notificationReceiver and cancelAllNotifications cover any call that
        // arrives before this is set.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction(ACTION_NOTIFICATION_CLEAN);
        notificationFilter.addAction(NOTIFICATION_BROADCAST_ACTION_CLICK_DOWNLOAD);
        registerReceiver(notificationReceiver, notificationFilter)
        ;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.e("PalmplaySysService---onDestroy");

        // Announces the shutdown to any listener of this action before the resources are released.
        Intent intent = new Intent("com.telnovel.palmplay.service.PalmplaySysService.destroy");
        sendBroadcast(intent);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        EventBus.getDefault().unregister(this);

        // Both receivers were registered unconditionally in onCreate, so they are always
        // unregistered here.
        unregisterReceiver(entryReceiver);
        unregisterReceiver(notificationReceiver);

        if (netReceiverRegistered && netStateReceiver != null)
            unregisterReceiver(netStateReceiver);
    }

    /**
     * EventBus calls this on the main thread for every posted EventMainThreadEntity. Only the
     * app-update and system-message actions are handled; all others fall through. The action must
     * be non-null, since equals is called on it.
     */
    public void onEventMainThread(EventMainThreadEntity eventEntity) {
        String action = eventEntity.getAction();
        if (action.equals(NetworkActions.ACTION_SYS_APP_UPDATE)) {
            boolean isOfflineEntity = eventEntity.getBoolean("isOffline", false);
            // Online results use isSuccess. Offline results count as success when isBatch is set
            // and otherwise use isSuccess. For example, isOffline=true, isBatch=true and
            // isSuccess=false still proceeds.
            boolean isSuccess = !isOfflineEntity ? eventEntity.isSuccess : eventEntity.getBoolean("isBatch", false)
                    ? true : eventEntity.isSuccess;
            if (isSuccess) {
                // Without MainActivity, the result only triggers a delayed update-check
                // notification through a start command. With MainActivity, updates may
                // auto-download and a badge event is posted instead.
                if(!AtyManager.getAtyManager().isExistsActivity(MainActivity.class)) {
                    startService(new Intent(getApplicationContext(), PalmplaySysService.class).setAction(PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_UPDATE));
                } else {
                    List<ClientVersion.UpdateItem> updateList = IndividualCenterUpdateManageUtils.getUpdateList(isOfflineEntity);
                    if (updateList != null && updateList.size() > 0) {
                        // Updates start downloading only when wifi auto-update is on and wifi is
                        // available. The badge event is posted either way, as long as the list is
                        // non-empty.
                        if (PhoneDeviceInfo.IsWifiAutoUpdate() && PhoneDeviceInfo.checkWifiIsAvailable()) {
                            for (ClientVersion.UpdateItem updateItem : updateList) {
                                DownloadManager.updateNewVersion(updateItem, null);
                            }
                        }
                        EventMainThreadEntity entity = new EventMainThreadEntity();
                        entity.isSuccess = true;
                        entity.setAction(IAction.Action_SYS_APP_UPDATE_FILTER);
                        // The badge decision and the offline flag travel together with the event,
                        // so listeners use the same list source.
                        entity.put(IAction.Action_SYS_APP_UPDATE_FILTER, MainBadgeUtil.isNeedShowMainBadge(this, updateList, isOfflineEntity));
                        entity.put("isOffline", isOfflineEntity);
                        EventBus.getDefault().post(entity);
                    }
                }
            }
        } else if (action.equals(NetworkActions.ACTION_SYS_MESSAGE)) {
            if (eventEntity.isSuccess) {
                // Messages are not notified while the old package is installed, matching the test
                // in onCreate.
                if (!"com.hzay.market".equalsIgnoreCase(this.getString(R.string.old_package_name)) &&
                        null != InstalledAppManager.getInstalledSpecialApp(this, this.getString(R.string.old_package_name))) {
                    return;
                }
                SystemMsgInfo systemMsgInfo = SystemMessageCache.getInstance().getSystemMsg();

                if (systemMsgInfo != null && systemMsgInfo.msgList != null) {
                    for (MsgNodeData node : systemMsgInfo.msgList) {
                        // A node is shown once: it must be unread, not yet notified and have a
                        // msgID. startNotification sets notified and saves the cache, so later
                        // events skip it.
                        if (!node.isRead() && !node.isNotified() && !TextUtils.isEmpty(node.msgID)) {
                            int id = 0;
                            // Reply messages in the three reply categories use the number after
                            // the last underscore as the id; for example, "r_17" gives 17. A reply
                            // with any other category keeps id 0. Other messages use 1238801 plus
                            // the numeric msgID, which notificationReceiver subtracts again.
                            if(MsgNodeData.MsgPushStyle.getReply().equalsIgnoreCase(node.type)){
                                String substring = node.msgID.substring(node.msgID.lastIndexOf("_") + 1);
                                if (MsgNodeData.Category.FEEDBACK_REPLY.name().equalsIgnoreCase(node.category)) {
                                    id = 0 + Integer.valueOf(substring);
                                } else if (MsgNodeData.Category.PRODUCT_REPLY.name().equalsIgnoreCase(node.category)) {
                                    id = 0 + Integer.valueOf(substring);
                                } else if (MsgNodeData.Category.COMMENT_REPLY.name().equalsIgnoreCase(node.category)) {
                                    id = 0 + Integer.valueOf(substring);
                                }
                            }else{
                                id = 1238801 + Integer.valueOf(node.msgID);
                            }
                            startNotification(node, id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every action except the plain start action is dispatched here. Actions that need work are
     * posted to messageHandler rather than run inline.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = null;
        long now;
        if (intent != null) {
            action = intent.getAction();
        }

        if (!TextUtils.isEmpty(action)) {
            if (!action.equals(Constant.ACTION_START_PALMPLAY_SERVICE)) {
                if (action.equals(ACTION_NOTIFICATION_CHECK_APP_UPDATE)) {
                    // When the old package is installed, the update notification is removed
                    // instead of refreshed.
                    if (!"com.hzay.market".equalsIgnoreCase(this.getString(R.string.old_package_name)) &&
                            null != InstalledAppManager.getInstalledSpecialApp(this, this.getString(R.string.old_package_name))) {
                        NotificationUtil.cancelNotification(this, R.layout.layout_notification_main_update_app_list);
                    } else {
                        // A request runs only when more than checkUpdateInterval has passed since
                        // the last accepted one, and it then fires after that same delay. With
                        // 5000 ms, requests at t=0, 3 s and 6 s schedule checks at 5 s and 11 s;
                        // the request at 3 s is dropped.
                        now = System.currentTimeMillis();
                        if (now > lastUpdateCheckTime + checkUpdateInterval) {
                            lastUpdateCheckTime = now;
                            messageHandler.sendEmptyMessageDelayed(checkUpdateWhat, checkUpdateInterval);
                        }
                    }
                } else if (action.equals(ACTION_NOTIFICATION_REMOTEVIEWS_APP_UPDATE_ITEM_CLICK)) {
                    messageHandler.sendEmptyMessageDelayed(updateItemClickWhat, 0);
                } else if (action.equals(ACTION_NOTIFICATION_REMOTEVIEWS_APP_UPDATE_ALL)) {
                    messageHandler.sendEmptyMessageDelayed(updateAllWhat, 0);
                } else if (action.equals(ACTION_NOTIFICATION_REMOTEVIEWS_APP_INSTALL_LIST_ALL)) {
                    messageHandler.sendEmptyMessageDelayed(installListAllWhat, 0);
                } else if (action.equals(ACTION_NOTIFICATION_REMOTEVIEWS_APP_INSTALL_LIST_ITEM_CLICK)) {
                    messageHandler.sendEmptyMessageDelayed(installListItemClickWhat, 0);
                } else if (action.equals(ACTION_NOTIFICATION_REMOTEVIEWS_APP_INSTALL_SINGLE_ALL)) {
                    // 点击单个下载完成的app notification
                    EventMainThreadEntity eventEntity = new EventMainThreadEntity();
                    eventEntity.setAction(action);
                    eventEntity.put(KEY_IS_PACKAGENAME, intent.getBooleanExtra(KEY_IS_PACKAGENAME, false));
                    eventEntity.put(KEY_PACKAGENAME, intent.getStringExtra(KEY_PACKAGENAME));
                    // Posted with delay 0, so the work runs on the handler after onStartCommand
                    // returns.
                    Message msg = new Message();
                    msg.what = installSingleAllWhat;
                    msg.obj = eventEntity;
                    messageHandler.sendMessageDelayed(msg, 0);
                } else if (action.equals(ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING)) {
                    if (!"com.hzay.market".equalsIgnoreCase(this.getString(R.string.old_package_name)) &&
                            null != InstalledAppManager.getInstalledSpecialApp(this, this.getString(R.string.old_package_name))) {
                        NotificationUtil.cancelNotification(this, R.layout.layout_notification_main_downloading_app);
                    } else {
                        now = System.currentTimeMillis();
                        if (now > lastDownloadingCheckTime + checkDownloadingInterval) {
                            lastDownloadingCheckTime = now;
                            messageHandler.sendEmptyMessageDelayed(checkDownloadingWhat, checkDownloadingInterval);
                        }
                    }
                } else if (action.equals(ACTION_NOTIFICATION_REMOTEVIEWS_APP_DOWNLOADING)) {
                    // 点击下载中的app notification
                    EventMainThreadEntity eventEntity = new EventMainThreadEntity();
                    eventEntity.setAction(action);
                    eventEntity.isSuccess = true;
                    // Both counts default to 0 when the extra is missing. The handler opens the
                    // list only if either count is above 0.
                    eventEntity.put(KEY_DOWNLOADING_COUNT, intent.getIntExtra(KEY_DOWNLOADING_COUNT, 0));
                    eventEntity.put(KEY_DOWNLOADED_APP_COUNT, intent.getIntExtra(KEY_DOWNLOADED_APP_COUNT, 0));
                    Message msg = new Message();
                    msg.what = downloadingWhat;
                    msg.obj = eventEntity;
                    messageHandler.sendMessageDelayed(msg, 0);
                } else if (action.equals(ACION_NOTIFICATION_CHECK_APP_DOWNLOADED)) {
                    if (!"com.hzay.market".equalsIgnoreCase(this.getString(R.string.old_package_name)) &&
                            null != InstalledAppManager.getInstalledSpecialApp(this, this.getString(R.string.old_package_name))) {
                        NotificationUtil.cancelNotification(this, R.layout.layout_notification_main_install_app_list);
                        NotificationUtil.cancelNotification(this, R.layout.layout_notification_main_install_app_list);
                    } else {
                        now = System.currentTimeMillis();
                        if (now > lastDownloadedCheckTime + checkDownloadedInterval) {
                            lastDownloadedCheckTime = now;
                            messageHandler.sendEmptyMessageDelayed(checkDownloadedWhat, checkDownloadedInterval);
                        }
                    }
                } else if (action.equals(ACTION_CANCEL_SYSMSG_NOTIFICATION)) {
                    cancelAllNotifications();
                }
            }
        }
        // Logs the action and the tag set by runService. A null intent, as after a sticky restart,
        // is logged as "null".
        LogUtils.e("PalmplaySysService", "action =" + (null == intent ? "null" : intent.getAction() + ", " + "=---tag=" + intent.getStringExtra("PalmplaySysService")));
        // START_STICKY asks the system to recreate the service after it is killed. If no start is
        // pending at that point, it delivers a null intent, which the null check above handles.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        cancelAllNotifications();
    }


    /**
     * Builds and shows the notification for one message node. The id is also the request code of
     * both pending intents, so each message keeps its own intents.
     */
    public void startNotification(final MsgNodeData node, final int id) {
        NotificationCompat.Builder builder;

        // API 26 and later require a channel. The low-importance channel is used when overlay
        // permission is granted; otherwise the channel from createNotificationChannelSuspended is
        // used.
        if (Build.VERSION.SDK_INT >= 26) {
            if (Settings.canDrawOverlays(this)) {
                NotificationUtil.createNotificationChannel(notificationManager, "channel_id_1","Palmstore_Channel_Common",NotificationManager.IMPORTANCE_LOW);
                builder = new NotificationCompat.Builder(this, "channel_id_1");

            } else {
                NotificationUtil.createNotificationChannelSuspended(notificationManager);
                builder = new NotificationCompat.Builder(this, "channel_id_suspended");
            }
        }else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.logo)
                .setTicker(node.title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        builder.setGroup(NotificationUtil.notification_group_msg)
                .setGroupSummary(true);


        // The node is marked notified and saved before its type is checked, so a node whose type
        // matches none of the styles below is marked but never shown.
        node.setNotified(true);
        SystemMessageCache.getInstance().saveToCacheFile();

        RemoteViews remoteView = null;
        RemoteViews remoteViewsBig = null;
        // The push style picks the layout. Title and title-with-background share one layout, and
        // only banner gets a big view, on API 16 and later.
        if (node.type.equals(MsgNodeData.MsgPushStyle.getCommon())) {
            remoteView = new RemoteViews(getPackageName(), R.layout.layout_system_message_notification_common);
        } else if (node.type.equals(MsgNodeData.MsgPushStyle.getBanner())) {
            remoteView = new RemoteViews(getPackageName(), R.layout.layout_system_message_notification_banner);
            if (Build.VERSION.SDK_INT >= 16) {
                remoteViewsBig = new RemoteViews(getPackageName(), R.layout.layout_system_message_notification_banner_big);
                builder.setCustomBigContentView(remoteViewsBig);
            }
        } else if (node.type.equals(MsgNodeData.MsgPushStyle.getTitle())) {
            remoteView = new RemoteViews(getPackageName(), R.layout.layout_system_message_notification_type_title);
        } else if (node.type.equals(MsgNodeData.MsgPushStyle.getTitleBG())) {
            remoteView = new RemoteViews(getPackageName(), R.layout.layout_system_message_notification_type_title);
        } else if (node.type.equals(MsgNodeData.MsgPushStyle.getReply())) {
            remoteView = new RemoteViews(getPackageName(), R.layout.layout_system_message_notification_type_reply);
        } else {
            return;
        }

        //  设置通知文字
        remoteView.setTextViewText(R.id.notification_title, node.title);
        remoteView.setTextViewText(R.id.notification_sub_title, node.subTitle);

        //  设置跳转， id不同
        Intent entry = new Intent(NOTIFICATION_BROADCAST_ACTION_ENTRY);
        entry.putExtra("title", node.title);
        entry.putExtra("message_id", node.msgID);
        entry.putExtra(MsgNodeData.MsgPushType.class.getSimpleName(), node.cmd);
        // Notify-type messages carry only title, message id and cmd. Every other kind adds fields
        // read from extJson, which must then be present because get is called on it.
        if (!node.isNotifyType()) {
            String itemID = null;
            JsonObject jsonObject = node.extJson;
            Gson gson = new Gson();
            if (node.isItemType()) { // 应用详情
                // Item messages pass itemID and detailType both to the entry intent and to a
                // separate download-button intent.
                itemID = gson.fromJson(jsonObject.get("itemID"), String.class);
                String detailType = gson.fromJson(jsonObject.get("detailType"), String.class);
                entry.putExtra(DetailType.class.getSimpleName(), detailType);

                // 添加按钮点击事件
                Intent clickIntent = new Intent(NOTIFICATION_BROADCAST_ACTION_CLICK_DOWNLOAD);
                clickIntent.putExtra("id", id);
                clickIntent.putExtra("itemID", itemID);
                clickIntent.putExtra(DetailType.class.getSimpleName(), detailType);
                // With flags 0, a matching pending intent that already exists for the same id is
                // reused with its old extras.
                PendingIntent pendingIntentClickDownload = PendingIntent.getBroadcast(this, id, clickIntent, 0);

                remoteView.setViewVisibility(R.id.notification_download, View.VISIBLE);
                remoteView.setOnClickPendingIntent(R.id.notification_download, pendingIntentClickDownload);
                if (Build.VERSION.SDK_INT >= 16 && node.type.equals(MsgNodeData.MsgPushStyle.getBanner())) {
                    remoteViewsBig.setViewVisibility(R.id.notification_download, View.VISIBLE);
                    remoteViewsBig.setOnClickPendingIntent(R.id.notification_download, pendingIntentClickDownload);
                }

                MsgDataExtJson extJson = null;
                if (node.extJson != null && !node.extJson.isJsonNull()) {
                    extJson = gson.fromJson(node.extJson, MsgDataExtJson.class);
                }
                // For app detail types with a package name, the button depends on the installed
                // version. Lower than the message's versionCode shows the update text, equal or
                // higher hides the button, and not installed keeps the default label. For example,
                // installed 10 with 12 offered shows update; installed 12 hides it.
                if (null != extJson && DetailType.isApp(DetailType.getType(extJson.detailType))) {
                    if (!TextUtils.isEmpty(extJson.packageName)) {
                        Integer installedVersionCode = InstalledAppManager.getInstance().getInstalledVersion(extJson.packageName);
                        if (installedVersionCode != null) {
                            if (installedVersionCode < extJson.versionCode) {// 更新
                                remoteView.setTextViewText(R.id.notification_download, getText(R.string.text_update));
                                if (Build.VERSION.SDK_INT >= 16 && node.type.equals(MsgNodeData.MsgPushStyle.getBanner())) {
                                    remoteViewsBig.setTextViewText(R.id.notification_download, getText(R.string.text_update));
                                }
                            } else {// 已安装-隐藏
                                remoteView.setViewVisibility(R.id.notification_download, View.GONE);
                                if (Build.VERSION.SDK_INT >= 16 && node.type.equals(MsgNodeData.MsgPushStyle.getBanner())) {
                                    remoteViewsBig.setViewVisibility(R.id.notification_download, View.GONE);
                                }
                            }
                        }
                    }
                }
            } else if (node.isRankType()) {  // 应用榜单
                // Rank messages put rankID into the ItemID extra, along with rankName and
                // detailType.
                itemID = gson.fromJson(jsonObject.get("rankID"), String.class);
                String rankName = gson.fromJson(jsonObject.get("rankName"), String.class);
                String detailType = gson.fromJson(jsonObject.get("detailType"), String.class);
                entry.putExtra(DetailType.class.getSimpleName(), detailType);
                entry.putExtra("rankName", rankName);
            } else if (node.isLinkType()) { // 跳转浏览器
                String url = gson.fromJson(jsonObject.get("url"), String.class);
                String browserType = gson.fromJson(jsonObject.get("browserType"), String.class);
                entry.putExtra("url", url);
                entry.putExtra("browserType", browserType);
            } else if (node.isIreaderType()) {
                String targetAction = gson.fromJson(jsonObject.get("targetAction"), String.class);
                entry.putExtra("targetAction", targetAction);
            }
            // Written for every non-notify kind. It is null for link and targetAction messages,
            // which set no id.
            entry.putExtra("ItemID", itemID);
        }

        builder.setCustomContentView(remoteView);
        Notification notification = builder.build();
        // FLAG_UPDATE_CURRENT makes a repeated id carry the latest entry extras instead of the
        // earlier ones.
        notification.contentIntent = PendingIntent.getBroadcast(this, id, entry, PendingIntent.FLAG_UPDATE_CURRENT);

        // Reply messages are shown at once and counted in statistics by category. Other styles are
        // handed to the image loader below.
        if (MsgNodeData.MsgPushStyle.getReply().equals(node.type)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(id, notification);
            new FirebaseAnalyticsTools(this).pushEvent(node.msgID);
            if (MsgNodeData.Category.FEEDBACK_REPLY.name().equalsIgnoreCase(node.category)) {
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new PageParamInfo().setCurPage("Push_Feedback_Show_" + node.msgID));
            } else if (MsgNodeData.Category.PRODUCT_REPLY.name().equalsIgnoreCase(node.category)) {
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new PageParamInfo().setCurPage("Push_Detail_Show_" + node.msgID));
            } else if (MsgNodeData.Category.COMMENT_REPLY.name().equalsIgnoreCase(node.category)) {
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new PageParamInfo().setCurPage("Push_Comment_Show_" + node.msgID));
            }
            // 不需要悬浮窗权限或者已有悬浮窗权限
            if ((Build.VERSION.SDK_INT >= 25 && Settings.canDrawOverlays(this)|| Build.VERSION.SDK_INT < 25)) {
                FloatingBallManager.createSuspendedNotification(PalmplaySysService.this,node);
                if (MsgNodeData.Category.FEEDBACK_REPLY.name().equalsIgnoreCase(node.category)) {
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new PageParamInfo().setCurPage("Push_Headup_Feedback_Show_" + node.msgID));
                } else if (MsgNodeData.Category.PRODUCT_REPLY.name().equalsIgnoreCase(node.category)) {
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new PageParamInfo().setCurPage("Push_Headup_Detail_Show_" + node.msgID));
                } else if (MsgNodeData.Category.COMMENT_REPLY.name().equalsIgnoreCase(node.category)) {
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new PageParamInfo().setCurPage("Push_Headup_Comment_Show_" + node.msgID));
                }
            }
        }else {

            // The image slot is 50 dp square, converted to pixels. Glide loads imgUrl as a bitmap
            // into NotificationImageTarget, which receives the notification and id instead of this
            // method showing them. Banner styles also pass the big view.
            int remoteViewW = DisplayUtil.dip2px(this, 50);
            int remoteViewH = remoteViewW;
            if (Build.VERSION.SDK_INT >= 16 && node.type.equals(MsgNodeData.MsgPushStyle.getBanner())) {
                String imgUrl = node.imgUrl;
                NotificationImageTarget target = new NotificationImageTarget(PalmplaySysService.this,
                        remoteView, remoteViewsBig, remoteViewW, remoteViewH, notification, id, node);
                Glide.with(this).load(imgUrl).asBitmap().into(target);

            } else {
                String imgUrl = node.imgUrl;
                NotificationImageTarget target = new NotificationImageTarget(PalmplaySysService.this,
                        remoteView, remoteViewW, remoteViewH, notification, id, node);
                Glide.with(this).load(imgUrl).asBitmap().into(target);
            }
        }
    }

    /**
     * Runs on the main looper, and each case handles one code posted by onStartCommand. Plain code
     * 3 asks the update cache for an update check, whose result returns through onEventMainThread.
     */
    final class MessageHandler extends Handler {

        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);

            final PalmplaySysService service = PalmplaySysService.this;
            switch (msg.what) {
                case updateItemClickWhat:// app update
                    // 点击更新点的app notification
                    NotificationUtil.collapsingNotification(service);
                    PageParamInfo pageParamInfo = new PageParamInfo("None", "Message_Update");

                    sendAnalyticsEvent("Message_Update");
                    Intent intent = ManageDownloadActivity.getGotoUpdateIntent(service, true, pageParamInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    break;
                // Opens the same update screen as the item tap. Then, if
                // PhoneDeviceInfo.isActivate() is true, it either posts the update-all event when
                // the management screen exists, or starts every listed update itself and removes
                // the update notification.
                case updateAllWhat:// app update
                    // 点击更新所有app notification
                    NotificationUtil.collapsingNotification(service);
                    pageParamInfo = new PageParamInfo("None", "Message_Update");
                    sendAnalyticsEvent("Message_Update");
                    intent = ManageDownloadActivity.getGotoUpdateIntent(service, true, pageParamInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    if (PhoneDeviceInfo.isActivate()) {

                        if(AtyManager.getAtyManager().isExistsActivity(ManageDownloadActivity.class)) {

                            WifiOnlyTipsActivity.postEventUpdateAll(true, false, "", "");
                        } else {
                            //  更新所有
                            List<ClientVersion.UpdateItem> updateList = IndividualCenterUpdateManageUtils.getUpdateListOldOrder(false);
                            IndividualCenterUpdateManageUtils.filterUpdateListIfNotInstalled(updateList, false, false);
                            IndividualCenterUpdateManageUtils.updateAll(service, updateList, new PageParamInfo().setCurPage("Message_Update_Button"));

                            NotificationUtil.cancelNotification(getApplicationContext(), R.layout.layout_notification_main_update_app_list);
                        }
                    }

                    break;
                case checkUpdateWhat:// app update
                    // While runtime permissions are pending, the update notification is removed
                    // and no check runs.
                    if (PermissionsUtils.getInstance().isNeedRequestPermissions()) {
                        NotificationUtil.cancelNotification(service, R.layout.layout_notification_main_update_app_list);
                        break;
                    }
                    //检查全部APP更新
                    List<ClientVersion.UpdateItem> updateList = IndividualCenterUpdateManageUtils.getUpdateList(false); // 获取在线数据，不包含offline数据
                    // If the installed-app list is not loaded yet, a load is requested. Meanwhile,
                    // items for which addPackage returns non-null are removed from this check's
                    // list.
                    if (InstalledAppManager.getInstance().isNotInitialized()) {
                        DownloadHandler.getInstance().getHandler(true, true).sendEmptyMessage(DownloadService.MSG_GET_INSTALLED_APP);

                        // handle before query finish
                        if (updateList != null && updateList.size() > 0) {
                            List<ClientVersion.UpdateItem> removeList = new ArrayList<ClientVersion.UpdateItem>();
                            for (ClientVersion.UpdateItem item : updateList) {
                                if (item != null && InstalledAppManager.getInstance().addPackage(service, item.packageName) != null) {
                                    removeList.add(item);
                                }
                            }
                            updateList.removeAll(removeList);
                        }

                    }

                    // 已下载完成的同版本更新不计入
                    if (updateList != null && updateList.size() > 0) {
                        // count is the number of updates whose package (ignoring case) and version
                        // match an already downloaded file. If all match, e.g. 3 of 3, the
                        // notification is removed; if any remain, e.g. 2 of 3, the full list of 3
                        // is shown.
                        int count = 0;
                        List<FileDownloadInfo> fileDownloadInfoList = ManageUtils.filterDownladedInstalledApp();
                        if (fileDownloadInfoList != null && fileDownloadInfoList.size() > 0) {
                            for (ClientVersion.UpdateItem updateItem : updateList) {
                                for (FileDownloadInfo fileDownloadInfo : fileDownloadInfoList) {
                                    if (fileDownloadInfo.packageName.equalsIgnoreCase(updateItem.packageName) && fileDownloadInfo.version == updateItem.version) {
                                        count++;
                                        break;
                                    }
                                }
                            }
                        }

                        if (count != updateList.size()) {
                            new NotificationUpdateAppList(service).notificationNotify(service, updateList); // 更新提示条
                        } else {
                            NotificationUtil.cancelNotification(service, R.layout.layout_notification_main_update_app_list);
                        }
                    } else {
                        NotificationUtil.cancelNotification(service, R.layout.layout_notification_main_update_app_list);
                    }
                    break;
                case installListAllWhat:// app install list
                    showUninstallTips(service);
                    break;
                case installListItemClickWhat:// app install list
                    // 点击填充提示条
                    NotificationUtil.collapsingNotification(service);


                    pageParamInfo = new PageParamInfo("None", "Message_Uninstall");

                    sendAnalyticsEvent("Message_Uninstall");
                    intent = ManageDownloadActivity.getIntoIntent(service, true, pageParamInfo).putExtra("key_scrollTo", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    break;
                // Opens the same downloads screen as a list-item tap and also removes the install
                // notification.
                case installSingleAllWhat:// app install single
                    // 点击填充提示条
                    if (msg != null) {
                        NotificationUtil.collapsingNotification(service);
                        pageParamInfo = new PageParamInfo("None", "Message_Uninstall_Button");

                        sendAnalyticsEvent("Message_Uninstall");
                        intent = ManageDownloadActivity.getIntoIntent(service, true, pageParamInfo).putExtra("key_scrollTo", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);


                        NotificationUtil.cancelNotification(getApplicationContext(), R.layout.layout_notification_main_install_app_list);
                    }
                    break;
                case checkDownloadedWhat:// app install
                    updateInstallNotification(service);

                    break;
                case checkDownloadingWhat:
                    updateDownloadingNotification(service);
                    break;
                // Counts come from the tapping intent. When both are 0, the stale downloading
                // notification is removed instead of opening the list.
                case downloadingWhat:
                    // 处理点击下载提示条，进入下载列表
                    if (msg != null) {
                        NotificationUtil.collapsingNotification(service);
                        pageParamInfo = new PageParamInfo("None", "Message_Downloading");

                        if (msg.obj != null && msg.obj instanceof EventMainThreadEntity) {
                            EventMainThreadEntity eventMainThreadEntity = (EventMainThreadEntity) msg.obj;
                            int downloadingCount = eventMainThreadEntity.getInt(KEY_DOWNLOADING_COUNT, 0);
                            int downloadedAppCount = eventMainThreadEntity.getInt(KEY_DOWNLOADED_APP_COUNT, 0);
                            if (downloadingCount > 0 || downloadedAppCount > 0) {
                                sendAnalyticsEvent("Message_Downloading");
                                intent = ManageDownloadActivity.getIntoIntent(service, true, pageParamInfo).putExtra("key_scrollTo", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                NotificationUtil.cancelNotification(service, R.layout.layout_notification_main_downloading_app);
                            }
                        }
                    }
                    break;
                // The response arrives as an ACTION_SYS_APP_UPDATE event in onEventMainThread.
                case 3:
                    InstalledAppsUpdateCache.getInstance().sendCheckAppsUpdateRequest(NetworkActions.ACTION_SYS_APP_UPDATE);
                    break;
            }
        }


        /**
         * uninstall  notification
         */
        private void showUninstallTips(Context context) {
            // Opens the management screen scrolled to downloaded apps, then calls
            // installAppDownloadedWhenDeletedTips for each downloaded file. Before installed apps
            // are loaded, it does so only for files where addPackage returns non-null and then
            // requests a load. The install notification is removed at the end.
            NotificationUtil.collapsingNotification(context);

            PageParamInfo pageParamInfo = new PageParamInfo("None", "Message_Uninstall_Button");

            sendAnalyticsEvent("Message_Uninstall");

            Intent intent = ManageDownloadActivity.getIntoIntent(context, true, pageParamInfo).putExtra("key_scrollTo", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            List<FileDownloadInfo> fileDownloadInfoList = ManageUtils.filterDownladedInstalledApp();
            if (fileDownloadInfoList != null && fileDownloadInfoList.size() > 0) {
                if (InstalledAppManager.getInstance().isNotInitialized()) {
                    for (FileDownloadInfo downloadInfo : fileDownloadInfoList) {
                        if (downloadInfo != null && InstalledAppManager.getInstance().addPackage(context, downloadInfo.packageName) != null) {
                            DownloadDecorator.installAppDownloadedWhenDeletedTips(getApplicationContext(), downloadInfo, pageParamInfo, false);
                        }
                    }
                    DownloadHandler.getInstance().getHandler(true, true).sendEmptyMessage(DownloadService.MSG_GET_INSTALLED_APP);
                } else {
                    for (FileDownloadInfo downloadInfo : fileDownloadInfoList) {
                        DownloadDecorator.installAppDownloadedWhenDeletedTips(getApplicationContext(), downloadInfo, pageParamInfo, false);
                    }
                }
            }

            NotificationUtil.cancelNotification(getApplicationContext(), R.layout.layout_notification_main_install_app_list);
        }

        /**
         * Chooses the install notification from the number of downloaded files: more than 1 shows
         * the list, exactly 1 shows the first file alone, and 0 removes it. Before installed apps
         * are loaded, only app files for which addPackage returns non-null are counted, and a load
         * is requested.
         */
        private void updateInstallNotification(Context context) {
            if (PermissionsUtils.getInstance().isNeedRequestPermissions()) {
                NotificationUtil.cancelNotification(context, R.layout.layout_notification_main_install_app_list);
                return;
            }

            int count = 0;
            List<FileDownloadInfo> fileDownloadInfoList = ManageUtils.filterDownladedInstalledApp();
            if (!InstalledAppManager.getInstance().isNotInitialized()) {
                count = fileDownloadInfoList == null ? 0 : fileDownloadInfoList.size();
            } else {
                if (fileDownloadInfoList != null && fileDownloadInfoList.size() > 0) {
                    for (FileDownloadInfo info : fileDownloadInfoList) {
                        if (DetailType.isApp(info.type) && InstalledAppManager.getInstance().addPackage(context, info.packageName) != null) {
                            count++;
                        }
                    }
                }
                DownloadHandler.getInstance().getHandler(true, true).sendEmptyMessage(DownloadService.MSG_GET_INSTALLED_APP);
            }
            if (count > 1) {
                // 显示下载所有已下载完成的app  通知条
                new NotificationInstallAppList(context).notificationNotify(context, fileDownloadInfoList); // 安装提示条
            } else if (count > 0) {
                // 显示下载完成的1个app  通知条
                // 根据app显示item view，图标，名称，版本，提示点击安装
                FileDownloadInfo info = fileDownloadInfoList.get(0);
                new NotificationInstallAppSingle(context).notificationNotify(info);
            } else {
                NotificationUtil.cancelNotification(context, R.layout.layout_notification_main_install_app_list);
            }
        }

        /**
         * Shows the downloading notification with the number of shadow downloads and of downloaded
         * apps, or removes it when both are 0. For example, 2 downloading and 0 downloaded still
         * shows it. Before installed apps are loaded, downloaded apps are counted only where
         * addPackage returns non-null, and a load is requested.
         */
        private void updateDownloadingNotification(Context context) {
            if (PermissionsUtils.getInstance().isNeedRequestPermissions()) {
                NotificationUtil.cancelNotification(context, R.layout.layout_notification_main_downloading_app);
                return;
            }

            int count;
            int appCount = 0;
            List<FileDownloadInfo> shadowInfoList = DownloadManager.getInstance().getShadowDownloadingInfoList();
            List<FileDownloadInfo> downladedInstalledList = ManageUtils.filterDownladedInstalledApp();
            // The shadow list must be non-null, since its size is read directly.
            count = shadowInfoList.size();
            // 未安装初始化完成
            if (InstalledAppManager.getInstance().isNotInitialized()) {
                DownloadHandler.getInstance().getHandler(true, true).sendEmptyMessage(DownloadService.MSG_GET_INSTALLED_APP);
                if (downladedInstalledList != null) {
                    for (FileDownloadInfo info : downladedInstalledList) {
                        if (info != null && DetailType.isApp(info.type)
                                && InstalledAppManager.getInstance().addPackage(context, info.packageName) != null) {
                            appCount++;
                        }
                    }
                }
            } else {
                appCount = downladedInstalledList==null ? 0 : downladedInstalledList.size();
            }
            if(count <=0 && appCount <=0) {
                NotificationUtil.cancelNotification(context, R.layout.layout_notification_main_downloading_app);
            } else {
                new NotificationDownloadingApp(context).notificationNotify(count, appCount); // 下载提示条
            }
        }
    }
}
