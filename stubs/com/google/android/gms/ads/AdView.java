// Stand-in for the Google Mobile Ads SDK: banner ad view (a(request)/loadAd = load, c()/destroy = destroy).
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
    private a_2 listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(d_2 size) {
        setMinimumHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        a(request);
    }

    public void a(c_2 request) {
        final String unitId = adUnitId;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    if (listener != null) {
                        listener.a(c_2.ERROR_INVALID_REQUEST);
                    }
                    return;
                }
                showAd(unitId);
                if (listener != null) {
                    listener.b();
                    listener.f();
                }
            }
        });
    }

    public void destroy() {
        c();
    }

    /** Destroys the banner. */
    public void c() {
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
                    listener.e();
                }
            }
        });
    }
}
