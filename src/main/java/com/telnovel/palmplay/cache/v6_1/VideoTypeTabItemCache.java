/*
 * Keeps one merged VideoTypeTabItem of subcategory lists and banners for each module action and
 * category in a shared map, built page by page from server JSON, and saves the raw first page to
 * one file per key. initPageCaches parses a page and, on page 0, resets the entry and writes the
 * file. It then appends categories and banners and updates the paging state. loadFromCache feeds
 * the file back in as page 0 with isNative set, so it is not saved again. getVideoCategoryListInfo
 * searches the merged entry for one subcategory by id.
 */
package com.telnovel.palmplay.cache.v6_1;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.v6_1.VideoCategoryListInfo;
import com.telnovel.palmplay.model.v6_1.VideoTypeTabItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class VideoTypeTabItemCache implements LocalCache {
    /**
     * Applies only when the server sends no pageSum: a page with fewer categories than this ends
     * the list.
     */
    public static final int MAX_PAGE_SIZE = 24;
    private static String onlineKeyPrefix = "VIDEO_TYPE_TABS_ITEM_CACHE_";
    private static String offlineKeyPrefix = "OFFLINE_VIDEO_TYPE_TABS_ITEM_CACHE_";
    private static VideoTypeTabItemCache instance = new VideoTypeTabItemCache();
    /**
     * Keyed by getCacheKey; initPageCaches only stores keys built from two non-empty ids.
     */
    private HashMap<String, VideoTypeTabItem> itemMap = new HashMap<>();
    private VideoTypeTabItemCache() {
    }

    public static VideoTypeTabItemCache getInstance() {
        return instance;
    }

    /**
     * Joins the online or offline prefix with the two ids, e.g. ("a","7",false) gives
     * VIDEO_TYPE_TABS_ITEM_CACHE_a7. Either id empty gives an empty key, and callers pass
     * moduleAction and categoryId as the two ids.
     */
    public String getCacheKey(String categoryId, String subCategoryId, boolean isOffline) {
        String key = "";
        if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(subCategoryId)) {
            key = (isOffline ? offlineKeyPrefix : onlineKeyPrefix) + categoryId + subCategoryId;
        }
        return key;
    }

    @Override
    public String getFileName(Object... params) {
        // Expects moduleAction, categoryId, isOffline with no page index, so one file per key
        // holds the saved first page. Returns null when the array is shorter or a type differs.
        if (params == null || params.length <= 2 || params[0] == null || !(params[0] instanceof String)
                || params[1] == null || !(params[1] instanceof String)
                || params[2] == null || !(params[2] instanceof Boolean)) {
            return null;
        }
        return getCacheKey((String) params[0], (String) params[1], (Boolean) params[2]);
    }

    /**
     * The parameters fill the same two key slots that moduleAction and categoryId fill elsewhere;
     * returns 0 when nothing is cached.
     */
    public int getPageIndex(String categoryId, String subCategoryId, boolean isOffline) {
        if (itemMap != null) {
            VideoTypeTabItem videoTypeTabItem = itemMap.get(getCacheKey(categoryId, subCategoryId, isOffline));
            if (videoTypeTabItem != null) {
                return videoTypeTabItem.pageIndex;
            }
        }
        return 0;
    }

    public VideoCategoryListInfo getVideoCategoryListInfo(String moduleAction, String categoryId, String subCategoryId,
                                                          boolean isOffline) {
        if (!TextUtils.isEmpty(moduleAction) && !TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(subCategoryId)) {
            // Finds the merged entry for moduleAction and categoryId, then returns the first
            // category whose categoryID equals subCategoryId, skipping null entries and empty ids.
            final VideoTypeTabItem categoryItem = getVideoTypeTabItem(moduleAction, categoryId, isOffline);
            if (categoryItem != null && !categoryItem.isNullList()) {
                for (VideoCategoryListInfo categoryInfo : categoryItem.categoryList) {
                    if (categoryInfo != null && !TextUtils.isEmpty(categoryInfo.categoryID)) {
                        if (categoryInfo.categoryID.equals(subCategoryId)) {
                            return categoryInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    public VideoTypeTabItem getVideoTypeTabItem(String moduleAction, String categoryId, boolean isOffline) {
        if (TextUtils.isEmpty(moduleAction) || TextUtils.isEmpty(categoryId)) {
            return null;
        }
        Set<String> keySet = itemMap.keySet();
        if (keySet.isEmpty()) {
            return null;
        }
        final Iterator<String> iterator = keySet.iterator();
        // The scan finds the same entry a direct lookup of the computed key would.
        while (iterator.hasNext()) {
            final String key = iterator.next();
            if (TextUtils.isEmpty(key) || !key.equals(getCacheKey(moduleAction, categoryId, isOffline))) {
                continue;
            }
            return itemMap.get(key);
        }
        return null;
    }

    public void initPageCaches(JsonElement jsonElement, String moduleAction, String categoryId, int pageIndex, boolean isNative, boolean isOffline) {
        if (jsonElement == null || !jsonElement.isJsonObject() || TextUtils.isEmpty(moduleAction) || TextUtils.isEmpty(categoryId)) {
            return;
        }

        VideoTypeTabItem itemInfo = null;
        try {
            JsonObject jsonObject = (JsonObject) jsonElement;
            new TypeToken<VideoTypeTabItem>() {
            }.getType();
            Gson gson = new Gson();
            // Any parse exception is swallowed and leaves itemInfo null.
            itemInfo = gson.fromJson(jsonObject, VideoTypeTabItem.class);
        } catch (Exception e) {
            // a parse failure leaves itemInfo null
        } finally {
            // Runs even when parsing failed: page 0 always drops the entry and, unless the data
            // was loaded from disk, writes the raw JSON.
            if (pageIndex == 0) {
                if (itemMap.get(getCacheKey(moduleAction, categoryId, isOffline)) != null) {
                    itemMap.remove(getCacheKey(moduleAction, categoryId, isOffline));
                }
                if (!isNative)
                    saveToCache(jsonElement.toString(), moduleAction, categoryId, isOffline);
            }
        }
        // Nothing is merged when the page did not parse or isNullList reports no categories.
        if (itemInfo == null || itemInfo.isNullList()) {
            return;
        }
        VideoTypeTabItem cacheItem = itemMap.get(getCacheKey(moduleAction, categoryId, isOffline));
        if (cacheItem == null) {
            cacheItem = new VideoTypeTabItem();
        }
        itemMap.put(getCacheKey(moduleAction, categoryId, isOffline), cacheItem);
        if (itemInfo.bannerList != null && itemInfo.bannerList.size() > 0) {
            cacheItem.addAllAd(itemInfo);
        }
        int categoryListSize = itemInfo.categoryList.size();
        if (categoryListSize > 0) {
            // The next page to fetch is the server index plus one, e.g. server page 1 gives 2; a
            // page with no categories keeps the old index.
            cacheItem.pageIndex = itemInfo.pageIndex + 1;
            cacheItem.addAll(itemInfo);
        }
        // e.g. pageIndex 2 with pageSum 2 gives isPageLast true. Without pageSum, fewer than 24
        // categories ends the list, and 24 or more leaves the flag as it was.
        if (itemInfo.pageSum > 0) {
            cacheItem.isPageLast = cacheItem.pageIndex >= itemInfo.pageSum;
        } else {
            if (categoryListSize < MAX_PAGE_SIZE) {
                cacheItem.isPageLast = true;
            }
        }
    }

    @Override
    public void loadFromCache(Object... params) {
        String fileName = getFileName(params);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        JsonElement jsonElement = FilePathManager.fileToJson(fileName);
        if (jsonElement != null && params != null && params.length > 2
                && params[0] != null && params[0] instanceof String
                && params[1] != null && params[1] instanceof String
                && params[2] != null && params[2] instanceof Boolean) {
            // Always restored as page 0, so the in-memory entry is dropped and rebuilt from the
            // file.
            initPageCaches(jsonElement, (String) params[0], (String) params[1], 0, true, (Boolean) params[2]);
        }
    }

    public void removeVideoTypeTabItem(String moduleAction, String categoryId, boolean isOffline) {
        if (TextUtils.isEmpty(moduleAction) || TextUtils.isEmpty(categoryId))
            return;
        itemMap.remove(getCacheKey(moduleAction, categoryId, isOffline));
    }

    @Override
    public void saveToCache(String json, Object... params) {
        String fileName = getFileName(params);
        if (fileName == null) {
            return;
        }
        FilePathManager.jsonToFile(json, fileName);
    }
}
