/*
 * Loads a Google Mobile Ads interstitial and forwards its events to an AdsInterstitialListener,
 * passing the InterstitialAd itself in each callback. Loaded, clicked, impression, opened and
 * closed events go to onAdLoaded, onClicked, onLoggingImpression, onInterstitialDisplayed and
 * onInterstitialDismissed. Leaving the application is not forwarded. loadAd creates a new ad,
 * requests it, and stores it in the container.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;

import com.telnovel.util.log.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GoogleInterstitialAdLoad {

    /**
     * Replaced by each loadAd call; callbacks read this field, not a local copy.
     */
    private InterstitialAd interstitialAd;

    private AdsInterstitialListener listener;
    private AdsResouceContainer container;

    public GoogleInterstitialAdLoad(AdsInterstitialListener listener, AdsResouceContainer container){
        this.listener = listener;
        this.container = container;
    }

    public void loadAd(Context context, String adId) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {//加载广告失败时回调
                // The failure text comes from AdsUtils.getGoogleAdErrorMessage for the error code.
                LogUtils.d(AdsLoadBase.TAG, "GoogleInterstitialAdLoad onAdFailedToLoad(), errorCode = "+errorCode);
                if(listener != null){
                    listener.onAdLoadFailed(errorCode, AdsUtils.getGoogleAdErrorMessage(errorCode));
                }
            }

            @Override
            public void onAdLoaded() {//广告加载成功时回调
                super.onAdLoaded();
                LogUtils.d(AdsLoadBase.TAG, "GoogleInterstitialAdLoad onAdLoaded()");
                if(listener != null){
                    // Because the field is read here, the listener gets whichever ad the latest
                    // loadAd call created.
                    listener.onAdLoaded(interstitialAd);
                }
            }

            @Override
            public void onAdClicked() {//广告被点击时回调
                if(listener != null){
                    listener.onClicked(interstitialAd);
                }
            }

            @Override
            public void onAdImpression() {//Log广告时回调
                if(listener != null){
                    listener.onLoggingImpression(interstitialAd);
                }
            }

            @Override
            public void onAdOpened() {//广告呈现在屏幕上时调用
                if(listener != null){
                    listener.onInterstitialDisplayed(interstitialAd);
                }
            }

            @Override
            public void onAdClosed() {//广告从屏幕上被移除的时候调用
                if(listener != null){
                    listener.onInterstitialDismissed(interstitialAd);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

        // Begin loading your interstitial.
        if (!interstitialAd.isLoading()
                && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        // The container gets the ad right after the request, before onAdLoaded or
        // onAdFailedToLoad.
        if(container != null){
            container.setGoogleInterstitialAd(interstitialAd);
        }

    }

}
