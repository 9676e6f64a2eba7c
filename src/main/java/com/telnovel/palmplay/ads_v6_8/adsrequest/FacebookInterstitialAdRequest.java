/*
 * Loads a Facebook interstitial ad for the ad id in the shared cache info and passes its events
 * on. loadAd creates the ad, attaches a listener and starts the load. A successful load goes to
 * the inherited listener with a null view. Display, dismissal, click and failure events are fanned
 * out to each proxy still reachable through cacheInfo.mViewContainerList. inflateAdsView hands the
 * loaded ad object to one proxy and records a SHOW statistic, isAvailable reports whether the ad
 * exists and is not invalidated, and onDestroy releases the ad, so loadAd must run before the
 * others have an ad to work with.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import com.telnovel.palmplay.ads_v6_8.com.AdsComUtils;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.util.log.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialAdRequest extends AdsRequestBase {

    /**
     * Null before loadAd and after onDestroy; isAvailable reads null as not available.
     */
    private InterstitialAd interstitialAd;

    public FacebookInterstitialAdRequest(AdsStatusCacheInfo info) {
        super(PalmplayApplication.getAppInstance(), info);
    }

    /**
     * No view is built for an interstitial: the ad object itself goes to the proxy's interstitial
     * listener, and the SHOW record is written only inside this branch, so a proxy without that
     * listener gets neither the callback nor a statistic.
     */
    @Override
    public void inflateAdsView(AdsLoadSingleProxy adsLoadSingleProxy) {
        if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
            adsLoadSingleProxy.getAdsInterstitialListener().onAdLoaded(interstitialAd);
            //Statist Show
            ClientOperationRecordNode node = ClientOperationRecordNode.createAdNode(adsLoadSingleProxy.getPageParamInfo(), "SHOW", cacheInfo.adId, "SUCCESS", cacheInfo.sdkType, cacheInfo.category, adsLoadSingleProxy.getAdsInfoBean().location);
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);
        }
    }

    @Override
    public boolean isAvailable() {
        // Starts false so that a request whose ad was never created, or was already destroyed,
        // reports not available.
        boolean available = false;
        if (interstitialAd != null) {
            // Available while the ad has not been invalidated.
            available = !interstitialAd.isAdInvalidated();
        }
        // The result is stored in the inherited field before delegating, so the base class
        // computes the final answer from it.
        this.available = available;
        return super.isAvailable();
    }

    @Override
    protected void loadAd() {
        // Each call builds a new ad bound to cacheInfo.adId and stores it in the field that every
        // other method reads.
        interstitialAd = new InterstitialAd(context, cacheInfo.adId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Entries whose get() returns null are skipped, so with three entries where the
                // second is cleared, only the first and third proxies are told; an empty or null
                // list notifies no one.
                if (cacheInfo.mViewContainerList != null && cacheInfo.mViewContainerList.size() > 0) {
                    for (int i = 0; i < cacheInfo.mViewContainerList.size(); i++) {
                        AdsLoadSingleProxy adsLoadSingleProxy = cacheInfo.mViewContainerList.get(i).get();
                        if (adsLoadSingleProxy == null) continue;
                        if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
                            adsLoadSingleProxy.getAdsInterstitialListener().onInterstitialDisplayed(interstitialAd);
                        }
                    }
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (cacheInfo.mViewContainerList != null && cacheInfo.mViewContainerList.size() > 0) {
                    for (int i = 0; i < cacheInfo.mViewContainerList.size(); i++) {
                        // Dismissal is relayed the same way, passing this request's ad field
                        // rather than the callback's ad argument.
                        AdsLoadSingleProxy adsLoadSingleProxy = cacheInfo.mViewContainerList.get(i).get();
                        if (adsLoadSingleProxy == null) continue;
                        if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
                            adsLoadSingleProxy.getAdsInterstitialListener().onInterstitialDismissed(interstitialAd);
                        }
                    }
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                LogUtils.d(TAG, "FacebookInterstitialAdLoad onAdFailedToLoad(), errorCode = " + error.getErrorCode());
                // A failure reaches the inherited listener first and then every proxy, with the
                // SDK error turned into a code and message by AdsComUtils.
                listener.onAdLoadFailed(AdsComUtils.getErrorCode(error), AdsComUtils.getErrorMessage(error));
                // 通知每个 ContainerView 的 Callback
                if (cacheInfo.mViewContainerList != null && cacheInfo.mViewContainerList.size() > 0) {
                    for (int i = 0; i < cacheInfo.mViewContainerList.size(); i++) {
                        AdsLoadSingleProxy adsLoadSingleProxy = cacheInfo.mViewContainerList.get(i).get();
                        if (adsLoadSingleProxy == null) continue;
                        if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
                            adsLoadSingleProxy.getAdsInterstitialListener().onAdLoadFailed(AdsComUtils.getErrorCode(error), AdsComUtils.getErrorMessage(error));
                        }
                    }
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.d(TAG, "FacebookInterstitialAdLoad onAdLoaded()");
                // The listener gets null because an interstitial has no view; proxies receive the
                // ad later through inflateAdsView.
                listener.onAdLoaded(null);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicks go only to the proxies' interstitial listeners, not to the inherited
                // listener as in the native requests.
                if (cacheInfo.mViewContainerList != null && cacheInfo.mViewContainerList.size() > 0) {
                    for (int i = 0; i < cacheInfo.mViewContainerList.size(); i++) {
                        AdsLoadSingleProxy adsLoadSingleProxy = cacheInfo.mViewContainerList.get(i).get();
                        if (adsLoadSingleProxy == null) continue;
                        if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
                            adsLoadSingleProxy.getAdsInterstitialListener().onClicked(interstitialAd);
                        }
                    }
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // The listener is attached before the load starts so that the load result is routed
        // through it.
        interstitialAd.loadAd();
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before destroy so no callback runs on a released ad, and the
        // field is nulled so isAvailable then stores false and a second call does nothing.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
