/*
 * Holds only an image URL for a native ad; the drawable, URI and scale accessors return null or 0,
 * so consumers must load the picture from getUrl themselves.
 */
package com.galviza.ad.yoads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Keep;

import com.galviza.ad.IImage;

@Keep
public class Image implements IImage {
    private String url;

    public Image(String url) {
        this.url = url;
    }

    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    public double getScale() {
        return 0.0d;
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public String getUrl() {
        return this.url;
    }
}
