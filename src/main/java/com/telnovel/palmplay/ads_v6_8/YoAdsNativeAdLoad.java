/*
 * Loads a Yo native ad and renders it into the host ViewGroup. loadAd does nothing without an ad
 * unit id. For the STARTUP location it hands the work to YoAdsNativeLauncherAdLoad. Otherwise it
 * builds an AdLoader with two listeners: a content listener that inflates
 * native_yoads_ad_layout_682, binds it through inflateNativeYoadsAd, adds it through AdsUtils and
 * reports onAdLoaded; and an ad listener that reports failure, close and click. Both listeners
 * share firstLoadDone, so only one of a first success or a first failure is reported.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hzay.market.R;
import com.galviza.ad.INativeAd;
import com.galviza.ad.INativeListener;
import com.galviza.yogroup.yoads.core.YoAdListener;
import com.galviza.yogroup.yoads.core.YoNativeAdView;
import com.galviza.yogroup.yoads.formats.AdLoader;

/**
 *   Yo ad管理类
 */
public class YoAdsNativeAdLoad extends AdsLoadBase {
    private String adUnitId;
    /**
     * 是否已完成首次加载
     */
    private boolean firstLoadDone;

    public YoAdsNativeAdLoad(ViewGroup group, AdsListener listener,
                             AdsResouceContainer container,
                             boolean addBottomDivider, String adUnitId,boolean addTopDivider) {
        super(listener,group,container,addBottomDivider,addTopDivider);
        this.adUnitId = adUnitId;
    }

    /**
     * Binds the ad's headline, body, call-to-action text and icon into views with fixed ids and
     * registers each view with the YoNativeAdView. The layout must contain all four ids. The image
     * view is optional and gets the first image URL from Glide with DiskCacheStrategy.SOURCE.
     * setNativeAd is called last, after every asset view is registered.
     */
    public static void inflateNativeYoadsAd(Context context, INativeAd nativeAd, YoNativeAdView unifiedNativeAdView){
        TextView headlineView = (TextView) unifiedNativeAdView.findViewById(R.id.ad_head_line);
        headlineView.setText(nativeAd.getHeadline());
        unifiedNativeAdView.setHeadlineView(headlineView);

        TextView bodyView = (TextView) unifiedNativeAdView.findViewById(R.id.ad_body);
        bodyView.setText(nativeAd.getBody());
        unifiedNativeAdView.setBodyView(bodyView);

        TextView calltoActionView = (TextView) unifiedNativeAdView.findViewById(R.id.ad_call_to_action);
            calltoActionView.setText(nativeAd.getCallToAction());
        unifiedNativeAdView.setCallToActionView(calltoActionView);

        ImageView adIconView = (ImageView) unifiedNativeAdView.findViewById(R.id.ad_icon);
        // Glide loads the icon asynchronously, so the icon view may stay blank briefly after the
        // view is shown.
        Glide.with(context)
                .load(nativeAd.getIcon().getUrl()).into(adIconView);
        unifiedNativeAdView.setIconView(adIconView);


        ImageView mediaView = (ImageView) unifiedNativeAdView.findViewById(R.id.ad_image);
        // Layouts without ad_image skip the large image; otherwise the ad must provide at least
        // one image.
        if(mediaView != null){
            Glide.with(context)
                    .load(nativeAd.getImages().get(0).getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mediaView);
            unifiedNativeAdView.setImageView(mediaView);
        }

        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    @Override
    public void loadAd(String location, final Context context,String adsPlacement) {
             // An empty or null ad unit id means no request and no callback to the listener.
             if(!TextUtils.isEmpty(adUnitId)){
                 // Startup placements always use the launcher loader with a bottom divider,
                 // whatever addBottomDivider holds here.
                 if(AdsInfoBean.AdsLocation.STARTUP.name().equals(location)){
                     YoAdsNativeLauncherAdLoad launcher = new YoAdsNativeLauncherAdLoad(group, listener, container,true,adUnitId,addTopDivider);
                     launcher.loadAd(location, context,adsPlacement);
                     return;
                 }
                 com.galviza.ad.INativeLoader adLoader = new AdLoader.Builder(context)
                         .forNativeAd(new INativeListener() {
                             @Override
                             public void onContentLoaded(INativeAd ad) {
                                 LogUtils.d(TAG, "YoAdsNativeAdLoad onContentLoaded() " + (firstLoadDone ? "不是首次加载" : "首次加载"));
                                 // The flag is set before inflating, so a second content event
                                 // cannot add a second view even if binding throws.
                                 if (!firstLoadDone) {
                                     firstLoadDone = true;
                                     YoNativeAdView unifiedNativeAdView = (YoNativeAdView) View.inflate(context, R.layout.native_yoads_ad_layout_682, null);
                                     inflateNativeYoadsAd(context,ad,unifiedNativeAdView);
                                     // The listener receives the view returned by AdsUtils, not
                                     // the raw YoNativeAdView.
                                     View inflatedView = AdsUtils.addAdViewToDisplay(context, group, unifiedNativeAdView, addBottomDivider, addTopDivider);

                                     if(listener != null){
                                         listener.onAdLoaded(inflatedView);
                                     }
                                 }
                             }
                         })
                         .withAdListener(new YoAdListener() {
                             @Override
                             public void onAdLoadSuccess(int adType) {

                             }

                             @Override
                             public void onAdLoadFailed(int adType, int errorCode) {
                                 LogUtils.d(TAG, "YoAdsNativeAdLoad " + "onAdLoadFailed()" + (firstLoadDone ? "不是首次加载" : "首次加载") + ", errorCode=" + errorCode);
                                 // A failure after a successful first load is ignored, so the
                                 // caller never gets both onAdLoaded and onAdLoadFailed.
                                 if (!firstLoadDone) {
                                     firstLoadDone = true;
                                     if(listener != null){
                                         listener.onAdLoadFailed(errorCode,"Yoads error");
                                     }
                                 }
                             }

                             @Override
                             public void onAdOpened(int adType) {

                             }

                             @Override
                             public void onAdClose(int adType) {
                                 // Close and click are forwarded every time, without checking
                                 // firstLoadDone.
                                 if(listener != null){
                                     listener.onAdClose();
                                 }
                             }

                             @Override
                             public void onAdClick(int adType) {
                                 if(listener != null){
                                     listener.onClicked();
                                 }
                             }
                         })
                         .build();
                 adLoader.loadAds();
             }
    }

}
