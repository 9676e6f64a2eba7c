/*
 * Loads one Yo banner ad into a given ViewGroup through the shared AdsLoadBase fields (listener,
 * group, container, divider flags). loadAd creates a YoBannerAd and wires its callbacks to the
 * AdsListener, then starts the load and hands the banner to the resource container. On the first
 * successful load the banner is added to the group through AdsUtils and reported through
 * onAdLoaded. Later successes only log; failures, closes and clicks are forwarded every time.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;
import android.view.ViewGroup;

import com.telnovel.util.log.LogUtils;
import com.galviza.yogroup.yoads.core.YoAdListener;
import com.galviza.yogroup.yoads.core.YoBannerAd;

/**
 *   Yo ad管理类
 */
public class YoAdsBannerAdLoad extends AdsLoadBase {
    /**
     * 是否已完成首次加载
     */
    private boolean firstLoadDone;
    private YoBannerAd bannerAd;

    public YoAdsBannerAdLoad(ViewGroup group, AdsListener listener,
                             AdsResouceContainer container,
                             boolean addBottomDivider,boolean addTopDivider) {
        super(listener,group,container,addBottomDivider,addTopDivider);
    }

    @Override
    public void loadAd(String location, final Context context,String adsPlacement) {
             // Each call makes a new banner, but firstLoadDone is not reset, so once any banner
             // has been placed, later loads on this object are never added or reported as loaded.
             bannerAd = new YoBannerAd(context);
        bannerAd.setYoAdListener(new YoAdListener() {
            @Override
            public void onAdLoadSuccess(int adType) {
                LogUtils.d(TAG, "YoAdsBannerAdLoad onAdLoadSuccess()　" + (firstLoadDone ? "不是首次加载" : "首次加载"));
                // Only the first success inserts the view. For example, a second success from the
                // same banner only logs "不是首次加载".
                if (!firstLoadDone) {
                    if(group != null){
                        AdsUtils.addAdViewToDisplay(context, group, bannerAd,addBottomDivider,addTopDivider);
                    }
                    if(listener != null){
                        listener.onAdLoaded(bannerAd);
                    }

                    firstLoadDone = true;
                }
            }

            @Override
            public void onAdLoadFailed(int adType, int errorCode) {
                LogUtils.d(TAG, "YoAdsBannerAdLoad onAdLoadFailed(), error= " + errorCode);
                if(listener != null){
                    // The SDK error code is passed through with a fixed message text.
                    listener.onAdLoadFailed(errorCode,"Yoads error");
                }
            }

            @Override
            public void onAdOpened(int adType) {

            }

            @Override
            public void onAdClose(int adType) {
                LogUtils.d(TAG, "YoAdsBannerAdLoad onAdClose(), adType= " + adType);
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
        });
        bannerAd.loadBannerAd();
        // Registering the banner lets the container manage it after the load has started; this is
        // skipped when no container was given.
        if(container != null){
            container.setYoBannerView(bannerAd);
        }
    }

}
