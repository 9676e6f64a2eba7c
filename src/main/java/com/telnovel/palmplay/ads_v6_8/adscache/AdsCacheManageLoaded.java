/*
 * Holds ads that finished loading, one per com key in a concurrent map. A newer load for the same
 * key replaces the older entry, and showing an ad marks it Used and removes it from this pool.
 */
package com.telnovel.palmplay.ads_v6_8.adscache;

import com.telnovel.palmplay.ads_v6_8.com.AdsComUtils;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class AdsCacheManageLoaded {

    private ConcurrentHashMap<String, AdsStatusCacheInfo> adsMap;

    public AdsCacheManageLoaded() {
        adsMap = new ConcurrentHashMap<>();
    }

    final AdsStatusCacheInfo getByKey(String comKey){
        return adsMap.get(comKey);
    }

    final boolean isLoaded(String comKey) {
        AdsStatusCacheInfo cacheInfo = getByKey(comKey);
        // Presence alone is not enough; the entry's status must be Loaded.
        return null != cacheInfo && cacheInfo.mAdsStatus == AdsStatus.Loaded;
    }

    public void onAdLoaded(String comKey, AdsStatusCacheInfo adsStatusCacheInfo) {
        adsMap.put(comKey, adsStatusCacheInfo);
    }

    public void onAdLoaded(String adId, String category, String sdkType, AdsStatusCacheInfo adsStatusCacheInfo) {
        onAdLoaded(AdsComUtils.getAdsComKey(adId, category, sdkType), adsStatusCacheInfo);
    }

    public void onShowed(AdsStatusCacheInfo showInfo) {
        if (null != showInfo) {
            // The status changes before removal; AdsCacheManage then passes the same object to the
            // recycled pool.
            showInfo.mAdsStatus = AdsStatus.Used;
            adsMap.remove(showInfo.getComKey());
        }
    }
    
    /**
     * Debug text: the entry count, then each entry followed by a comma.
     */
    public String toString1() {
        StringBuffer sb_mAdsLoadedMap = new StringBuffer();
        sb_mAdsLoadedMap.append("[" + adsMap.size() + "==");
        Collection<AdsStatusCacheInfo> values = adsMap.values();
        for (AdsStatusCacheInfo cacheInfo : values) {
            sb_mAdsLoadedMap.append(cacheInfo.toString());
            sb_mAdsLoadedMap.append(", ");
        }

        sb_mAdsLoadedMap.append("]");

        return "AdsCacheManageLoaded{" +
                "mAdsLoadedMap=" + sb_mAdsLoadedMap +
                '}';
    }
}
