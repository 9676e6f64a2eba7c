// Stand-in for the Facebook Audience Network SDK: banner ad view (a.b() = load, a() = destroy).
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;

/**
 * Once loaded the banner shows the ad's headline; a tap on it is reported as a click.
 */
public class AdView extends FrameLayout implements Ad {

    public final AdController a;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setMinimumHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
        a = new AdController(placementId, this) {
            @Override
            void onLoaded() {
                showAd();
            }
        };
    }

    public void setAdListener(AdListener listener) {
        a.listener = listener;
    }

    /** Destroys the banner. */
    public void a() {
        a.destroy();
        removeAllViews();
    }

    private void showAd() {
        removeAllViews();
        TextView headline = new TextView(getContext());
        headline.setGravity(Gravity.CENTER);
        headline.setText(a.i());
        addView(headline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        a.register(Collections.<View>singletonList(this));
    }
}
