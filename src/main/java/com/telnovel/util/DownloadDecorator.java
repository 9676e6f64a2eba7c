/*
 * Static helpers decide what happens when a user taps a catalog item or a downloaded file. They
 * can queue a new download, install an APK, open an image, song, video or e-book in an internal
 * screen or another app, launch or uninstall a package, or send the user to a store page. The
 * class keeps no state of its own; it reads and writes through shared singletons such as
 * DownloadManager, SPManager, ClientOperationStatisticCache and the default EventBus.
 * startDownloading and clickDownloadedInfo are the dispatchers: they branch on a status or type
 * code and hand off to the open, install and activate helpers below. Those helpers in turn rely on
 * getOpenBookResolveInfo and the redownload dialog.
 */
package com.telnovel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.PalmPlayVideoPlayActivity;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.StartActivity;
import com.telnovel.palmplay.alonefuction.BookReaderDownloadActivity;
import com.telnovel.palmplay.alonefuction.PayToActivateActivity;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.clean.DiskSpaceNotEnoughTipsActivity;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.PalmPlayNetworkDownloadStateManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.PalmPlayWifiManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.MultiInfo;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.palmplay.model.VideoInfo;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadExtraInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.setting.OpenAccessibilityActivity;
import com.telnovel.palmplay.setting.WifiOnlyTipsActivity;
import com.telnovel.util.animations.AnimationFactory;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownloadDecorator {
    /**
     * Opens PayToActivateActivity for a downloaded item, passing the page it came from as
     * "fromPage" and the item's itemID; a null item or context does nothing.
     */
    public static void activeDownloadedItem(Context context, FileDownloadInfo item, String fromPage) {
        if (item == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, PayToActivateActivity.class);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("fromPage", fromPage);// 支付激活数据来源
        intent.putExtra("itemID", item.itemID);

        context.startActivity(intent);
    }

    /**
     * First tries the store app through verifyGoogle, handing itemID and appName into its itemID
     * and packageName slots, so the store opens only when itemID is "T" and appName is non-empty.
     * Otherwise a non-empty packageName opens the in-app page through jumpToGooglePlay. A click
     * record is queued only when one of the two paths ran. Example: itemID "F" and packageName
     * "a.b" make verifyGoogle return false, so the web page opens, the node is recorded and true
     * is returned.
     */
    public static final boolean checkJumpToGooglePlay(final Context context, final String packageName, final String appName, final PageParamInfo pageParamInfo, final String position, final int modulePosition, final String itemID) {
        boolean result =verifyGoogle(context, itemID, appName);
        if (!result){
            result = !TextUtils.isEmpty(packageName);
            if (result) {
                jumpToGooglePlay(context, packageName, pageParamInfo);
            }
        }
        if (result){
            ClientOperationRecordNode outerNode = ClientOperationRecordNode.newClickOuterNode(pageParamInfo, position, appName, String.valueOf(modulePosition), itemID);
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(outerNode);
        }
        return result;
    }


    /**
     * Reacts to a tap on a finished download. A missing file always leads to the redownload dialog
     * first. Items needing activation then go to the payment screen whatever their type. Apps are
     * installed, type 3 plays as video and type 11 opens as an e-book; type 2 and any other type
     * do nothing here.
     */
    public static  void clickDownloadedInfo(Context context, FileDownloadInfo info, PageParamInfo pageParamInfo) {
        if (info == null || context == null) {
            return;
        }
        File file = new File(FilePathManager.getDownloadedFilePath(info));
        if (!file.exists()) {
            downloadFileHasDeletedShowDialog(context,info);
            return;
        }

        if (info.isNeedActive()) {
            activeDownloadedItem(context, info, PageConstants.getCurPageStr(pageParamInfo));
        }else if (DetailType.isApp(info.type)) {
            installAppDownloadedWhenDeletedTips(context, info, pageParamInfo, true);
        }else if (info.type == 2) {
            // nothing is opened for this type here
        }else if (info.type == 3) {
            openVideoResource(context, info);
        }else if (info.type == 11){
            openEBookFile(context, info);
        }
    }
    /**
     * A dialog needs an Activity, so a null or non-Activity context is replaced by the current
     * activity from AtyManager; if there is none, nothing is shown. Only the positive button gets
     * a listener here.
     */
    public static void downloadFileHasDeletedShowDialog(Context context, final FileDownloadInfo info){
        if (context == null || !(context instanceof Activity)) {
            context = AtyManager.getAtyManager().getCurrentActivity();
        }
        if (context == null)return;


        DialogBuilder dialogBuilder = new DialogBuilder();
        CustomDialog customDialog = new CustomDialog(context);
        dialogBuilder.hideTitle();
        dialogBuilder.setMessage(context.getString(R.string.file_deleted_download_again));
        dialogBuilder.hideCheckBox();
        dialogBuilder.setNegativeBtnText(context.getString(R.string.text_cancel));
        dialogBuilder.setPositiveBtnText(context.getString(R.string.text_ok));

        View.OnClickListener positiveBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download is requeued before the event is posted, so subscribers that refresh
                // on ACTION_REDOWNLOAD_FORCE_REFRESH already see the item in the manager.
                DownloadManager.getInstance().reDownloadWhenDeleted(info);
                EventMainThreadEntity entity = new EventMainThreadEntity();
                entity.setAction(Constant.ACTION_REDOWNLOAD_FORCE_REFRESH);
                EventBus.getDefault().post(entity);
            }
        };
        dialogBuilder.setPositiveBtnOnClickListener(positiveBtnListener);
        customDialog.showCheckBoxFunctionDialog(dialogBuilder);
    }
    /**
     * Fills the caller's intent with a FileProvider uri and a MIME type, then asks the package
     * manager which activity would handle it. The intent is changed in place, so a caller can
     * start it directly when the result is not null. An empty readerFormat returns null and leaves
     * the intent untouched.
     */
    public static ResolveInfo getOpenBookResolveInfo(Context context, String readerFormat, Intent intent, String assetsPath, String type) {
        if (!TextUtils.isEmpty(readerFormat)) {
            String bookType = type;
            // A non-null type is used as given. Otherwise the MIME type comes from the format,
            // compared case-sensitively: "CBR" gives "application/cbr", "EPUB" gives
            // "application/epub+zip", and another non-text format such as "PDF" gives
            // "application/pdf". Text formats keep "text/plain".
            if (bookType == null) {
                bookType = "text/plain";
                if (readerFormat.equals("CBR")) {
                    bookType = "application/" + readerFormat.toLowerCase();
                }else if (readerFormat.equals("EPUB")) {
                    bookType = "application/epub+zip";
                }else if  (!DetailType.isBookTxtFormat(readerFormat)) {// non-text formats
                    bookType = "application/" + readerFormat.toLowerCase();
                }
            }
            String filePath = assetsPath;
            // Without a real file, a probe path named test with the format's extension under the
            // local directory is built and passed to FilePathManager.jsonToFilePath, so a reader
            // can be resolved before anything is downloaded.
            if (filePath == null) {
                filePath = FilePathManager.getPalmpalyLocalDir() + "/" + "test" + "." + readerFormat.toLowerCase();
                FilePathManager.jsonToFilePath("test", filePath);
            }

            // setFlags replaces any flags the caller already put on the intent rather than adding
            // to them.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// let the receiving app read the uri
            // The authority must match the FileProvider declared for the app; getUriForFile throws
            // IllegalArgumentException for a file outside the provider's configured paths.
            Uri path = FileProvider.getUriForFile(PalmplayApplication.getAppInstance(), "com.hzay.market.fileprovider", new File(filePath));
            intent.setDataAndType(path, bookType);

            PackageManager packageManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the match to activities with CATEGORY_DEFAULT, the ones
            // startActivity can actually reach; null means no installed app handles this type.
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return resolveInfo;
        }

        return null;
    }

    /**
     * Either shows the accessibility prompt or installs. The prompt screen opens only when the
     * install service is unavailable, popdialog is true, and both the switch preference and the
     * "tips click install" preference are false. Otherwise the downloaded APK is installed
     * silently and a manual-install record is queued, or the redownload dialog is shown if the
     * file is gone.
     */
    public static void installAppDownloadedWhenDeletedTips(Context context, FileDownloadInfo item, PageParamInfo pageParamInfo, boolean popdialog) {
        if (context == null || item == null ) {
            return;
        }

        if (!ApkInstallUtils.isServiceAvailable() && popdialog &&!SPManager.getInstance().getBoolean("preference_key_accessibility_switch", false)&&
                !SPManager.getInstance().getBoolean("preference_key_accessibility_tips_click_install", false)) {
            Intent intent = new Intent(context, OpenAccessibilityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PageConstants.putPageParamInfo(intent, pageParamInfo);
            context.startActivity(intent);

            // Setting this preference makes the prompt a one-time event: the next call skips it
            // and goes straight to installing.
            SPManager.getInstance().putBoolean("preference_key_accessibility_tips_click_install", true);
        }else{
            // The page info is stored on the item before installing, so it travels with the item
            // into the install call.
            item.pageParamInfo = pageParamInfo;
            String filePath = FilePathManager.getDownloadedFilePath(item);
            File file = new File(filePath);
            if (file.exists()) {
                context.getApplicationContext();
                ApkInstallUtils.installSilently(filePath, item.packageName);
                // An item without extraInfo is recorded with isUpdate "F".
                String isUpdate = item.extraInfo != null ? item.extraInfo.isUpdate : "F";
                ClientOperationRecordNode node = ClientOperationRecordNode.newClickManualInstallNode(pageParamInfo, item.itemID, item.packageName, String.valueOf(item.version), isUpdate);
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);
            } else {
                downloadFileHasDeletedShowDialog(context, item);
            }
        }

    }

    /**
     * Hands the path to ApkInstallUtils.promptInstall.
     */
    public static void installAppFile(String filePath) {
        ApkInstallUtils.promptInstall(filePath);
    }
    /**
     * The isInstalling check keeps a second self-install from starting while one is running. The
     * "oldclient_update_from" preference is written only when an install is started.
     */
    public static void installPalmstoreSelf(String apkPath) {
        if (!PalmPlayVersionManager.getInstance().isInstalling()) {
            ApkInstallUtils.installSilently(apkPath, PalmPlayVersionManager.getMyPackageName());
            SPManager.getInstance().putString("oldclient_update_from", "ClientUpdate");
        }
    }
    /**
     * Opens the app's own WebViewActivity with the package name as the "WebSite" extra, plus the
     * last and current page strings taken from pageParamInfo. It adds no NEW_TASK flag, so callers
     * pass an Activity context. An empty package name does nothing.
     */
    public static final void jumpToGooglePlay(Context context, String packageName, PageParamInfo pageParamInfo) {
        if (!TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("WebSite", packageName);
            intent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
            intent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo));
            intent.putExtra("already_record", true);
            context.startActivity(intent);
        }
    }
    /**
     * Opens an installed app by package name, using the application context throughout. If the
     * target is this app itself, StartActivity is brought up instead of the launcher intent. If no
     * launcher intent exists, a short toast is built from unable_launch with "{$targetName}"
     * replaced by name.
     */
    public static void launchApp(String packageName, String name) {
        if (!TextUtils.isEmpty(packageName)) {
            String myPackageName;
            // If the application instance cannot give its package name, the name stored in
            // PalmPlayVersionManager is used instead.
            try {
                myPackageName = PalmplayApplication.getAppInstance().getPackageName();
            } catch (Exception e) {
                myPackageName = PalmPlayVersionManager.getMyPackageName();
            }
            if (!TextUtils.isEmpty(myPackageName) && packageName.equals(myPackageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(PalmplayApplication.getAppInstance(), StartActivity.class);
                    // NEW_TASK is needed because the application context starts the activity;
                    // CLEAR_TOP returns to an existing StartActivity and closes the activities
                    // above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PalmplayApplication.getAppInstance().startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                try {
                    Intent intent = PalmplayApplication.getAppInstance().getPackageManager().getLaunchIntentForPackage(packageName);

                    if (intent != null) {
                        PalmplayApplication.getAppInstance().startActivity(intent);
                    } else {
                        Resources res = PalmplayApplication.getAppInstance().getResources();
                        String template = res.getString(R.string.unable_launch);
                        String message = CommonUtils.replace(template, "{$targetName}", name);

                        ToastManager.getInstance().showS(PalmplayApplication.getAppInstance(), message);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }

            }
        }
    }
    /**
     * ACTION_DELETE with a "package:" uri opens the system uninstall confirmation; this code does
     * not wait for the result, and any exception is only logged.
     */
    public static void uninstallApp(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                Uri uri = Uri.parse("package:" + packageName);

                Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PalmplayApplication.getAppInstance().startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }
    /**
     * Resolves the downloaded path and forwards the item's packageName field, which the other
     * overload uses as the reader format.
     */
    public static void openEBookFile(Context context, FileDownloadInfo item) {
        openEBookFile(context, FilePathManager.getDownloadedFilePath(item),item.name, item.itemID, item.packageName);
    }

    /**
     * Does nothing when the path is null, the format is empty or the file does not exist. When an
     * app can read the format, the intent that getOpenBookResolveInfo already filled is started as
     * is; otherwise BookReaderDownloadActivity opens with the format under "ReaderFormat".
     */
    public static void openEBookFile(Context context, String filePath, String name, String itemID, String packageName) {
        if (filePath == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Passing null as the type lets getOpenBookResolveInfo derive the MIME type from the
            // format.
            ResolveInfo resolveInfo = getOpenBookResolveInfo(context, packageName, intent, filePath,  null);

            if (resolveInfo != null) {
                context.startActivity(intent);

            } else {
                Intent bookIntent = new Intent(context, BookReaderDownloadActivity.class);
                bookIntent.putExtra("ReaderFormat", packageName);
                context.startActivity(bookIntent);
            }
        }
    }

    /**
     * Opens an existing image file in an external viewer through the application context, so both
     * branches set NEW_TASK. A null path or a missing file does nothing.
     */
    public static void openImageFile(String filePath) {
        if (filePath == null) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);// let the receiving app read the uri

                Uri path = FileProvider.getUriForFile(PalmplayApplication.getAppInstance(), "com.hzay.market.fileprovider", file);
                intent.setDataAndType(path, "image/*");

            } else {
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PalmplayApplication.getAppInstance().startActivity(intent);
        }
    }
    /**
     * Null-safe wrapper that resolves the item's downloaded path.
     */
    public static void openImageResource(FileDownloadInfo item) {
        if (item == null) {
            return;
        }
        openImageFile(FilePathManager.getDownloadedFilePath(item));
    }

    /**
     * Plays an existing file through the given in-app player when one is passed, otherwise hands
     * it to an external audio app. On API 24 and up the intent gets only the read-permission flag
     * and relies on the passed context to start it; on older versions NEW_TASK is set. A null path
     * or missing file does nothing.
     */
    public static void openMusicFile(Context context, String filePath, MusicPlayerUtil musicPlayerUtil) {
        if (filePath == null) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            if (musicPlayerUtil != null) {
                musicPlayerUtil.playMusicTrack(filePath, true);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri path = FileProvider.getUriForFile(PalmplayApplication.getAppInstance(), "com.hzay.market.fileprovider", file);

                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// let the receiving app read the uri

                    intent.setDataAndType(path, "audio/mp3");

                } else {
                    intent.setDataAndType(Uri.fromFile(file), "audio/mp3*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }
    /**
     * Null-safe wrapper that resolves the item's downloaded path for openMusicFile.
     */
    public static void openMusicResource(Context context,FileDownloadInfo item, MusicPlayerUtil musicPlayerUtil) {
        if (item == null) {
            return;
        }

        openMusicFile(context, FilePathManager.getDownloadedFilePath(item), musicPlayerUtil);
    }

    /**
     * Opens PalmPlayVideoPlayActivity with the path under "VideoUrl" and an "isLocal" flag, or
     * shows file_not_exitst when the file is absent.
     */
    public static void openVideoFile(Context context, String filePath, boolean isLocal) {
        if (filePath == null) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            // A true isLocal is kept only when EncryptionProgramVer6_4_3.isEncryption reports the
            // file as not encrypted; a false isLocal skips the check entirely.
            if (isLocal) {
                isLocal = !EncryptionProgramVer6_4_3.isEncryption(file, 3);
            }
            Intent intent=new Intent(context, PalmPlayVideoPlayActivity.class);
            intent.putExtra("VideoUrl",filePath);
            intent.putExtra("isLocal",isLocal);
            context.startActivity(intent);
        }else {
            ToastManager.getInstance().show(PalmplayApplication.getAppInstance(), R.string.file_not_exitst);
        }
    }
    /**
     * Always passes isLocal false, so downloaded videos never go through the encryption check
     * here.
     */
    public static void openVideoResource(Context context, FileDownloadInfo item) {
        if (item == null) {
            return;
        }

        openVideoFile(context, FilePathManager.getDownloadedFilePath(item), false);
    }
    /**
     * Overload for callers without an in-app music player.
     */
    public static void startDownloading(View view, CommonInfo commonInfo, String fromPage, PageParamInfo pageParamInfo, AnimationFactory animationFactory, AnimationFactoryParams animationFactoryParams) {
        startDownloading(view, commonInfo, fromPage, pageParamInfo, null, animationFactory, animationFactoryParams);
    }
    /**
     * Main tap handler for a catalog item, branching on observerStatus. Status 6 on an app
     * launches it. Status 4 installs or opens the finished download. Status 10 opens activation.
     * Statuses 0 and 5 try to start a new download. Any other status does nothing. A null item or
     * fromPage returns at once.
     */
    public static void startDownloading(View view, CommonInfo commonInfo, String fromPage, PageParamInfo pageParamInfo, MusicPlayerUtil musicPlayerUtil, AnimationFactory animationFactory, AnimationFactoryParams animationFactoryParams) {
        if (commonInfo == null || fromPage == null)
            return;

        if (commonInfo.observerStatus != 0 && commonInfo.observerStatus != 5) {
            // A non-app item with status 6 matches none of the branches and nothing happens.
            if (DetailType.isApp(commonInfo.cus_detailType) && commonInfo.observerStatus == 6) {
                DownloadDecorator.launchApp(commonInfo.packageName, commonInfo.name);

            } else if (commonInfo.observerStatus == 4) {
                // The downloaded record is found by itemID; for apps a miss falls back to a lookup
                // by package name.
                FileDownloadInfo item = DownloadManager.getInstance().getDownloadedInfo(commonInfo.itemID);

                if (DetailType.isApp(commonInfo.cus_detailType)) {
                    if (item == null) {
                        item = DownloadManager.getInstance().getDownloadedInfobyPackageName(commonInfo.packageName);
                    }
                    DownloadDecorator.installAppDownloadedWhenDeletedTips(view.getContext(), item , pageParamInfo, true);
                }

                // The image, music and video helpers return quietly on a null item.
                if (commonInfo.cus_detailType == 1) {
                    DownloadDecorator.openImageResource(item);

                } else if (commonInfo.cus_detailType == 2) {
                    DownloadDecorator.openMusicResource(view.getContext(), item, musicPlayerUtil);

                } else if (commonInfo.cus_detailType == 3) {
                    DownloadDecorator.openVideoResource(view.getContext(), item);

                }else if (commonInfo.cus_detailType == 11) {
                    DownloadDecorator.openEBookFile(view.getContext(), item);

                }else if (commonInfo.cus_detailType == 8) {
                    // Type 8 items are opened only when they are MultiInfo with subtype 2, and
                    // then as music.
                    if (item != null && commonInfo instanceof MultiInfo && ((MultiInfo) commonInfo).getSubType() == 2) {
                        DownloadDecorator.openMusicResource(view.getContext(), item, musicPlayerUtil);
                    }
                }
            } else if (commonInfo.observerStatus == 10) {
                FileDownloadInfo item = DownloadManager.getInstance().getDownloadedInfo(commonInfo.itemID);
                if (item != null) {
                    DownloadDecorator.activeDownloadedItem(view.getRootView().getContext(), item, fromPage);
                }
            }
        } else {
            // An item already in the downloading list is left alone, so a repeated tap does not
            // queue it twice.
            FileDownloadInfo item = DownloadManager.getInstance().getDownloadingInfo(commonInfo.itemID);

            if (item != null) {

            } else {
                // An Activity is needed to start the tip screens; if the root view's context is
                // not one, the current activity from AtyManager is used.
                Context context = view.getRootView().getContext();

                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) view.getRootView().getContext();

                } else {
                    activity = AtyManager.getAtyManager().getCurrentActivity();
                }

                // Disk space is checked against the item's size before anything is logged or
                // queued; too little space opens the tip screen and ends the call.
                boolean isEnough = FileUtils.hasEnoughDiskSpace(view.getContext(), commonInfo.size);
                if (!isEnough) {
                    Intent intent = new Intent(activity, DiskSpaceNotEnoughTipsActivity.class);
                    intent.putExtra(PageParamInfo.class.getSimpleName(), pageParamInfo);
                    activity.startActivity(intent);

                } else {
                    // The predownload event, and for status 5 also the update event, is logged
                    // before the e-book, unknown-source and Wi-Fi checks, so it fires even when
                    // one of them later stops the download.
                    FirebaseAnalyticsTools tools = new FirebaseAnalyticsTools(context);
                    tools.predownloadEvent(commonInfo.itemID, commonInfo.name, commonInfo.size, commonInfo.versionName, commonInfo.version, commonInfo.packageName, commonInfo.downloadCount, 0, 0);

                    if (commonInfo.observerStatus == 5) {
                        new FirebaseAnalyticsTools(context).updateAppEvent(commonInfo.itemID, commonInfo.name, commonInfo.size, commonInfo.versionName, commonInfo.version, commonInfo.packageName, commonInfo.downloadCount, 0, 0);
                    }

                    // The download record starts as a copy built from the catalog item. The
                    // branches below then overwrite versionName by type: a video's play time as
                    // text, or a song's singer. VideoInfo is tested first; a type-2 item that is
                    // not a MusicSong is cast to MusicInfo.
                    item = new FileDownloadInfo(commonInfo);
                    item.fromPage = fromPage;
                    item.pageParamInfo = pageParamInfo;

                    if (commonInfo.observerStatus == 5) {
                        item.extraInfo = new FileDownloadExtraInfo("T", null);
                    }

                    if (commonInfo instanceof VideoInfo) {
                        item.videoPixel = CommonUtils.getVideoPixelType(((VideoInfo) commonInfo).isHk);
                        item.versionName = String.valueOf(((VideoInfo) commonInfo).playTime);

                    } else if (11 == commonInfo.cus_detailType) {
                        // Checks with a probe file whether any installed app can read this book
                        // format; if none can, the reader download screen opens and the method
                        // returns before queuing, so the book is not downloaded.
                        ResolveInfo info = getOpenBookResolveInfo(view.getContext(), commonInfo.packageName, new Intent(Intent.ACTION_VIEW), null, null);

                        if (info == null) {
                            Intent bookIntent = new Intent(view.getContext(), BookReaderDownloadActivity.class);
                            bookIntent.putExtra("ReaderFormat", commonInfo.packageName);
                            view.getContext().startActivity(bookIntent);
                            return;
                        }

                    } else if (commonInfo instanceof MusicSong) {
                        item.versionName = ((MusicSong) commonInfo).singer;

                    } else if (2 == commonInfo.cus_detailType) {
                        item.versionName = ((MusicInfo) commonInfo).singer;

                    } else if (commonInfo instanceof RankDataListItem) {
                        item.downloadUrl = ((RankDataListItem) commonInfo).downloadUrl;

                        // RankDataListItem also carries its own downloadUrl; its singer is copied
                        // only when its detail type maps to 2.
                        if (2 == DetailType.getType(commonInfo.detailType)) {
                            item.versionName = ((RankDataListItem) commonInfo).singer;
                        }
                    }

                    // When SysUtils.checkUnknownSource returns false, nothing further happens
                    // here.
                    boolean allow = SysUtils.checkUnknownSource(activity, item);

                    if (allow) {
                        // On Wi-Fi-only mode without Wi-Fi, the item goes to WifiOnlyTipsActivity
                        // as Gson JSON under "data" instead of being queued. The animation objects
                        // travel in a sticky event, so a subscriber that registers after this call
                        // still receives them.
                        if (!PalmPlayWifiManager.checkWifiIsAvailable() && PalmPlayNetworkDownloadStateManager.isWifiDownloadOnly()) {
                            Intent intent = new Intent(view.getContext(), WifiOnlyTipsActivity.class);
                            intent.putExtra("data", new Gson().toJson(item, FileDownloadInfo.class));

                            EventMainThreadEntity eventMainThreadEntity = new EventMainThreadEntity();
                            eventMainThreadEntity.setAction(IAction.Action_Decorator_wifi_Download_tip);
                            eventMainThreadEntity.put(AnimationFactory.class.getSimpleName(),animationFactory);
                            eventMainThreadEntity.put(AnimationFactoryParams.class.getSimpleName(),animationFactoryParams);
                            EventBus.getDefault().postSticky(eventMainThreadEntity);

                            view.getContext().startActivity(intent);

                        } else {
                            // Queues the download and shows the downloading toast. The location
                            // callback runs with null before the animation task is added, and both
                            // steps run only when a factory and its params are given.
                            DownloadManager.getInstance().addDownloadingInfo(item);
                            ToastManager.getInstance().showS(PalmplayApplication.getAppInstance(), R.string.tips_downloading);

                            if(animationFactory!=null&&animationFactoryParams!=null){
                                OnViewLocationInScreen onViewLocationInScreen= animationFactoryParams.getOnViewLocationInScreen();
                                if (onViewLocationInScreen!=null) {
                                    onViewLocationInScreen.onPreparedCallback(null);
                                }
                            }

                            if(animationFactory!=null&&animationFactoryParams!=null){
                                animationFactory.getAnimationFactory().addAnimationTask(animationFactoryParams);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Items that need no activation open as a normal video. The others open the player in trial
     * mode with "video.try.see.type.key" set to 2, plus the itemID and the coin value from
     * getCoin(false). A missing file does nothing, with no toast.
     */
    public static void trySee(Context context, FileDownloadInfo info) {
        if (context == null || info == null) {
            return;
        }

        if (!info.isNeedActive()) {
            openVideoResource(context, info);
            return;
        }
        String path=FilePathManager.getDownloadedFilePath(info);
        if (null != path) {
            File file = new File(path);
            if (file.exists()) {
                Intent intent=new Intent(context, PalmPlayVideoPlayActivity.class);
                intent.putExtra("VideoUrl",path);
                intent.putExtra("isLocal", !EncryptionProgramVer6_4_3.isEncryption(file, 3));
                intent.putExtra("video.try.see.type.key",2);
                intent.putExtra("itemID",info.itemID);
                intent.putExtra("key_coin",info.getCoin(false));
                context.startActivity(intent);

            }
        }
    }


    public static boolean verifyGoogle(Context context, String itemID, String packageName) {
        boolean result = false;
        if (!TextUtils.isEmpty(itemID)) {
            if ("T".equals(itemID)) {
                if (!TextUtils.isEmpty(packageName)) {
                    Uri uri = null;
                    try {
                        uri = Uri.parse("market://details?id=" + packageName);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                    if (uri != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.android.vending");
                            intent.setData(uri);
                            context.startActivity(intent);
                            result = true;

                        } catch (ActivityNotFoundException e) {

                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        return result;
    }


}
