/*
 * Interstitial ad contract that exposes isLoaded so callers can check readiness before show.
 */
package com.galviza.ad;

/**
 * 插屏广告
 */

public interface IInterstitial {

    boolean isLoaded();
    void loadInterstitialAd();
    void show();
    void setYoAdListener(IAdListener listener);
    void setActivityName(String clzName);
}
