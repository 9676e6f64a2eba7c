// Stand-in for the Facebook Audience Network SDK: native ad listener; the banner listener's callbacks plus media downloaded (never called here, empty unless overridden).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    default void onMediaDownloaded(Ad ad) {
    }
}
