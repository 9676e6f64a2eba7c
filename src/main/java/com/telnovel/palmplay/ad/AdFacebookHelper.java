/*
 * Static helpers that request ads through the com.facebook.ads SDK and, when a load callback
 * fires, place the resulting view into a caller-supplied ViewGroup. Each load method builds the ad
 * object, attaches a listener, calls loadAd(), and then hands the ad object to the optional
 * AdsResouceContainer right away, before any callback has run. Banner results go through
 * addAdViewToDisplay. Native and native-banner results go through addAdvertisingLogToDisplay,
 * which wraps them in native_facebook_ad_root_layout. The interstitial path shows its ad as soon
 * as it reports loaded, and no state is shared between calls apart from the log tag.
 */
package com.telnovel.palmplay.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.ads_v6_8.AdsResouceContainer;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class AdFacebookHelper {

    /**
     * Tag passed to LogUtils for the load and error messages written by this class.
     */
    private static String logTag = "AdFacebookHelper";

    /**
     * Replaces whatever the container held with adView, optionally followed by a light gray
     * divider, and then makes the container visible. A null container turns the whole call into a
     * no-op, so adView stays unattached.
     */
    public static void addAdViewToDisplay(Context context, ViewGroup container, View adView, boolean show_cell_divider) {
        if (container != null) {
            // Clearing first makes a second successful load swap out the old ad instead of
            // stacking a new one after it.
            container.removeAllViews();
            container.addView(adView);
            if (show_cell_divider) {
                //插入灰度分割线
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#f5f5f5"));
                // The divider spans the full width, and its height is 8dp converted to pixels by
                // DisplayUtil.dip2px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 8.0F));
                divider.setLayoutParams(layoutParams);
                container.addView(divider);
            }
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps adView in a freshly inflated root layout: its native_ad_real_content child receives
     * the ad and the optional divider, and that root then replaces the container's children. A new
     * root is inflated on every call, and it is returned even when container is null, so the
     * caller still gets the wrapped view.
     */
    public static View addAdvertisingLogToDisplay(Context context, ViewGroup container, View adView, boolean show_cell_divider) {
        View nativeAdRootLayout = View.inflate(context, R.layout.native_facebook_ad_root_layout, null);
        LinearLayout nativeAdRealContentLayout = (LinearLayout) nativeAdRootLayout.findViewById(R.id.native_ad_real_content);
        // The root was just inflated without a parent, so this clear only removes children that
        // the layout file itself declares inside native_ad_real_content.
        nativeAdRealContentLayout.removeAllViews();
        nativeAdRealContentLayout.addView(adView); //添加真正内容
        if (show_cell_divider) {
            //插入灰度分割线
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#f5f5f5"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 8.0F));
            divider.setLayoutParams(layoutParams);
            // Unlike addAdViewToDisplay, this divider sits inside the wrapper's content layout,
            // not directly in the container.
            nativeAdRealContentLayout.addView(divider);
        }

        //添加“广告”Log
        if (container != null) {
            container.removeAllViews();
            container.addView(nativeAdRootLayout);
            container.setVisibility(View.VISIBLE);
        }
        return nativeAdRootLayout;
    }

    /**
     * Fills a custom layout with the ad's text assets and registers the layout for interaction.
     * The layout must contain every id looked up here, because a missing id gives null and the
     * following setText or addView call would throw. unregisterView runs first, so any view this
     * ad was registered with before is released before it is registered again.
     */
    public static void inflateNativeAd(NativeAd nativeAd, View adView) {
        nativeAd.unregisterView();
        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(adView.getContext(), nativeAd);
        // Index 0 places the AdChoices icon ahead of any children the container already has in the
        // layout.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action,
        // and the button text is set either way.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction()? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the title, CTA button and icon to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdIcon);

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Requests a 50dp-high banner with the listener attached before loadAd(). Only a successful
     * load touches the UI, calling addAdViewToDisplay with a divider; a failed load is only
     * logged.
     */
    public static void loadFacebookBannerAd(Context context, String adUnitId, ViewGroup containerView, AdsResouceContainer adsResouceContainer) {
        final AdView adView = new AdView(context, adUnitId, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                if (containerView != null) {
                    addAdViewToDisplay(context, containerView, adView, true);
                }
            }

            @Override
            public void onError(Ad ad, AdError errorCode) {
                // Ad error callback
                LogUtils.e(logTag,  "onAdFailedToLoad(), errorCode = " + errorCode.getErrorCode());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        adView.loadAd();

        // The AdView is stored in the holder right after loadAd(), whether or not the load later
        // succeeds.
        if (adsResouceContainer != null) {
            adsResouceContainer.setFacebookBannerView(adView);
        }
    }

    /**
     * Loads a native ad, renders it with the SDK template NativeAdView.render in the given type,
     * and wraps the result with addAdvertisingLogToDisplay. With a null containerView the rendered
     * view is still built and wrapped but never shown.
     */
    public static void loadFacebookNativeAd(Context context, String adUnitId, ViewGroup containerView, AdsResouceContainer adsResouceContainer, NativeAdView.Type type) {
        final NativeAd nativeAd = new NativeAd(context, adUnitId);

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.e(logTag, "onAdLoaded() ");
                NativeAd loadedAd = (NativeAd) ad;
                View adView = NativeAdView.render(context, loadedAd, type);
                addAdvertisingLogToDisplay(context, containerView, adView, true);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Here the whole AdError is concatenated, so the log holds its string form rather
                // than the numeric code used in the banner path.
                LogUtils.e(logTag,  "onAdFailedToLoad(), errorCode = " + adError);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();

        if (adsResouceContainer != null) {
            // The native banner path below uses this same setter, so the holder receives either ad
            // type through setFacebookNatvieAd.
            adsResouceContainer.setFacebookNatvieAd(nativeAd);
        }
    }

    /**
     * Follows the same flow as loadFacebookNativeAd, but uses a NativeBannerAd rendered by
     * NativeBannerAdView.render.
     */
    public static void loadFacebookNativeBannerAd(Context context, String adUnitId, ViewGroup containerView, AdsResouceContainer adsResouceContainer, NativeBannerAdView.Type type) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, adUnitId);
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.e(logTag, "onAdLoaded() ");
                NativeBannerAd nativeAd = (NativeBannerAd) ad;

                View nativeBannereView;
                nativeBannereView = NativeBannerAdView.render(context, nativeAd, type);
                addAdvertisingLogToDisplay(context, containerView, nativeBannereView, true);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtils.e(logTag,  "onAdFailedToLoad(), errorCode = " + adError);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();

        if (adsResouceContainer != null) {
            adsResouceContainer.setFacebookNatvieAd(nativeBannerAd);
        }
    }

    /**
     * Convenience wrapper that fixes the template type to NativeBannerAdView.Type.HEIGHT_120.
     */
    public static void loadFacebookNativeBannerAd_120dp(Context context, String adUnitId, ViewGroup containerView, AdsResouceContainer adsResouceContainer) {
        loadFacebookNativeBannerAd(context, adUnitId, containerView, adsResouceContainer, NativeBannerAdView.Type.HEIGHT_120);
    }

    /**
     * Loads a NativeAd, but instead of using an SDK template it inflates
     * native_facebook_ad_layout_99, fills it with inflateNativeAd and then wraps it. That layout
     * must therefore hold every view id that inflateNativeAd looks up. A fresh layout is inflated
     * on each successful load.
     */
    public static void loadFacebookNativeCustomAd(Context context, String adUnitId, ViewGroup containerView, AdsResouceContainer adsResouceContainer) {
        final NativeAd nativeAd = new NativeAd(context, adUnitId);
        nativeAd.setAdListener(new NativeAdListener (){
            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.e(logTag, "onAdLoaded() ");
                // This local shadows the outer nativeAd with the callback's argument cast to
                // NativeAd.
                NativeAd nativeAd = (NativeAd) ad;
                View adView = View.inflate(context, R.layout.native_facebook_ad_layout_99, null);
                inflateNativeAd(nativeAd, adView);
                addAdvertisingLogToDisplay(context, containerView, adView, true);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtils.e(logTag, "onAdFailedToLoad(), errorCode = " + adError);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();

        if (adsResouceContainer != null) {
            adsResouceContainer.setFacebookNatvieAd(nativeAd);
        }
    }

    /**
     * Loads an interstitial and shows it from onAdLoaded. Nothing is returned or stored, so the
     * caller keeps no handle to the ad. The error, display and dismissal callbacks are empty.
     */
    public static void loadInterstitialAd(Context context, String adUnitId) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, adUnitId);
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if(interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }

            }

            @Override public void onInterstitialDisplayed(Ad ad) {

            }

            @Override public void onInterstitialDismissed(Ad ad) {
            }

            @Override public void onError(Ad ad, AdError adError) {
                // Ad failed to load
            }

            @Override public void onAdClicked(Ad ad) {
            }

            @Override public void onLoggingImpression(Ad ad) {
            }
        });
    }
}
