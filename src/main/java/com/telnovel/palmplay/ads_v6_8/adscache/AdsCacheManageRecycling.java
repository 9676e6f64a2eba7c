/*
 * Keeps ads that have already been shown, as a list per com key with the most recently shown at
 * index 0. AdsCacheManage reuses them through peekRecycled when no fresh loaded ad exists.
 * checkRecyclingPool prunes entries that no longer have a view container: older ones are always
 * dropped, and the newest is dropped only once a fresh ad for the key is loaded. Keys whose lists
 * end up empty are removed from the map.
 */
package com.telnovel.palmplay.ads_v6_8.adscache;

import com.telnovel.palmplay.ads_v6_8.com.AdsComUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdsCacheManageRecycling {
    private ConcurrentHashMap<String, List<AdsStatusCacheInfo>> recycledMap;

    public AdsCacheManageRecycling() {
        recycledMap = new ConcurrentHashMap<>();
    }

    /**
     * Returns null for a key that was never shown or was pruned.
     */
    private List<AdsStatusCacheInfo> getRecycledList(String comKey) {
        List<AdsStatusCacheInfo> adsStatusCacheInfos = recycledMap.get(comKey);
        return adsStatusCacheInfos;
    }

    final AdsStatusCacheInfo peekRecycled(String comKey) {
        List<AdsStatusCacheInfo> adsStatusCacheInfos = getRecycledList(comKey);
        if (null != adsStatusCacheInfos && adsStatusCacheInfos.size() > 0) {
            // Index 0 is the most recently shown ad.
            return adsStatusCacheInfos.get(0);
        }
        return null;
    }

    public void checkRecyclingPool() {

        Iterator<Map.Entry<String, List<AdsStatusCacheInfo>>> iterator = recycledMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<AdsStatusCacheInfo>> next = iterator.next();
            String key = next.getKey();
            List<AdsStatusCacheInfo> value = recycledMap.get(key);
            if (null != value) {
                // Walking backward lets removal by index leave the unvisited, lower positions
                // unshifted.
                for (int i = value.size() - 1; i >= 0; i--) {
                    AdsStatusCacheInfo adsStatusCacheInfo = value.get(i);
                    if (adsStatusCacheInfo.mViewContainerList.size() == 0) {

                        if (i == 0) {//最后一个
                            // The newest entry is kept until a loaded replacement exists. Example:
                            // [C, B, A], all detached and none loaded: B and A are removed, and C
                            // stays.
                            boolean loaded = AdsCacheManage.getInstance().isLoaded(adsStatusCacheInfo);
                            if (loaded) {
                                value.remove(i);
                                adsStatusCacheInfo.clear();
                            }
                        } else {//非最后一个
                            value.remove(i);
                            adsStatusCacheInfo.clear();
                        }

                        // This runs for every detached entry, including a head that was kept.
                        if (null != adsStatusCacheInfo.adsRequestInfo) {
                            adsStatusCacheInfo.adsRequestInfo.removeAllViewInParent();
                        }

                    }
                }
                // An emptied key is dropped, so isRecycled turns false and initCacheList can queue
                // the key again.
                if (null == value || value.size() == 0) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean isRecycled(String adId, String category, String sdkType) {
        AdsStatusCacheInfo adsStatusCacheInfo = peekRecycled(AdsComUtils.getAdsComKey(adId, category, sdkType));
        // True whenever the key's list has any entry, valid or not.
        return null != adsStatusCacheInfo;
    }

    public void onShowed(AdsStatusCacheInfo adsStatusCacheInfo) {
        String key = adsStatusCacheInfo.getComKey();
        onShowed(key, adsStatusCacheInfo);
    }

    public void onShowed(String comKey, AdsStatusCacheInfo adsStatusCacheInfo) {
        List<AdsStatusCacheInfo> list = getRecycledList(comKey);
        if (null == list) {
            list = new ArrayList<>();
            recycledMap.put(comKey, list);
        }
        // A duplicate keeps its old position; a new shown ad goes to the head.
        if (!list.contains(adsStatusCacheInfo)) {
            list.add(0, adsStatusCacheInfo);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb_mAdsRecyclingMap = new StringBuffer();
        // Debug text: the key count, then each list with its size.
        sb_mAdsRecyclingMap.append("[" + recycledMap.size() + "==");
        Collection<List<AdsStatusCacheInfo>> values = recycledMap.values();
        for (List<AdsStatusCacheInfo> list : values) {
            if (null != list && list.size() != 0) {
                sb_mAdsRecyclingMap.append("[ " + list.size() + "个 ");
                for (AdsStatusCacheInfo l : list) {
                    sb_mAdsRecyclingMap
                            .append(l.toString())
                            .append(", ");
                }
                sb_mAdsRecyclingMap.append("]");
            } else {
                sb_mAdsRecyclingMap
                        .append("[],");
            }
        }

        sb_mAdsRecyclingMap.append("]");

        return "AdsCacheManageRecycling{" +
                "mAdsRecyclingMap=" + sb_mAdsRecyclingMap +
                '}';
    }
}
