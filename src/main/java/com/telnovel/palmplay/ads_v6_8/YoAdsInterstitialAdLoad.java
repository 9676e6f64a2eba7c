/*
 * Wraps a Yo interstitial ad and maps its SDK callbacks onto AdsInterstitialListener. loadAd
 * creates a YoInterstitialAd, starts loading and registers it with the resource container. Load
 * success delivers the ad object to the listener, which decides whether to show it. Open maps to
 * onInterstitialDisplayed and close to onInterstitialDismissed; clicks and failures are passed on
 * as well.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;

import com.telnovel.util.log.LogUtils;
import com.galviza.yogroup.yoads.core.YoAdListener;
import com.galviza.yogroup.yoads.core.YoInterstitialAd;

public class YoAdsInterstitialAdLoad {
    private YoInterstitialAd interstitialAd;
    private AdsInterstitialListener listener;
    private AdsResouceContainer container;

    public YoAdsInterstitialAdLoad(AdsInterstitialListener listener, AdsResouceContainer container){
        this.listener = listener;
        this.container = container;
    }

    /**
     * Returns false in every case; the outcome reaches the caller only through the listener
     * callbacks.
     */
    public boolean loadAd(final Context context, String adsPlacement) {
        interstitialAd = new YoInterstitialAd(context);
        interstitialAd.setYoAdListener(new YoAdListener() {
            @Override
            public void onAdLoadSuccess(int adtype) {
                LogUtils.d(AdsLoadBase.TAG, "YoAdsInterstitialAdLoad onAdLoadSuccess()");
                if(listener != null){
                    // The listener receives the ad object itself and must call show() on it.
                    listener.onAdLoaded(interstitialAd);
                }
            }

            @Override
            public void onAdLoadFailed(int adtype, int errorCode) {
                LogUtils.d(AdsLoadBase.TAG, "YoAdsInterstitialAdLoad onAdLoadFailed() :" + errorCode);
                if(listener != null){
                    listener.onAdLoadFailed(errorCode,"Yoads error");
                }
            }

            @Override
            public void onAdOpened(int adtype) {
                if(listener != null){
                    listener.onInterstitialDisplayed(interstitialAd);
                }
            }

            @Override
            public void onAdClose(int adType) {
                if(listener != null){
                    listener.onInterstitialDismissed(interstitialAd);
                }
            }

            @Override
            public void onAdClick(int adType) {
                if(listener != null){
                    listener.onClicked(interstitialAd);
                }
            }
        });
        interstitialAd.loadInterstitialAd();
        if(container != null){
            container.setYoInterstitialAd(interstitialAd);
        }
        return false;
    }



}
