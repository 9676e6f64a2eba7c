/*
 * Loads a Google Mobile Ads banner and attaches it to a proxy's parent view. Unlike the Facebook
 * requests, the ad is itself a view. loadAd builds a standard BANNER AdView for cacheInfo.adId and
 * starts the request. inflateAdsView adds that same view to the proxy's parent and hands it to the
 * proxy's ads listener, and removeAllViewInParent detaches it again. The adLoaded flag makes the
 * first load success the only one reported, and isAvailable is left to the base class.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import android.view.ViewGroup;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.AdsUtils;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.util.log.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GoogleBannerAdRequest extends AdsRequestBase {

    /**
     * One view shared by every proxy this request is inflated into; null until loadAd and after
     * onDestroy.
     */
    private AdView bannerAdView;
    /**
     * Set by the first onAdLoaded and not cleared anywhere in this class, so it stays true for the
     * life of this object.
     */
    private boolean adLoaded;

    public GoogleBannerAdRequest(AdsStatusCacheInfo info) {
        super(PalmplayApplication.getAppInstance(), info);
    }

    @Override
    public void inflateAdsView(AdsLoadSingleProxy adsLoadSingleProxy) {

        // Requires both a created banner and a proxy; otherwise nothing is attached, delivered or
        // recorded.
        if (bannerAdView != null && adsLoadSingleProxy != null) {
            ViewGroup adParent = adsLoadSingleProxy.getParentView();

            // With no parent the view is not attached, yet the listener still receives it and the
            // SHOW record is still written.
            if (adParent != null) {
                AdsUtils.addAdViewToDisplay(context, adParent, bannerAdView, adsLoadSingleProxy.isAddBottonDivider(), adsLoadSingleProxy.isAddTopDivider());
            }


            if (adsLoadSingleProxy.getAdsListener() != null)
                adsLoadSingleProxy.getAdsListener().onAdLoaded(bannerAdView);
            //Statist Show
            ClientOperationRecordNode node = ClientOperationRecordNode.createAdNode(adsLoadSingleProxy.getPageParamInfo(), "SHOW", cacheInfo.adId, "SUCCESS", cacheInfo.sdkType, cacheInfo.category, adsLoadSingleProxy.getAdsInfoBean().location);
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);
        }
    }

    @Override
    public void loadAd() {
        bannerAdView = new AdView(context);
        // The size and ad unit id must be set on the AdView before loadAd is called below.
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(cacheInfo.adId);

        bannerAdView.setAdListener(new AdListener() {
            // This override and the opened, left-application and impression overrides only call
            // super, so those events reach no listener here.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                // This callback can fire more than once. Only the first call reaches listener,
                // so the load listener sees a single success.
                LogUtils.d(TAG, "GoogleBannerAdRequest onAdLoaded()　" + (adLoaded ? "不是首次加载" : "首次加载"));
                // 只执行一次
                if (!adLoaded) {
                    listener.onAdLoaded(null);
                    adLoaded = true;
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtils.d(TAG, "GoogleBannerAdRequest onAdFailedToLoad(), errorCode = " + errorCode);
                // Unlike the other callbacks, a failure goes through this request's own
                // onAdLoadFailed rather than straight to listener.
                GoogleBannerAdRequest.this.onAdLoadFailed(errorCode, AdsUtils.getGoogleAdErrorMessage(errorCode));
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                // Clicks are reported to the inherited listener only.
                listener.onClicked();
            }


        });




        // A default request with no extra targeting options.
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);

    }

    @Override
    public void onDestroy() {
        // The listener is detached before destroy, and the field is nulled so a repeat call is a
        // no-op.
        if (bannerAdView != null) {
            bannerAdView.setAdListener(null);
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }

    /**
     * Delegates to the base helper with the shared banner view; after onDestroy that view is null.
     */
    @Override
    public boolean removeAllViewInParent() {
        return AdsRequestBase.removeViewFromParent(bannerAdView);
    }
}
