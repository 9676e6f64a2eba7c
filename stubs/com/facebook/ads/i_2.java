// Stand-in for the Facebook Audience Network SDK: native ad, renamed.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class i_2 extends NativeAdBase {

    public i_2(Context context, String placementId) {
        super(placementId);
    }

    /** Registers the ad's view: media and icon get the ad's image, the clickable views report clicks. */
    public void a(View adView, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        a.register(clickableViews, mediaView, iconView);
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        a(adView, mediaView, iconView, clickableViews);
    }

    /** View attributes for template views. */
    public k f() {
        return new k();
    }
}
