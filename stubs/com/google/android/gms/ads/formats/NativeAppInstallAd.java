// Stand-in for the Google Mobile Ads SDK: app-install native ad (k()/destroy = destroy).
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends d_2 {

    public NativeAppInstallAd(String adUnitId, com.google.android.gms.ads.a_2 listener) {
        super(adUnitId, listener);
    }

    public List<NativeAd.Image> c() {
        return images;
    }

    public CharSequence f() {
        return callToAction;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }

    public Double getStarRating() {
        return g();
    }

    public void k() {
        destroy();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
