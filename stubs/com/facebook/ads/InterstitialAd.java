// Stand-in for the Facebook Audience Network SDK: interstitial ad.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends e_2 {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }
}
