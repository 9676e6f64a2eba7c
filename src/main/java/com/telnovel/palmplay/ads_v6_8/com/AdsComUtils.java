/*
 * Static helpers shared by the ad request classes. They turn a Facebook AdError into a code and a
 * message, with fallbacks when the error is null, and build cache keys by joining ad id, category
 * and SDK type. They also bind Google Mobile Ads, Facebook and Yoads native ads into launcher
 * layouts. Each binder resizes views with DisplayUtil.dip2pxUniformScale720 before filling them:
 * images 250 tall, the call to action 310 by 44, and icons 72 square where present. Each binder
 * registers the ad with its view as the last step.
 */
package com.telnovel.palmplay.ads_v6_8.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import com.telnovel.util.DisplayUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hzay.market.R;
import com.galviza.ad.INativeAd;
import com.galviza.yogroup.yoads.core.YoNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class AdsComUtils {
    public static final String ADS_TAG = "ads_cache";

    /**
     * Returns -250 when adError is null, so callers always get an int.
     */
    public static int getErrorCode(AdError adError) {
        return adError != null ? adError.getErrorCode() : -250;
    }

    public static String getErrorMessage(AdError adError) {
        return adError != null ? adError.getErrorMessage() : "adError is null";
    }

    /**
     * Plain concatenation with no separator, for example adId "101", category "BANNER" and sdkType
     * "ADMOB" give "101BANNERADMOB". A null part becomes the text "null".
     */
    public static String getAdsComKey(String adId, String category, String sdkType) {
        String key = adId + category + sdkType;
        return key;
    }

    /**
     * Builds the same key from the cache info's fields. A null cache info yields an empty string.
     */
    public static String getAdsComKey(AdsStatusCacheInfo adsStatusCacheInfo) {
        if (adsStatusCacheInfo != null) {
            String key = adsStatusCacheInfo.adId + adsStatusCacheInfo.category + adsStatusCacheInfo.sdkType;
            return key;
        }

        return "";
    }

    /**
     * Needs a layout with the appinstall_ ids. The asset views are registered first so that
     * getHeadlineView and the other getters return them when the text is filled below.
     */
    public static void inflateAdmobLauncherAppInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        ImageView imageView = (ImageView) adView.findViewById(R.id.appinstall_image);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        Context context = PalmplayApplication.getAppInstance();

        // These layout params are edited in place and take effect at the view's next layout pass.
        adView.findViewById(R.id.appinstall_image).getLayoutParams().height = DisplayUtil.dip2pxUniformScale720(context, 250);

        ViewGroup.LayoutParams layoutParams = adView.findViewById(R.id.appinstall_app_icon).getLayoutParams();
        layoutParams.width = DisplayUtil.dip2pxUniformScale720(context, 72);
        layoutParams.height = DisplayUtil.dip2pxUniformScale720(context, 72);

        layoutParams = adView.findViewById(R.id.appinstall_call_to_action).getLayoutParams();
        layoutParams.height = DisplayUtil.dip2pxUniformScale720(context, 44);
        layoutParams.width = DisplayUtil.dip2pxUniformScale720(context, 310);

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline().toString());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody().toString());
        ((TextView) adView.getCallToActionView()).setText(appInstallAd.getCallToAction().toString());
        ((ImageView) adView.getIconView()).setImageDrawable(
                appInstallAd.getIcon().getDrawable());

        // The image view is registered even when the ad has no images. Only the first image is
        // drawn.
        adView.setImageView(imageView);
        List<NativeAd.Image> imageList = appInstallAd.getImages();
        if (imageList != null && imageList.size() > 0) {
            imageView.setImageDrawable(
                    imageList.get(0).getDrawable());
        }

        // The star rating may be missing, so hide the rating view in that case.
        if (appInstallAd.getStarRating() == null) {
            // INVISIBLE keeps the rating's space in the layout, so the rows below do not shift.
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(appInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Registers the native ad with the ad view.
        adView.setNativeAd(appInstallAd);
    }

    /**
     * Content ads have no icon or star rating, so only the headline, image, body and call to
     * action are bound and resized. The image view is later read back through getImageView, so it
     * must be registered first, as here.
     */
    public static void inflateAdmobLauncherContentAdView(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        Context context = PalmplayApplication.getAppInstance();

        adView.findViewById(R.id.contentad_image).getLayoutParams().height = DisplayUtil.dip2pxUniformScale720(context, 250);

        ViewGroup.LayoutParams layoutParams = adView.findViewById(R.id.contentad_call_to_action).getLayoutParams();
        layoutParams.height = DisplayUtil.dip2pxUniformScale720(context, 44);
        layoutParams.width = DisplayUtil.dip2pxUniformScale720(context, 310);

        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<NativeAd.Image> imageList = contentAd.getImages();
        if (imageList != null && imageList.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(imageList.get(0).getDrawable());
        }

        // Registering the ad comes after every asset view has been set.
        adView.setNativeAd(contentAd);
    }

    /**
     * Uses the same sizes as the launcher install layout, but images come from URLs through Glide,
     * which loads them asynchronously. The context must stay valid for Glide.with.
     */
    public static void inflateYoadsLauncherNativeAdView(Context context, INativeAd nativeAd, YoNativeAdView adView) {
        adView.findViewById(R.id.ad_image).getLayoutParams().height = DisplayUtil.dip2pxUniformScale720(context, 250);

        ViewGroup.LayoutParams layoutParams = adView.findViewById(R.id.ad_icon).getLayoutParams();
        layoutParams.width = DisplayUtil.dip2pxUniformScale720(context, 72);
        layoutParams.height = DisplayUtil.dip2pxUniformScale720(context, 72);

        layoutParams = adView.findViewById(R.id.ad_call_to_action).getLayoutParams();
        layoutParams.height = DisplayUtil.dip2pxUniformScale720(context, 44);
        layoutParams.width = DisplayUtil.dip2pxUniformScale720(context, 310);

        // Set headline.
        TextView tvTitle = (TextView) adView.findViewById(R.id.ad_head_line);
        tvTitle.setText(nativeAd.getHeadline());
        adView.setHeadlineView(tvTitle);

        TextView tvBody = (TextView) adView.findViewById(R.id.ad_body);
        tvBody.setText(nativeAd.getBody());
        adView.setBodyView(tvBody);

        TextView tvCallToAction = (TextView) adView.findViewById(R.id.ad_call_to_action);
        tvCallToAction.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(tvCallToAction);

        ImageView adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        // SOURCE disk caching is used for the icon here, unlike inflateNativeYoadsAd, which loads
        // the icon with Glide's default caching.
        Glide.with(context).load(nativeAd.getIcon().getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(adIcon);
        adView.setIconView(adIcon);


        ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
        // Unlike inflateNativeYoadsAd, this method expects ad_image to exist in the launcher
        // layout.
        if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
            Glide.with(context).load(nativeAd.getImages().get(0).getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }
        adView.setImageView(imageView);

        adView.setNativeAd(nativeAd);
    }

    /**
     * Binds a Facebook native ad into a launcher layout that reuses the appinstall_ ids and adds a
     * media view, a sponsored label and an AdChoices container. The advertiser name is shown as
     * the headline.
     */
    public static void inflateFacebookLauncherNativeAdView(com.facebook.ads.NativeAd nativeAd, View adView) {
        TextView tvHeadline = (TextView) adView.findViewById(R.id.appinstall_headline);
        TextView tvBody = (TextView) adView.findViewById(R.id.appinstall_body);
        TextView tvCallToAction = (TextView) adView.findViewById(R.id.appinstall_call_to_action);
        AdIconView adIcon = (AdIconView) adView.findViewById(R.id.appinstall_app_icon);
        MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView tvSponsor = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);

        Context context = PalmplayApplication.getAppInstance();

        mediaView.getLayoutParams().height = DisplayUtil.dip2pxUniformScale720(context, 250);

        ViewGroup.LayoutParams layoutParams = adIcon.getLayoutParams();
        layoutParams.width = DisplayUtil.dip2pxUniformScale720(context, 72);
        layoutParams.height = DisplayUtil.dip2pxUniformScale720(context, 72);

        layoutParams = tvCallToAction.getLayoutParams();
        layoutParams.height = DisplayUtil.dip2pxUniformScale720(context, 44);
        layoutParams.width = DisplayUtil.dip2pxUniformScale720(context, 310);

        tvHeadline.setText(nativeAd.getAdvertiserName());
        tvBody.setText(nativeAd.getAdBodyText());
        tvCallToAction.setText(nativeAd.getAdCallToAction());
        tvSponsor.setText(nativeAd.getSponsoredTranslation());

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        // A new AdChoicesView is added on every call, so binding the same adView twice adds a
        // second one.
        AdChoicesView adChoicesView = new AdChoicesView(adView.getContext(), nativeAd);
        adChoicesContainer.addView(adChoicesView);

        // Register the clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(tvCallToAction);
        // Only the call-to-action text is in the clickable list. The media view and the icon are
        // passed as separate arguments.
        nativeAd.registerViewForInteraction(adView, mediaView, adIcon, clickableViews);
    }
}
