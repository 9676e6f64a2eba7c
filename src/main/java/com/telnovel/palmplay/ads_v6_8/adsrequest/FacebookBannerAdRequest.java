/*
 * Banner request for the Facebook ads SDK. loadAd creates a 50-dp-high AdView for the cache info's
 * ad id, attaches an SDK listener that sends errors, loads and clicks to the base-class callbacks
 * through listener, and starts loading. After a successful load, the base calls inflateAdsView for
 * each bound proxy. That adds the same AdView to the proxy's parent, notifies the proxy's listener
 * and records a SHOW statistic. isAvailable checks the SDK's invalidation flag, and onDestroy
 * detaches the listener and destroys the view.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import android.view.ViewGroup;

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
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBannerAdRequest extends AdsRequestBase {

    /**
     * Created in loadAd and set to null in onDestroy. This single view is the one handed to every
     * proxy.
     */
    private AdView adView;

    public FacebookBannerAdRequest(AdsStatusCacheInfo cacheInfo) {
        super(PalmplayApplication.getAppInstance(), cacheInfo);
    }

    @Override
    public void inflateAdsView(AdsLoadSingleProxy proxy) {
        // Does nothing before loadAd or after onDestroy.
        if (null != adView && null != proxy) {
            ViewGroup parentView = null;

            parentView = proxy.getParentView();

            if (null != parentView) {
                AdsUtils.addAdViewToDisplay(context, parentView, adView, proxy.isAddBottonDivider(), proxy.isAddTopDivider());
            }
            if (null != proxy.getAdsListener()) {
                proxy.getAdsListener().onAdLoaded(adView);
            }

            // The location comes from the proxy's own bean rather than the cache info, so
            // getAdsInfoBean must be non-null. The statistic is recorded even when the parent view
            // is null.
            ClientOperationRecordNode node = ClientOperationRecordNode.createAdNode(proxy.getPageParamInfo(), AdsStatusCacheInfo.TYPE_SHOW, cacheInfo.adId, "SUCCESS", cacheInfo.sdkType, cacheInfo.category, proxy.getAdsInfoBean().location);
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);
        }
    }

    @Override
    public boolean isAvailable() {
        if (null != adView) {
            // Recomputed on every call from the SDK's invalidation flag, and super also requires
            // loaded.
            available = !adView.isAdInvalidated();
        } else {
            available = false;
        }
        return super.isAvailable();
    }

    @Override
    public void loadAd() {
        adView = new AdView(context, cacheInfo.adId, AdSize.BANNER_HEIGHT_50);

// Set an AdListener for the AdView
        adView.setAdListener(new AdListener() {
            @Override
            public final void onError(Ad ad, AdError error) {
                LogUtils.d(TAG, "FacebookBannerAdLoad onAdFailedToLoad(), errorCode = " + error.getErrorCode());
                // listener is this request unless it has been reassigned. The null check protects
                // against a reassigned null.
                if (null != listener) {
                    listener.onAdLoadFailed(AdsComUtils.getErrorCode(error), AdsComUtils.getErrorMessage(error));
                }
            }

            @Override
            public final void onAdLoaded(Ad ad) {
                LogUtils.d(TAG, "FacebookBannerAdLoad onAdLoaded()");
                if (null != listener) {
                    // Passes null because inflateAdsView uses the adView field directly.
                    listener.onAdLoaded(null);
                }
            }

            @Override
            public final void onAdClicked(Ad ad) {
                // Ad clicked callback
                if (null != listener) {
                    listener.onClicked();
                }
            }

            // Impressions are ignored here. SHOW statistics are recorded in inflateAdsView
            // instead.
            @Override
            public final void onLoggingImpression(Ad ad) {
            }
        });

// Initiate a request to load an ad.
        adView.loadAd();

    }

    @Override
    public void onDestroy() {
        if (null != adView) {
            // The listener is cleared before destroy, so later SDK callbacks no longer reach this
            // request.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public boolean removeAllViewInParent() {
        // Clears every child of the banner's current parent, using the base helper.
        return AdsRequestBase.removeViewFromParent(adView);
    }
}
