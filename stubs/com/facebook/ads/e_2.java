// Stand-in for the Facebook Audience Network SDK: interstitial ad, renamed (a() = load, b() = destroy, c() = show; b = loaded, c = listener).
package com.facebook.ads;

import android.content.Context;

/**
 * The stand-in has no screen of its own: showing a loaded ad reports it displayed, its
 * impression and its dismissal in turn.
 */
public class e_2 implements a_2 {

    public final AdController a;
    public boolean b;
    public g_2 c;

    public e_2(Context context, String placementId) {
        a = new AdController(placementId, this) {
            @Override
            c_2 listener() {
                return e_2.this.c;
            }

            @Override
            void onLoaded() {
                e_2.this.b = true;
            }
        };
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
                g_2 listener = c;
                if (listener == null || a.d()) {
                    return;
                }
                listener.a(e_2.this);
                listener.e(e_2.this);
                listener.b(e_2.this);
            }
        });
    }
}
