// Stand-in for the Facebook Audience Network SDK: native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    /** Registers the ad's view: media and icon get the ad's image, the clickable views report clicks. */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        controller.register(clickableViews, mediaView, iconView);
    }
}
