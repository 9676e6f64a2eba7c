/*
 * Loads a Google native ad for the startup screen and reports it to an AdsListener. loadAd does
 * nothing unless the location is STARTUP and a category is set. It then maps the category to the
 * formats to request, registers a loaded callback per format plus a failure and click listener on
 * an AdLoader, and starts the request. Each loaded callback inflates a launcher layout, resizes
 * its image, icon and button through DisplayUtil, fills the assets and hands the ad view straight
 * to the listener and container. The adLoaded flag is set only by the failure callback, so after a
 * reported failure any later loaded callbacks do nothing.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hzay.market.R;

import java.util.List;

/**
 * GOOGLE 开机屏 native信息流 广告加载类
 */
public class GoogleNativeLauncherAdLoad extends AdsLoadBase {

    /**
     * advertising category
     */
    private String category;
    /**
     * 是否已回调加载失败
     */
    private boolean adLoaded;

    /**
     * @param category 广告类别
     */
    public GoogleNativeLauncherAdLoad(ViewGroup group, AdsListener adsListener, AdsResouceContainer container, boolean logEnabled, String category, boolean labelEnabled) {
        super(adsListener, group, container, logEnabled, labelEnabled);
        this.category = category;
    }

    @Override
    public void loadAd(String location, final Context context, String id) {
        // Both strings must be non-empty; otherwise the method returns before any request and the
        // listener hears nothing.
        if (TextUtils.isEmpty(location) || TextUtils.isEmpty(category))
            return;

        // Only the startup location is served, and calls for other locations are dropped silently.
        // GoogleNativeAdLoad routes requests here only when the location is STARTUP.
        if (!AdsInfoBean.AdsLocation.STARTUP.name().equals(location))
            return;
        // This uses the same category mapping as the general loader: ORIGINAL_ALL requests both
        // formats, ORIGINAL_CONTENT only content ads, and any other value only app install ads.
        // For example, "ORIGINAL_ALL" sets both flags, so both callbacks are registered and either
        // format may arrive.
        boolean needInstall = false;
        boolean needContent = false;
        if (AdsInfoBean.AdsCategory.ORIGINAL_ALL.name().equals(category)) {
            needInstall = true;
            needContent = true;
        } else if (AdsInfoBean.AdsCategory.ORIGINAL_CONTENT.name().equals(category)) {
            needInstall = false;
            needContent = true;
        } else {
            needInstall = true;
            needContent = false;
        }


        AdLoader.Builder builder = new AdLoader.Builder(context, id);
        if (needInstall) {
            // This branch checks adLoaded but does not set it, so it is skipped only after
            // onAdFailedToLoad has already reported a failure.
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public final void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                    LogUtils.d(TAG, "GoogleNativeLauncherAdLoad NativeAppInstallAd onAppInstallAdLoaded() " + (adLoaded ? "不是首次加载" : "首次加载"));
                    // Show the app install ad.
                    if (!adLoaded) {
                        // The large image view is not among the assets registered next, so it is
                        // looked up first and registered with setImageView further down, after
                        // sizes and text are set.
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) View.inflate(context, R.layout.native_admob_launcher_install_ad_682, null);
                        // Get views of the ad to set them and populate the ad.
                        ImageView appinstallImage = adView.findViewById(R.id.appinstall_image);

                        // Set ad assets.
                        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));//标题
                        adView.setBodyView(adView.findViewById(R.id.appinstall_body));//描述
                        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));//下载按钮
                        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));//icon
                        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));//评分

                        //set layout
                        Application appInstance = PalmplayApplication.getAppInstance();
                        // Sizes are written into the inflated layout params in place, with no
                        // requestLayout call, because the view has not been attached to a parent
                        // yet. DisplayUtil.dip2pxUniformScale720 receives 250 for the image
                        // height, 72 for each side of the square icon, and 44 and 310 for the
                        // button height and width.
                        appinstallImage.getLayoutParams().height = DisplayUtil.dip2pxUniformScale720(appInstance, 250);
                        // 设置Icon 大小
                        ViewGroup.LayoutParams appIconLayout = adView.findViewById(R.id.appinstall_app_icon).getLayoutParams();
                        appIconLayout.width = DisplayUtil.dip2pxUniformScale720(appInstance, 72);
                        appIconLayout.height = DisplayUtil.dip2pxUniformScale720(appInstance, 72);

                        // 设置下载按钮大小
                        ViewGroup.LayoutParams appinstallCallToActionLayout = adView.findViewById(R.id.appinstall_call_to_action).getLayoutParams();
                        appinstallCallToActionLayout.height = DisplayUtil.dip2pxUniformScale720(appInstance, 44);
                        appinstallCallToActionLayout.width = DisplayUtil.dip2pxUniformScale720(appInstance, 310);


                        // Unlike populateAppInstallAdView, this branch fills the call-to-action
                        // text too. Headline, body and call-to-action are converted with toString,
                        // so each must be non-null.
                        String headlineText = unifiedNativeAd.getHeadline().toString();
                        ((TextView) adView.getHeadlineView()).setText(headlineText);

                        String bodyText = unifiedNativeAd.getBody().toString();
                        ((TextView) adView.getBodyView()).setText(bodyText);


                        String callToActionText = unifiedNativeAd.getCallToAction().toString();
                        ((TextView) adView.getCallToActionView()).setText(callToActionText);


                        ((ImageView) adView.getIconView()).setImageDrawable(
                                unifiedNativeAd.getIcon().getDrawable());

                        // 大图
                        adView.setImageView(appinstallImage);
                        // Only the first image is shown; an empty list leaves the image view as
                        // inflated, though it is still registered as the image asset.
                        List<NativeAd.Image> installImages = unifiedNativeAd.getImages();
                        if (installImages.size() > 0) {
                            appinstallImage.setImageDrawable(installImages.get(0).getDrawable());
                        }

                        // A null rating makes the bar INVISIBLE so its space stays reserved;
                        // otherwise the rating value is applied and the bar is shown.
                        if (unifiedNativeAd.getStarRating() == null) {
                            adView.getStarRatingView().setVisibility(View.INVISIBLE);
                        } else {
                            ((RatingBar) adView.getStarRatingView())
                                    .setRating(unifiedNativeAd.getStarRating().floatValue());
                            adView.getStarRatingView().setVisibility(View.VISIBLE);
                        }

                        // Tells the Google Mobile Ads SDK that the ad view has been populated with this ad.
                        adView.setNativeAd(unifiedNativeAd);


                        // The listener receives the populated ad view itself, with no
                        // advertising-log wrapper from AdsUtils, and the optional container keeps
                        // the same view.
                        if (listener != null) {
                            listener.onAdLoaded(adView);
                        }

                        if (container != null) {
                            container.setGoogleNativeView(adView);
                        }
                    }
                }
            });
        }

        if (needContent) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd unifiedNativeAd) {
                    LogUtils.d(TAG, "GoogleNativeLauncherAdLoad NativeContentAd onContentAdLoaded() " + (adLoaded ? "不是首次加载" : "首次加载"));
                    // This is the same gate as the install branch: adLoaded is only read here, so
                    // content ads still display unless a failure was reported first.
                    if (!adLoaded) {
                        NativeContentAdView adView = (NativeContentAdView) View.inflate(context, R.layout.native_admob_launcher_content_ad_682, null);

                        // Set ad assets.
                        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                        // Content ads register headline, image, body and call-to-action, but no
                        // icon or star rating.
                        adView.setImageView(adView.findViewById(R.id.contentad_image));
                        adView.setBodyView(adView.findViewById(R.id.contentad_body));
                        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));


                        //set layout
                        Application appInstance = PalmplayApplication.getAppInstance();
                        // Only the image height and the button size change for content ads, using
                        // the same 250, 44 and 310 values as the install layout.
                        adView.findViewById(R.id.contentad_image).getLayoutParams().height = DisplayUtil.dip2pxUniformScale720(appInstance, 250);

                        // 设置下载按钮大小
                        ViewGroup.LayoutParams appinstallCallToActionLayout = adView.findViewById(R.id.contentad_call_to_action).getLayoutParams();
                        appinstallCallToActionLayout.height = DisplayUtil.dip2pxUniformScale720(appInstance, 44);
                        appinstallCallToActionLayout.width = DisplayUtil.dip2pxUniformScale720(appInstance, 310);


                        // These assets are passed as CharSequence without toString, so any spans
                        // they carry are kept by setText.
                        CharSequence headlineText = unifiedNativeAd.getHeadline();
                        ((TextView) adView.getHeadlineView()).setText(headlineText);

                        CharSequence bodyText = unifiedNativeAd.getBody();
                        ((TextView) adView.getBodyView()).setText(bodyText);

                        CharSequence callToActionText = unifiedNativeAd.getCallToAction();
                        ((TextView) adView.getCallToActionView()).setText(callToActionText);

                        List<NativeAd.Image> images = unifiedNativeAd.getImages();
                        if (images.size() > 0) {
                            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                        }

                        // Tells the Google Mobile Ads SDK that the ad view has been populated with this ad.
                        adView.setNativeAd(unifiedNativeAd);

                        // As with install ads, the listener and the container both get the bare
                        // content ad view.
                        if (listener != null) {
                            listener.onAdLoaded(adView);
                        }

                        if (container != null) {
                            container.setGoogleNativeView(adView);
                        }
                    }
                }
            });

        }

        // A failure is reported once: the first call sets adLoaded and forwards the code with its
        // message from AdsUtils.getGoogleAdErrorMessage, and later failures only log.
        AdLoader build = builder.withAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int errorCode) {
                LogUtils.d(TAG, "GoogleNativeLauncherAdLoad onAdFailedToLoad()" + (adLoaded ? "不是首次加载" : "首次加载") + ", errorCode=" + errorCode);
                if (!adLoaded) {
                    adLoaded = true;

                    if (listener != null) {
                        listener.onAdLoadFailed(errorCode, AdsUtils.getGoogleAdErrorMessage(errorCode));
                    }
                }
            }


            // Clicks are forwarded after super.onAdClicked() and are not gated by adLoaded.
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (listener != null) {
                    listener.onClicked();
                }
            }
        }).build();
        // This is a plain request with no targeting; loadAd returns immediately and the outcome
        // arrives through the callbacks registered above.
        AdRequest request = new AdRequest.Builder().build();
        build.loadAd(request);
    }
}
