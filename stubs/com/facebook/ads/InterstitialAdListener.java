// Stand-in for the Facebook Audience Network SDK: interstitial listener taking Ad/AdError; hands the renamed callbacks on.
package com.facebook.ads;

public abstract class InterstitialAdListener implements g_2 {

    public abstract void a(Ad ad);

    public abstract void a(AdError error);

    public abstract void b(Ad ad);

    public abstract void c(Ad ad);

    public abstract void d(Ad ad);

    public abstract void e(Ad ad);

    @Override
    public final void a(a_2 ad) {
        a((Ad) ad);
    }

    @Override
    public final void a(b_2 error) {
        a((AdError) error);
    }

    @Override
    public final void b(a_2 ad) {
        b((Ad) ad);
    }

    @Override
    public final void c(a_2 ad) {
        c((Ad) ad);
    }

    @Override
    public final void d(a_2 ad) {
        d((Ad) ad);
    }

    @Override
    public final void e(a_2 ad) {
        e((Ad) ad);
    }
}
