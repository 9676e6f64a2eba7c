// Stand-in for the Google Mobile Ads SDK: ad request, renamed; built by c_2.a_2().a().
package com.google.android.gms.ads;

public class c_2 {

    /** Code of a failed load whose request is invalid (e.g. an empty ad unit id). */
    static final int ERROR_INVALID_REQUEST = 1;

    c_2() {
    }

    public static class a_2 {

        public c_2 a() {
            return new c_2();
        }
    }
}
