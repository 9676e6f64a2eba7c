/*
 * Banner ad contract: it exposes its View for embedding, takes a size and IAdListener, loads on
 * request, and mirrors host lifecycle through the onYoAd hooks.
 */
package com.galviza.ad;

import android.view.View;

/**
 * banner 广告
 */
public interface IBanner {

    View getView();
    void setAdSize(IAdSize size);
    void setYoAdListener(IAdListener listener);
    void loadBannerAd();

    void onYoAdResume();
    void onYoAdPause();
    void onYoAdDestroy();

}
