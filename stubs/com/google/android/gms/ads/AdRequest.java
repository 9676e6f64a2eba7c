// Stand-in for the Google Mobile Ads SDK: ad request; built by AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest extends c_2 {

    AdRequest() {
    }

    public static final class Builder {

        public AdRequest a() {
            return new AdRequest();
        }

        public AdRequest build() {
            return a();
        }
    }
}
