// Stand-in for the Google Mobile Ads SDK: ad listener; each renamed callback reaches its real-named one.
package com.google.android.gms.ads;

public abstract class AdListener extends a_2 {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    @Override
    public void a() {
        onAdClosed();
    }

    @Override
    public void a(int errorCode) {
        onAdFailedToLoad(errorCode);
    }

    @Override
    public void b() {
        onAdLoaded();
    }

    @Override
    public void c() {
        onAdLeftApplication();
    }

    @Override
    public void d() {
        onAdOpened();
    }

    @Override
    public void e() {
        onAdClicked();
    }

    @Override
    public void f() {
        onAdImpression();
    }
}
