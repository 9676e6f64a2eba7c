/*
 * Wraps a YoAds banner ad. loadAd creates a YoBannerAd and forwards its click and close events and
 * every failure to the inherited listener. Only the first success is reported, with the banner
 * itself as the view. inflateAdsView attaches the stored banner to the proxy's parent view,
 * notifies the proxy listener and logs a SHOW record. removeAllViewInParent and onDestroy detach
 * and release the banner.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import android.view.ViewGroup;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.AdsUtils;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.util.log.LogUtils;
import com.galviza.yogroup.yoads.core.YoAdListener;
import com.galviza.yogroup.yoads.core.YoBannerAd;

/**
 *  yoads 广告
 */
public class YoAdsBannerAdRequest extends AdsRequestBase {

    /**
     * Each loadAd call creates a new instance and overwrites this field. It is null before loading
     * and after onDestroy.
     */
    private YoBannerAd bannerAd;
    private boolean firstLoadDone;

    public YoAdsBannerAdRequest(AdsStatusCacheInfo adsStatusCacheInfo) {
        super(PalmplayApplication.getAppInstance(), adsStatusCacheInfo);
    }

    @Override
    public void inflateAdsView(AdsLoadSingleProxy proxy) {
        // While no banner is stored or the proxy is null, nothing happens, not even the SHOW
        // record. A null parent view only skips the attach step.
        if (bannerAd != null) {
            if (proxy != null) {
                ViewGroup parentView = proxy.getParentView();
                if (parentView != null) {
                    AdsUtils.addAdViewToDisplay(context, parentView, bannerAd,
                            proxy.isAddBottonDivider(), proxy.isAddTopDivider());
                }

                if (proxy.getAdsListener() != null) {
                    // The banner object itself is handed over as the loaded view.
                    proxy.getAdsListener().onAdLoaded(bannerAd);
                }
                /*记录YoAds广告SHOW日志*/
                ClientOperationRecordNode clientOperationRecordNode = ClientOperationRecordNode.createAdNode(proxy.getPageParamInfo(),
                        "SHOW", cacheInfo.adId, "SUCCESS",
                        cacheInfo.sdkType, cacheInfo.category, proxy.getAdsInfoBean().location);
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(clientOperationRecordNode);
            }
        }
    }


    @Override
    public boolean removeAllViewInParent() {
        // Delegates to the base helper with the banner; after onDestroy this passes null.
        return AdsRequestBase.removeViewFromParent(bannerAd);
    }

    @Override
    protected void loadAd() {

        bannerAd = new YoBannerAd(context);
        LogUtils.d(TAG,"YoAdsBannerAdLoad loadAd() ");
        bannerAd.setYoAdListener(new YoAdListener() {

            @Override
            public void onAdClose(int adType) {
                LogUtils.d(TAG,"YoAdsBannerAdLoad onAdClose(), adType= "+adType);
                listener.onAdClose();
            }

            @Override
            public void onAdClick(int adType) {
                listener.onClicked();
            }

            @Override
            public void onAdLoadSuccess(int adType) {
                LogUtils.d(TAG,"YoAdsBannerAdLoad onAdLoadSuccess()　"+(firstLoadDone?"不是首次加载":"首次加载"));
                // Only the first success reaches listener. Failures are forwarded every
                // time and never set firstLoadDone, so a success after a failure is still
                // reported.
                if (!firstLoadDone){
                    if(listener != null){
                        listener.onAdLoaded(bannerAd);
                    }
                    firstLoadDone = true;
                }
            }

            @Override
            public void onAdLoadFailed(int adType, int error) {
                LogUtils.d(TAG,"YoAdsBannerAdLoad onAdLoadFailed(), error= "+error);
                // Every failure is forwarded with the SDK error code and the fixed message "Yoads
                // error".
                listener.onAdLoadFailed(error,"Yoads error");
            }

            // Opened events are ignored.
            @Override
            public void onAdOpened(int adType) {

            }
        });
        bannerAd.loadBannerAd();
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            // The listener is cleared before destroying, so no callback reaches listener
            // after teardown.
            bannerAd.setYoAdListener(null);
            bannerAd.onYoAdDestroy();
            bannerAd = null;
        }
    }


}
