// Stand-in for the Facebook Audience Network SDK: native ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends i_2 {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
