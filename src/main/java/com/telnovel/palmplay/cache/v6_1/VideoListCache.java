/*
 * Holds the merged video list for each tab, category, subcategory and optional recommend id in a
 * small shared LRU cache, built page by page from server JSON. initCache parses a page and either
 * stores it as a new entry or appends its videos to the existing one, updating the next page index
 * and the last-page flag. Page 0 first drops the old entry, so a refresh starts over. The getters
 * read ads, videos, subtabs, page index and the last-page flag from that entry, returning null, 0
 * or false when it is absent or evicted.
 */
package com.telnovel.palmplay.cache.v6_1;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.palmplay.model.v6_1.VideoListItem;
import com.telnovel.palmplay.model.v6_1.VideoTagItem;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class VideoListCache {
	/**
	 * A page with fewer items than this is taken as the last one.
	 */
	public static final int MAX_PAGE_SIZE = 24;
    private static VideoListCache inStance;
    private static final String videoListAction = NetworkActions.ACTION_VIDEO_LIST;
    private static byte[] instanceLock = new byte[0];
    private LruCache<String, VideoListItem> listCache;
    private VideoListCache() {
        // Only eight lists are kept; an evicted list reads the same as one never loaded.
        listCache = new LruCache<>(8);
    }
    public static VideoListCache getInstance() {
        if (inStance == null) {
            synchronized (instanceLock) {
                if (inStance == null) {
                    inStance = new VideoListCache();
                }
            }
        }
        return inStance;
    }
    public List<BannerModel> getAdInfoList(String tabId, String categoryId, String subCategoryId, String recommendId,
            boolean isOffline) {
        if (listCache != null) {
            VideoListItem listItem = listCache.get(getCacheKey(tabId, categoryId, subCategoryId, recommendId, isOffline));
            if (listItem != null && listItem.adList != null) {
                return listItem.adList;
            }
        }
        return null;
    }

    public String getCacheKey(String tabId, String categoryId, String subCategoryId, String recommendId, boolean isOffline) {
        String cacheKey = "";
        // Any of the first three ids empty gives an empty key, which initCache never stores.
        if (!TextUtils.isEmpty(tabId) && !TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(subCategoryId)) {
            // A missing recommendId adds nothing, so the plain list and calls passing an empty
            // recommendId share one entry.
            String itemId = TextUtils.isEmpty(recommendId) ? "" : recommendId;
            cacheKey = videoListAction + tabId + categoryId + subCategoryId + itemId;
        }
        return cacheKey;
    }

    public int getPageIndex(String tabId, String categoryId, String subCategoryId, String recommendId, boolean isOffline) {
        if (listCache != null) {
            VideoListItem listItem = listCache.get(getCacheKey(tabId, categoryId, subCategoryId, recommendId, isOffline));
            if (listItem != null) {
                return listItem.pageIndex;
            }
        }
        return 0;
    }

    public List<VideoItem> getVideoItemList(String tabId, String categoryId, String subCategoryId, String recommendId,
            boolean isOffline) {
        if (listCache != null) {
            VideoListItem listItem = listCache.get(getCacheKey(tabId, categoryId, subCategoryId, recommendId, isOffline));
            if (listItem != null && listItem.itemList != null) {
                return listItem.itemList;
            }
        }
        return null;
    }

    public List<VideoTagItem> getVideoSubTabItem(String tabId, String categoryId, String subCategoryId, boolean isOffline) {
        if (listCache != null) {
            // Always reads the entry stored without a recommend id, whatever recommendId the other
            // calls use.
            VideoListItem listItem = listCache.get(getCacheKey(tabId, categoryId, subCategoryId, "", isOffline));
            if (listItem != null && listItem.subCategoryList != null) {
                return listItem.subCategoryList;
            }
        }
        return null;
    }

    public void initCache(JsonElement jsonElement, String tabId, String categoryId, String subCategoryId, String recommendId,
            int pageIndex, boolean isOffline) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            if (TextUtils.isEmpty(tabId) || TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(subCategoryId)) {
                return;
            }
            VideoListItem item = null;
            try {
                JsonObject jsonObject = (JsonObject) jsonElement;
                Type type = new TypeToken<VideoListItem>() {
                }.getType();
                Gson gson = new Gson();
                item = gson.fromJson(jsonObject, type);
            } catch (Exception e) {
                // A parse failure is only logged: item stays null and nothing is merged, but the
                // finally block still runs.
                LogUtils.e(e);
            } finally {
                // Runs whether or not parsing succeeded, so a page-0 call always discards the
                // cached list.
                if (pageIndex == 0 && listCache.get(getCacheKey(tabId, categoryId, subCategoryId, recommendId, isOffline)) != null) {
                    listCache.remove(getCacheKey(tabId, categoryId, subCategoryId, recommendId, isOffline));
                }
            }
            if (item != null) {
                // Turns the server index into the next page to request, e.g. server page 0 with 24
                // videos gives pageIndex 1 and isPageLast false, while 10 videos give isPageLast
                // true.
                item.pageIndex = item.pageIndex + 1;
                item.isPageLast = item.getItemListSize() < MAX_PAGE_SIZE;
                VideoListItem cacheItem = listCache.get(getCacheKey(tabId, categoryId, subCategoryId, recommendId, isOffline));
                if (cacheItem == null) {
                    // With no entry, the parsed page object itself becomes the cached entry.
                    listCache.put(getCacheKey(tabId, categoryId, subCategoryId, recommendId, isOffline), item);
                } else {
                    if (pageIndex == 0)
                        cacheItem.adList = item.adList;
                    // Adopts the new list when isNullItemList reports the cached one as empty;
                    // otherwise appends, unless isNullSizeItemList reports the new page as empty.
                    if (cacheItem.isNullItemList()) {
                        cacheItem.itemList = item.itemList;
                    } else if (!item.isNullSizeItemList()) {
                        cacheItem.itemList.addAll(item.itemList);
                    }
                    if (pageIndex == 0)
                        cacheItem.subCategoryList = item.subCategoryList;
                    // The entry's paging state always follows the latest page merged.
                    cacheItem.pageIndex = item.pageIndex;
                    cacheItem.isPageLast = item.isPageLast;
                }
            }
        }
    }

    public boolean isPageLast(String tabId, String categoryId, String subCategoryId, String recommendId, boolean isOffline) {
        if (listCache != null) {
            VideoListItem listItem = listCache.get(getCacheKey(tabId, categoryId, subCategoryId, recommendId, isOffline));
            if (listItem != null) {
                return listItem.isPageLast;
            }
        }
        return false;
    }
}
