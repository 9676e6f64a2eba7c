/*
 * Loads a Facebook native ad for the startup screen and builds its view from the
 * native_facebook_launcher_ad_682 layout. loadAd acts only when the location is STARTUP; any other
 * value does nothing and sends no callback. On success the listener fills in the texts, resizes
 * the media, icon and button, adds an AdChoicesView, and registers the view for interaction before
 * handing it to the listener. The ad goes into the container as soon as the load starts.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeLauncherLoad extends AdsLoadBase {

    /**
     * Holds the latest ad; each loadFacebookNativeCustomAd call replaces it.
     */
    NativeAdBase nativeAd;

    public FacebookNativeLauncherLoad(ViewGroup adDisplayLayout, AdsListener listener, AdsResouceContainer container,boolean isNeedLog,boolean isOnlineSrouce) {
        super(listener,adDisplayLayout,container,isNeedLog,isOnlineSrouce);
    }

    @Override
    public void loadAd(String loadLocation, final Context context, String adId) {
        if(TextUtils.isEmpty(loadLocation)){
            return;
        }

        // Only an exact STARTUP name loads anything; other names return silently, with no failure
        // reported to the listener.
        if (AdsInfoBean.AdsLocation.STARTUP.name().equals(loadLocation)){
            loadFacebookNativeCustomAd(context,adId);
        }
    }

    public void loadFacebookNativeCustomAd(final Context context, String adId){
        nativeAd = new NativeAd(context, adId);
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtils.d(TAG, "FacebookNativeLauncherLoad onAdFailedToLoad(), errorCode = "+(adError != null ? adError.getErrorCode() : -250));

                if (listener != null) {
                    if (adError != null) {
                        listener.onAdLoadFailed(adError.getErrorCode(), adError.getErrorMessage());
                    }else{
                        listener.onAdLoadFailed(-250, "adError is null");
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.d(TAG, "FacebookNativeLauncherLoad onAdLoaded()");

                // The cast relies on the callback receiving the NativeAd created below.
                NativeAd nad = (NativeAd) ad;
                View adView = View.inflate(context,R.layout.native_facebook_launcher_ad_682,null);
                // Each variable gets the view named by its id: the call-to-action view is kept in
                // sponsoredLabel, and the sponsored label view in nativeAdSocialContext.
                TextView nativeAdTitle = (TextView)adView.findViewById(R.id.appinstall_headline);
                TextView nativeAdBody = (TextView)adView.findViewById(R.id.appinstall_body);
                TextView sponsoredLabel = (TextView)adView.findViewById(R.id.appinstall_call_to_action);
                AdIconView nativeAdIcon = (AdIconView)adView.findViewById(R.id.appinstall_app_icon);
                MediaView nativeAdMedia = (MediaView)adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView)adView.findViewById(R.id.native_ad_sponsored_label);

                // Sizes are computed from the application instance, not the passed context.
                Application application =PalmplayApplication.getAppInstance();
                ViewGroup.LayoutParams mediaLayoutParams = nativeAdMedia.getLayoutParams();
                // The values 250 for media height, 72 by 72 for the icon and 310 by 44 for the
                // button go through dip2pxUniformScale720. The layout params are changed in place
                // before the view is attached, so they apply at its first layout.
                mediaLayoutParams.height = DisplayUtil.dip2pxUniformScale720(application,250);
                ViewGroup.LayoutParams appinstall_app_iconLayoutParams = nativeAdIcon.getLayoutParams();
                appinstall_app_iconLayoutParams.width = DisplayUtil.dip2pxUniformScale720(application,72);
                appinstall_app_iconLayoutParams.height = DisplayUtil.dip2pxUniformScale720(application,72);
                ViewGroup.LayoutParams appinstall_call_to_actionLayoutParams = sponsoredLabel.getLayoutParams();
                appinstall_call_to_actionLayoutParams.height = DisplayUtil.dip2pxUniformScale720(application,44);
                appinstall_call_to_actionLayoutParams.width = DisplayUtil.dip2pxUniformScale720(application,310);

                // The advertiser name is used as the headline text.
                nativeAdTitle.setText(nad.getAdvertiserName());
                nativeAdBody.setText(nad.getAdBodyText());
                sponsoredLabel.setText(nad.getAdCallToAction());
                nativeAdSocialContext.setText(nad.getSponsoredTranslation());
                LinearLayout adChoicesContainer = (LinearLayout)adView.findViewById(R.id.ad_choices_container);
                // The AdChoicesView is built from the inflated view's context and the loaded ad.
                AdChoicesView adChoicesView = new AdChoicesView(adView.getContext(), nad);
                adChoicesContainer.addView(adChoicesView);
                // Register the CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(sponsoredLabel);
                // Registration happens before the view reaches the listener. The media view and
                // icon are passed separately, and the call-to-action is the only entry in the
                // clickable list.
                nad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

                if(listener != null){
                    listener.onAdLoaded(adView);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(listener != null){
                    // Clicks are forwarded without the Ad object; impressions are not forwarded.
                    listener.onClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });

        nativeAd.loadAd();

        // The container receives the ad right after loading starts.
        if(container != null){
            container.setFacebookNatvieAd(nativeAd);
        }

    }
}
