/*
 * Downloads a new build of the app in a started service and shows its progress in a status-bar
 * notification. Callers use the static helpers to send a start intent that carries a flag. On
 * first start, onStartCommand registers a broadcast receiver and builds the notification, then
 * posts the flag's work to the handler. For a download, the handler fetches a patch when the patch
 * info is valid and the installed package matches its check value, and otherwise fetches the full
 * package. Both downloads use the request tag ClientSelfUpdateDowload, which is what a cancel
 * looks up. Progress, success and failure broadcasts then redraw the notification through the
 * shared RemoteViews and builder.
 */
package com.telnovel.palmplay.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.AsyncHttpRequestUtils;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.network.util.RequestParams;
import com.telnovel.util.Constant;
import com.telnovel.util.NotificationUtil;
import com.telnovel.util.log.LogUtils;
import com.cundong.apkpatch.example.PatchSourceChecker;
import com.cundong.apkpatch.example.PatchUpdateParamInfo;
import com.hzay.market.R;

import java.io.File;
import java.io.Serializable;

public class UpdateService extends Service {

    /**
     * Serializable so the whole set travels as one intent extra keyed by the service's simple
     * class name. downloadNewVersion leaves pageParamInfo and patchUpdateParamInfo unset, and
     * onStartCommand fills pageParamInfo from the intent.
     */
    public static class DownloadNewVersionParam implements Serializable {
        private static final long serialVersionUID = 3061256450569066547L;
        public String versionName;
        public int versionCode;
        public boolean isClick;
        public boolean isOffline;
        public String downloadUrl;
        public String md5;
        public PageParamInfo pageParamInfo;
        //for patch update
        public PatchUpdateParamInfo patchUpdateParamInfo;

    }

    /**
     * Intent extra holding one of the three FLAG_ values; the same values are reused as handler
     * message codes.
     */
    public static final String KEY_FLAG = "KEY_FLAG";
    public static final int FLAG_DOWNLOAD_NEW_VERSION = 11;
    public static final int FLAG_CANCEL_HTTPREQUEST_NEW_VERSION = 21;
    public static final int FLAG_STOP_SERVICE = 31;
    /**
     * Time of the last progress redraw, used to allow at most one redraw per 500 ms.
     */
    private long lastProgressTime = 0;

    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Last progress percent received; a redraw happens only when a new percent is higher than
     * this.
     */
    private int progressPercent;

