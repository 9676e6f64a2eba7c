/*
 * Caches paged "hot/new rank" app lists from server JSON, keyed by navigation id, tab id and
 * online or offline mode. initCache parses a page and appends it to the cached list for its key,
 * continuing the hotPosition numbering from the last item already cached. It also records the next
 * page index and whether the last page has been reached. The getters (app list, ad list, page
 * index, last-page flag) read the same entry back by rebuilding its key through getCacheKey. The
 * ads proxy for the navigation and tab is refreshed on page 0 and told about the updated list
 * after each call.
 */
package com.telnovel.palmplay.cache.v6_3;

import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.telnovel.palmplay.ads_v6_8.AdsListLoadManageCache;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SoftHotNewRankCache {
    /**
     * Used only when the response carries no positive pageSum: a page with fewer items than this
     * marks the list as finished.
     */
    public static final int MAX_PAGE_SIZE = 24;
    /**
     * 包含所有映射关系的数据集
     */
    private LruCache<String, TagItemList<AppInfo>> pageCache;
    /**
     * Shared descriptor handed to the ads proxy with every onPageAdded call; the constructor sets
     * its cus_detailType to 13.
     */
    private AppInfo pageAppInfo = new AppInfo();
    private static String cacheKeyPrefix = "SoftHotNewRankCache";
    private static String offlineCacheKeyPrefix = cacheKeyPrefix + "_Offline";

    private static SoftHotNewRankCache instance;
    private static byte[] lock = new byte[0];

    private SoftHotNewRankCache() {
        // LruCache counts each entry as 1 by default, so at most four navigation/tab/mode entries
        // are kept and the least recently used one is evicted.
        pageCache = new LruCache<String, TagItemList<AppInfo>>(4);
        pageAppInfo.cus_detailType = 13;
    }

    public static SoftHotNewRankCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SoftHotNewRankCache();
                }
            }
        }

        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * 获取广告列表
     */
    public List<BannerModel> getAdInfoList(String navigationId, String tabId , boolean isOffline) {
        if (pageCache != null) {
            TagItemList<AppInfo> mapInfo = pageCache.get(getCacheKey(navigationId ,tabId, isOffline));
            if (mapInfo != null && mapInfo.adList != null) {
                return mapInfo.adList;
            }
        }
        return null;
    }

    /**
     * 获取应用列表
     */
    public List<AppInfo> getAppInfoList(String navigationId,String tabId, boolean isOffline) {
        if (pageCache != null) {
            TagItemList<AppInfo> mapInfo = pageCache.get(getCacheKey(navigationId,tabId, isOffline));
            if (mapInfo != null && mapInfo.itemList != null) {
                return mapInfo.itemList;
            }
        }
        return null;
    }

    public String getCacheKey(String navigationId,String tabId, boolean isOffline) {
        // Empty or null ids become "", so navigationId "n1", tabId "t2", offline true gives
        // "SoftHotNewRankCache_Offlinen1t2".
        StringBuilder cacheKey = new StringBuilder().append(!isOffline ? cacheKeyPrefix : offlineCacheKeyPrefix);
        if (TextUtils.isEmpty(navigationId)) {
            navigationId = "";
        }
        if (TextUtils.isEmpty(tabId)) {
            tabId = "";
        }
        cacheKey.append(navigationId).append(tabId);
        return cacheKey.toString();
    }

    /**
     * 当前页码
     */
    public int getPageIndex(String navigationId,String tabId, boolean isOffline) {
        if (pageCache != null) {
            TagItemList<AppInfo> mapInfo = pageCache.get(getCacheKey(navigationId,tabId, isOffline));
            if (mapInfo != null) {
                // The stored value is one past the last page received, so it is the page to
                // request next; 0 means nothing is cached for the key.
                return mapInfo.pageIndex;
            }
        }
        return 0;
    }

    public void initCache(JsonElement jsonElement, String navigationId,String tabId, int pageIndex, boolean isOffline) {
        if (null == jsonElement || !jsonElement.isJsonObject() || TextUtils.isEmpty(tabId)) {
            return;
        }

        TagItemList<AppInfo> data = null;
        try {
            JsonObject jsonArrayObject = (JsonObject) jsonElement;
            Gson gson = new Gson();
            Type showListType = new TypeToken<TagItemList<AppInfo>>() {
            }
                    .getType();
            // Any parse error leaves data null, and then only the finally block and the trailing
            // ads callback take effect.
            data = gson.fromJson(jsonArrayObject, showListType);
        } catch (Exception e) {
            Log.w("SoftHotNewRankCache", "initCache parse failed", e);
        } finally {
            // Runs even when parsing fails, so a page-0 request always drops the old entry and
            // refreshes the ads proxy, whether or not new data arrived.
            if (pageIndex == 0) {
                if (pageCache.get(getCacheKey(navigationId,tabId, isOffline)) != null) {
                    pageCache.remove(getCacheKey(navigationId,tabId, isOffline));
                }
                AdsLoadListProxy adsListProxy = AdsListLoadManageCache.getInstance()
                        .getAdsLoadListProxy(navigationId,tabId);
                if (null != adsListProxy) {
                    adsListProxy.refresh();
                }
            }
        }
        if (data != null && data.itemList != null) {
            TagItemList<AppInfo> mapInfo = pageCache.get(getCacheKey(navigationId,tabId, isOffline));
            // Numbering continues from the cached list: if its last positioned item has
            // hotPosition 24, a new page of three items gets 25, 26 and 27.
            int position = 0;
            if (mapInfo != null && mapInfo.itemList != null) {
                // walks back from the last item until one with a positive hot position is found
                for (int i = mapInfo.itemList.size() - 1; i >= 0; i--) {
                    AppInfo appInfo = mapInfo.itemList.get(i);
                    if (appInfo != null && appInfo.hotPosition > 0) {
                        position = appInfo.hotPosition;
                        break;
                    }
                }
            }

            if (data != null && data.itemList != null) {
                for (AppInfo appInfo : data.itemList) {
                    position++;
                    appInfo.hotPosition = position;
                }
            }

            if (mapInfo == null) {
                mapInfo = new TagItemList<AppInfo>();
            }
            // The entry is stored before it is filled in; the later addAllAd and addAll calls
            // change this same object, so the cache sees them.
            pageCache.put(getCacheKey(navigationId,tabId, isOffline), mapInfo);
            if (data.adList != null && data.adList.size() > 0) {
                mapInfo.addAllAd(data);
            }

            int itemSize = data.itemList.size();
            if (itemSize > 0) {
                // Example: a response with pageIndex 2 stores 3. An empty page leaves the stored
                // index and list unchanged.
                mapInfo.pageIndex = data.pageIndex + 1;
                mapInfo.addAll(data);
            }
            // With pageSum 3, a stored pageIndex of 3 sets isPageLast to true. With no pageSum, a
            // full page of 24 items or more leaves the flag as it was.
            if (data.pageSum > 0) {
                mapInfo.isPageLast = mapInfo.pageIndex >= data.pageSum;
            } else if (itemSize < SoftHotNewRankCache.MAX_PAGE_SIZE) {
                mapInfo.isPageLast = true;
            }
        }

        // Called even when parsing failed or the page was empty; the proxy then receives whatever
        // list is cached, or null if there is none.
        AdsLoadListProxy adsListProxy = AdsListLoadManageCache.getInstance().getAdsLoadListProxy(navigationId,tabId);
        if (null != adsListProxy) {
            adsListProxy.onPageAdded(getAppInfoList(navigationId,tabId, isOffline), pageAppInfo);
        }
    }

    /**
     * 本次请求已经是最后一页
     */
    public boolean isPageLast(String navigationId,String tabId, boolean isOffline) {
        if (pageCache != null) {
            TagItemList<AppInfo> mapInfo = pageCache.get(getCacheKey(navigationId,tabId, isOffline));
            if (mapInfo != null) {
                return mapInfo.isPageLast;
            }
        }
        return false;
    }
}
