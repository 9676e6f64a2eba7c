// Stand-in for the Google Mobile Ads SDK: native ad, renamed; the plain fields every native ad carries (b_2 = image).
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/**
 * The headline is the ad unit id the ad was requested for; body and call to action are empty;
 * icon and image are plain drawables. Clicks and the impression go to the loader's listener.
 */
public abstract class a_2 {

    final CharSequence headline;
    final CharSequence body = "";
    final CharSequence callToAction = "";
    final NativeAd.Image icon = new NativeAd.Image(new ColorDrawable(Color.LTGRAY));
    final List<NativeAd.Image> images = Collections.singletonList(new NativeAd.Image(new ColorDrawable(Color.LTGRAY)));
    private final com.google.android.gms.ads.a_2 listener;
    private boolean destroyed;

    a_2(String adUnitId, com.google.android.gms.ads.a_2 listener) {
        this.headline = adUnitId;
        this.listener = listener;
    }

    void clicked() {
        if (!destroyed && listener != null) {
            listener.e();
        }
    }

    void shown() {
        if (!destroyed && listener != null) {
            listener.f();
        }
    }

    void destroy() {
        destroyed = true;
    }

    public static class b_2 {

        private final Drawable drawable;

        b_2(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable a() {
            return drawable;
        }
    }
}
