/*
 * Loads a single native ad through the AdLoader builder and keeps only the first ad delivered. It
 * reports the first outcome, success or failure, to the inherited listener, and it forwards every
 * later click and close. Afterwards inflateAdsView builds a view for the stored ad, hands that
 * view to the proxy's listener and records a SHOW statistic. loadAd must deliver an ad before
 * inflateAdsView can do anything, because inflateAdsView returns early while nativeAd is null.
 * onDestroy drops the stored ad.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hzay.market.R;
import com.galviza.ad.INativeAd;
import com.galviza.ad.INativeListener;
import com.galviza.yogroup.yoads.core.YoAdListener;
import com.galviza.yogroup.yoads.core.YoNativeAdView;
import com.galviza.yogroup.yoads.formats.AdLoader;

public class YoAdsNativeAdRequest extends AdsRequestBase {
    /**
     * Set only by the first onContentLoaded. It is null before that, after a failed first load,
     * and after onDestroy.
     */
    private INativeAd nativeAd;
    // Only the first load result (success or failure) is reported to the listener.
    private boolean firstLoadDone;

    /**
     * Binds the ad's fields into the generic layout. ad_head_line, ad_body, ad_call_to_action and
     * ad_icon must exist, while ad_image may be absent and is then skipped. Only the first image
     * is shown. setNativeAd comes last, after every asset view has been registered.
     */
    public static void inflateNativeYoadsAd(Context context, INativeAd nativeAd, YoNativeAdView adView) {
        TextView headLine = (TextView) adView.findViewById(R.id.ad_head_line);
        headLine.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headLine);
        TextView body = (TextView) adView.findViewById(R.id.ad_body);
        body.setText(nativeAd.getBody());
        adView.setBodyView(body);
        TextView callToAction = (TextView) adView.findViewById(R.id.ad_call_to_action);
        callToAction.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(callToAction);
        ImageView adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        Glide.with(context).load(nativeAd.getIcon().getUrl()).into(adIcon);
        adView.setIconView(adIcon);
        ImageView adImage = (ImageView) adView.findViewById(R.id.ad_image);
        if (adImage != null) {
            if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
                Glide.with(context).load(nativeAd.getImages().get(0).getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(adImage);
            }
            adView.setImageView(adImage);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * The base class always gets the application context, so Glide loads and inflation in this
     * class use that context rather than an activity's.
     */
    public YoAdsNativeAdRequest(AdsStatusCacheInfo adsStatusCacheInfo) {
        super(PalmplayApplication.getAppInstance(), adsStatusCacheInfo);
    }

    @Override
    protected void loadAd() {
        // 创建YoAdLoader，使用Builder模式创建。forNativeAd()中的参数是原生广告回调接口。
        final com.galviza.ad.INativeLoader nativeAdLoader = new AdLoader.Builder(context)
                .forNativeAd(new INativeListener() {
                    @Override
                    public final void onContentLoaded(INativeAd loadedAd) {
                        // firstLoadDone is shared with onAdLoadFailed. If a failure is reported
                        // first, content that arrives later is ignored and nativeAd stays null.
                        LogUtils.d(TAG, "YoAdsNativeAdLoad onContentLoaded() " + (firstLoadDone ? "不是首次加载" : "首次加载"));
                        if (!firstLoadDone) {
                            firstLoadDone = true;
                            nativeAd = loadedAd;
                            // Passes null because the view is built later, in inflateAdsView.
                            listener.onAdLoaded(null);
                        }
                    }
                })
                .withAdListener(new YoAdListener() {
                    @Override
                    public void onAdLoadSuccess(int adType) {
                    }

                    @Override
                    public void onAdLoadFailed(int adType, int errorCode) {
                        LogUtils.d(TAG, "YoAdsNativeAdLoad onAdLoadFailed()" + (firstLoadDone ? "不是首次加载" : "首次加载") + ", errorCode=" + errorCode);
                        if (!firstLoadDone) {
                            firstLoadDone = true;
                            // Forwards the loader's error code with a fixed message. Later
                            // failures are only logged.
                            listener.onAdLoadFailed(errorCode, "Yoads error");
                        }
                    }

                    @Override
                    public void onAdOpened(int adType) {
                    }

                    @Override
                    public void onAdClick(int adType) {
                        // Clicks and closes are forwarded on every call and are not gated by
                        // firstLoadDone.
                        listener.onClicked();
                    }

                    @Override
                    public void onAdClose(int adType) {
                        listener.onAdClose();
                    }
                })
                .build();

        // 加载一个广告
        nativeAdLoader.loadAds();
    }

    @Override
    public void inflateAdsView(AdsLoadSingleProxy adsLoadSingleProxy) {
        // If the load failed or has not finished yet, nothing is added and the proxy's listener is
        // not called.
        if (adsLoadSingleProxy == null || nativeAd == null) {
            return;
        }

        View needAddView = null;
        // The STARTUP and HOT_START_UP locations use the launcher layout with resized views. Every
        // other location, including a null AdsInfoBean, uses the generic layout.
        if (adsLoadSingleProxy.getAdsInfoBean() != null && (AdsInfoBean.AdsLocation.STARTUP.name().equals(adsLoadSingleProxy.getAdsInfoBean().location) || AdsInfoBean.AdsLocation.HOT_START_UP.name().equals(adsLoadSingleProxy.getAdsInfoBean().location))) {
            YoNativeAdView adView = (YoNativeAdView) View.inflate(context, R.layout.native_yoads_launcher_ad_layout_682, null);
            AdsComUtils.inflateYoadsLauncherNativeAdView(context, nativeAd, adView);
            needAddView = AdsUtils.addAdViewToDisplay(context, adsLoadSingleProxy.getParentView(), adView, adsLoadSingleProxy.isAddBottonDivider(), adsLoadSingleProxy.isAddTopDivider());
        } else {
            YoNativeAdView adView = (YoNativeAdView) View.inflate(context, R.layout.native_yoads_ad_layout_682, null);
            inflateNativeYoadsAd(context, nativeAd, adView);
            needAddView = AdsUtils.addAdViewToDisplay(context, adsLoadSingleProxy.getParentView(), adView, adsLoadSingleProxy.isAddBottonDivider(), adsLoadSingleProxy.isAddTopDivider());
        }

        // The proxy's listener receives the view returned by addAdViewToDisplay, not the raw ad
        // view.
        if (adsLoadSingleProxy.getAdsListener() != null) {
            adsLoadSingleProxy.getAdsListener().onAdLoaded(needAddView);
        }
        // A SHOW/SUCCESS record is stored on each successful inflate. Its location is null when
        // the proxy has no AdsInfoBean.
        ClientOperationRecordNode clientOperationRecordNode = ClientOperationRecordNode.createAdNode(adsLoadSingleProxy.getPageParamInfo(), "SHOW", cacheInfo.adId, "SUCCESS", cacheInfo.sdkType, cacheInfo.category, adsLoadSingleProxy.getAdsInfoBean() != null ? adsLoadSingleProxy.getAdsInfoBean().location : null);
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(clientOperationRecordNode);
    }

    @Override
    public void onDestroy() {
        // Clearing the reference makes later inflateAdsView calls return early. firstLoadDone
        // stays true, so callbacks from another loadAd on this instance are not reported.
        if (nativeAd != null) {
            nativeAd = null;
        }
    }
}
