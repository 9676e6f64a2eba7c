/*
 * Process-wide holder of the active ISDK, obtained from YoAds.getInstance the first time an init
 * call finds none. initApplication and initContext store the channel, resolve the SDK if needed,
 * pass on the saved debug flag and then call its initSDK; initContext passes the application
 * context. reset and destroy drop the SDK so the next init resolves it again, and reset re-runs
 * initContext with the last stored channel. Getters and setNetType do nothing, or return null or
 * 0, while no SDK is held.
 */
package com.galviza.yogroup.yoads.auto;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.galviza.ad.ISDK;
import com.galviza.ad.yoads.YoAds;
import com.galviza.ad.yoads.core.YoAdActivity;
import com.galviza.ad.yoads.core.YoBannerAd;
import com.galviza.ad.yoads.core.YoInterstitialAd;
import com.galviza.ad.yoads.core.YoNativeAdView;
import com.galviza.ad.yoads.formats.AdLoader;

import java.util.concurrent.atomic.AtomicBoolean;

public class SdkManager {
    private static SdkManager instance;
    /**
     * Channel from the last init call; getChannel asks the SDK instead of reading this, while
     * reset reuses it.
     */
    private String channel;
    /**
     * Stored separately so a value set before any SDK exists is applied when startApplication or
     * startContext runs.
     */
    private boolean debugEnabled;
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private ISDK sdk;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        synchronized (SdkManager.class) {
            if (instance == null) {
                instance = new SdkManager();
            }
        }
        return instance;
    }

    private void startApplication(Application application, String channel) {
        this.channel = channel;
        if (this.sdk == null) {
            resolveSdk();
        }
        // resolveSdk may leave sdk null, in which case the channel is stored but nothing is
        // initialised.
        if (this.sdk != null) {
            this.sdk.debugSDK(this.debugEnabled);
            this.sdk.initSDK(application, channel);
        }
    }

    private void startContext(Context context, String channel) {
        this.channel = channel;
        if (this.sdk == null) {
            resolveSdk();
        }
        if (this.sdk != null) {
            this.sdk.debugSDK(this.debugEnabled);
            this.sdk.initSDK(context, channel);
        }
    }

    private void resolveSdk() {
        this.sdk = YoAds.getInstance();
    }

    // Creates the ad component whose class name is contained in the given name.
    public Object createComponent(Context context, Class<?>[] parTypes, Object[] parVals, String className) {
        // Names are tested with contains, in this order, so any name ending in "AdLoader$Builder"
        // matches the first case; the parameter type and value arrays are not read. YoAdActivity
        // is built only for an Activity context, an unmatched name returns null, and a null
        // className throws NullPointerException.
        if (className.contains("AdLoader$Builder")) {
            return new AdLoader.Builder(context);
        }
        if (className.contains("YoAdActivity") && (context instanceof Activity)) {
            return new YoAdActivity((Activity) context);
        }
        if (className.contains("YoBannerAd")) {
            return new YoBannerAd(context);
        }
        if (className.contains("YoInterstitialAd")) {
            return new YoInterstitialAd(context);
        }
        if (className.contains("YoNativeAdView")) {
            return new YoNativeAdView(context);
        }
        return null;
    }

    public void initApplication(Application application, String channel) {
        startApplication(application, channel);
    }

    /**
     * Clearing sdk first makes initContext resolve the SDK again rather than re-initialise the
     * instance it held.
     */
    public void reset(Context context) {
        this.initialized.set(false);
        this.sdk = null;
        initContext(context, this.channel);
    }

    public void initContext(Context context, String channel) {
        // Passing the application context means an Activity given by the caller is not handed on
        // to the SDK.
        startContext(context.getApplicationContext(), channel);
    }

    public void setNetType(String netType) {
        if (this.sdk != null) {
            this.sdk.setNetType(netType);
        }
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        if (this.sdk != null) {
            this.sdk.debugSDK(debugEnabled);
        }
    }

    public String getNetType(Context context) {
        return this.sdk == null ? null : this.sdk.getNetType(context);
    }

    public void destroy() {
        if (this.sdk != null) {
            // initialized and sdk are reset even when no SDK was held, so destroy can be called
            // more than once.
            this.sdk.destroy();
        }
        this.initialized.set(false);
        this.sdk = null;
    }

    public int getChannelType() {
        return this.sdk == null ? 0 : this.sdk.getYoAdsChannelType();
    }

    public String getTestDevice() {
        return null;
    }

    public String getChannel() {
        return this.sdk == null ? null : this.sdk.getYoChannel();
    }

    public String getVersionName() {
        return this.sdk == null ? null : this.sdk.getVersionName();
    }
}
