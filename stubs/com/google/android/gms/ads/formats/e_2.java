// Stand-in for the Google Mobile Ads SDK: content native ad, renamed (b() headline, c() images, d() body).
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class e_2 extends com.google.android.gms.ads.formats.a_2 {

    e_2(String adUnitId, com.google.android.gms.ads.a_2 listener) {
        super(adUnitId, listener);
    }

    public CharSequence b() {
        return headline;
    }

    public List c() {
        return images;
    }

    public CharSequence d() {
        return body;
    }

    public interface a_2 {
        void a(e_2 ad);
    }
}
