/*
 * Holds the ad objects currently loaded for one slot, at most one per network and format, so they
 * can be released together. Each setter releases the previous object of its kind before storing
 * the new one, and onDestroy releases everything, then tells the registered AdsLoadProxy to stop
 * trying further networks. The proxy is held weakly, so the container does not keep it alive.
 */
package com.telnovel.palmplay.ads_v6_8;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdBase;
import com.google.android.gms.ads.formats.NativeAdView;
import com.galviza.yogroup.yoads.core.YoBannerAd;
import com.galviza.yogroup.yoads.core.YoInterstitialAd;

import java.lang.ref.WeakReference;

/**
 * Resouce Container
 */
public class AdsResouceContainer {

    private AdView facebookBannerView;
    private com.google.android.gms.ads.AdView googleBannerView;

    private InterstitialAd facebookInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;

    private NativeAdBase facebookNativeAd;
    private NativeAdView googleNativeView;

    private YoBannerAd yoBannerAd;
    private YoInterstitialAd yoInterstitialAd;

    /**
     * Set by the AdsLoadProxy constructor and cleared by onDestroy.
     */
    private WeakReference<AdsLoadProxy> proxyReference;

    /**
     * Listeners are detached before each destroy so no callback reaches a loader after release;
     * each field is nulled, so a second onDestroy does nothing.
     */
    public void onDestroy() {
        if (facebookBannerView != null) {
            facebookBannerView.setAdListener(null);
            facebookBannerView.destroy();
            facebookBannerView = null;
        }

        if (facebookNativeAd != null) {
            // The Facebook native ad is unregistered from its views first so it stops holding
            // them.
            facebookNativeAd.unregisterView();
            facebookNativeAd.setAdListener(null);
            facebookNativeAd.destroy();
            facebookNativeAd = null;
        }

        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.setAdListener(null);
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }

        if (yoBannerAd != null) {
            yoBannerAd.setYoAdListener(null);
            yoBannerAd.onYoAdDestroy();
            yoBannerAd = null;
        }

        // For the YoAds and Google interstitials the listener is detached and the reference
        // dropped.
        if (yoInterstitialAd != null) {
            yoInterstitialAd.setYoAdListener(null);
            yoInterstitialAd = null;
        }

        if (googleBannerView != null) {
            googleBannerView.setAdListener(null);
            googleBannerView.destroy();
            googleBannerView = null;
        }

        if (googleNativeView != null) {
            googleNativeView.destroy();
            googleNativeView = null;
        }

        if (googleInterstitialAd != null) {
            googleInterstitialAd.setAdListener(null);
            googleInterstitialAd = null;
        }

        // Stops the proxy's fallback walk, if the proxy has not been collected, so no further
        // network is requested for this slot.
        if (proxyReference != null) {
            AdsLoadProxy proxy = proxyReference.get();
            if (proxy != null) {
                proxy.onDestroy();
            }
            proxyReference = null;
        }
    }

    /**
     * Replacing a banner destroys the old one first; storing the same instance again would destroy
     * it as well.
     */
    public void setFacebookBannerView(AdView facebookBannerView) {

        if (this.facebookBannerView != null) {
            this.facebookBannerView.setAdListener(null);
            this.facebookBannerView.destroy();
        }
        this.facebookBannerView = facebookBannerView;
    }

    public void setGoogleBannerView(com.google.android.gms.ads.AdView googleBannerView) {
        if (this.googleBannerView != null) {
            this.googleBannerView.setAdListener(null);
            this.googleBannerView.destroy();
        }
        this.googleBannerView = googleBannerView;
    }

    public void setFacebookInterstitialAd(InterstitialAd facebookInterstitialAd) {
        if (this.facebookInterstitialAd != null) {
            this.facebookInterstitialAd.setAdListener(null);
            this.facebookInterstitialAd.destroy();
        }
        this.facebookInterstitialAd = facebookInterstitialAd;
    }

    public void setGoogleInterstitialAd(com.google.android.gms.ads.InterstitialAd googleInterstitialAd) {
        if (this.googleInterstitialAd != null) {
            this.googleInterstitialAd.setAdListener(null);
        }
        this.googleInterstitialAd = googleInterstitialAd;
    }

    public void setFacebookNatvieAd(NativeAdBase facebookNativeAd) {

        if (this.facebookNativeAd != null) {
            this.facebookNativeAd.unregisterView();
            this.facebookNativeAd.setAdListener(null);
            this.facebookNativeAd.destroy();
        }
        this.facebookNativeAd = facebookNativeAd;
    }

    public void setGoogleNativeView(NativeAdView googleNativeView) {
        if (this.googleNativeView != null) {
            this.googleNativeView.destroy();
        }
        this.googleNativeView = googleNativeView;
    }

    /**
     * A null argument is ignored and any previous reference is kept.
     */
    public void setAdsLoadProxyWeakReference(AdsLoadProxy adsLoadProxy) {
        if (adsLoadProxy != null) {
            this.proxyReference = new WeakReference<>(adsLoadProxy);
        }
    }

    public void setYoBannerView(YoBannerAd yoBannerAd) {
        if (this.yoBannerAd != null) {
            this.yoBannerAd.setYoAdListener(null);
            this.yoBannerAd.onYoAdDestroy();
        }
        this.yoBannerAd = yoBannerAd;
    }

    public void setYoInterstitialAd(YoInterstitialAd yoInterstitialAd) {
        if (this.yoInterstitialAd != null) {
            this.yoInterstitialAd.setYoAdListener(null);
        }
        this.yoInterstitialAd = yoInterstitialAd;
    }
}
