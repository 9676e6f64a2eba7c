// Stand-in for the Google Mobile Ads SDK: app-install native ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(String adUnitId, AdListener listener) {
        super(adUnitId, listener);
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

    /** The stand-in's ads carry no rating. */
    public Double getStarRating() {
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
