// Stand-in for the Facebook Audience Network SDK: banner ad view.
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

    private final AdController controller;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setMinimumHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
        controller = new AdController(placementId, this) {
            @Override
            void onLoaded() {
                showAd();
            }
        };
    }

    public void setAdListener(AdListener listener) {
        controller.listener = listener;
    }

    public void loadAd() {
        controller.loadAd();
    }

    public boolean isAdInvalidated() {
        return controller.isAdInvalidated();
    }

    public void destroy() {
        controller.destroy();
        removeAllViews();
    }

    private void showAd() {
        removeAllViews();
        TextView headline = new TextView(getContext());
        headline.setGravity(Gravity.CENTER);
        headline.setText(controller.getAdvertiserName());
        addView(headline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.register(Collections.<View>singletonList(this));
    }
}
