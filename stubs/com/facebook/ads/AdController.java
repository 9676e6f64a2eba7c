// Stand-in for the Facebook Audience Network SDK: the state behind one ad (held by every ad object).
package com.facebook.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A load answers on the main looper: an empty placement id fails with code 1001, any other id
 * loads an ad whose headline is that id and whose other texts are empty. Views registered for
 * interaction report clicks and one impression to the listener.
 */
public class AdController {

    private final String placementId;
    private final Ad ad;
    AdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private final List<View> registered = new ArrayList<>();

    AdController(String placementId, Ad ad) {
        this.placementId = placementId;
        this.ad = ad;
    }

    /** Runs r on the main looper, as the SDK delivers its callbacks. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The listener a callback goes to; read when the callback runs. */
    AdListener listener() {
        return listener;
    }

    /** Called on the main looper once the ad has loaded, before the listener hears of it. */
    void onLoaded() {
    }

    void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdListener l = listener();
                if (TextUtils.isEmpty(placementId)) {
                    if (l != null) {
                        l.onError(ad, new AdError(1001, "No fill: empty placement id"));
                    }
                    return;
                }
                loaded = true;
                onLoaded();
                if (l != null) {
                    l.onAdLoaded(ad);
                }
            }
        });
    }

    /** Whether the ad is invalidated (destroyed). */
    boolean isAdInvalidated() {
        return destroyed;
    }

    boolean isLoaded() {
        return loaded && !destroyed;
    }

    boolean hasCallToAction() {
        return !TextUtils.isEmpty(getAdCallToAction());
    }

    /** The headline. */
    String getAdvertiserName() {
        return loaded ? placementId : null;
    }

    String getAdBodyText() {
        return loaded ? "" : null;
    }

    String getAdCallToAction() {
        return loaded ? "" : null;
    }

    String getAdSocialContext() {
        return loaded ? "" : null;
    }

    /** The sponsored label. */
    String getSponsoredTranslation() {
        return loaded ? "" : null;
    }

    /** Unregisters the views registered for interaction. */
    void unregisterView() {
        for (View view : registered) {
            view.setOnClickListener(null);
        }
        registered.clear();
    }

    /**
     * Fills the image views with the ad's plain image, makes the clickable views report clicks
     * and reports one impression.
     */
    void register(List<View> clickableViews, ImageView... imageViews) {
        unregisterView();
        for (ImageView imageView : imageViews) {
            if (imageView != null) {
                imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
            }
        }
        if (clickableViews != null) {
            for (View view : clickableViews) {
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked();
                    }
                });
                registered.add(view);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener();
                if (isLoaded() && l != null) {
                    l.onLoggingImpression(ad);
                }
            }
        });
    }

    void clicked() {
        AdListener l = listener();
        if (isLoaded() && l != null) {
            l.onAdClicked(ad);
        }
    }

    void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
    }
}
