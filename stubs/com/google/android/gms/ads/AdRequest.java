// Stand-in for the Google Mobile Ads SDK: ad request; built by AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest {

    /** Code of a failed load whose request is invalid (e.g. an empty ad unit id). */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
