package com.telnovel.palmplay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.galviza.yogroup.yoads.YoAds;
import com.galviza.yogroup.yoads.auto.J;
import com.telnovel.palmplay.language.LanguageUtil;
import com.telnovel.palmplay.main.PlaceholderActivity;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.main.v6_7.NetworkChangeListener;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.permissions.PermissionsUtils;
import com.telnovel.util.ActivityLifecycleUtil;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.ProcessAndMemoryUtil;
import com.telnovel.util.log.CrashHandler;
import com.telnovel.util.log.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.plugin.ApplicationLoader;

/**
 * The application: holds the instance every part of the app reaches the context through, and
 * starts what belongs to the process (language, crash handler, device information, hot-launch ad, ad SDK).
 * In the reader plugin's process it hands over to the plugin's own application.
 */
public class PalmplayApplication extends Application {

    /** The process the reader plugin runs in (see app.plugin.PluginManager). */
    private static final String PLUGIN_PROCESS_NAME = "com.chaozh.iReader.plug.sdk";

    private static PalmplayApplication instance;
    private static boolean mobSDKInit = false;

    private boolean firstIntoMain = false;
    private String feedbackContent = "";
    private final LinkedHashMap<Object, NetworkChangeListener> networkChangeListeners = new LinkedHashMap<Object, NetworkChangeListener>();

    public static PalmplayApplication getAppInstance() {
        return instance;
    }

    public static PalmplayApplication getPalmplayApplicationInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        String processName = ProcessAndMemoryUtil.getProcessName(android.os.Process.myPid());
        if (PLUGIN_PROCESS_NAME.equals(processName)) {
            ApplicationLoader.loadPluginApplication(this);
            return;
        }

        SPManager.init(this);
        CrashHandler.getInstance().init();
        PhoneDeviceInfo.newPhoneDeviceInfo(this, !PermissionsUtils.getInstance().isNeedRequestPermissions());
        ActivityLifecycleUtil.registerActivityLifecycleCallbacks(this);
        YoAds.initSDK(this, PhoneDeviceInfo.getChannel());
        J.x().xw(this);
        // The stored language is applied first, so that init, which follows the locale now in
        // force, keeps it (the phone's language when none was chosen yet).
        LanguageUtil.updateLanguage(this, SPManager.getInstance().getAppLocalLanguage());
        LanguageManager.getInstance().init(this);
    }

    /**
     * Called by the screens once the runtime permissions are granted: the device information can
     * now read the phone's identity.
     */
    public void appInit() {
        PhoneDeviceInfo.newPhoneDeviceInfo(this, !PermissionsUtils.getInstance().isNeedRequestPermissions());
    }

    public boolean isFirstIntoMain() {
        return firstIntoMain;
    }

    public void setFirstIntoMain(boolean firstIntoMain) {
        this.firstIntoMain = firstIntoMain;
    }

    /** The feedback text typed but not yet sent, kept while the app runs. */
    public String getFeedbackContent() {
        return feedbackContent;
    }

    public void setFeedbackContent(String feedbackContent) {
        this.feedbackContent = feedbackContent == null ? "" : feedbackContent;
    }

    public void putNetworkChangeListener(Object owner, NetworkChangeListener listener) {
        synchronized (networkChangeListeners) {
            networkChangeListeners.put(owner, listener);
        }
    }

    public void removeNetworkChangeListener(Object owner) {
        synchronized (networkChangeListeners) {
            networkChangeListeners.remove(owner);
        }
    }

    public void onNetworkChange(boolean isNetLink) {
        List<NetworkChangeListener> listeners;
        synchronized (networkChangeListeners) {
            listeners = new ArrayList<NetworkChangeListener>(networkChangeListeners.values());
        }
        for (NetworkChangeListener listener : listeners) {
            listener.onNetworkChange(isNetLink);
        }
    }

    /** Animations run unless the user switched them off in the system settings. */
    public static boolean isCanExcuteAnimation() {
        if (instance == null) {
            return true;
        }
        float scale = Settings.Global.getFloat(instance.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return scale != 0f;
    }

    public static boolean hasMobSDKInit() {
        return mobSDKInit;
    }

    /** The share SDK stand-in needs no set-up; this records that sharing may start. */
    public static void mobSDKInitInMainThread(Context context) {
        mobSDKInit = true;
    }

    /** Ends the process. */
    public static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Starts the app again from its first screen, in a new task. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * After a network route change (or a language restart): clears the task and comes back to the
     * main screen through the placeholder screen.
     */
    public static void restartWithRouteChange(Activity activity, String action) {
        LogUtils.d("PalmplayApplication", "restart on " + action);
        Intent intent = new Intent(activity, PlaceholderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(PlaceholderActivity.KEY_BACK_TO_MAIN, true);
        activity.startActivity(intent);
    }

    /**
     * After an uncaught exception: starts again in a new process, at the main screen when
     * backToMain is set, else at the first screen.
     */
    public static void restartAppWithUncaughtException(boolean backToMain) {
        Context context = instance;
        Intent intent = new Intent(context, backToMain ? PlaceholderActivity.class : StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(PlaceholderActivity.KEY_BACK_TO_MAIN, backToMain);
        context.startActivity(intent);
        killProcess();
    }
}
