/*
 * Loads a Google Mobile Ads native ad and later builds a view for it on request. The ad can be an
 * app-install ad, a content ad, or whichever of the two arrives first. loadAd picks the formats
 * from adCategory and registers SDK callbacks. It stores the first delivered ad in appInstallAd or
 * contentAd and reports the outcome once through the inherited listener. inflateAdsView inflates a
 * layout for the stored ad, hands it to the proxy's listener and logs a SHOW record. onDestroy
 * releases the stored ads.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsUtils;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import com.telnovel.palmplay.ads_v6_8.com.AdsComUtils;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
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
 * 谷歌自有广告
 */

public class GoogleNativeRequest extends AdsRequestBase {
    /**
     * Holds the app-install ad from the first successful callback. firstLoadDone is set before
     * either ad field is assigned, so loadAd stores at most one of this and contentAd.
     */
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    private String adCategory;
    /**
     * Shared by the install, content and failure callbacks: the first of them to fire sets it and
     * is forwarded, and later ones only log. It is never cleared in this class, so only the first
     * outcome over the object's life reaches listener.
     */
    private boolean firstLoadDone;

    public GoogleNativeRequest(AdsStatusCacheInfo cacheInfo,String adCategory) {
        super(PalmplayApplication.getAppInstance(), cacheInfo);
        this.adCategory = adCategory;
    }

    @Override
    public void inflateAdsView(AdsLoadSingleProxy proxy) {
        if (proxy != null) {
            View adView = null;
            // The install ad is checked first, so the content branch runs only when no install ad
            // is stored. With neither stored, adView stays null, the proxy listener still receives
            // null and the SHOW record is still written.
            if (appInstallAd != null) {

                // Startup slots (STARTUP or HOT_START_UP) get a dedicated layout that AdsComUtils
                // fills. That view is used as-is, without the addAdvertisingLogToDisplay wrapping
                // of the other branch.
                if (proxy.getAdsInfoBean() != null &&
                        (AdsInfoBean.AdsLocation.STARTUP.name().equals(proxy.getAdsInfoBean().location)
                        || AdsInfoBean.AdsLocation.HOT_START_UP.name().equals(proxy.getAdsInfoBean().location))) {
                    NativeAppInstallAdView adAppInstallView = (NativeAppInstallAdView) View.inflate(context, R.layout.native_admob_launcher_install_ad_682, null);
                    adView = adAppInstallView;
                    AdsComUtils.inflateAdmobLauncherAppInstallAdView(appInstallAd, adAppInstallView);
                } else {
                    NativeAppInstallAdView adAppInstallView = (NativeAppInstallAdView) View.inflate(context, R.layout.layout_native_app_install_ad, null);
                    populateAppInstallAdView(appInstallAd, adAppInstallView);
                    // The view returned by addAdvertisingLogToDisplay becomes adView, not the raw
                    // ad view. It is built from the proxy's parent view and its top and bottom
                    // divider flags.
                    adView = AdsUtils.addAdvertisingLogToDisplay(context, proxy.getParentView(), adAppInstallView, proxy.isAddBottonDivider(), proxy.isAddTopDivider());
                }
            } else if (contentAd != null) {

                // Only STARTUP is checked here, so a content ad for HOT_START_UP takes the regular
                // layout below.
                if (proxy.getAdsInfoBean() != null && AdsInfoBean.AdsLocation.STARTUP.name().equals(proxy.getAdsInfoBean().location)) {
                    NativeContentAdView adContentView = (NativeContentAdView) View.inflate(context, R.layout.native_admob_launcher_content_ad_682, null);
                    adView = adContentView;
                    AdsComUtils.inflateAdmobLauncherContentAdView(contentAd, adContentView);
                } else {
                    NativeContentAdView adContentView = (NativeContentAdView) View.inflate(context, R.layout.layout_native_content_ad, null);
                    populateContentAdView(contentAd, adContentView);
                    adView = AdsUtils.addAdvertisingLogToDisplay(context, proxy.getParentView(), adContentView, proxy.isAddBottonDivider(), proxy.isAddTopDivider());
                }

            }

            if (null != proxy.getAdsListener()) {
                proxy.getAdsListener().onAdLoaded(adView);
            }


            /**记录Google广告SHOW日志*/
            ClientOperationRecordNode clientOperationRecordNode = ClientOperationRecordNode.createAdNode(proxy.getPageParamInfo(), "SHOW", cacheInfo.adId, "SUCCESS",
                    cacheInfo.sdkType, cacheInfo.category, proxy.getAdsInfoBean().location);
            // Written on every call with a non-null proxy, whether or not a view was built. It
            // uses the ad id, SDK type and category from cacheInfo and the proxy's location.
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(clientOperationRecordNode);
        }
    }

