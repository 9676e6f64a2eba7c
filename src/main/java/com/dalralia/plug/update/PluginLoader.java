/*
 * Runs one install-and-update cycle for the plugin on a background PluginLoadThread. Depending on
 * installType, run first installs or loads the local plugin, falling back to a default install
 * when no update applies. It may then query the update server, parse the JSON reply into an
 * UpdateInfo, and hand it to a listener that decides whether to download a full or a diff package.
 * A finished download is counted per day in SharedPreferences and installed on a further thread.
 * Callbacks and listeners are read from PluginManager's static fields and notified through
 * handler, while PluginManager.pluginBlocked marks a cycle in progress until resetProcessFlag
 * clears it.
 */
package com.dalralia.plug.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONObject;

import com.dalralia.plug.PluginConfig;
import com.dalralia.plug.common.PluginConstants;
import com.dalralia.plug.common.DateUtils;
import com.dalralia.plug.common.PluginErrors;
import com.dalralia.plug.api.PluginManager;
import com.dalralia.plug.api.PluginManager.InstallCallback;
import com.dalralia.plug.api.PluginManager.InstallListener;
import com.dalralia.plug.util.NetworkUtils;
import com.dalralia.plug.util.PluginLog;
import com.dalralia.plug.util.PrefsUtil;

import http.DownloadError;
import http.DownloadListener;

import net.HttpTextFetcher;
import net.ResponseCallback;
import net.ResultListener;

import app.plugin.BasePlugin;
import app.plugin.ExternalStorage;
import app.plugin.FileUtils2;
import app.plugin.PluginFactory;
import app.plugin.PluginMeta;
import app.plugin.PluginPaths;

import response.JsonResponse;

public final class PluginLoader {
    /**
     * With the default TYPE_IDLE, run executes both blocks: it skips the install block only for
     * TYPE_ERROR and the update check only for TYPE_DONE.
     */
    private static final int TYPE_IDLE = 300;
    private static final int TYPE_DONE = 301; // 只触发安装
    private static final int TYPE_ERROR = 302; // 只触发网络更新
    /**
     * This is the only status isSuccessStatus accepts; results from getVersion and
     * getInstalledVersion are compared against it.
     */
    private static final int STATUS_SUCCESS = 200;
    /**
     * Sent as plug_version in the update query when loadPluginInfo returns null.
     */
    private static final int PLUGIN_VERSION_CODE_DEFAULT = 10000;
    private static final String PLUGIN_NAME = "plugin_ireader";
    /**
     * Identical to PLUGIN_NAME, so the TextUtils.equals test in run always holds and the query URL
     * is always built.
     */
    private static final String UPDATE_PLUGIN_NAME = "plugin_ireader";
    private static final String CHECK_UPDATE_URL = "http://update.plugin-host.example/app/app.php?ca=ClientApi_Sys.Update";
    /**
     * pluginName and pluginData are filled only when an update is found but withheld because the
     * device is on mobile data and autoInstallEnabled is false.
     */
    String pluginName;
    UpdateInfo pluginData;
    /**
     * run reads this to choose which blocks to execute, so set it before the thread starts.
     */
    public int installType = TYPE_IDLE;
    /**
     * Every listener and callback notification is posted here. Only the mobile-data branch checks
     * it for null, so it must be set before run.
     */
    public Handler handler;

    public final class PluginLoadThread extends Thread {
        private Context context;

        public PluginLoadThread(Context context, String threadName) {
            super(threadName);
            this.context = context;
        }

