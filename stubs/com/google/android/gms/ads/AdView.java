// Stand-in for the Google Mobile Ads SDK: banner ad view (loadAd, destroy).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A load answers on the main looper: an empty ad unit id fails with code 1 (invalid request),
 * any other id loads a banner showing that id; a tap on the banner is reported as a click.
 */
public class AdView extends FrameLayout {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        setMinimumHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                showAd(unitId);
                if (listener != null) {
                    listener.onAdLoaded();
                    listener.onAdImpression();
                }
            }
        });
    }

    /** Destroys the banner. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
        setOnClickListener(null);
    }

    private void showAd(String unitId) {
        removeAllViews();
        TextView headline = new TextView(getContext());
        headline.setGravity(Gravity.CENTER);
        headline.setText(unitId);
        addView(headline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
    }
}
