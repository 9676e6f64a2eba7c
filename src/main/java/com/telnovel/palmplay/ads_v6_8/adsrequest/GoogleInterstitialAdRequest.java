/*
 * Loads a Google Mobile Ads interstitial and relays its lifecycle to proxies. loadAd creates the
 * ad for cacheInfo.adId, attaches a listener and requests it. A successful load is reported to the
 * inherited listener with a null view, while a failure also goes to each proxy. Opened, closed and
 * clicked events are fanned out to each live proxy's interstitial listener, mapped onto the same
 * onInterstitialDisplayed, onInterstitialDismissed and onClicked calls that the Facebook
 * interstitial uses, so proxies handle both networks alike. inflateAdsView passes the ad object to
 * one proxy and records a SHOW statistic.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.AdsUtils;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.util.log.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GoogleInterstitialAdRequest extends AdsRequestBase {

    /**
     * Null until loadAd and after onDestroy.
     */
    private InterstitialAd interstitialAd;

    public GoogleInterstitialAdRequest(AdsStatusCacheInfo info) {
        super(PalmplayApplication.getAppInstance(), info);
    }

    @Override
    public void inflateAdsView(AdsLoadSingleProxy adsLoadSingleProxy) {
        // The ad object itself goes to the proxy's interstitial listener, and the SHOW record is
        // written only when that listener exists.
        if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
            adsLoadSingleProxy.getAdsInterstitialListener().onAdLoaded(interstitialAd);
            //Statist Show
            ClientOperationRecordNode node = ClientOperationRecordNode.createAdNode(adsLoadSingleProxy.getPageParamInfo(), "SHOW", cacheInfo.adId, "SUCCESS", cacheInfo.sdkType, cacheInfo.category, adsLoadSingleProxy.getAdsInfoBean().location);
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);
        }
    }

    @Override
    protected void loadAd() {
        // The ad unit id is set right after construction, since the constructor takes only the
        // context.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(cacheInfo.adId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtils.d(TAG, "GoogleInterstitialAdLoad onAdFailedToLoad(), errorCode = " + errorCode);
                // A failure reaches the inherited listener first, then every proxy, with the
                // message looked up from the numeric code by AdsUtils.
                listener.onAdLoadFailed(errorCode, AdsUtils.getGoogleAdErrorMessage(errorCode));
                // 通知每个 ContainerView 的 Callback
                if (cacheInfo.mViewContainerList != null && cacheInfo.mViewContainerList.size() > 0) {
                    for (int i = 0; i < cacheInfo.mViewContainerList.size(); i++) {
                        AdsLoadSingleProxy adsLoadSingleProxy = cacheInfo.mViewContainerList.get(i).get();
                        if (adsLoadSingleProxy == null) continue;
                        if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
                            adsLoadSingleProxy.getAdsInterstitialListener().onAdLoadFailed(errorCode, AdsUtils.getGoogleAdErrorMessage(errorCode));
                        }
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtils.d(TAG, "GoogleInterstitialAdLoad onAdLoaded()");
                // Null is passed because an interstitial has no view; proxies get the ad later
                // through inflateAdsView.
                listener.onAdLoaded(null);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                // Google's closed event is reported to proxies as a dismissal; entries whose get()
                // returns null are skipped.
                if (cacheInfo.mViewContainerList != null && cacheInfo.mViewContainerList.size() > 0) {
                    for (int i = 0; i < cacheInfo.mViewContainerList.size(); i++) {
                        AdsLoadSingleProxy adsLoadSingleProxy = cacheInfo.mViewContainerList.get(i).get();
                        if (adsLoadSingleProxy == null) continue;
                        if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
                            adsLoadSingleProxy.getAdsInterstitialListener().onInterstitialDismissed(interstitialAd);
                        }
                    }
                }
            }

            @Override
            public void onAdOpened() {
                // Google's opened event is reported to proxies as a display.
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
            public void onAdClicked() {
                // Clicks go only to the proxies' interstitial listeners, not to the inherited
                // listener.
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

            // Impressions are ignored.
            @Override
            public void onAdImpression() {
            }
        });
        // Skips the request while the ad is already loading or loaded; the listener above is
        // attached in either case.
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
            return;
        }

        // A default request with no extra targeting options.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        // Removes this request's listener from the ad and drops the reference, so a later loadAd
        // starts from a new object.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }
}
