/*
 * Loads a native ad for the startup slot through the galviza AdLoader, fills a launcher layout
 * with the ad's text, icon and main image, and hands the finished view to an AdsListener. loadAd
 * builds the loader with two callbacks: a native-content callback that builds and shows the view,
 * and an ad-event listener that reports failure, close and click. Whichever of content or failure
 * arrives first sets hasLoaded, so only one load outcome reaches the listener.
 * inflateNativeLauncherYoadsAd is static: it sizes the child views, binds the text, starts the
 * image loads and registers each child with the ad view.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hzay.market.R;
import com.galviza.ad.IAdListener;
import com.galviza.ad.INativeAd;
import com.galviza.ad.INativeListener;
import com.galviza.ad.yoads.formats.AdLoader;
import com.galviza.yogroup.yoads.core.YoNativeAdView;

public class YoAdsNativeLauncherAdLoad extends AdsLoadBase {


    private String adSpaceId;
    /**
     * Set by the first content or failure callback and never reset, so a second loadAd on the same
     * instance reports no load result.
     */
    private boolean hasLoaded;

    public YoAdsNativeLauncherAdLoad(ViewGroup viewGroup, AdsListener adsListener,AdsResouceContainer resourceContainer,boolean isGetAddedToView, String adSpaceId,boolean needSetAdsView) {
        super(adsListener,viewGroup,resourceContainer,isGetAddedToView,needSetAdsView);
        this.adSpaceId = adSpaceId;
    }

    @Override
    public void loadAd(String adsLocation, final Context context, String pubId) {
        // An empty location or ad space id ends the call without any listener callback.
        if (TextUtils.isEmpty(adsLocation) || TextUtils.isEmpty(adSpaceId)) {
            return;
        }

        // Only the STARTUP location issues a request; any other location returns silently.
        if (AdsInfoBean.AdsLocation.STARTUP.name().equals(adsLocation)) {
            AdLoader adLoader = new AdLoader.Builder(context).forNativeAd(new INativeListener() {
                @Override
                public void onContentLoaded(INativeAd ad) {
                    LogUtils.d(TAG, "YoAdsNativeAdLoad onContentLoaded() " + (hasLoaded ? "不是首次加载" : "首次加载"));
                    // Only the first result is shown; later callbacks are ignored
                    if (!hasLoaded) {
                        hasLoaded = true;
                        // The cast requires the layout's root view to be a YoNativeAdView.
                        YoNativeAdView adView = (YoNativeAdView) View.inflate(context, R.layout.native_yoads_launcher_ad_layout_682, null);
                        inflateNativeLauncherYoadsAd(context, ad, adView);
                        // The listener receives the view that AdsUtils returns, not necessarily
                        // adView itself.
                        View adViewReturn = AdsUtils.addAdViewToDisplay(context, viewGroup, adView,resourceContainer,isGetAddedToView);
                        if (adsListener != null) {
                            adsListener.onAdLoaded(adViewReturn);
                        }
                    }
                }
            }).withAdListener(new IAdListener() {
                @Override
                public void onAdLoadSuccess(int adType) {
                }

                @Override
                public void onAdLoadFailed(int adType, int errorCode) {
                    LogUtils.d(TAG, "YoAdsNativeAdLoad onAdLoadFailed()" + (hasLoaded ? "不是首次加载" : "首次加载") + ", errorCode=" + errorCode);
                    // Once content has been shown, a later failure is dropped and never reported.
                    if(!hasLoaded){
                        hasLoaded = true;
                        if (adsListener != null) {
                            // The SDK error code is passed on; the message is always the fixed
                            // text.
                            adsListener.onAdLoadFailed(errorCode,"Yoads error");
                        }
                    }
                }

                @Override
                public void onAdOpened(int adType) {
                }

                // Close and click events are not gated by hasLoaded, so they are forwarded every
                // time they occur.
                @Override
                public void onAdClose(int adType) {
                    if (adsListener != null) {
                        adsListener.onAdClose();
                    }
                }

                @Override
                public void onAdClick(int adType) {
                    if (adsListener != null) {
                        adsListener.onClicked();
                    }
                }
            }).build();
            adLoader.loadAds();
        }
    }



    /**
     * Sizes come from 720-based design values converted by DisplayUtil: the image is 250 high, the
     * icon 72 by 72, and the button 310 by 44.
     */
    public static void inflateNativeLauncherYoadsAd(Context context, final INativeAd ad, YoNativeAdView adView) {

        int iWidth = 250;
        int iHeight = 250;
        // Only the image height is set here; its width stays as the layout defines it.
        adView.findViewById(R.id.ad_image).getLayoutParams().height = DisplayUtil.dip2pxUniformScale720(context, iHeight);

        iWidth = 72;
        iHeight = 72;
        ViewGroup.LayoutParams params = adView.findViewById(R.id.ad_icon).getLayoutParams();
        params.width = DisplayUtil.dip2pxUniformScale720(context, iWidth);
        params.height = DisplayUtil.dip2pxUniformScale720(context, iHeight);

        iWidth = 310;
        iHeight = 44;
        params = adView.findViewById(R.id.ad_call_to_action).getLayoutParams();
        params.height = DisplayUtil.dip2pxUniformScale720(context, iHeight);
        params.width = DisplayUtil.dip2pxUniformScale720(context, iWidth);

        TextView headlineTextView = (TextView) adView.findViewById(R.id.ad_head_line);
        headlineTextView.setText(ad.getHeadline());
        // Each set*View call registers the child with adView; setNativeAd is called last, after
        // every child is registered.
        adView.setHeadlineView(headlineTextView);

        TextView bodyTextView = (TextView) adView.findViewById(R.id.ad_body);
        bodyTextView.setText(ad.getBody());
        adView.setBodyView(bodyTextView);

        TextView btnCTA = (TextView) adView.findViewById(R.id.ad_call_to_action);
        btnCTA.setText(ad.getCallToAction());
        adView.setCallToActionView(btnCTA);

        ImageView iconImageView = (ImageView) adView.findViewById(R.id.ad_icon);
        // Glide loads asynchronously; SOURCE keeps the downloaded original on disk.
        Glide.with(context)
                .load(ad.getIcon().getUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iconImageView);
        adView.setIconView(iconImageView);

        ImageView imageView = ((ImageView) adView.findViewById(R.id.ad_image));
        // The first image is used, so an ad with an empty image list throws here.
        Glide.with(context)
                .load(ad.getImages().get(0).getUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
        adView.setImageView(imageView);
        adView.setNativeAd(ad);

    }

}
