/*
 * Static entry point of the SDK: each method forwards to the SdkManager singleton, so callers use
 * the same API whatever SDK object SdkManager currently holds. Call initSDK with an Application or
 * Context and a channel before the getters; before that, or after destroy, SdkManager returns null
 * for the channel, net type and version, and 0 for the channel type.
 */
package com.galviza.yogroup.yoads;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.galviza.yogroup.yoads.auto.SdkManager;

@Keep
public class YoAds {
    @Keep
    public static final int CHANNEL_TYPE_GOOGLE = 1;
    @Keep
    public static final int CHANNEL_TYPE_OTHER = 0;

    /**
     * Can be called before initSDK; SdkManager keeps the flag and applies it when the SDK is
     * started.
     */
    @Keep
    public static void debugSDK(boolean debug) {
        SdkManager.getInstance().setDebugEnabled(debug);
    }

    @Keep
    public static void destroy() {
        SdkManager.getInstance().destroy();
    }

    @Keep
    public static String getNetType(Context context) {
        return SdkManager.getInstance().getNetType(context);
    }

    @Keep
    public static String getVersionName() {
        return SdkManager.getInstance().getVersionName();
    }

    @Keep
    public static String getYoAdsChannel() {
        return SdkManager.getInstance().getChannel();
    }

    @Keep
    public static int getYoAdsChannelType() {
        return SdkManager.getInstance().getChannelType();
    }

    @Keep
    public static void initSDK(Application application, String channel) {
        SdkManager.getInstance().initApplication(application, channel);
    }

    @Keep
    public static void initSDK(Context context, String channel) {
        SdkManager.getInstance().initContext(context, channel);
    }

    /**
     * Ignored while SdkManager holds no SDK, unlike debugSDK, so it has effect only after initSDK.
     */
    @Keep
    public static void setNetType(String netType) {
        SdkManager.getInstance().setNetType(netType);
    }

    @Deprecated
    @Keep
    public String getTestDevice() {
        return SdkManager.getInstance().getTestDevice();
    }
}
