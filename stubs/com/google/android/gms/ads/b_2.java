// Stand-in for the Google Mobile Ads SDK: native ad loader, renamed (a(request) = load); built by b_2.a_2.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.d_2;
import com.google.android.gms.ads.formats.e_2;

/**
 * A load answers on the main looper: an empty ad unit id, or a loader asked for no format, fails
 * with code 1 (invalid request); otherwise one ad of plain fields made from the ad unit id is
 * delivered, an app-install ad when that format was asked for, else a content ad.
 */
public class b_2 {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final d_2.a_2 appInstallListener;
    private final e_2.a_2 contentListener;
    private final com.google.android.gms.ads.a_2 adListener;

    b_2(a_2 builder) {
        this.adUnitId = builder.adUnitId;
        this.appInstallListener = builder.appInstallListener;
        this.contentListener = builder.contentListener;
        this.adListener = builder.adListener;
    }

    public void a(c_2 request) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId) || (appInstallListener == null && contentListener == null)) {
                    if (adListener != null) {
                        adListener.a(c_2.ERROR_INVALID_REQUEST);
                    }
                } else if (appInstallListener != null) {
                    appInstallListener.a(new NativeAppInstallAd(adUnitId, adListener));
                } else {
                    contentListener.a(new NativeContentAd(adUnitId, adListener));
                }
            }
        });
    }

    public static class a_2 {

        final String adUnitId;
        d_2.a_2 appInstallListener;
        e_2.a_2 contentListener;
        com.google.android.gms.ads.a_2 adListener;

        public a_2(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public a_2 a(d_2.a_2 listener) {
            appInstallListener = listener;
            return this;
        }

        public a_2 a(e_2.a_2 listener) {
            contentListener = listener;
            return this;
        }

        public a_2 a(com.google.android.gms.ads.a_2 listener) {
            adListener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
