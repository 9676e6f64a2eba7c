// Stand-in for the Facebook Audience Network SDK: native banner ad, renamed.
package com.facebook.ads;

import android.content.Context;

public class l extends NativeAdBase {

    public l(Context context, String placementId) {
        super(placementId);
    }
}
