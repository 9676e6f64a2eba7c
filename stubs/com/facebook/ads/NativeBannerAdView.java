// Stand-in for the Facebook Audience Network SDK: renders a native banner ad as a row of icon and headline.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

public class NativeBannerAdView {

    public static final class Type {

        public static final Type HEIGHT_100 = new Type(100);
        public static final Type HEIGHT_120 = new Type(120);

        final int heightDp;

        private Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    /** The row is the type's height; a tap on it is a click. */
    public static View render(Context context, NativeBannerAd ad, Type type) {
        int height = (int) (type.heightDp * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        AdIconView icon = new AdIconView(context, null);
        row.addView(icon, new LinearLayout.LayoutParams(height / 2, height / 2));
        TextView headline = new TextView(context);
        headline.setText(ad.getAdvertiserName());
        row.addView(headline, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ad.controller.register(Collections.<View>singletonList(row), icon);
        return row;
    }
}
