// Stand-in for the Google Mobile Ads SDK: content native ad (i()/destroy = destroy).
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends e_2 {

    public NativeContentAd(String adUnitId, com.google.android.gms.ads.a_2 listener) {
        super(adUnitId, listener);
    }

    @Override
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

    public List<NativeAd.Image> getImages() {
        return images;
    }

    public void i() {
        destroy();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
