// Stand-in for the Facebook Audience Network SDK: the AdChoices mark of a native ad (a plain, empty view).
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class AdChoicesView extends ImageView {

    public AdChoicesView(Context context, NativeAdBase ad) {
        super(context);
    }
}
