/*
 * Wraps a YoAds interstitial ad, which has no view of its own. loadAd creates a YoInterstitialAd
 * and reports the first success to the inherited listener with a null view. Failures go to that
 * listener and also to each proxy in cacheInfo.mViewContainerList. Only those proxies receive
 * open, click and close events, each with the ad object. inflateAdsView hands the stored ad to one
 * proxy's interstitial listener and logs a SHOW record. onDestroy detaches the SDK listener.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.util.log.LogUtils;
import com.galviza.yogroup.yoads.core.YoAdListener;
import com.galviza.yogroup.yoads.core.YoInterstitialAd;

/**
 * YoAds 穿屏广告
 */
public class YoAdsInterstitialAdRequest extends AdsRequestBase {

    /**
     * Created by each loadAd call and passed to proxy listeners as the ad object; null after
     * onDestroy.
     */
    private YoInterstitialAd interstitialAd;
    private boolean firstLoadDone;

    public YoAdsInterstitialAdRequest(AdsStatusCacheInfo adsStatusCacheInfo) {
        super(PalmplayApplication.getAppInstance(), adsStatusCacheInfo);
    }

    @Override
    public void inflateAdsView(AdsLoadSingleProxy proxy) {
        // If the proxy has no interstitial listener, no SHOW record is written either. The ad
        // handed over is null if loadAd has not run or onDestroy has cleared it.
        if (proxy.getAdsInterstitialListener() != null) {
            proxy.getAdsInterstitialListener().onAdLoaded(interstitialAd);
            /*记录YoAds广告SHOW日志*/
            ClientOperationRecordNode clientOperationRecordNode = ClientOperationRecordNode.createAdNode(proxy.getPageParamInfo(),
                    "SHOW",cacheInfo.adId,"SUCCESS",
                    cacheInfo.sdkType,cacheInfo.category, proxy.getAdsInfoBean().location);
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(clientOperationRecordNode);
        }
    }

    @Override
    protected void loadAd() {

        interstitialAd = new YoInterstitialAd(context);
        interstitialAd.setYoAdListener(new YoAdListener() {
            @Override
            public void onAdLoadSuccess(int adType) {
                LogUtils.d(TAG,"YoAdsInterstitialAdLoad onAdLoadSuccess()");
                if(!firstLoadDone){
                    // null is passed because an interstitial has no view; the ad object reaches a
                    // proxy through inflateAdsView.
                    listener.onAdLoaded(null);
                    firstLoadDone = true;
                }
            }

            @Override
            public void onAdLoadFailed(int adType, int error) {
                LogUtils.d(TAG,"YoAdsInterstitialAdLoad onAdLoadFailed() :"+error);
                // A failure is reported to listener and also to every registered proxy's
                // interstitial listener. Unlike success, it is not gated by firstLoadDone.
                listener.onAdLoadFailed(error,"Yoads error");
                if (cacheInfo.mViewContainerList != null && cacheInfo.mViewContainerList.size() > 0) {
                    // Entries whose get() returns null, or whose proxy has no interstitial
                    // listener, are skipped. Each remaining proxy receives the same error code and
                    // message.
                    for (int index = 0; index < cacheInfo.mViewContainerList.size(); index++) {
                        AdsLoadSingleProxy adsLoadSingleProxy = cacheInfo.mViewContainerList.get(index).get();
                        if (adsLoadSingleProxy != null) {
                            if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
                                adsLoadSingleProxy.getAdsInterstitialListener().onAdLoadFailed(error,"Yoads error");
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdOpened(int adType) {
                // Open, click and close events go only to the proxies in mViewContainerList, not
                // to listener. With an empty or null list they are dropped.
                if (cacheInfo.mViewContainerList != null && cacheInfo.mViewContainerList.size() > 0) {
                    for (int index = 0; index < cacheInfo.mViewContainerList.size(); index++) {
                        AdsLoadSingleProxy adsLoadSingleProxy = cacheInfo.mViewContainerList.get(index).get();
                        if (adsLoadSingleProxy != null) {
                            if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
                                // The interstitialAd field is read when the event fires, so every
                                // proxy receives the same current instance.
                                adsLoadSingleProxy.getAdsInterstitialListener().onInterstitialDisplayed(interstitialAd);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdClick(int adType) {
                if (cacheInfo.mViewContainerList != null && cacheInfo.mViewContainerList.size() > 0) {
                    for (int index = 0; index < cacheInfo.mViewContainerList.size(); index++) {
                        AdsLoadSingleProxy adsLoadSingleProxy = cacheInfo.mViewContainerList.get(index).get();
                        if (adsLoadSingleProxy != null) {
                            if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
                                adsLoadSingleProxy.getAdsInterstitialListener().onClicked(interstitialAd);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdClose(int adType) {
                // Close is reported as onInterstitialDismissed to the same proxies, with the same
                // skipping rules as the open and click events.
                if (cacheInfo.mViewContainerList != null && cacheInfo.mViewContainerList.size() > 0) {
                    for (int index = 0; index < cacheInfo.mViewContainerList.size(); index++) {
                        AdsLoadSingleProxy adsLoadSingleProxy = cacheInfo.mViewContainerList.get(index).get();
                        if (adsLoadSingleProxy != null) {
                            if (adsLoadSingleProxy.getAdsInterstitialListener() != null) {
                                adsLoadSingleProxy.getAdsInterstitialListener().onInterstitialDismissed(interstitialAd);
                            }
                        }
                    }
                }
            }
        });

        // The load starts only after the listener is set, so its results pass through the
        // callbacks above.
        interstitialAd.loadInterstitialAd();
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            // With the listener detached, later SDK events no longer reach listener or the
            // proxies, and the field is then dropped.
            interstitialAd.setYoAdListener(null);
            interstitialAd = null;
        }
    }

}
