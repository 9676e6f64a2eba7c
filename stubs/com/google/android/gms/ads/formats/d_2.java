// Stand-in for the Google Mobile Ads SDK: app-install native ad, renamed (b() headline, d() body, e() icon, g() star rating or null).
package com.google.android.gms.ads.formats;

public abstract class d_2 extends com.google.android.gms.ads.formats.a_2 {

    d_2(String adUnitId, com.google.android.gms.ads.a_2 listener) {
        super(adUnitId, listener);
    }

    public CharSequence b() {
        return headline;
    }

    public CharSequence d() {
        return body;
    }

    public b_2 e() {
        return icon;
    }

    /** The stand-in's ads carry no rating. */
    public Double g() {
        return null;
    }

    public interface a_2 {
        void a(d_2 ad);
    }
}
