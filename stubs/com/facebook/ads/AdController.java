// Stand-in for the Facebook Audience Network SDK: the state behind one ad (field "a" of every ad object).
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

    /** Template height in dp for ANGenericTemplateView; 0 means wrap content. */
    public int j;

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

    /** Loads the ad. */
    public void b() {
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
    public boolean d() {
        return destroyed;
    }

    boolean isLoaded() {
        return loaded && !destroyed;
    }

    /** Whether the ad has a call to action. */
    public boolean e() {
        return !TextUtils.isEmpty(l());
    }

    /** Headline. */
    public String i() {
        return loaded ? placementId : null;
    }

    /** Body. */
    public String k() {
        return loaded ? "" : null;
    }

    /** Call to action. */
    public String l() {
        return loaded ? "" : null;
    }

    /** Social context. */
    public String m() {
        return loaded ? "" : null;
    }

    /** Sponsored label. */
    public String n() {
        return loaded ? "" : null;
    }

    /** Unregisters the views registered for interaction. */
    public void x() {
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
        x();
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
        x();
        destroyed = true;
        loaded = false;
    }
}
