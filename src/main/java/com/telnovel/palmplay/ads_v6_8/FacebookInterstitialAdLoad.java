/*
 * Loads a Facebook interstitial ad and passes each of its lifecycle events to an
 * AdsInterstitialListener, handing over the SDK's Ad object unchanged. The listener and container
 * are fixed by the constructor and may be null, so every callback checks the listener before
 * calling it. loadAd creates a new InterstitialAd, attaches the forwarding listener, starts the
 * load, and stores the ad in the container if one was given.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;

import com.telnovel.util.log.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * FacebookInterstitial
 */
public class FacebookInterstitialAdLoad {

    /**
     * Holds the ad from the most recent loadAd call; each call overwrites it with a new instance.
     */
    private InterstitialAd interstitialAd;

    private AdsInterstitialListener listener;
    private AdsResouceContainer container;

    public FacebookInterstitialAdLoad(AdsInterstitialListener listener, AdsResouceContainer container){
        this.listener = listener;
        this.container = container;
    }

    /**
     * placementId goes straight to the SDK with no empty check, and a new ad and listener are
     * created on every call.
     */
    public void loadAd(Context context, String placementId) {
        interstitialAd = new InterstitialAd(context, placementId);

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {//广告渲染时回调
                if(listener != null){
                    listener.onInterstitialDisplayed(ad);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {// 广告拉取失败
                // When the SDK gives a null error, -250 is logged and sent with the message
                // "adError is null", so the listener still gets a failure callback.
                LogUtils.d(AdsLoadBase.TAG, "FacebookInterstitialAdLoad onAdFailedToLoad(), errorCode = "+(adError != null ? adError.getErrorCode() : -250));
                if(listener != null){
                    if (adError != null) {
                        listener.onAdLoadFailed(adError.getErrorCode(),adError.getErrorMessage());
                    }else{
                        listener.onAdLoadFailed(-250, "adError is null");
                    }
                }

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {//广告关闭时回调
                if(listener != null){
                    listener.onInterstitialDismissed(ad);
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.d(AdsLoadBase.TAG, "FacebookInterstitialAdLoad onAdLoaded()");

                if(listener != null){
                    listener.onAdLoaded(ad);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                if(listener != null){
                    listener.onClicked(ad);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if(listener != null){
                    listener.onLoggingImpression(ad);
                }
            }
        });

        // The container receives the ad right after the load starts, before any listener callback,
        // so the stored ad may not be loaded yet.
        interstitialAd.loadAd();

        if(container != null){
            container.setFacebookInterstitialAd(interstitialAd);
        }
    }

}
