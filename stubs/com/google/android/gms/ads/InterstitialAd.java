// Stand-in for the Google Mobile Ads SDK: interstitial ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd extends f_2 {

    public InterstitialAd(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        a(adUnitId);
    }

    public void setAdListener(AdListener listener) {
        a(listener);
    }

    public void loadAd(AdRequest request) {
        a(request);
    }

    public void show() {
        a();
    }

    public boolean isLoaded() {
        return a.a();
    }

    public boolean isLoading() {
        return a.b();
    }
}
