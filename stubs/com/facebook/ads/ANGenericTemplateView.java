// Stand-in for the Facebook Audience Network SDK: template view of a native ad (its image above its headline).
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

public class ANGenericTemplateView extends LinearLayout {

    /** The height is the ad's template height (a.j, in dp); a tap on the view is a click. */
    public ANGenericTemplateView(Context context, i_2 ad, Integer backgroundColor) {
        super(context);
        setOrientation(VERTICAL);
        if (backgroundColor != null) {
            setBackgroundColor(backgroundColor);
        }
        int height = ad.a.j > 0 ? (int) (ad.a.j * getResources().getDisplayMetrics().density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        MediaView media = new MediaView(context, null);
        addView(media, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        TextView headline = new TextView(context);
        headline.setText(ad.a.i());
        addView(headline);
        ad.a.register(Collections.<View>singletonList(this), media);
    }
}
