// Stand-in for the Facebook Audience Network SDK: interstitial listener; the banner listener's callbacks plus displayed and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
