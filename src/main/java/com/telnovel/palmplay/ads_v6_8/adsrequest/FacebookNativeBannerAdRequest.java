/*
 * Loads a Facebook native banner ad and renders it into a view for each proxy that asks for it.
 * loadAd creates the ad for cacheInfo.adId and reports load success, failure and clicks to the
 * inherited listener. inflateAdsView renders the loaded ad with the SDK template, wraps it with an
 * advertising label, gives the view to the proxy's ads listener and logs a SHOW record.
 * isAvailable reflects whether the ad exists and is not invalidated, and onDestroy releases it.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import android.view.View;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.AdsUtils;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import com.telnovel.palmplay.ads_v6_8.com.AdsComUtils;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.util.log.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

public class FacebookNativeBannerAdRequest extends AdsRequestBase {
    /**
     * Null until loadAd and after onDestroy.
     */
    NativeBannerAd nativeBannerAd;

    public FacebookNativeBannerAdRequest(AdsStatusCacheInfo info) {
        super(PalmplayApplication.getAppInstance(), info);
    }

    @Override
    public void inflateAdsView(AdsLoadSingleProxy adsLoadSingleProxy) {
        // The fixed HEIGHT_100 template sets the rendered banner's height.
        NativeBannerAdView.Type type = NativeBannerAdView.Type.HEIGHT_100;
        // Nothing is rendered or recorded while the ad is not created or the proxy is null.
        if (nativeBannerAd != null && adsLoadSingleProxy != null) {
            View currentLoadView = NativeBannerAdView.render(context, nativeBannerAd, type);
            // The rendered view is wrapped using the proxy's parent and divider flags, and the
            // wrapped view replaces the raw one from then on.
            currentLoadView = AdsUtils.addAdvertisingLogToDisplay(context, adsLoadSingleProxy.getParentView(), currentLoadView,
                    adsLoadSingleProxy.isAddBottonDivider(), adsLoadSingleProxy.isAddTopDivider()); // Advertising
            if (adsLoadSingleProxy.getAdsListener() != null) {
                adsLoadSingleProxy.getAdsListener().onAdLoaded(currentLoadView);
            }
            //Statist Show
            ClientOperationRecordNode node = ClientOperationRecordNode.createAdNode(adsLoadSingleProxy.getPageParamInfo(), "SHOW", cacheInfo.adId, "SUCCESS", cacheInfo.sdkType, cacheInfo.category, adsLoadSingleProxy.getAdsInfoBean().location);
            // The SHOW record is written even when the proxy has no ads listener.
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);
        }
    }

    @Override
    public boolean isAvailable() {
        // Same rule as the other requests: no ad or an invalidated ad gives false, stored before
        // the base class decides.
        boolean available = false;
        if (nativeBannerAd != null) {
            available = !(nativeBannerAd.isAdInvalidated());
        }
        this.available = available;
        return super.isAvailable();
    }

    @Override
    public void loadAd() {
        nativeBannerAd = new NativeBannerAd(context, cacheInfo.adId);
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                // Clicks reach only the inherited listener; proxies are not told.
                listener.onClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                LogUtils.d(TAG, "loadFacebookNativeBannerAd onAdFailedToLoad(), errorCode = " + error.getErrorCode());
                listener.onAdLoadFailed(AdsComUtils.getErrorCode(error), AdsComUtils.getErrorMessage(error));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.d(TAG, "loadFacebookNativeBannerAd onAdLoaded()");
                // Null is passed because the view is built later, once per proxy, in
                // inflateAdsView.
                listener.onAdLoaded(null);
            }
        });
        nativeBannerAd.loadAd();
    }

    @Override
    public void onDestroy() {
        // Clearing the listener before destroy keeps callbacks off the released ad; nulling makes
        // a repeat call a no-op.
        if (nativeBannerAd != null) {
            nativeBannerAd.setAdListener(null);
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }
    }
}