    /**
     * SDK广告源请求并加载UI
     */
    @Override
    protected void loadAd() {
        // ORIGINAL_ALL requests both formats, ORIGINAL_CONTENT only content ads, and any other
        // value (null included) only app-install ads. For example, adCategory = ORIGINAL_CONTENT
        // leaves needLoadAppInstallAd false, so forAppInstallAd is never registered.
        boolean needLoadAppInstallAd = true, needLoadContentAd = true;
        if (AdsInfoBean.AdsCategory.ORIGINAL_ALL.name().equals(adCategory)) {
            needLoadAppInstallAd = true;
            needLoadContentAd = true;
        } else if (AdsInfoBean.AdsCategory.ORIGINAL_CONTENT.name().equals(adCategory)) {
            needLoadAppInstallAd = false;
            needLoadContentAd = true;
        } else {
            needLoadAppInstallAd = true;
            needLoadContentAd = false;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, cacheInfo.adId);

        // Setting an AdListener on the AdLoader lets you define callbacks that will fire on specific AdLoader events.
        if (needLoadAppInstallAd) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                    LogUtils.d(TAG, "GoogleNativeAppInstallAd onAppInstallAdLoaded() " + (firstLoadDone ? "不是首次加载" : "首次加载"));
                    // The flag is set before the ad is stored, so a later content callback cannot
                    // also store its ad or report a second load.
                    if (!firstLoadDone) {
                        firstLoadDone = true;
                        appInstallAd = ad;
                        // null is passed because no view exists yet; the view is built later in
                        // inflateAdsView.
                        listener.onAdLoaded(null);
                    }
                }
            });
        }

        if (needLoadContentAd) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    LogUtils.d(TAG, "GoogleNativeContentAd onContentAdLoaded() " + (firstLoadDone ? "不是首次加载" : "首次加载"));
                    if (!firstLoadDone) {
                        firstLoadDone = true;
                        contentAd = ad;
                        listener.onAdLoaded(null);
                    }

                }
            });
        }

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                LogUtils.d(TAG, "GoogleNativeonAdFailedToLoad()" + (firstLoadDone ? "不是首次加载" : "首次加载") + ", errorCode=" + error);
                // A failure after a success is only logged. Before one, the failure ends the race,
                // and AdsUtils.getGoogleAdErrorMessage turns the error code into text.
                if (!firstLoadDone) {
                    firstLoadDone = true;
                    listener.onAdLoadFailed(error, AdsUtils.getGoogleAdErrorMessage(error));
                }
            }

            @Override
            public void onAdClicked() {
                // Keep the super call before forwarding. The click reaches listener only
                // when it is non-null.
                super.onAdClicked();
                // 通知点击事件
                if(listener != null){
                    listener.onClicked();
                }

            }
        }).build();

        // A default request with no extra settings. loadAd on the AdLoader starts the fetch, whose
        // outcome arrives through the callbacks above.
        AdRequest request = new AdRequest.Builder().build();
        adLoader.loadAd(request);
    }

    @Override
    public void onDestroy() {
        // Each ad is destroyed through the SDK and nulled, so a later inflateAdsView finds neither
        // and passes a null view.
        if (appInstallAd != null) {
            appInstallAd.destroy();
            appInstallAd = null;
        }

        if (contentAd != null) {
            contentAd.destroy();
            contentAd = null;
        }
    }

    /**
     * Registers the layout's headline, body, call-to-action, icon and rating views with the ad
     * view, then fills them and calls setNativeAd last. Headline, body and icon are filled
     * unconditionally; only the star rating has a null branch.
     */
    public void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline().toString());

            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody().toString());

            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAppInstallAd.getIcon().getDrawable());

        // A missing rating hides the bar with INVISIBLE, which keeps its layout space. A rating of
        // 4.5 is set on the bar as 4.5f.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAppInstallAd);
    }


    public void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());

        List<NativeAd.Image> images = nativeContentAd.getImages();
        // Only images.get(0) is shown; with an empty list the image view keeps whatever the layout
        // inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeContentAd);

    }

}
