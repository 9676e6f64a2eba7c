/*
 * Loads a Google Mobile Ads banner of standard BANNER size, adds it to the display layout and
 * notifies the listener on its first successful load. loadAd builds a new AdView, attaches a
 * listener, sends a default AdRequest, and stores the view in the container at once. hasLoaded
 * belongs to the loader object, so after one success, later onAdLoaded callbacks are only logged.
 * This covers both refreshes and loads started by later loadAd calls.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;
import android.view.ViewGroup;

import com.telnovel.util.log.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GoogleBannerAdLoad extends AdsLoadBase {

    private AdView adView;
    /**
     * Set to true after the first successful load and never reset in this class.
     */
    private boolean hasLoaded;

    public GoogleBannerAdLoad(ViewGroup adDisplayLayout, AdsListener listener, AdsResouceContainer container,boolean isNeedLog,boolean isOnlineSrouce) {
        super(listener,adDisplayLayout,container,isNeedLog,isOnlineSrouce);
    }

    /**
     * loadLocation is not used, so every location gets the same banner.
     */
    @Override
    public void loadAd(String loadLocation, final Context context, String adId) {
        // A new AdView is made on each call, with fixed size AdSize.BANNER and the given unit id.
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adId);

        adView.setAdListener(new AdListener() {

            //广告加载成功的时候会回调
            @Override
            public void onAdLoaded() {
                LogUtils.d(TAG, "GoogleBannerAdLoad onAdLoaded()　"+(hasLoaded ? "不是首次加载":"首次加载"));
                if(!hasLoaded) {    // avoid repeat inflate ad view
                    if (adDisplayLayout != null) {
                        AdsUtils.addAdViewToDisplay(context, adDisplayLayout, adView, isNeedLog,isOnlineSrouce);
                    }

                    if(listener != null){
                        listener.onAdLoaded(adView);
                    }

                    hasLoaded = true;
                }
            }

            //广告加载失败的时候会回调
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                // Each failure is reported, unlike success, with its message built by
                // AdsUtils.getGoogleAdErrorMessage.
                LogUtils.d(TAG, "GoogleBannerAdLoad onAdFailedToLoad(), errorCode = "+errorCode);
                if(listener != null){
                    listener.onAdLoadFailed(errorCode, AdsUtils.getGoogleAdErrorMessage(errorCode));
                }
            }

            //广告被点击的时候会回调
            @Override
            public void onAdClicked() {
                if(listener != null){
                    listener.onClicked();
                }
            }

            // Closed, left-application, opened and impression events only call super and are not
            // forwarded.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }


        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);

        // The view is stored before any callback, so the container may hold a banner that is still
        // loading.
        if(container != null){
            container.setGoogleBannerView(adView);
        }

    }

}
