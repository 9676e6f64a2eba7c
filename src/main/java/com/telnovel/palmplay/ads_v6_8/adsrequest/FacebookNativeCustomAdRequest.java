/*
 * Loads a Facebook native ad and lays it out in the app's own layouts instead of an SDK template.
 * The layout depends on where the proxy shows the ad. Startup and hot-startup locations use a
 * launcher layout filled by AdsComUtils. All other locations use a compact layout filled by
 * AdsUtils and wrapped with an advertising label. Load results and clicks go to the inherited
 * listener, the built view goes to the proxy's ads listener, and each inflation writes a SHOW
 * statistic record.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import android.view.View;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsUtils;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import com.telnovel.palmplay.ads_v6_8.com.AdsComUtils;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.util.log.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.hzay.market.R;

public class FacebookNativeCustomAdRequest extends AdsRequestBase {
    /**
     * Null until loadAd and after onDestroy.
     */
    NativeAd nativeCustomAd;

    public FacebookNativeCustomAdRequest(AdsStatusCacheInfo info) {
        super(PalmplayApplication.getAppInstance(), info);
    }

    @Override
    public void inflateAdsView(AdsLoadSingleProxy adsLoadSingleProxy) {
        // Only the proxy is checked here; the ad is passed to the fill helpers as it stands.
        if (adsLoadSingleProxy != null) {
            View currentLoadView = null;
            // The location is matched by enum name: a bean whose location is "STARTUP" or
            // "HOT_START_UP" takes the launcher branch, while a null bean or any other location,
            // including a null one, takes the default branch.
            if (adsLoadSingleProxy.getAdsInfoBean() != null && (AdsInfoBean.AdsLocation.STARTUP.name().equals(adsLoadSingleProxy.getAdsInfoBean().location)
                    || AdsInfoBean.AdsLocation.HOT_START_UP.name().equals(adsLoadSingleProxy.getAdsInfoBean().location))) {
                // The launcher layout is used as inflated, with no advertising label wrapped
                // around it.
                currentLoadView = View.inflate(context, R.layout.native_facebook_launcher_ad_682, null);

                AdsComUtils.inflateFacebookLauncherNativeAdView(nativeCustomAd, currentLoadView);
            } else {
                currentLoadView = View.inflate(context, R.layout.native_facebook_ad_layout_99, null);
                AdsUtils.inflateNativeFacebookAd(nativeCustomAd, currentLoadView); // ad content
                // Only this branch wraps the view, using the proxy's parent and divider flags; the
                // wrapper replaces the inflated layout.
                currentLoadView = AdsUtils.addAdvertisingLogToDisplay(context, adsLoadSingleProxy.getParentView(), currentLoadView,
                        adsLoadSingleProxy.isAddBottonDivider(), adsLoadSingleProxy.isAddTopDivider()); // Advertising

            }

            // A missing ads listener skips delivery, but the SHOW record below is still written.
            if (adsLoadSingleProxy.getAdsListener() != null) {
                adsLoadSingleProxy.getAdsListener().onAdLoaded(currentLoadView);
            }
            //Statist Show
            ClientOperationRecordNode node = ClientOperationRecordNode.createAdNode(adsLoadSingleProxy.getPageParamInfo(), "SHOW", cacheInfo.adId, "SUCCESS", cacheInfo.sdkType, cacheInfo.category, adsLoadSingleProxy.getAdsInfoBean().location);
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);
        }
    }

    @Override
    public boolean isAvailable() {
        // No ad or an invalidated ad gives false, which is stored before the base class decides.
        boolean available = false;
        if (nativeCustomAd != null) {
            available = !(nativeCustomAd.isAdInvalidated());
        }
        this.available = available;
        return super.isAvailable();
    }


    @Override
    public void loadAd() {
        nativeCustomAd = new NativeAd(context, cacheInfo.adId);
        nativeCustomAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                // Clicks reach only the inherited listener, not the proxies.
                listener.onClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                LogUtils.d(TAG, "FacebookNativeCustomAdRequest onAdFailedToLoad(), errorCode = " + error.getErrorCode());
                listener.onAdLoadFailed(AdsComUtils.getErrorCode(error), AdsComUtils.getErrorMessage(error));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.d(TAG, "FacebookNativeCustomAdRequest onAdLoaded()");
                // Null is passed because the layout is inflated later, per proxy, in
                // inflateAdsView.
                listener.onAdLoaded(null);
            }
        });
        nativeCustomAd.loadAd();
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before destroy, and the field is nulled so a second call does
        // nothing.
        if (nativeCustomAd != null) {
            nativeCustomAd.setAdListener(null);
            nativeCustomAd.destroy();
            nativeCustomAd = null;
        }
    }
}
