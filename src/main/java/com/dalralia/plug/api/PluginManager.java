package com.dalralia.plug.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalralia.plug.common.DeepLinks;
import com.dalralia.plug.common.PluginConstants;
import com.dalralia.plug.ipc.IpcManager;
import com.dalralia.plug.update.PluginLoader;
import com.dalralia.plug.util.PluginLog;

import app.plugin.BasePlugin;
import app.plugin.PluginFactory;

/**
 * Entry of the reader plugin for the host: install and update it, start its screens and talk to
 * its process.
 */
public final class PluginManager {

    /** Set while an install runs; starting the plugin then reports onDisabled. */
    public static volatile boolean launchBlocked;
    /** Set while a load (install and update check) runs; a new load is not started meanwhile. */
    public static volatile boolean pluginBlocked;
    /** Lets a load go on to the update check and download. */
    public static volatile boolean disabled;
    /** Lets a download run on a mobile network. */
    public static volatile boolean autoInstallEnabled;
    /** Downloads allowed per day. */
    public static int maxDownloadTimes = 3;
    public static volatile InstallCallback installCallback;
    public static volatile InstallListener installListener;

    // Asks for the plugin's service in the host package (the plugin process runs it)
    private static final String ACTION_PLUGIN_SERVICE = "com.dalralia.plug.action.PLUGIN_SERVICE";
    // Request code of an account sent to the plugin; its answer comes back as 300 or 301
    private static final int MSG_BIND_ACCOUNT = 300;

    private static PluginLoader loader;

    public interface LaunchCallback {
        void prepareIntent(Intent intent);

        int[] getTransitionAnim();

        void onNotInstalled();

        void onDisabled();
    }

    public interface AccelerateListener {
        void onFinished(boolean isPluginRunning);
    }

    public interface UpdateCheckListener {
        void onSuccess();

        void onFailure();
    }

    public static class PluginMarker {
    }

    public interface InstallCallback {
        void onNoPluginFile();

        void onInstallError(int errorCode, String errorMessage);

        void onInstallFinished(boolean isInstallSuccess);
    }

    public interface InstallListener {
        void onStart();

        void onError(int newVersion);

        void onProgress(long total, long current);

        void onMessage(String message);

        void onFinish();

        void onCancel();

        void onRetry();
    }

    /**
     * The listeners replace the earlier ones (null clears them). A load starts unless one is
     * already running, in which case the running one reports to the new listeners.
     */
    public static void installPluginWithListener(Activity activity, InstallCallback callback, InstallListener listener) {
        installCallback = callback;
        installListener = listener;
        if (activity == null) {
            return;
        }
        // The plugin is kept in the host's own data folder (see PluginPaths)
        PluginConstants.packageName = activity.getPackageName();
        synchronized (PluginManager.class) {
            if (pluginBlocked) {
                PluginLog.print("plugin2", "load already running");
                return;
            }
            pluginBlocked = true;
            if (loader == null) {
                loader = new PluginLoader();
                loader.handler = new Handler(Looper.getMainLooper());
            }
            loader.new PluginLoadThread(activity.getApplicationContext(), "thread-plugin-load").start();
        }
    }

    /**
     * Lets the next load check for an update and download it.
     */
    public static void disablePlugin() {
        disabled = true;
    }

    /**
     * True once the plugin files are in place and its signed meta file reads.
     */
    public static boolean isPluginInstalled() {
        BasePlugin plugin = PluginFactory.createPlugin("plugin_ireader");
        return plugin != null && plugin.verifyFiles(false);
    }

    public static void startPluginMain(Activity activity, LaunchCallback callback) {
        startPlugin(activity, DeepLinks.getHomeUri(), callback);
    }

    public static void startPluginByAction(Activity activity, int bookId, LaunchCallback callback) {
        startPlugin(activity, DeepLinks.getBookDetailUri(bookId), callback);
    }

    public static void startPluginWithData(Activity activity, String url, LaunchCallback callback) {
        startPlugin(activity, DeepLinks.getOpenUrlUri(url), callback);
    }

    private static void startPlugin(Activity activity, Uri uri, LaunchCallback callback) {
        if (launchBlocked) {
            if (callback != null) {
                callback.onDisabled();
            }
            return;
        }
        if (!isPluginInstalled()) {
            if (callback != null) {
                callback.onNotInstalled();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(activity.getPackageName());
        if (callback != null) {
            callback.prepareIntent(intent);
        }
        activity.startActivity(intent);
        int[] anim = callback != null ? callback.getTransitionAnim() : null;
        if (anim != null && anim.length == 2) {
            activity.overridePendingTransition(anim[0], anim[1]);
        }
    }

    /**
     * Releases the connection to the plugin's service made by bindAccelerateService.
     */
    public static void startPluginMain(Context context, IpcManager ipcManager) {
        if (ipcManager != null && ipcManager.connected) {
            context.unbindService(ipcManager.serviceConnection);
            ipcManager.connected = false;
            ipcManager.serviceMessenger = null;
        }
    }

    /**
     * Connects to the plugin's service; the listener hears whether the plugin process runs.
     */
    public static IpcManager bindAccelerateService(Context context, AccelerateListener listener) {
        IpcManager ipcManager = new IpcManager();
        ipcManager.connectionListener = listener;
        boolean bound = context.bindService(getServiceIntent(context), ipcManager.serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound && listener != null) {
            listener.onFinished(false);
        }
        return ipcManager;
    }

    /**
     * Sends the host account to the plugin; the listener hears the plugin's answer.
     */
    public static void sendLoginMessage(String uid, String token, String platform, IpcManager ipcManager, UpdateCheckListener listener) {
        if (ipcManager == null) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        ipcManager.accountListener = listener;
        Message msg = Message.obtain(null, MSG_BIND_ACCOUNT);
        Bundle data = new Bundle();
        data.putString("KEY_UID", uid);
        data.putString("KEY_TOKEN", token);
        data.putString("KEY_PLATFORM", platform);
        msg.setData(data);
        if (!ipcManager.sendMessage(msg) && listener != null) {
            listener.onFailure();
        }
    }

    /**
     * Starts the plugin's process ahead of its first screen.
     */
    public static void acceleratePlugin(Context context) {
        try {
            context.startService(getServiceIntent(context));
        } catch (RuntimeException e) {
            PluginLog.printError("plugin2", "acceleratePlugin: " + e);
        }
    }

    private static Intent getServiceIntent(Context context) {
        return new Intent(ACTION_PLUGIN_SERVICE).setPackage(context.getPackageName());
    }
}
