/*
 * Loads one Google native ad for a view slot and reports the outcome to an AdsListener. loadAd
 * hands startup-screen requests to GoogleNativeLauncherAdLoad. For other locations it maps the
 * category to the ad formats to request, registers a loaded callback per format plus a failure and
 * click listener on an AdLoader, and starts the request. The adLoaded field is shared by every
 * callback and is never cleared, so each instance reports at most one result: either a populated
 * view or a failure. The populate methods bind ad assets to the inflated SDK view before it is
 * handed on.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnovel.palmplay.PalmplayApplication;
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
 * GOOGLE native 信息流 广告加载类
 */
public class GoogleNativeAdLoad extends AdsLoadBase {
    /**
     * advertising category
     */
    private String category;
    /**
     * 是否已回调加载结果
     */
    private boolean adLoaded;

    /**
     * @param category 广告类别
     */
    public GoogleNativeAdLoad(ViewGroup group, AdsListener adsListener, AdsResouceContainer container,
                              boolean logEnabled, String category, boolean labelEnabled) {
        super(adsListener, group, container, logEnabled, labelEnabled);
        this.category = category;
    }

    @Override
    public void loadAd(String location, final Context context, String id) {
        // An empty or null category means no format can be chosen, so nothing is requested and the
        // listener is never called.
        if (TextUtils.isEmpty(category))
            return;

        // Startup requests go to a fresh launcher loader that shares this listener, group and
        // container. It always gets logEnabled true and the application context instead of the
        // caller's context, and this instance's adLoaded stays untouched.
        if (AdsInfoBean.AdsLocation.STARTUP.name().equals(location)) {//开机屏
            GoogleNativeLauncherAdLoad googleNativeLauncherAdLoad = new GoogleNativeLauncherAdLoad(group, this.listener, this.container, true, category, this.labelEnabled);
            googleNativeLauncherAdLoad.loadAd(location, PalmplayApplication.getAppInstance(), id);
            return;
        }


        // The category selects the formats: ORIGINAL_ALL registers both callbacks,
        // ORIGINAL_CONTENT only the content one, and any other non-empty value only the app
        // install one. For example, category "ORIGINAL_CONTENT" leaves needInstall false, so only
        // forContentAd is called below.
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
            // When both formats are registered, whichever callback fires first sets adLoaded, and
            // a later callback for the other format only logs.
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public final void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                    LogUtils.d(TAG, "GoogleNativeAppInstallAd onAppInstallAdLoaded() " + (adLoaded ? "不是首次加载" : "首次加载"));
                    // Show the app install ad.
                    if (!adLoaded) {
                        // The flag is set before any view work, so a second delivery or a later
                        // failure callback finds it set and is ignored.
                        adLoaded = true;
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) View.inflate(context, R.layout.layout_native_app_install_ad, null);
                        // Get views of the ad to set them and populate the ad.
                        populateAppInstallAdView(unifiedNativeAd, adView);
                        // 添加广告 log 到显示的view 集合中
                        View addAdvertisingLogView = AdsUtils.addAdvertisingLogToDisplay(context, group, adView, logEnabled, labelEnabled);
                        // The listener gets the view returned by
                        // AdsUtils.addAdvertisingLogToDisplay, which need not be adView itself,
                        // while the container below keeps the bare ad view.
                        if (listener != null) {
                            listener.onAdLoaded(addAdvertisingLogView);
                        }

                        // The container is optional; when present it holds the populated native
                        // view.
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
                public final void onContentAdLoaded(NativeContentAd unifiedNativeAd) {
                    LogUtils.d(TAG, "GoogleNativeContentAd onContentAdLoaded() " + (adLoaded ? "不是首次加载" : "首次加载"));
                    // Show the content ad.
                    if (!adLoaded) {
                        // This is the same first-result gate as the app install branch; the flag
                        // is shared across both formats and with the failure listener.
                        adLoaded = true;
                        NativeContentAdView adView = (NativeContentAdView) View.inflate(context, R.layout.layout_native_content_ad, null);
                        // Get views of the ad to set them and populate the ad.
                        populateContentAdView(unifiedNativeAd, adView);
                        // 添加广告 log 到显示的view 集合中
                        View addAdvertisingLogView = AdsUtils.addAdvertisingLogToDisplay(context, group, adView, logEnabled, labelEnabled);
                        if (listener != null) {
                            listener.onAdLoaded(addAdvertisingLogView);
                        }

                        if (container != null) {
                            container.setGoogleNativeView(adView);
                        }
                    }
                }
            });

        }

        // A failure is reported only if this instance has not yet shown an ad; once it is
        // reported, the flag blocks any later success or failure. The error code is paired with a
        // message from AdsUtils.getGoogleAdErrorMessage.
        AdLoader build = builder.withAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int errorCode) {
                LogUtils.d(TAG, "GoogleNativeonAdFailedToLoad()" + (adLoaded ? "不是首次加载" : "首次加载") + ", errorCode=" + errorCode);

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
        // The request carries no extra targeting; loadAd returns at once and results arrive later
        // through the listeners registered on the builder.
        AdRequest request = new AdRequest.Builder().build();
        build.loadAd(request);
    }


    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    public void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                         NativeAppInstallAdView adView) {
        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        // Each asset view is registered with the ad view before setNativeAd so the SDK can
        // associate it with the ad. The call-to-action view is registered, but its text is left as
        // inflated.
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline().toString());

        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody().toString());

        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // A missing rating hides the bar with INVISIBLE, which keeps its space in the layout; when
        // a rating exists it is applied and the bar is made visible.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Tells the Google Mobile Ads SDK that the ad view has been populated with this ad.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    public void populateContentAdView(NativeContentAd nativeContentAd,
                                      NativeContentAdView adView) {
        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        // Headline and body are set as CharSequence; no call-to-action view is registered for
        // content ads here.
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());

        // Only the first image is shown; with an empty list the image view keeps whatever the
        // layout inflated.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Tells the Google Mobile Ads SDK that the ad view has been populated with this ad.
        adView.setNativeAd(nativeContentAd);
    }
}
