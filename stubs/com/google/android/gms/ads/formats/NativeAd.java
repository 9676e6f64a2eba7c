// Stand-in for the Google Mobile Ads SDK: holder of the native ad image type.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public static class Image extends a_2.b_2 {

        Image(Drawable drawable) {
            super(drawable);
        }

        public Drawable getDrawable() {
            return a();
        }
    }
}