    /**
     * Bound to the looper of the thread that constructs the service, so every flag's work runs
     * there after the delay chosen in onStartCommand.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FLAG_DOWNLOAD_NEW_VERSION:
					Object obj = msg.obj;
					if(obj != null && obj instanceof DownloadNewVersionParam){
						try {
							DownloadNewVersionParam param = (DownloadNewVersionParam)obj;
							//try to download the New version
							if(param != null && param.patchUpdateParamInfo != null && param.patchUpdateParamInfo.isValid()){
								String originPkgPath = InstalledAppManager.getInstance().getMyselfSourceDir();
								if(!TextUtils.isEmpty(originPkgPath)){
									if(PatchSourceChecker.matches(originPkgPath,param.patchUpdateParamInfo.sourceApkCheckValue)){
										RequestParams requestParams = new RequestParams();
										// Makes sure the cache base directory exists before the
										// patch file is placed under it; mkdir creates only the
										// last directory level.
										String baseDir = FilePathManager.getCacheBaseFileUri();
										File file = new File(baseDir);
										if (!file.exists()) {
											file.mkdir();
										}
										File patchFile = new File(FilePathManager.getPatchUpdateFilePath(param.versionName,param.versionCode));
										NetworkClient.updateSelfClientDownload(
												param.patchUpdateParamInfo.patchUrl, patchFile,
												"ClientSelfUpdateDowload", param);
										// Returns so the full download below is not also started.
										return;
									}
								}
							}

							// Full download to a temporary path built from version code, name and
							// the offline flag; with no downloadUrl nothing is started.
							if (param != null && !TextUtils.isEmpty(param.downloadUrl)) {
								File file = new File(FilePathManager.myselfNewVersionTmpFilePath(param.versionCode, param.versionName, param.isOffline));
								NetworkClient.updateSelfClientDownload(
										param.downloadUrl, file,
										"ClientSelfUpdateDowload", param);
							}
						} catch (Exception e) {
							LogUtils.e(e);
						}
					}
                    break;
                case FLAG_CANCEL_HTTPREQUEST_NEW_VERSION:
                    // Aborts the in-flight request through the tag shared by both download routes,
                    // then tears down the same way as FLAG_STOP_SERVICE.
                    AsyncHttpRequestUtils.cancel("ClientSelfUpdateDowload");
                    unregisterStatusReceiver();
                    if(notificationManager!=null){
                        // The notification layout resource id also serves as the notification id
                        // everywhere in this class.
                        notificationManager.cancel(R.layout.layout_notification_update);
                    }
                    stopSelf();
                    break;
                case FLAG_STOP_SERVICE:
                    unregisterStatusReceiver();
                    if(notificationManager!=null){
                        notificationManager.cancel(R.layout.layout_notification_update);
                    }
                    stopSelf();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Non-null exactly while registered, so it also marks first start in onStartCommand; a start
     * after unregistering registers it again and rebuilds the notification.
     */
    private BroadcastReceiver statusReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.e("UpdateService onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils.e("UpdateService onDestroy");
        // Removes the receiver if it is still registered when the service is destroyed by some
        // route other than the stop or cancel messages.
        unregisterStatusReceiver();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (statusReceiver == null) {// register status receiver
            statusReceiver = new UpdateStatusReceive();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constant.ACTION_UPDATE_PROGRESS);
            filter.addAction(Constant.ACTION_UPDATE_SUCCESS);
            filter.addAction(Constant.ACTION_UPDATE_FAILED);
            registerReceiver(statusReceiver, filter);

            // create status bar
            createNotification();
        }
        if(intent!=null){
            // A missing flag reads as -1, which matches no branch, so such an intent only ensures
            // that the receiver and notification exist.
            int tempFlag = intent.getIntExtra(KEY_FLAG, -1);
            if(tempFlag==FLAG_STOP_SERVICE){
                // The stop runs 1500 ms later through the handler, so messages that come due
                // sooner, such as a download posted 100 ms out, run first.
                handler.sendEmptyMessageDelayed(FLAG_STOP_SERVICE, 1500);
            }else if(tempFlag==FLAG_DOWNLOAD_NEW_VERSION){
                if(intent.hasExtra(UpdateService.class.getSimpleName())){
                    DownloadNewVersionParam downloadNewVersionParam = null;
                    try {
                        // If the cast or the page-info lookup throws, the error is only logged. A
                        // param that was already read is still posted without page info, and a
                        // null one is not posted.
                        downloadNewVersionParam = (DownloadNewVersionParam)intent.getSerializableExtra(UpdateService.class.getSimpleName());
                        PageParamInfo pageParamInfo = PageConstants.getPageParamInfo(intent);
                        downloadNewVersionParam.pageParamInfo = pageParamInfo;
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                    if(downloadNewVersionParam!=null){
                        Message msg = new Message();
                        msg.obj = downloadNewVersionParam;
                        msg.what = FLAG_DOWNLOAD_NEW_VERSION;
                        handler.sendMessageDelayed(msg, 100);
                    }
                }
            }else if(tempFlag==FLAG_CANCEL_HTTPREQUEST_NEW_VERSION){
                // Goes through the handler with no delay so the cancel runs on the handler's
                // thread, after messages already due.
                handler.sendEmptyMessageDelayed(FLAG_CANCEL_HTTPREQUEST_NEW_VERSION, 0);
            }
        }
        // Returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing when already unregistered, so the stop, cancel, failure and destroy paths can
     * each call it.
     */
    private void unregisterStatusReceiver() {
		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
			statusReceiver = null;
		}
    }

    /**
     * Resets the notification to 0% with fresh RemoteViews and cancels any earlier notification;
     * it is shown only if the version manager reports an update in progress, otherwise it first
     * appears on a progress broadcast.
     */
    public void createNotification() {
        if(notificationManager!=null){
            notificationManager.cancel(R.layout.layout_notification_update);
        }else{
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_update);
        remoteViews.setTextViewText(R.id.notificationTitle, getString(R.string.update_is_downing));
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);

