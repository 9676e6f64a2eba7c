// Stand-in for the Facebook Audience Network SDK: native ad listener taking Ad/AdError; hands the renamed callbacks on.
package com.facebook.ads;

public abstract class NativeAdListener implements j {

    public abstract void a(AdError error);

    public abstract void c(Ad ad);

    public abstract void d(Ad ad);

    public abstract void e(Ad ad);

    @Override
    public final void a(b_2 error) {
        a((AdError) error);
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
