/*
 * Coordinates a cache of ads, keyed by a com key built from adId, category and sdkType, across
 * three pools: loading (a waiting stack plus in-flight map), loaded, and recycled (already shown).
 * The server list passed to initCacheList queues keys that no pool holds yet, and
 * startLoadBackGround starts queued loads only when nothing is in flight. onAdLoaded moves an
 * entry from loading to loaded, and onShowed moves it from loaded to the recycled pool, sometimes
 * queuing a reload. showOrLoadAds serves a valid loaded or recycled ad. Otherwise it attaches to
 * an in-flight load, or it starts a new load.
 */
package com.telnovel.palmplay.ads_v6_8.adscache;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.com.AdsComUtils;

import java.util.List;

public class AdsCacheManage {

    private static AdsCacheManage instance;
    private AdsCacheManageLoading loadingCache;
    private AdsCacheManageLoaded loadedCache;
    private AdsCacheManageRecycling recyclingCache;

    private AdsCacheManage() {
        loadingCache = new AdsCacheManageLoading();
        loadedCache = new AdsCacheManageLoaded();
        recyclingCache = new AdsCacheManageRecycling();
    }

    /**
     * Creates the single instance lazily; the second null check under the class lock stops two
     * threads from each creating one.
     */
    public static AdsCacheManage getInstance() {
        if (null == instance) {
            synchronized (AdsCacheManage.class) {
                if (null == instance) {
                    instance = new AdsCacheManage();
                }
            }
        }
        return instance;
    }

    public void checkRecyclingPool() {
        recyclingCache.checkRecyclingPool();
    }

    /**
     * A fresh loaded ad is checked before the newest recycled one; either counts only if
     * isValidated returns true.
     */
    public boolean hasValidAd(AdsStatusCacheInfo adsStatusCacheInfo) {
        if (null == adsStatusCacheInfo) {
            return false;
        }
        AdsStatusCacheInfo cacheInfo = loadedCache.getByKey(adsStatusCacheInfo.getComKey());
        if (null == cacheInfo) {
            cacheInfo = recyclingCache.peekRecycled(adsStatusCacheInfo.getComKey());
        }
        if (null != cacheInfo && cacheInfo.isValidated()) {
            return true;
        }
        return false;
    }

    public void initCacheList(List<AdsCacheServerBean> cacheList) {
        if (null != cacheList) {
            for (AdsCacheServerBean bean : cacheList) {
                // Keys already loaded, loading or recycled are skipped; a key repeated in the list
                // still ends up queued once, because addWaitList replaces any earlier stack entry.
                if (!loadedCache.isLoaded(AdsComUtils.getAdsComKey(bean.adId, bean.category, bean.sdkType))
                        && !loadingCache.isloading(bean.adId, bean.category, bean.sdkType)
                        && !recyclingCache.isRecycled(bean.adId, bean.category, bean.sdkType)
                        ) {
                    loadingCache.addWaitList(bean.adId, bean.category, bean.sdkType, null);
                }
            }
            // Runs even when nothing new was queued, which also lets it check the current loads
            // for timeouts.
            loadingCache.startLoadBackGround();
        }
    }

    /**
     * Package-private so the recycling pool can test whether a fresh replacement exists.
     */
    final boolean isLoaded(AdsStatusCacheInfo info) {
        return loadedCache.isLoaded(AdsComUtils.getAdsComKey(info));
    }

    public void loadAdsImmediately(AdsStatusCacheInfo info, AdsLoadSingleProxy adsLoadSingleProxyParam) {
        loadingCache.loadAdsImmediately(info, adsLoadSingleProxyParam);
    }

    public void showOrLoadAds(AdsStatusCacheInfo adsStatusCacheInfo, AdsLoadSingleProxy adsLoadSingleProxyParam) {
        if (null == adsStatusCacheInfo) {
            return;
        }
        AdsStatusCacheInfo cacheInfo = loadedCache.getByKey(adsStatusCacheInfo.getComKey());
        if (null == cacheInfo) {
            cacheInfo = recyclingCache.peekRecycled(adsStatusCacheInfo.getComKey());
        }

        // A cached ad is first bound to the caller's container and then displayed.
        if (null != cacheInfo && cacheInfo.isValidated()) {
            cacheInfo.bindAdsViewContainer(adsLoadSingleProxyParam);
            cacheInfo.displayAdsReal(adsLoadSingleProxyParam);
        } else {
            // A load already running for this key gets the container bound to it instead of a
            // second request being made.
            AdsStatusCacheInfo loading = loadingCache.getLoading(adsStatusCacheInfo.getComKey());
            if (null != loading) {
                loading.bindAdsViewContainer(adsLoadSingleProxyParam);
            } else {
                loadAdsImmediately(adsStatusCacheInfo, adsLoadSingleProxyParam);
            }

        }

    }

    public void onAdLoaded(String adId, String category, String sdkType) {
        // Returns null when the key is no longer in flight, for example after a timeout, so
        // nothing is added to the loaded pool.
        AdsStatusCacheInfo cacheInfo = loadingCache.onAdLoaded(adId, category, sdkType);
        if (null != cacheInfo) {
            loadedCache.onAdLoaded(adId, category, sdkType, cacheInfo);
        }
        loadingCache.startLoadBackGround();
    }

    public void onAdLoadFailed(AdsStatusCacheInfo cacheInfo) {
        if (null != cacheInfo) {
            loadingCache.onAdLoadFailed(cacheInfo);
            loadingCache.startLoadBackGround();
        }
    }

    /**
     * Queues a reload for the clicked key only when no loaded ad exists for it; the argument is
     * returned unchanged.
     */
    public AdsStatusCacheInfo onClicked(AdsStatusCacheInfo clickInfo) {

        if (null != clickInfo) {

            if (!isLoaded(clickInfo)) {
                if (!isLoaded(clickInfo)) {
                    loadingCache.addWaitList(clickInfo.adId, clickInfo.category, clickInfo.sdkType, clickInfo.location);
                }
            }
        }
        return clickInfo;
    }

    public void onShowed(AdsStatusCacheInfo showInfo) {
        if (null != showInfo) {
            loadedCache.onShowed(showInfo);
            recyclingCache.onShowed(showInfo);
            // Interstitials are always reloaded after being shown; other categories reload only
            // when flagged.
            if (showInfo.isNeedReLoadAds() || AdsInfoBean.AdsCategory.INTERSTITIAL.name().equals(showInfo.category)) {
                loadingCache.addWaitList(showInfo.adId, showInfo.category, showInfo.sdkType, showInfo.location);
            }
        }
        // Called even for a null argument, so the queue keeps advancing.
        loadingCache.startLoadBackGround();
    }
}
