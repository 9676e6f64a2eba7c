/*
 * Callbacks for an interstitial ad's lifecycle; each passes the ad object, except load failure,
 * which reports a code and message.
 */
package com.telnovel.palmplay.ads_v6_8;

public interface AdsInterstitialListener {
    void onAdLoaded(Object ad);

    void onAdLoadFailed(int error, String msg);

    void onClicked(Object ad);

    void onInterstitialDisplayed(Object ad);

    void onLoggingImpression(Object ad);

    void onInterstitialDismissed(Object ad);
}
