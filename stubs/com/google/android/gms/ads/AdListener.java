// Stand-in for the Google Mobile Ads SDK: ad listener; a failed load reaches onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener extends a_2 {

    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void a(int errorCode) {
        onAdFailedToLoad(errorCode);
    }
}
