// Stand-in for the Facebook Audience Network SDK: renders a native ad as a template view (its image above its headline).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

public class NativeAdView {

    public static final class Type {

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    /** The view is the type's height (wrap content for 0) on a white background; a tap on it is a click. */
    public static View render(Context context, NativeAd ad, Type type) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        int height = type.heightDp > 0 ? (int) (type.heightDp * context.getResources().getDisplayMetrics().density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        MediaView media = new MediaView(context, null);
        view.addView(media, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView headline = new TextView(context);
        headline.setText(ad.getAdvertiserName());
        view.addView(headline);
        ad.controller.register(Collections.<View>singletonList(view), media);
        return view;
    }
}
