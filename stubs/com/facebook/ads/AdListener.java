// Stand-in for the Facebook Audience Network SDK: listener of a banner ad (load failed, loaded, clicked, impression).
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
