/*
 * Chooses a Facebook native ad format from the location name and delivers a finished View to the
 * AdsListener inherited from AdsLoadBase. loadAd maps location names to a native banner 120 high,
 * a native banner 100 high, the launcher loader for STARTUP, or a custom native layout for any
 * other name. Both load methods keep the new ad in nativeAd, set a listener that builds the view
 * on success, start the load, and put the ad in the container. The built view passes through
 * AdsUtils.addAdvertisingLogToDisplay with the isNeedLog and isOnlineSrouce flags before the
 * listener sees it.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.util.log.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.hzay.market.R;

public class FacebookNativeAdLoad extends AdsLoadBase {

    /**
     * Shared by both load paths; each load replaces it, so this field and the container only keep
     * the latest ad.
     */
    NativeAdBase nativeAd;

    public FacebookNativeAdLoad(ViewGroup adDisplayLayout, AdsListener listener, AdsResouceContainer container,boolean isNeedLog,boolean isOnlineSrouce) {
        super(listener,adDisplayLayout,container,isNeedLog,isOnlineSrouce);
    }

    @Override
    public void loadAd(String loadLocation, final Context context, String adId) {

        // A null or empty location returns before any load, and the listener gets neither a
        // success nor a failure callback.
        if(TextUtils.isEmpty(loadLocation)){
            return;
        }
        // Locations are compared with enum constant names, so they must match exactly; for example
        // "HOME" selects HEIGHT_120, while "home" matches no branch and falls through to the
        // custom native ad.
        if(AdsInfoBean.AdsLocation.DOWNLOAD_2.name().equals(loadLocation)
                || AdsInfoBean.AdsLocation.SEARCH_RECOMMEND.name().equals(loadLocation) || AdsInfoBean.AdsLocation.UPDATE.name().equals(loadLocation)
                || AdsInfoBean.AdsLocation.HOME.name().equals(loadLocation)
                || AdsInfoBean.AdsLocation.APP.name().equals(loadLocation)
                || AdsInfoBean.AdsLocation.GAME.name().equals(loadLocation)) {
            loadFacebookNativeBannerAd(context,adId,NativeBannerAdView.Type.HEIGHT_120);
        } else if (AdsInfoBean.AdsLocation.RANK.name().equals(loadLocation)
                || AdsInfoBean.AdsLocation.CATEGORY.name().equals(loadLocation) || AdsInfoBean.AdsLocation.HOT_NEW.name().equals(loadLocation)
                || AdsInfoBean.AdsLocation.TAG.name().equals(loadLocation)
                || AdsInfoBean.AdsLocation.COMMENT.name().equals(loadLocation)) {
            loadFacebookNativeBannerAd(context,adId,NativeBannerAdView.Type.HEIGHT_100);
        } else if (AdsInfoBean.AdsLocation.STARTUP.name().equals(loadLocation)) {
            // STARTUP is handed to a new FacebookNativeLauncherLoad that shares this loader's
            // layout, listener, container and online flag. It forces the log flag to true and uses
            // the application instance instead of the given context.
            new FacebookNativeLauncherLoad(adDisplayLayout,listener,container,true,isOnlineSrouce).loadAd(loadLocation, PalmplayApplication.getAppInstance(), adId);
        }else{
            // Every location not listed above, including unknown names, gets the custom native
            // layout.
            loadFacebookNativeCustomAd(context,adId);
        }
    }

    /**
     * type sets the banner height, and the view is built by NativeBannerAdView.render instead of
     * an app layout.
     */
    public void loadFacebookNativeBannerAd(final Context context, String adId, final NativeBannerAdView.Type type){

        nativeAd = new NativeBannerAd(context, adId);
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtils.d(TAG, "loadFacebookNativeBannerAd onAdFailedToLoad(), errorCode = "+(adError != null ? adError.getErrorCode() : -250));
                if(listener != null){
                    if (adError != null) {
                        listener.onAdLoadFailed(adError.getErrorCode(),adError.getErrorMessage());
                    }else{
                        listener.onAdLoadFailed(-250, "adError is null");
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.d(TAG, "loadFacebookNativeBannerAd onAdLoaded()");

                // The cast relies on the callback receiving the NativeBannerAd this listener was
                // set on.
                NativeBannerAd bannerAd = (NativeBannerAd) ad;
                View adView = NativeBannerAdView.render(context, bannerAd, type);
                // The listener receives the view returned by addAdvertisingLogToDisplay, not the
                // raw rendered view.
                adView = AdsUtils.addAdvertisingLogToDisplay(context, adDisplayLayout, adView, isNeedLog,isOnlineSrouce);

                if(listener != null){
                    listener.onAdLoaded(adView);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                if(listener != null){
                    // Clicks are forwarded without the Ad object. The empty onLoggingImpression
                    // override sends nothing on.
                    listener.onClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // The ad is stored in the container as soon as loading starts, before onAdLoaded or
        // onError runs.
        nativeAd.loadAd();

        if(container != null){
            container.setFacebookNatvieAd(nativeAd);
        }

    }


    /**
     * Fills the native_facebook_ad_layout_99 layout through AdsUtils.inflateNativeFacebookAd;
     * failures are reported just as on the banner path.
     */
    public void loadFacebookNativeCustomAd(final Context context, String adId){
        nativeAd = new NativeAd(context, adId);
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtils.d(TAG, "loadFacebookNativeCustomAd onAdFailedToLoad(), errorCode = "+(adError != null ? adError.getErrorCode() : -250));

                if (listener != null) {
                    if (adError != null) {
                        listener.onAdLoadFailed(adError.getErrorCode(),adError.getErrorMessage());
                    }else{
                        listener.onAdLoadFailed(-250, "adError is null");
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.d(TAG, "loadFacebookNativeCustomAd onAdLoaded()");

                NativeAd nad = (NativeAd) ad;
                    // It is inflated with no parent, so it is attached nowhere until
                    // addAdvertisingLogToDisplay or the listener places it.
                    View adView = View.inflate(context,R.layout.native_facebook_ad_layout_99,null);
                AdsUtils.inflateNativeFacebookAd(nad, adView);
                adView = AdsUtils.addAdvertisingLogToDisplay(context, adDisplayLayout, adView, isNeedLog,isOnlineSrouce);

                if(listener != null){
                    listener.onAdLoaded(adView);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(listener != null){
                    // As on the banner path, clicks are forwarded without the Ad object and
                    // impressions are not forwarded.
                    listener.onClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });

        nativeAd.loadAd();

        if(container != null){
            container.setFacebookNatvieAd(nativeAd);
        }

    }

}
