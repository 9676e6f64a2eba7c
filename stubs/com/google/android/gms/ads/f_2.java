// Stand-in for the Google Mobile Ads SDK: interstitial ad, renamed (a(id), a(listener), a(request) = load, a() = show; field a: a() loaded, b() loading).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * A load answers on the main looper: an empty ad unit id fails with code 1 (invalid request),
 * any other id loads. The stand-in has no screen of its own: showing a loaded ad reports it
 * opened, its impression and its closing in turn.
 */
public class f_2 {

    public final State a = new State();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private a_2 listener;

    public f_2(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        final String unitId = adUnitId;
        a.loading = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                a.loading = false;
                if (TextUtils.isEmpty(unitId)) {
                    if (listener != null) {
                        listener.a(c_2.ERROR_INVALID_REQUEST);
                    }
                    return;
                }
                a.loaded = true;
                if (listener != null) {
                    listener.b();
                }
            }
        });
    }

    public void a() {
        if (!a.loaded) {
            return;
        }
        a.loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.d();
                    listener.f();
                    listener.a();
                }
            }
        });
    }

    public static final class State {

        boolean loaded;
        boolean loading;

        /** Whether an ad is loaded and not yet shown. */
        public boolean a() {
            return loaded;
        }

        /** Whether a load is under way. */
        public boolean b() {
            return loading;
        }
    }
}
