/*
 * Describes one ad image by drawable, Uri, URL string and a scale factor.
 */
package com.galviza.ad;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * 广告图片信息
 */

public interface IImage {

    Drawable getDrawable();
    Uri getUri();
    String getUrl();
    double getScale();

}