        // The builder is created once and then reused; on API 26 and later it needs a channel,
        // which is created here with low importance.
        if (notificationBuilder==null) {
            if (Build.VERSION.SDK_INT >= 26) {
                String channelId = "channel_id_1";
                String channelName = "Palmstore_Channel_Common";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationUtil.createNotificationChannel(notificationManager, channelId, channelName, importance);
                notificationBuilder = new NotificationCompat.Builder(this, channelId);
            }else {
                notificationBuilder = new NotificationCompat.Builder(this);
            }
        }
        notificationBuilder.setSmallIcon(R.drawable.logo).setAutoCancel(true).setContent(remoteViews);
        if (PalmPlayVersionManager.getInstance().isUpdating()) {
            notificationManager.notify(R.layout.layout_notification_update, notificationBuilder.build());
        }
    }

    /**
     * Handles the three update broadcasts registered in onStartCommand and redraws the shared
     * notification for each.
     */
    public class UpdateStatusReceive extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals(Constant.ACTION_UPDATE_PROGRESS)) {
                    final long downloadSize = intent.getLongExtra("downloadSize", 0);
                    // A missing totalSize defaults to 1.
                    final long totalSize = intent.getLongExtra("totalSize", 1);

                    // Multiplying before dividing keeps integer precision: 3,500,000 of 10,000,000
                    // bytes gives 350,000,000 / 10,000,000 = 35.
                    int progress = (int) (downloadSize * 100 / totalSize);
                    long currentTime = System.currentTimeMillis();
                    // Redraws only when the percent rose and more than 500 ms passed since the
                    // last redraw; for example, 35% arriving 400 ms after a 30% redraw is skipped.
                    if (progress > progressPercent && (currentTime - lastProgressTime) > 500) {

                        lastProgressTime =currentTime;

                        remoteViews.setTextViewText(R.id.notificationPercent, progress + "%");
                        remoteViews.setProgressBar(R.id.notificationProgress, 100, progress, false);

                        notificationBuilder.setAutoCancel(true).setSmallIcon(R.drawable.logo)
                                .setContentTitle(getString(R.string.app_name)).setContent(remoteViews)
                                .setContentIntent(null).setWhen(System.currentTimeMillis());

                        notificationManager.notify(R.layout.layout_notification_update, notificationBuilder.build());
                    }
                    // Stored even when the redraw was skipped, so a repeated 35% will not redraw
                    // until progress climbs past it.
                    progressPercent = progress;
                } else if (action.equals(Constant.ACTION_UPDATE_SUCCESS)) {// sucess
                    // Installs from the path given by myselfNewVersionFilePath, a different helper
                    // from the temporary and patch paths the downloads were written to.
                    String downloadPath = FilePathManager.myselfNewVersionFilePath();
                    File installFile = new File(downloadPath);

                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkUri = FileProvider.getUriForFile(PalmplayApplication.getAppInstance(), "com.hzay.market.fileprovider", installFile);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive");
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    // Tapping the finished notification fires an ACTION_VIEW intent for the APK,
                    // which the system routes to the package installer.
                    PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);

                    remoteViews.setTextViewText(R.id.notificationTitle, getString(R.string.update_is_downing));

                    // setContent(null) drops the custom progress layout so that the standard title
                    // and text show instead.
                    notificationBuilder.setAutoCancel(true).setSmallIcon(R.drawable.logo).setContent(null)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.update_down_sucess)).setContentIntent(contentIntent)
                            .setWhen(System.currentTimeMillis());
                    // The success notification is posted through startForeground, which also moves
                    // the service to the foreground.
                    startForeground(R.layout.layout_notification_update, notificationBuilder.build());
                    // Offline updates keep listening; otherwise later broadcasts are ignored,
                    // though the service itself keeps running.
                    if(!PalmPlayVersionManager.getInstance().isOfflineUpdating()){
                        unregisterStatusReceiver();
                    }
                } else if (action.equals(Constant.ACTION_UPDATE_FAILED)) {// failed
                    notificationBuilder.setAutoCancel(true).setSmallIcon(R.drawable.logo).setContent(null)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.update_down_fail)).setContentIntent(null)
                            .setWhen(System.currentTimeMillis());
                    // Non-offline failures remove the receiver, cancel the notification and stop
                    // the service before the failure notification is posted below.
                    if(!PalmPlayVersionManager.getInstance().isOfflineUpdating()){
                        unregisterStatusReceiver();
                        if(notificationManager!=null){
                            notificationManager.cancel(R.layout.layout_notification_update);
                        }
                        stopSelf();
                    }
                    notificationManager.notify(R.layout.layout_notification_update, notificationBuilder.build());
                }

            }
        };
    }



    /**
     * Packs the version's URL, name, code and md5 together with the caller's flags, and starts the
     * service with FLAG_DOWNLOAD_NEW_VERSION. A null clientVersion starts nothing, and no patch
     * info is set here, so this route always leads to the full download.
     */
    public static void downloadNewVersion(Context context, ClientVersion clientVersion, boolean isClick, boolean isOffline, PageParamInfo pageParamInfo){
        if(clientVersion!=null){
            Intent intent = new Intent(context,UpdateService.class);
            DownloadNewVersionParam params = new DownloadNewVersionParam();
            params.downloadUrl = clientVersion.downloadUrl;
            params.versionName = clientVersion.versionName;
            params.versionCode = clientVersion.versionCode;
            params.isClick = isClick;
            params.isOffline = isOffline;
            params.md5 = clientVersion.md5;
            intent.putExtra(UpdateService.class.getSimpleName(), params);
            PageConstants.putPageParamInfo(intent, pageParamInfo);
            intent.putExtra(KEY_FLAG,FLAG_DOWNLOAD_NEW_VERSION);
            context.startService(intent);
        }
    }

    /**
     * Starts the service only to deliver the cancel flag. If the service was not running,
     * onStartCommand first registers the receiver and builds the notification, and then the cancel
     * tears them down.
     */
    public static void cancelNewVersionHttpRequestAndStopService(Context context){
        Intent intent = new Intent(context,UpdateService.class);
        intent.putExtra(KEY_FLAG,FLAG_CANCEL_HTTPREQUEST_NEW_VERSION);
        context.startService(intent);
    }
}
