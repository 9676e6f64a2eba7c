// Stand-in for the Google Mobile Ads SDK: native ad; the plain fields every native ad carries, and its image type.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

/**
 * The headline is the ad unit id the ad was requested for; body and call to action are empty;
 * icon and image are plain drawables. Clicks and the impression go to the loader's listener.
 */
public abstract class NativeAd {

    final CharSequence headline;
    final CharSequence body = "";
    final CharSequence callToAction = "";
    final Image icon = new Image(new ColorDrawable(Color.LTGRAY));
    final List<Image> images = Collections.singletonList(new Image(new ColorDrawable(Color.LTGRAY)));
    private final AdListener listener;
    private boolean destroyed;

    NativeAd(String adUnitId, AdListener listener) {
        this.headline = adUnitId;
        this.listener = listener;
    }

    void clicked() {
        if (!destroyed && listener != null) {
            listener.onAdClicked();
        }
    }

    void shown() {
        if (!destroyed && listener != null) {
            listener.onAdImpression();
        }
    }

    void destroy() {
        destroyed = true;
    }

    public static class Image {

        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
