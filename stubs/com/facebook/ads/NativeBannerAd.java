// Stand-in for the Facebook Audience Network SDK: native banner ad.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends l {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
