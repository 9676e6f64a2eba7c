// Stand-in for the Facebook Audience Network SDK: interstitial ad, renamed (a() = load, b() = destroy, c() = show; b = loaded).
package com.facebook.ads;

import android.content.Context;

/**
 * The stand-in has no screen of its own: showing a loaded ad reports it displayed, its
 * impression and its dismissal in turn.
 */
public class e_2 implements Ad {

    public final AdController a;
    public boolean b;
    private InterstitialAdListener c;

    public e_2(Context context, String placementId) {
        a = new AdController(placementId, this) {
            @Override
            AdListener listener() {
                return e_2.this.c;
            }

            @Override
            void onLoaded() {
                e_2.this.b = true;
            }
        };
    }

    public void setAdListener(InterstitialAdListener listener) {
        c = listener;
    }

    public void a() {
        a.b();
    }

    public void b() {
        a.destroy();
        b = false;
    }

    public void c() {
        if (!b || a.d()) {
            return;
        }
        b = false;
        AdController.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener listener = c;
                if (listener == null || a.d()) {
                    return;
                }
                listener.onInterstitialDisplayed(e_2.this);
                listener.onLoggingImpression(e_2.this);
                listener.onInterstitialDismissed(e_2.this);
            }
        });
    }
}
