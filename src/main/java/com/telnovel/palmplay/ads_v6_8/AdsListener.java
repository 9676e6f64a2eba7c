/*
 * Callbacks for a view-based ad: load result, close, and click.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.view.View;

public interface AdsListener {
    void onAdLoaded(View view);
    void onAdLoadFailed(int error, String errorMessage);
    void onAdClose();
    void onClicked();
}
