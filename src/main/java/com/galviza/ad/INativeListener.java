/*
 * Callback that hands over an INativeAd once its content has loaded.
 */
package com.galviza.ad;

public interface INativeListener {
    void onContentLoaded(INativeAd nativeAd);
}
