/*
 * Runs the app's download queue as an Android service, driven by a static message callback that
 * DownloadHandler invokes with Messages whose codes are defined here. The callback keeps one
 * current item in DownloadManager.currDownloadInfo. MSG_START picks the top waiting item, then
 * MSG_GET_PRE_INFO or MSG_GET_FILE fetch it, while MSG_COMPLETED and MSG_CANCEL clear it and send
 * MSG_START again so the next item can begin. Network results arrive as EventBus events in
 * onEventMainThread, which turns a successful pre-info reply into MSG_GET_FILE. onCreate and
 * onStartCommand register the callback with DownloadHandler, and onStartCommand can also rebuild
 * the managers on a background thread.
 */
package com.telnovel.palmplay.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.install.InstallServiceClient;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.ConsumptionRecordCache;
import com.telnovel.palmplay.configs.HttpRequestTracer;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.manage.adapter.AsyncGetInstalledPackageListTask;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.PalmPlayWifiManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.network.AsyncHttpRequestUtils;
import com.telnovel.palmplay.network.DownloadInstallRecordTask;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.receivers.AppInstallAndRemoveReceiver;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.Constant;
import com.telnovel.util.EncryptionProgramVer6_4_3;
import com.telnovel.util.FileUtils;
import com.telnovel.util.SysUtils;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownloadService extends Service {

    private static String logTag = "DownloadService";

    /**
     * Message.what codes handled by messageHandler; several cases post codes back to
     * DownloadHandler's handler, so a download runs as a chain of messages rather than one call.
     */
    public static final int MSG_PROGRESS = 0;
    public static final int MSG_FAILED = 1;
    public static final int MSG_START = 2;
    public static final int MSG_COMPLETED = 3;
    public static final int MSG_CANCEL = 4;

    public static final int MSG_PAUSE = 5;
    public static final int MSG_RESUME = 6;

    public static final int MSG_ADD_INFO = 7;
    public static final int MSG_GET_PRE_INFO = 8;
    public static final int MSG_GET_FILE = 9;

    public static final int MSG_GET_INSTALLED_APP = 10;
    public static final int MSG_BINDING_GET_PREINFO = 11;

    /**
     * For these two codes obj must be the package name String; MSG_APP_SILENT_INSTALL_FINISHED
     * also carries the install result in arg1.
     */
    public static final int MSG_APP_SILENT_INSTALLING = 12;
    public static final int MSG_APP_SILENT_INSTALL_FINISHED = 13;
    public static final int MSG_APP_NETWORK_ERROR = 14;

    /**
     * Its connection is unbound in onDestroy only when callback or replyMessenger is set, after
     * which both messengers are nulled.
     */
    private InstallServiceClient serviceBinding = new InstallServiceClient();
    private InstallServiceClient.Callback bindingListener = new InstallServiceClient.Callback() {};

    /**
     * Static, so one callback serves every instance of the service; it reads and writes state only
     * through singletons, never through fields of this service.
     */
    private static DownloadHandler.DownloadHandleMessage messageHandler = new DownloadHandler.DownloadHandleMessage() {

        @Override
        public void downloadHandleMessage(Object... downloadMessage) {
            // The first vararg must be an android.os.Message; an empty call, a null or any other
            // object is ignored.
            if(null == downloadMessage || downloadMessage.length <= 0
                    || null == downloadMessage[0] || !(downloadMessage[0] instanceof Message)){
                return;
            }

            // Application context, so the PalmplaySysService notification checks started below do
            // not depend on this service instance.
            Context context = PalmplayApplication.getAppInstance().getApplicationContext();
            switch (((Message) downloadMessage[0]).what) {
                case MSG_PROGRESS:
                    // A long[] of at least two values is preferred because arg1 and arg2 are ints:
                    // a 3 GB file is about 3,221,225,472 bytes, beyond Integer.MAX_VALUE of
                    // 2,147,483,647. Only when obj is missing, not a long[] or too short does it
                    // fall back to the int args.
                    Object obj = ((Message) downloadMessage[0]).obj;
                    if(null != obj && obj instanceof long[]) {
                        long[] hashdata = (long[]) obj;
                        if(hashdata.length > 1) {
                            DownloadManager.getInstance().updateProgress(hashdata[0], hashdata[1],
                                    (int) PalmPlayWifiManager.getInstance().getNetSpeed());
                            break;
                        }
                    }
                    DownloadManager.getInstance().updateProgress(((Message) downloadMessage[0]).arg1,
                            ((Message) downloadMessage[0]).arg2,
                            (int) PalmPlayWifiManager.getInstance().getNetSpeed());
                    break;
                case MSG_FAILED:
                    // obj is cast straight to String, so senders must put a String or null there;
                    // arg1 equal to 1 passes true as the delete flag to onDownloadFailed, any
                    // other value passes false.
                    String failedMsg = (String) ((Message) downloadMessage[0]).obj;
                    boolean delete_error_file = ((Message)downloadMessage[0]).arg1 == 1;
                    DownloadManager.getInstance().onDownloadFailed(failedMsg, delete_error_file);
                    LogUtils.v(logTag, "DOWNLOAD_FAILED:" );
                    break;
                case MSG_START: {
                    //download item start;
                    DownloadManager manager = DownloadManager.getInstance();
                    FileDownloadInfo startedInfo = null;
                    LogUtils.v("TELNOVEL", "onDownloadingStart");
                    // Only one item downloads at a time: a new one is taken only when none is
                    // current, so a MSG_START that arrives while a download runs changes nothing.
                    if (manager.currDownloadInfo == null) {
                        manager.currDownloadInfo = manager.getTopDownloadingInfo();
                        if (manager.currDownloadInfo != null) {
                            startedInfo = manager.currDownloadInfo;
                            // with a known url fetch the file directly, else ask for the pre info first
                            if (manager.currDownloadInfo.downloadUrl != null) {
                                DownloadHandler.getInstance().getHandler().sendEmptyMessage(MSG_GET_FILE);
                            } else {
                                DownloadHandler.getInstance().getHandler().sendEmptyMessage(MSG_GET_PRE_INFO);
                            }
                            DownloadStatusManager.getInstance().onDownloadResume(manager.currDownloadInfo, true);
                        }
                    }
                    // startedInfo is set only when an item was actually picked, so the
                    // downloading-notification check runs only on a real start.
                    if (startedInfo != null) {
                        PalmplaySysService.startService(context, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING);
                    }
                    break;
                }
                case MSG_COMPLETED: {
                    //download complete
                    String itemID = (String) ((Message) downloadMessage[0]).obj;
                    // arg1 of 1 marks a completion posted from the download path; any other value,
                    // including the default 0 of a plain Message, makes the branch below treat the
                    // file as failed.
                    boolean isDownLoadService = ((Message)downloadMessage[0]).arg1 == 1 ? true : false;//is from DownloadService

                    DownloadManager manager = DownloadManager.getInstance();
                    // A completion for an item other than the current one, or when none is
                    // current, is not processed; it only sends MSG_START.
                    if (manager.currDownloadInfo != null && manager.currDownloadInfo.itemID != null
                            && itemID.equals(manager.currDownloadInfo.itemID)) {
                        File tempFile = new File(FilePathManager.getDownloadingTempFilePath(manager.currDownloadInfo));
                        // Success needs both a temp file exactly sourceSize bytes long and arg1 of
                        // 1. Example: with sourceSize 5,000,000 and a temp file of 4,999,000
                        // bytes, the file is deleted and MSG_FAILED is posted with the itemID in
                        // obj and arg1 left at 0, so the failure carries a delete flag of false.
                        if (tempFile.length() != manager.currDownloadInfo.sourceSize || !isDownLoadService) {
                            // incomplete file: drop it and report the download as failed
                            File staleFile = new File(FilePathManager.getDownloadingTempFilePath(manager.currDownloadInfo));
                            if (staleFile.exists()) {
                                staleFile.delete();
                            }
                            Message failedMessage = new Message();
                            failedMessage.what = MSG_FAILED;
                            failedMessage.obj = itemID;
                            DownloadHandler.getInstance().getHandler().sendMessage(failedMessage);
                        } else {
                            manager.currDownloadInfo.downloadStatus = 10;
                            manager.currDownloadInfo.downloadedSize = manager.currDownloadInfo.sourceSize;
                            // A consumption record for this itemID marks the item active, which
                            // keeps it out of the unpaid branch below.
                            if (ConsumptionRecordCache.getInstance()
                                    .qureConsumptionRecordByItemID(manager.currDownloadInfo.itemID)) {
                                manager.currDownloadInfo.isActived = true;
                            }
                            boolean handledByInstall;
                            // An item priced above zero coins that is not active is never passed
                            // to processDownloadedFile, so handledByInstall stays false and
                            // onDownloadComplete is always called for it.
                            if (manager.currDownloadInfo.getCoin(true) > 0 && !manager.currDownloadInfo.isActived) {
                                // paid item not yet bought: videos are stored encrypted
                                if (manager.currDownloadInfo.isVideoFrom_Ver6_5()) {
                                    File downloadedFile = new File(FilePathManager.getDownloadedFilePath(manager.currDownloadInfo));
                                    LogUtils.w("onDownloadingCompleted",
                                            "renameTo result=" + tempFile.renameTo(downloadedFile));
                                    EncryptionProgramVer6_4_3.encryption(downloadedFile, manager.currDownloadInfo.type,
                                            manager.currDownloadInfo.coin);
                                    CommonUtils.scanDownloadedFileDir(FilePathManager.getDownloadedDirPath());
                                }
                                manager.moveDownloadingToDownloaded(manager.currDownloadInfo.itemID);
                                handledByInstall = false;
                            } else {
                                // Other items are moved out of the temp path first, then
                                // processDownloadedFile decides the outcome; when it returns true,
                                // onDownloadComplete is skipped below.
                                DownloadManager.moveTempFileToDownloaded(manager.currDownloadInfo);
                                manager.moveDownloadingToDownloaded(manager.currDownloadInfo.itemID);
                                handledByInstall = DownloadManager.processDownloadedFile(manager.currDownloadInfo);
                            }
                            manager.incDownloadCount(itemID);
                            // An install record is queued only when a downloadID is present;
                            // sending of the next record is triggered from onEventMainThread on
                            // ACTION_DOWNLOAD_INSTALL_RECORD_TASK.
                            if (manager.currDownloadInfo.downloadID != null) {
                                DownloadInstallRecordTask.getInstance()
                                        .addRecordInfo(manager.currDownloadInfo.downloadID, false, 1,
                                                manager.currDownloadInfo.continueDownCount,
                                                manager.currDownloadInfo.pageParamInfo);
                            }
                            if (!handledByInstall) {
                                DownloadStatusManager.getInstance().onDownloadComplete(manager.currDownloadInfo);
                            }
                            // Clearing the current item before MSG_START is what lets that message
                            // pick the next queued item, since MSG_START only picks when the slot
                            // is null.
                            manager.currDownloadInfo = null;
                            DownloadHandler.getInstance().getHandler().sendEmptyMessage(MSG_START);
                        }
                    } else {
                        DownloadHandler.getInstance().getHandler().sendEmptyMessage(MSG_START);
                    }
                    LogUtils.v(logTag, "DOWNLOAD_SUCCESS");

                    // Both notification checks run for every completion message, whether it
                    // matched the current item or not.
                    PalmplaySysService.startService(context, PalmplaySysService.ACION_NOTIFICATION_CHECK_APP_DOWNLOADED);
                    PalmplaySysService.startService(context, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING);

                    break;
                }
                case MSG_CANCEL: {
                    LogUtils.v(logTag, "MSG_CANCEL");

                    String itemID2Delete = (String) ((Message)downloadMessage[0]).obj;
                    DownloadManager manager = DownloadManager.getInstance();
                    if (itemID2Delete != null) {
                        // The entry is read before removeDownloadingInfo so it can still be
                        // reported to DownloadStatusManager after removal.
                        FileDownloadInfo deletedInfo = manager.getDownloadingInfo(itemID2Delete);
                        manager.removeDownloadingInfo(itemID2Delete);
                        // If the cancelled item is the one downloading, its HTTP request is
                        // cancelled by requestTag and the slot cleared, so the MSG_START sent
                        // below can begin the next item; a null itemID skips all of this and only
                        // refreshes the notification.
                        if (manager.currDownloadInfo != null && manager.currDownloadInfo.itemID.equals(itemID2Delete)) {
                            AsyncHttpRequestUtils.cancel(manager.requestTag);
                            deletedInfo = manager.currDownloadInfo;
                            manager.currDownloadInfo = null;
                        }
                        if (deletedInfo != null) {
                            DownloadStatusManager.getInstance().onDownloadDelete(deletedInfo);
                        }
                        DownloadHandler.getInstance().getHandler().sendEmptyMessage(MSG_START);
                    }
                    PalmplaySysService.startService(context, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING);
                    break;
                }
                case MSG_PAUSE: {
                    LogUtils.v(logTag, "MSG_PAUSE");
                    String itemID2Pause = (String) ((Message)downloadMessage[0]).obj;
                    // Pausing is left entirely to DownloadManager; this case only refreshes the
                    // downloading notification afterwards.
                    DownloadManager.getInstance().pauseDownloadingItem(itemID2Pause);

                    PalmplaySysService.startService(context, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING);
                    break;
                }
                case MSG_RESUME:
                {
                    LogUtils.v(logTag, "MSG_RESUME");
                    String itemID = (String) ((Message) downloadMessage[0]).obj;
                    DownloadManager manager = DownloadManager.getInstance();
                    FileDownloadInfo resumedInfo = manager.getDownloadingInfo(itemID);
                    if (resumedInfo != null) {
                        // The item goes back to waiting with its retry count reset, then MSG_START
                        // is sent; it starts right away only if no other item is current,
                        // otherwise it waits its turn.
                        resumedInfo.downloadStatus = FileDownloadInfo.STATUS_WAIT;
                        resumedInfo.retryTimes = 0;
                        DownloadStatusManager.getInstance().onDownloadResume(resumedInfo);
                        DownloadHandler.getInstance().getHandler().sendEmptyMessage(MSG_START);
                        manager.updateDownloadingInfo(resumedInfo);
                    }

                    PalmplaySysService.startService(context, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING);
                    break;
                }
                case MSG_GET_PRE_INFO: {
                    DownloadManager manager = DownloadManager.getInstance();
                    LogUtils.v("TELNOVEL", "onDownloadingGetPreInfo");
                    // The reply to this request returns as an ACTION_DOWNLOAD_SERVICE_PRE_INFO
                    // event in onEventMainThread, which sends MSG_GET_FILE on success.
                    if (manager.currDownloadInfo != null) {
                        NetworkClient.preDownloadExtraExtraHttpRequest(NetworkActions.ACTION_DOWNLOAD_SERVICE_PRE_INFO,
                                manager.currDownloadInfo, false);
                    }
                    break;
                }
                case MSG_GET_FILE: {
                    DownloadManager manager = DownloadManager.getInstance();
                    if (manager.currDownloadInfo != null && manager.currDownloadInfo.downloadUrl != null) {
                        String tempFilePath = FilePathManager.getDownloadingTempFilePath(manager.currDownloadInfo);
                        LogUtils.v("TELNOVEL", "DOWNLOAD URI:" + tempFilePath);
                        File tempFile = new File(tempFilePath);
                        // Java's && binds tighter than ||, so this reads: stop when the parent
                        // directory is missing and cannot be created, or when
                        // checkIsRepeatDownloadHttp reports true. Either way the case breaks
                        // without sending MSG_START.
                        if (!tempFile.getParentFile().isDirectory() && !tempFile.getParentFile().mkdirs()
                                || manager.checkIsRepeatDownloadHttp()) {
                            break;
                        }
                        // The item's ID is recorded with DownloadManager before the request
                        // starts; the request carries md5 and sourceSize along with the requestTag
                        // that MSG_CANCEL uses to cancel it.
                        manager.setDownloadingIDConnetingService(manager.currDownloadInfo.itemID);
                        NetworkClient.downloadFile(manager.currDownloadInfo.downloadUrl, tempFile, manager.requestTag,
                                manager.currDownloadInfo.itemID, manager.currDownloadInfo.md5,
                                manager.currDownloadInfo.sourceSize);
                        break;
                    }
                    // Reached when there is no current item or it has no URL; MSG_START then picks
                    // a new item if the slot is empty, or does nothing if one is current.
                    DownloadHandler.getInstance().getHandler().sendEmptyMessage(MSG_START);
                    break;
                }
                case MSG_GET_INSTALLED_APP:
                    // The list is loaded only while InstalledAppManager reports it is not
                    // initialised; excuteDef is given null.
                    if (InstalledAppManager.getInstance().isNotInitialized()) {
                        HttpRequestTracer tracer = HttpRequestTracerManager.getInstance()
                                .get(IAction.Action_GetInstalledPackageList_task);
                        // a load of the installed package list is already running
                        if (tracer != null && tracer.isRequesting()) {
                            break;
                        }
                        AsyncGetInstalledPackageListTask.excuteDef(null);
                    }
                    break;
                case MSG_BINDING_GET_PREINFO:
                    Object preInfo = ((Message) downloadMessage[0]).obj;
                    // Messages whose obj is not a FileDownloadInfo are dropped without effect, as
                    // are the silent-install messages below whose obj is not a String.
                    if (null != preInfo && preInfo instanceof FileDownloadInfo) {
                        FileDownloadInfo downloadInfo = (FileDownloadInfo) preInfo;
                        DownloadManager.getInstance().onBindingGetPreInfo(downloadInfo);
                    }
                    break;
                case MSG_APP_SILENT_INSTALLING: {
                    Object payload = ((Message) downloadMessage[0]).obj;
                    if (null != payload && payload instanceof String) {
                        String packageName = (String) payload;
                        DownloadStatusManager.getInstance().onAppSilentInstalling(packageName);
                    }
                    break;
                }
                case MSG_APP_SILENT_INSTALL_FINISHED: {
                    Object payload = ((Message) downloadMessage[0]).obj;
                    if (null != payload && payload instanceof String) {
                        String packageName = (String) payload;
                        int result = ((Message) downloadMessage[0]).arg1;
                        DownloadStatusManager.getInstance().onAppSilentInstallFinished(packageName, result);
                    }
                    break;
                }
                case MSG_APP_NETWORK_ERROR:
                    DownloadManager.getInstance().pauseAllOnNetworkError();
                    break;
            }
        }
    };

    /**
     * Gives other code the same static callback that onCreate and onStartCommand register with
     * DownloadHandler.
     */
    public static DownloadHandler.DownloadHandleMessage getDownloadHandleMessage() {
        return messageHandler;
    }

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The callback is registered here and again on every onStartCommand.
        DownloadHandler.getInstance().setDownloadHandleMessage(messageHandler);
        // This registration is what routes onEventMainThread calls to this instance; onDestroy
        // unregisters it first.
        EventBus.getDefault().register(this);

        SysUtils.setWifiNeverSleep(PalmplayApplication.getAppInstance().getApplicationContext(),true);

        // The install/remove receiver is registered from code only on API level 23 and above;
        // onDestroy repeats the same check so unregister is called only where register was.
        if (Build.VERSION.SDK_INT >= 23) {
            AppInstallAndRemoveReceiver.registerReceiver(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        if (Build.VERSION.SDK_INT >= 23) {
            AppInstallAndRemoveReceiver.unregisterReceiver(this);
        }
        super.onDestroy();
        // Unbinding happens only when the install client has a callback or reply messenger set;
        // ApkInstallUtils.clearService runs in every case.
        if(serviceBinding.callback != null || serviceBinding.replyMessenger != null) {
            unbindService(serviceBinding.connection);
            serviceBinding.serviceMessenger = null;
            serviceBinding.replyMessenger = null;
        }
        ApkInstallUtils.clearService();
    }

    public void onEventMainThread(EventMainThreadEntity hashMap) {
        // Events are matched by action string; actions not listed below are ignored.
        if (hashMap.getAction().equals(NetworkActions.ACTION_DOWNLOAD_SERVICE_PRE_INFO)) {
            String itemID = hashMap.getString("itemID");

            LogUtils.v("TELNOVEL", "PreInfoHttpRequestListener");

            FileDownloadInfo currFileDownloadInfo = DownloadManager.getInstance().getCurrFileDownloadInfo();
            if (hashMap.isSuccess) {
                // MSG_GET_FILE is sent even when disk space is short; the toast only warns, using
                // sourceSize as the space needed.
                DownloadHandler.getInstance().getHandler().sendEmptyMessage(DownloadService.MSG_GET_FILE);

                if (currFileDownloadInfo != null && !FileUtils.hasEnoughDiskSpace(this, currFileDownloadInfo.sourceSize)) {
                    ToastManager.getInstance().showS(this, R.string.tips_not_enough_disk_space);
                }
            } else {// error
                // A failure counts only when it names the current item and that item's status is
                // not 3; onDownloadFailed then gets the itemID and a delete flag of false.
                if (currFileDownloadInfo != null && itemID != null && itemID.equals(currFileDownloadInfo.itemID)) {
                    if (3 != currFileDownloadInfo.downloadStatus) {
                        DownloadManager.getInstance().onDownloadFailed(itemID, false);
                    }
                }
            }
        }else if (hashMap.getAction().equals(NetworkActions.ACTION_DOWNLOAD_INSTALL_RECORD_TASK)) {
            DownloadInstallRecordTask.getInstance().sentNextRecord(hashMap.isSuccess);
        }
        else if (hashMap.getAction().equals(NetworkActions.ACTION_BINDING_GET_PREINFO)) {
            // Binding events carry the FileDownloadInfo under the key BindingDownloadInfo; an
            // event that failed or lacks it does nothing.
            FileDownloadInfo binding_download_info = (FileDownloadInfo) hashMap.get("BindingDownloadInfo");
            if (binding_download_info != null && hashMap.isSuccess) {
                DownloadManager.getInstance().onBindingDownloading(binding_download_info);
                new FirebaseAnalyticsTools(this).predownloadEvent(binding_download_info.itemID,
                        binding_download_info.name, binding_download_info.sourceSize,
                        binding_download_info.versionName, binding_download_info.version,
                        binding_download_info.packageName,
                        binding_download_info.downloadCount, 0, 0f);
            }

        }
        else if (hashMap.getAction().equals(NetworkActions.ACTION_BINDING_DOWNLOAD_FILE)) {
            FileDownloadInfo binding_download_info = (FileDownloadInfo) hashMap.get("BindingDownloadInfo");
            if (binding_download_info != null && hashMap.isSuccess) {
                // A completed binding download is marked active with status 4 before
                // DownloadManager receives it.
                binding_download_info.isActived = true;
                binding_download_info.downloadStatus = 4;
                DownloadManager.getInstance().onBindingDownloadCompleted(binding_download_info);
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set on every start command, not only in onCreate.
        DownloadHandler.getInstance().setDownloadHandleMessage(messageHandler);
        if (intent != null) {
            String action = intent.getAction();
            if (null != action) {
                if (action.equals(Constant.ACTION_DOWNLOADSERVICE_GET_PREINFO)) {
                    // 获取预下载数据
                    DownloadManager.getInstance().getCurrFileDownloadInfo();
                } else if (action.equals(Constant.ACTION_DOWNLOADSERVICE_RESET_DOWNLOAD_INFO)) {
                    // stop all job and reset download info
                    AsyncHttpRequestUtils.cancel(PalmplayApplication.getAppInstance());

                    // Pending requests tied to the application context are cancelled above; the
                    // rebuild then runs on a new thread, creating DownloadStatusManager before
                    // DownloadManager and calling networkConnectedStartdownload on the new
                    // DownloadManager instance.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadStatusManager.newInstance(PalmplayApplication.getAppInstance());
                            DownloadManager.newInstance(PalmplayApplication.getAppInstance());
                            DownloadManager.getInstance().networkConnectedStartdownload();

                            // announce that the download data has been reloaded
                            EventMainThreadEntity entity = new EventMainThreadEntity();
                            // Posted from the worker thread; greenrobot EventBus delivers it to
                            // onEventMainThread subscribers on the main thread.
                            entity.setAction(Constant.ACTION_DOWNLOAD_SERVICE_LOAD_DB_FINISH);
                            EventBus.getDefault().post(entity);
                        }
                    }).start();
                }
            }
        }
        // The restart mode is whatever the base Service implementation returns.
        return super.onStartCommand(intent, flags, startId);
    }
}
