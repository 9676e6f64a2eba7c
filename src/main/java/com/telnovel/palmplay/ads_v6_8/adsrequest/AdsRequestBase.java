/*
 * Common core of one SDK ad request tied to one cache info. Subclasses supply loadAd,
 * inflateAdsView and onDestroy. startAdLoad runs loadAd, then registers the request on the cache
 * info and stamps the request time. Because the request is its own listener, the subclasses' SDK
 * callbacks arrive at onAdLoaded, onAdLoadFailed, onClicked and onAdClose here. Those methods
 * record statistics, notify AdsCacheManage and pass the event to every live proxy in the cache
 * info's weak list. On a failure, each proxy moves on to its next configured entry, and only
 * proxies with no entries left hear onAdLoadFailed.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.ads_v6_8.AdsListener;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsCacheManage;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;

import java.lang.ref.WeakReference;

public abstract class AdsRequestBase implements AdsListener {

    public static String TAG = "***ads_request###";

    protected final Context context;

    protected AdsListener listener;

    protected AdsStatusCacheInfo cacheInfo;

    /**
     * Subclasses may refresh this in isAvailable. It counts only when loaded is also true.
     */
    protected boolean available = true;

    /**
     * Set only in onAdLoaded and never reset, so a failed request stays unloaded.
     */
    private boolean loaded;

    public AdsRequestBase(Context context, AdsStatusCacheInfo cacheInfo) {
        this.context = context;
        this.cacheInfo = cacheInfo;
        // Subclass SDK callbacks go through listener, so by default they reach this object's own
        // AdsListener methods.
        this.listener = this;
    }

    /**
     * Removes every child of the ad's parent, not only the ad itself, and returns true when a
     * parent existed. Any exception, such as a parent that is not a ViewGroup, is swallowed and
     * gives false.
     */
    protected static boolean removeViewFromParent(View ad) {
        try {
            if (ad != null) {
                ViewGroup parent = (ViewGroup) ad.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public abstract void inflateAdsView(AdsLoadSingleProxy proxy);

    public boolean isAvailable() {
        // A failed request has loaded false, so it is unavailable whatever the value of available.
        return available && loaded;
    }

    public boolean isLoadedSuccessed() {
        return loaded;
    }

    protected abstract void loadAd();

    /**
     * Hides each live proxy's parent container and forwards the close to that proxy's listener.
     * Collected references are skipped but not removed.
     */
    @Override
    public void onAdClose() {
        // 要通知到所有 proxy
        if (null != cacheInfo.mViewContainerList && cacheInfo.mViewContainerList.size() > 0) {
            WeakReference<AdsLoadSingleProxy> viewContainerProxyWeakReference;
            AdsLoadSingleProxy viewContainerProxy;
            for (int index = 0; index < cacheInfo.mViewContainerList.size(); index++) {
                viewContainerProxyWeakReference = cacheInfo.mViewContainerList.get(index);
                viewContainerProxy = viewContainerProxyWeakReference.get();
                if (null != viewContainerProxy) {
                    if (null != viewContainerProxy.getParentView()) {
                        viewContainerProxy.getParentView().setVisibility(View.GONE);// hide the parent view
                    }

                    if (null != viewContainerProxy.getAdsListener()) {
                        viewContainerProxy.getAdsListener().onAdClose();
                    }
                }
            }


        }
    }

    @Override
    public void onAdLoadFailed(int errorCode, String errorMsg) {
        // The finish time is stamped on failure too, so isNeedReLoadAds also holds back a new load
        // for 60 seconds after a failure.
        cacheInfo.setLoadFinishTimeMillis();
        //上报广告请求失败埋点
        ClientOperationRecordNode node = ClientOperationRecordNode.createAdNode(null, AdsStatusCacheInfo.TYPE_REQUEST, cacheInfo.adId, String.valueOf(errorCode), cacheInfo.sdkType, cacheInfo.category, cacheInfo.location);
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);
        // 要通知到所有 proxy ,每个proxy来决策是否走失败处理
        if (null != cacheInfo.mViewContainerList && cacheInfo.mViewContainerList.size() > 0) {
            WeakReference<AdsLoadSingleProxy> viewContainerProxyWeakReference;
            AdsLoadSingleProxy viewContainerProxy;
            for (int index = 0; index < cacheInfo.mViewContainerList.size(); index++) {
                viewContainerProxyWeakReference = cacheInfo.mViewContainerList.get(index);
                viewContainerProxy = viewContainerProxyWeakReference.get();
                // showAdsNext moves the proxy to its next entry and requests it. Only a null
                // result, meaning no entries are left, forwards the failure. Example: a proxy with
                // entries for FB and then ADMO that fails on FB tries ADMO, and its listener hears
                // the failure only if ADMO also fails.
                if (null != viewContainerProxy && null == viewContainerProxy.showAdsNext()) {
                    if (null != viewContainerProxy.getAdsListener()) {
                        viewContainerProxy.getAdsListener().onAdLoadFailed(errorCode, errorMsg);
                    }
                }
            }

        }

        // The manager is told only after every proxy has had a chance to move on.
        AdsCacheManage.getInstance().onAdLoadFailed(cacheInfo);
    }

    @Override
    public void onAdLoaded(View ad) {
        // Set before the fan-out, so isLoadedSuccessed and isAvailable are already true while
        // proxies inflate.
        loaded = true;
        cacheInfo.setLoadFinishTimeMillis();
        AdsCacheManage.getInstance().onAdLoaded(cacheInfo.adId, cacheInfo.category, cacheInfo.sdkType);
        //上报广告加载成功埋点
        ClientOperationRecordNode node = ClientOperationRecordNode.createAdNode(null, AdsStatusCacheInfo.TYPE_REQUEST, cacheInfo.adId, "SUCCESS", cacheInfo.sdkType, cacheInfo.category, cacheInfo.location);
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);

        // 要通知到所有 proxy
        if (null != cacheInfo.mViewContainerList && cacheInfo.mViewContainerList.size() > 0) {
            WeakReference<AdsLoadSingleProxy> viewContainerProxyWeakReference;
            AdsLoadSingleProxy viewContainerProxy;
            for (int index = 0; index < cacheInfo.mViewContainerList.size(); index++) {
                viewContainerProxyWeakReference = cacheInfo.mViewContainerList.get(index);
                viewContainerProxy = viewContainerProxyWeakReference.get();
                if (null != viewContainerProxy) {
                    inflateAdsView(viewContainerProxy);
                }
            }
            // Reported once per load, and only when the list has at least one reference, even if
            // all of them were collected.
            AdsCacheManage.getInstance().onShowed(cacheInfo);
        }
    }

    @Override
    public void onClicked() {
        // 要通知到所有 proxy
        if (null != cacheInfo.mViewContainerList && cacheInfo.mViewContainerList.size() > 0) {
            WeakReference<AdsLoadSingleProxy> viewContainerProxyWeakReference;
            AdsLoadSingleProxy viewContainerProxy;
            for (int index = 0; index < cacheInfo.mViewContainerList.size(); index++) {
                viewContainerProxyWeakReference = cacheInfo.mViewContainerList.get(index);
                viewContainerProxy = viewContainerProxyWeakReference.get();
                if (null != viewContainerProxy && null != viewContainerProxy.getAdsListener()) {
                    viewContainerProxy.getAdsListener().onClicked();
                }
            }
        }

        // The manager is told after every proxy's listener has been notified.
        AdsCacheManage.getInstance().onClicked(cacheInfo);
    }

    public abstract void onDestroy();

    /**
     * By default nothing is detached. Subclasses that hold a view override this.
     */
    public boolean removeAllViewInParent() {
        return false;
    }

    /**
     * The request is registered on the cache info only after loadAd returns.
     */
    public void startAdLoad() {
        loadAd();
        cacheInfo.setAdsRequestInfo(this);
        cacheInfo.setRequestTimeMillis();
    }

}
