/*
 * Produced by INativeLoaderBuilder.build; loadAds starts fetching native ads.
 */
package com.galviza.ad;

public interface INativeLoader {

    void loadAds();
}
