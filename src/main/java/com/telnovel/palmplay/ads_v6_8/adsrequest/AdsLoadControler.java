/*
 * Picks and starts the SDK-specific request for one cache info, first by its sdkType and then by
 * its category string, both compared with enum constant names. Every request class receives the
 * same cache info, and its startAdLoad registers the request on it and stamps the request time. A
 * combination that matches no branch starts nothing: an unknown SDK, or ORIGINAL_BANNER for ADMO
 * or YOADS. The method returns this in every case.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;

public class AdsLoadControler {

    private AdsStatusCacheInfo cacheInfo;

    public AdsLoadControler(AdsStatusCacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    public AdsLoadControler startloadAds() {
        String sdkType = cacheInfo.sdkType;
        String category = cacheInfo.category;

        // Because equals is called on the constant's name, a null sdkType or category matches no
        // branch instead of throwing.
        if (AdsInfoBean.SdkType.FB.name().equals(sdkType)) {
            if (AdsInfoBean.AdsCategory.ORIGINAL_BANNER.name().equals(category)) {
                new FacebookNativeBannerAdRequest(cacheInfo).startAdLoad();
            } else if (AdsInfoBean.AdsCategory.INTERSTITIAL.name().equals(category)) {
                new FacebookInterstitialAdRequest(cacheInfo).startAdLoad();
            } else if (AdsInfoBean.AdsCategory.BANNER.name().equals(category)) {
                new FacebookBannerAdRequest(cacheInfo).startAdLoad();
            } else if (AdsInfoBean.AdsCategory.ORIGINAL_ALL.name().equals(category)
                    || AdsInfoBean.AdsCategory.ORIGINAL_APPLICATION.name().equals(category)
                    || AdsInfoBean.AdsCategory.ORIGINAL_CONTENT.name().equals(category)) {
                // All three native categories share one Facebook request class. ORIGINAL_BANNER
                // has its own class and only under FB.
                new FacebookNativeCustomAdRequest(cacheInfo).startAdLoad();
            }
        } else if (AdsInfoBean.SdkType.ADMO.name().equals(sdkType)) {
            if (AdsInfoBean.AdsCategory.INTERSTITIAL.name().equals(category)) {
                new GoogleInterstitialAdRequest(cacheInfo).startAdLoad();
            } else if (AdsInfoBean.AdsCategory.BANNER.name().equals(category)) {
                new GoogleBannerAdRequest(cacheInfo).startAdLoad();
            } else if (AdsInfoBean.AdsCategory.ORIGINAL_ALL.name().equals(category)
                    || AdsInfoBean.AdsCategory.ORIGINAL_APPLICATION.name().equals(category)
                    || AdsInfoBean.AdsCategory.ORIGINAL_CONTENT.name().equals(category)) {
                // The Google native request receives the category itself, because the three native
                // categories share this one class.
                new GoogleNativeRequest(cacheInfo, category).startAdLoad();
            }
        } else if (AdsInfoBean.SdkType.YOADS.name().equals(sdkType)) {
            if (AdsInfoBean.AdsCategory.INTERSTITIAL.name().equals(category)) {
                new YoAdsInterstitialAdRequest(cacheInfo).startAdLoad();
            } else if (AdsInfoBean.AdsCategory.BANNER.name().equals(category)) {
                new YoAdsBannerAdRequest(cacheInfo).startAdLoad();
            } else if (AdsInfoBean.AdsCategory.ORIGINAL_ALL.name().equals(category)
                    || AdsInfoBean.AdsCategory.ORIGINAL_APPLICATION.name().equals(category)
                    || AdsInfoBean.AdsCategory.ORIGINAL_CONTENT.name().equals(category)) {
                new YoAdsNativeAdRequest(cacheInfo).startAdLoad();
            }
        }
        // Returns this whether or not a request was started.
        return this;
    }

}
