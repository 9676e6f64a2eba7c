/*
 * A process-wide ISDK facade that delegates every real operation to YoAds2.Companion. There are
 * two initialization paths. The Application overload passes the application context to YoAds2 and
 * calls start from the activity-lifecycle callback each time an activity is created. The Context
 * overload calls start straight after init. The channel, context and test-device getters simply
 * read back YoAds2 state, so they only reflect what init has set up.
 */
package com.galviza.ad.yoads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;

import com.galviza.ad.ISDK;
import com.galviza.ad.yoads.core.YoAds2;

public class YoAds implements ISDK {
    /**
     * Created lazily by getInstance; the constructor stays public, so other instances can still be
     * built directly.
     */
    private static YoAds instance;

    public YoAds() {
        Log.i("YoAds:", "YoAds init ...." + getVersionName());
    }

    public static YoAds getInstance() {
        // Locking on the class object means concurrent first calls create only one instance.
        synchronized (YoAds.class) {
            if (instance == null) {
                instance = new YoAds();
            }
            return instance;
        }
    }

    @Override
    public void initSDK(Application application, String appKey) {
        // The application context is passed, so YoAds2 never holds on to the Application object
        // itself.
        YoAds2.Companion.init(application.getApplicationContext(), appKey);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Fires for every activity the app creates, not just the first one, so start can
                // be called many times over the process lifetime.
                YoAds2.Companion.start();
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void initSDK(Context context, String appKey) {
        YoAds2.Companion.init(context, appKey);
        // Without an Application there is no lifecycle hook, so start runs right away.
        YoAds2.Companion.start();
    }

    @Override
    @SuppressLint("public")
    public void destroy() {
        YoAds2.Companion.release();
    }

    @Override
    @SuppressLint("public")
    public String getVersionName() {
        // Fixed string, which the constructor also writes to the log.
        return "3.0";
    }

    @Override
    public Context getAppContext() {
        return YoAds2.Companion.getContext();
    }

    @Override
    public String getYoChannel() {
        return YoAds2.Companion.getChannel();
    }

    @Override
    public int getYoAdsChannelType() {
        return YoAds2.Companion.getChannelType();
    }

    @Override
    public void debugSDK(boolean debug) {
        YoAds2.Companion.setLogEnabled(debug);
    }

    public void addTestDevice(String uid) {

    }

    public String getTestDevice() {
        return YoAds2.Companion.getTestDevice();
    }

    @Override
    @Keep
    public String getNetType(Context context) {
        return null;
    }

    @Override
    @Keep
    public void setNetType(String type) {

    }

    /**
     * Static shortcut through the singleton, used by YoNativeAdView to tag its show and click
     * records with the channel.
     */
    public static String getYoAdsChannel() {
        return YoAds.getInstance().getYoChannel();
    }
}