        @Override
        public final void run() {
            PluginLog.print("plugin2", "plug load start mPluginInstallType: " + installType);
            if (installType != TYPE_ERROR) {
                // Both flags are raised before any work starts. launchBlocked is lowered when the
                // install block ends or when no plugin is created, while pluginBlocked stays
                // raised until resetProcessFlag.
                PluginManager.pluginBlocked = true;
                PluginManager.launchBlocked = true;
                // This snapshot is used only for the start notification. The done notification
                // re-reads installCallback afterwards, so a callback replaced during the install
                // receives the done event.
                final InstallCallback callback = PluginManager.installCallback;
                int status;
                final BasePlugin plugin;
                long startTime = System.currentTimeMillis();
                PluginLog.print("plugin2", "plug load start");
                // Creates the storage root, the plugin base directory and the download directory
                // before the plugin object is built.
                FileUtils2.ensureDirExists(ExternalStorage.getStoragePath());
                FileUtils2.ensureDirExists(PluginPaths.getPlugBaseDir());
                FileUtils2.ensureDirExists(PluginPaths.getDownloadDir());
                plugin = PluginFactory.createPlugin(PLUGIN_NAME);
                if (plugin == null) {
                    // Returning here also skips the update check, and both flags are cleared
                    // first.
                    resetProcessFlag();
                    PluginManager.launchBlocked = false;
                    return;
                }
                notifyInstallStart(callback);
                // Starting status. It stays non-success unless a branch below replaces it, and a
                // non-success status sends control to the default install further down.
                status = 212;
                boolean hasUpdate = plugin.hasUpdate(context);
                PluginLog.print("plugin2", "hasupdate: " + hasUpdate);
                // When an update is pending, the value from getVersion serves as the install
                // status. On success the plugin is loaded and the plugin process is killed.
                if (hasUpdate) {
                    status = plugin.getVersion();
                    PluginLog.print("plugin2", "update plug, install result status: " + status);
                    if (isSuccessStatus(status)) {
                        plugin.loadPlugin(context);
                        app.plugin.PluginManager.killPluginProcess(context);
                    }
                } else {
                    int presetVersion = PluginConfig.PLUGIN_VERSION_CODE;
                    // 如果内置的版本就比已下载好的新, 删除
                    if (presetVersion != 0 && plugin.isNewerVersion(presetVersion)) {
                        PluginLog.print("plugin2", "preset has uodate presetVersion: " + presetVersion + ", so delete sdcard plug file");
                        String path = PluginPaths.getPluginPackagePath(plugin.pluginName, false);
                        if (FileUtils2.isExistingFile(path)) {
                            FileUtils2.deleteTreeAt(path);
                        }
                        plugin.finishInstall();
                    } else if (plugin.verifyFiles(false)) {
                        status = STATUS_SUCCESS;
                    }
                }
                // Default install: any non-success status from the branches above is replaced by
                // getInstalledVersion's result.
                if (!isSuccessStatus(status)) {
                    status = plugin.getInstalledVersion(context);
                    PluginLog.print("plugin2", "installByDefault, install result status: " + status);
                    if (isSuccessStatus(status)) {
                        plugin.loadPlugin(context);
                        app.plugin.PluginManager.killPluginProcess(context);
                    }
                }
                // acceleratePlugin runs only once some path has reached STATUS_SUCCESS.
                if (isSuccessStatus(status)) {
                    PluginManager.acceleratePlugin(context);
                }
                PluginManager.launchBlocked = false;
                final InstallCallback doneCallback = PluginManager.installCallback;
                // 200 reports onInstallFinished(true); 202, 209 and 220 report onNoPluginFile; any
                // other status goes to onInstallError with its message.
                notifyInstallDone(status, doneCallback);
                PluginLog.print("plugin2", "plug load done, status: " + status + " time: " + (System.currentTimeMillis() - startTime));
            }

            if (installType != TYPE_DONE) {
                boolean isNetworkOk = NetworkUtils.isNetworkOk(context);
                PluginLog.print("plugin2", "mEnableAutoUpdate: " + PluginManager.disabled + " isNetworkOk: " + isNetworkOk);
                // The check proceeds only when PluginManager.disabled is true and the network is
                // reachable. Otherwise the else branch clears pluginBlocked without any listener
                // call.
                if (PluginManager.disabled && isNetworkOk) {
                    final InstallListener startListener = PluginManager.installListener;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (startListener != null) {
                                startListener.onStart();
                            }
                        }
                    });
                    // Decision chain for a parsed reply: no update, no plugin, or a version
                    // isNewerVersion rejects ends with onFinish. A forced update or Wi-Fi moves on
                    // to the daily limit and the mobile check. Anything else clears the flag
                    // without notifying any listener.
                    final ResultListener updateListener = new ResultListener() {
                        @Override
                        public void onSuccess(Object object) {
                            final UpdateInfo data = (UpdateInfo) object;
                            final InstallListener finishListener = PluginManager.installListener;
                            if (!data.needUpdate) {
                                resetProcessFlag();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finishListener != null) {
                                            finishListener.onFinish();
                                        }
                                    }
                                });
                                return;
                            }

                            final int version = data.version;
                            BasePlugin plugin = PluginFactory.createPlugin(PLUGIN_NAME);
                            // The version sent by the server must pass plugin.isNewerVersion;
                            // otherwise the cycle ends as if no update existed.
                            if (plugin == null || !plugin.isNewerVersion(version)) {
                                resetProcessFlag();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finishListener != null) {
                                            finishListener.onFinish();
                                        }
                                    }
                                });
                                return;
                            }

                            PluginLog.print("plugin2", "requestPlugUpdate data.mForcedUpdate: " + data.forced +" wifi: "+NetworkUtils.isWifi(context));
                            // When the update is neither forced nor on Wi-Fi, control goes to the
                            // else branch, which clears pluginBlocked and posts nothing.
                            if (data.forced || NetworkUtils.isWifi(context)) {
                                // When today's download count has reached
                                // PluginManager.maxDownloadTimes, the message for code 214 goes to
                                // onMessage and no download starts.
                                if (isPluginDownloadTimesOver(context)) {
                                    final String msg = PluginErrors.getErrorMessage(214);
                                    PluginLog.print("plugin2", "notifyError error msg: " + msg);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finishListener != null) {
                                                finishListener.onMessage(msg);
                                            }
                                        }
                                    });
                                    resetProcessFlag();
                                    return;
                                }
                                // Only ConnectivityManager.TYPE_MOBILE or type 13 count as mobile;
                                // a null active network counts as not mobile, so the download is
                                // allowed.
                                ConnectivityManager cm = (ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                                boolean isMobile = false;
                                if (networkInfo != null) {
                                    int nType = networkInfo.getType();
                                    if (nType == ConnectivityManager.TYPE_MOBILE ||
                                            nType == 13) {
                                        isMobile = true;
                                    }
                                }
                                PluginLog.print("plugin2", "requestPlugUpdate mEnableUpdateInMobileNet: " + PluginManager.autoInstallEnabled + " isMobile: " + isMobile);
                                // The download is posted to handler, so downloadPlugin runs on the
                                // handler's thread. pluginBlocked stays raised until the download
                                // ends in an error or in checkNeedInstallWhenDownloaded.
                                if (PluginManager.autoInstallEnabled || !isMobile) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When fullUpdate is false (the server sent
                                            // update_type 1), the diff URL is dropped, so
                                            // downloadPlugin can only pick downloadUrl.
                                            if (!data.fullUpdate) {
                                                data.diffDownloadUrl = null;
                                            }
                                            downloadPlugin(context, PLUGIN_NAME, version, data.downloadUrl, data.diffDownloadUrl);
                                        }
                                    });
                                } else {
                                    // The reply is stored for later instead of being downloaded,
                                    // and the listener's onError receives the new version number
                                    // rather than an error code.
                                    pluginData = data;
                                    pluginName = PLUGIN_NAME;
                                    PluginLog.print("plugin2", "requestPlugUpdate mPluginData： " + pluginData + " this: " + this.toString());
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final InstallListener downloadListener = PluginManager.installListener;
                                                if (downloadListener != null) {
                                                    downloadListener.onError(version);
                                                }
                                            }
                                        });
                                    }
                                    resetProcessFlag();
                                    return;
                                }
                            } else {
                                resetProcessFlag();
                            }
                        }

                        @Override
                        public void onError(final int code, final String msg) {
                            final InstallListener errorListener = PluginManager.installListener;
                            PluginLog.print("plugin2", "notifyError error msg: " + msg);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorListener != null) {
                                        errorListener.onMessage(msg);
                                    }
                                }
                            });
                            resetProcessFlag();
                        }
                    };
                    // Query example: with no plugin meta, the built-in address already contains
                    // "?", so "&" is added, giving
                    // "...&plug_version=10000&channel_id=<clientId>&plug_tool_version=<versionCode>".
                    String urlPlug = null;
                    int pluginVersion;
                    if (TextUtils.equals(UPDATE_PLUGIN_NAME, PLUGIN_NAME)) {
                        PluginMeta meta = app.plugin.PluginManager.loadPluginInfo(PLUGIN_NAME);
                        pluginVersion = meta != null ? meta.version : PLUGIN_VERSION_CODE_DEFAULT;
                        // -Dpalmplay.plugin.update.url=... replaces the built-in check address (see README).
                        String checkUrl = System.getProperty("palmplay.plugin.update.url", CHECK_UPDATE_URL);
                        StringBuffer baseUrl = new StringBuffer(checkUrl);
                        // Picking the separator lets an address supplied through the property with
                        // no query string still form a valid query.
                        if (checkUrl.contains("?")) {
                            baseUrl.append("&");
                        } else {
                            baseUrl.append("?");
                        }
                        baseUrl.append("plug_version=" + pluginVersion).append(
                                "&channel_id=" + PluginConstants.clientId)
                                .append("&plug_tool_version=" + PluginConstants.versionCode);
                        urlPlug = baseUrl.toString();
                    }
                    // Given the equal name constants above, urlPlug is always non-empty here.
                    if (!TextUtils.isEmpty(urlPlug)) {
                        PluginLog.print("plugin2", "requestPlugUpdate url: " + urlPlug);
                        HttpTextFetcher fetcher = new HttpTextFetcher();
                        fetcher.fetch(urlPlug, new ResponseCallback() {
                            @Override
                            public void onResponse(String result) {

                                PluginLog.print("plugin2", "requestPlugUpdate onResponse result: " + result);
                                JsonResponse jResponse = new JsonResponse<>();
                                JSONObject json = jResponse.parseJson(result);
                                if (json != null) {
                                    try {
                                        // optInt returns 0 when "code" is missing, and 0 is
                                        // treated as success below.
                                        jResponse.errorCode = json.optInt("code");
                                        jResponse.errorMessage = json.optString("msg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        jResponse.errorCode = 211;
                                        jResponse.errorMessage = PluginErrors.getErrorMessage(jResponse.errorCode);
                                    }
                                }

                                // Success path: the result is parsed again and "body" is read. For
                                // example, body
                                // {"need_update":true,"version":10300,"forced":0,"update_type":1}
                                // gives needUpdate true, forced false and fullUpdate false. A
                                // missing URL key becomes "", and a missing body reports error
                                // 211.
                                if (jResponse.errorCode == 0) {
                                    boolean isOk = false;
                                    JSONObject body = jResponse.parseJson(result);
                                    JSONObject rsp = body == null ? null : body.optJSONObject("body");
                                    UpdateInfo data = new UpdateInfo();
                                    if (rsp != null) {
                                        data.needUpdate = rsp.optBoolean("need_update");
                                        data.version = rsp.optInt("version");
                                        data.downloadUrl = rsp.optString("download_url");
                                        data.diffDownloadUrl = rsp.optString("diff_download_url");
                                        data.forced = rsp.optInt("forced") == 1;
                                        data.fullUpdate = rsp.optInt("update_type") != 1;
                                        isOk = true;
                                    }
                                    if (isOk) {
                                        if (updateListener != null) {
                                            updateListener.onSuccess(data);
                                        }
                                    } else {
                                        if (updateListener != null) {
                                            updateListener.onError(211, PluginErrors.getErrorMessage(211));
                                        }
                                    }
                                } else {
                                    if (updateListener != null) {
                                        updateListener.onError(jResponse.errorCode, jResponse.errorMessage);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    resetProcessFlag();
                }
            } else {
                resetProcessFlag();
            }
        }
    }

    /**
     * Clears only pluginBlocked; launchBlocked is handled inside run.
     */
    static void resetProcessFlag() {
        PluginManager.pluginBlocked = false;
        PluginLog.print("plugin2", "setPluginProcessFlagDone" + " setPluginProcessFlagDone--------------------");
    }

    static boolean isSuccessStatus(int status) {
        return status == STATUS_SUCCESS;
    }

    /**
     * The error message is looked up on the calling thread, and the callback dispatch happens on
     * handler's thread.
     */
    final void notifyInstallDone(final int status, final InstallCallback callback) {
        String msg = null;
        if (!isSuccessStatus(status)) {
            msg = PluginErrors.getErrorMessage(status);
            PluginLog.print("plugin2", "notifyInstallDone error status: " + status + " msg: "+ msg+ "---------");
        }
        final String errorMsg = msg;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (isSuccessStatus(status)) {
                        callback.onInstallFinished(true);
                    } else if (status == 202
                            || status == 209
                            || status == 220) {
                        callback.onNoPluginFile();
                    } else {
                        callback.onInstallError(status, errorMsg);
                    }
                }
            }
        });
    }

    // Reports an unfinished install to the callback before installing begins.
    final void notifyInstallStart(final InstallCallback callback) {
        // Both notifications use the same handler, so this start event runs before a done event
        // that the same thread posts later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInstallFinished(false);
                }
            }
        });
    }

    /**
     * Counts only today's downloads: when the saved date differs from today, the limit is not
     * reached whatever count is stored. For example, a saved date of today with count 3 and max 3
     * returns true. Missing preferences also return false.
     */
    private static boolean isPluginDownloadTimesOver(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        if (preferences != null) {
            int curDate = DateUtils.getCurrentDate();
            int savedDate = preferences.getInt("KEY_CUR_DATE", 0);
            PluginLog.print("plugin2 isPluginDownloadTimesOver curDate: " + curDate + " savedDate: " + savedDate);
            if (savedDate == curDate) {
                int times = preferences.getInt("KEY_PLUGIN_DOWNLOAD_TIMES", 0);
                PluginLog.print("plugin2 isPluginDownloadTimesOver times: " + times + " max: "
                        + PluginManager.maxDownloadTimes);
                return times >= PluginManager.maxDownloadTimes;
            }
        }
        return false;
    }

    /**
     * A new date restarts the count at 1; the same date adds 1 to the stored count. Both keys are
     * written and then committed together.
     */
    private static void incPluginDownloadTimes(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
        if (preferences != null && editor != null) {
            int curDate = DateUtils.getCurrentDate();
            int savedDate = preferences.getInt("KEY_CUR_DATE", 0);
            int times = 1;
            if (savedDate == curDate) {
                times = preferences.getInt("KEY_PLUGIN_DOWNLOAD_TIMES", 0) + 1;
            }
            editor.putInt("KEY_CUR_DATE", curDate);
            editor.putInt("KEY_PLUGIN_DOWNLOAD_TIMES", times);
            editor.commit();
            PluginLog.print("plugin2 pluginDownloadTimesAdd curDate: " + curDate + " times: " + times);
        }
    }

    /**
     * A diff download needs both an existing jar at getPlugJarPath and a non-empty diff URL. The
     * choice also selects the destination path, so a diff and a full package are stored apart.
     */
    private void downloadPlugin(final Context context, final String name, final int version,
                                String downloadUrl, String diffDownloadUrl) {
        String sourcePath = PluginPaths.getPlugJarPath();
        final boolean isDiff = FileUtils2.isExistingFile(sourcePath) && !TextUtils.isEmpty(diffDownloadUrl);
        PluginLog.print("plugin2", "downloadPlugin sourcePath: " + sourcePath);
        if (isDiff) {
            downloadUrl = diffDownloadUrl;
        }
        PluginLog.print("plugin2", "downloadPlugin isDiff: " + isDiff + " url: " + downloadUrl);
        PluginDownloader pluginDownloader = PluginDownloader.getInstance();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                InstallListener progressListener = PluginManager.installListener;
                if (progressListener != null) {
                    progressListener.onProgress(currentSize, totalSize);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // Only successful downloads count toward the daily limit. Installation then moves
                // to a new thread so the downloader's callback returns at once.
                incPluginDownloadTimes(context);
                final InstallListener successListener = PluginManager.installListener;
                if (successListener != null) {
                    successListener.onRetry();
                }
                new Thread("thread-plugin-diff-install") {
                    @Override
                    public void run() {
                        checkNeedInstallWhenDownloaded(context, name, version, isDiff);
                    }
                }.start();
            }

            @Override
            public void onError(DownloadError e) {
                // Unlike the other notifications, this one calls onMessage directly on the
                // downloader's callback thread instead of posting through handler.
                resetProcessFlag();
                e.printStackTrace();
                final InstallListener errorListener = PluginManager.installListener;
                PluginLog.printError("plugin2", "downloadPlugin onError: " + e.toString());
                if (errorListener != null) {
                    errorListener.onMessage(e.toString());
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancel() {
                final InstallListener cancelListener = PluginManager.installListener;
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        };
        PluginLog.print("plugin2 FileDownloadHelper add pluginName: " + name + " downloadUrl: " + downloadUrl);
        // The download starts only for a non-empty URL and the plugin this loader handles; an
        // empty download_url from the server skips it.
        if (!TextUtils.isEmpty(downloadUrl) && TextUtils.equals(PLUGIN_NAME, name)) {
            String path = PluginPaths.getPluginPackagePath(name, isDiff);
            pluginDownloader.downloader.download(path, downloadUrl, listener);
        }
    }

    /**
     * Files that do not verify lead to an install through getVersion, with start and done
     * notifications and acceleration on success. Files that verify instead have the version and
     * diff flag recorded under name + "_version" and name + "_isDiff". Both paths end by clearing
     * pluginBlocked.
     */
    private void checkNeedInstallWhenDownloaded(Context context, String name, int version, boolean isDiff) {
        BasePlugin plugin = PluginFactory.createPlugin(name);
        if (plugin != null) {
            boolean isInstalled = plugin.verifyFiles(false);
            PluginLog.print("plugin2", "checkNeedInstallWhenDownloaded isInstalled: " + isInstalled);
            if (!isInstalled) {
                notifyInstallStart(PluginManager.installCallback);
                int status = plugin.getVersion();
                PluginLog.print("plugin2", "checkNeedInstallWhenDownloaded install result status: " + status);
                if (isSuccessStatus(status)) {
                    plugin.loadPlugin(context);
                    app.plugin.PluginManager.killPluginProcess(context);
                    PluginManager.acceleratePlugin(context);
                }
                notifyInstallDone(status, PluginManager.installCallback);
            } else {
                SharedPreferences.Editor editor = PrefsUtil.getEditor(context);
                if (editor != null) {
                    editor.putInt(name + "_version", version);
                    editor.commit();
                }
                // Each key is written through its own editor and committed separately.
                SharedPreferences.Editor diffEditor = PrefsUtil.getEditor(context);
                if (diffEditor != null) {
                    diffEditor.putBoolean(name + "_isDiff", isDiff);
                    diffEditor.commit();
                }
            }
        }
        resetProcessFlag();
    }
}
