// Stand-in for the Facebook Audience Network SDK: interstitial ad.
package com.facebook.ads;

import android.content.Context;

/**
 * The stand-in has no screen of its own: showing a loaded ad reports it displayed, its
 * impression and its dismissal in turn.
 */
public class InterstitialAd implements Ad {

    private final AdController controller;
    private boolean adLoaded;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        controller = new AdController(placementId, this) {
            @Override
            AdListener listener() {
                return InterstitialAd.this.listener;
            }

            @Override
            void onLoaded() {
                InterstitialAd.this.adLoaded = true;
            }
        };
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        controller.loadAd();
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public boolean isAdInvalidated() {
        return controller.isAdInvalidated();
    }

    public void destroy() {
        controller.destroy();
        adLoaded = false;
    }

    public void show() {
        if (!adLoaded || controller.isAdInvalidated()) {
            return;
        }
        adLoaded = false;
        AdController.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener listener = InterstitialAd.this.listener;
                if (listener == null || controller.isAdInvalidated()) {
                    return;
                }
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }
}
