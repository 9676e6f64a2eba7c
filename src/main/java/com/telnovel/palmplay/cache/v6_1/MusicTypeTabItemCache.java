/*
 * Keeps one merged MusicTypeTabItem for each tab and category pair in a process-wide map, built
 * page by page from server JSON, and mirrors the first page to a file so it can be restored later.
 * initPageCaches fills the map. On page 0 it drops the old entry and, unless the data came from
 * disk, saves the raw JSON. Every page that has items then adds its banners, singers and songs to
 * the entry and advances the paging state. loadFromCache sends the file back through
 * initPageCaches with isNative set, and readers look the entry up by the same key.
 */
package com.telnovel.palmplay.cache.v6_1;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.v6_1.MusicTypeTabItem;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MusicTypeTabItemCache implements LocalCache {
    /**
     * Page length assumed when the server sends no pageSum; a shorter song list then marks the
     * last page.
     */
    public static final int MAX_PAGE_SIZE = 24;
    /**
     * The separate online and offline prefixes keep offline entries and files apart from online
     * ones.
     */
    private static String onlineKeyPrefix = "MUSIC_TYPE_TABS_ITEM_CACHE_";
    private static String offlineKeyPrefix = "OFFLINE_MUSIC_TYPE_TABS_ITEM_CACHE_";
    private static MusicTypeTabItemCache instance = new MusicTypeTabItemCache();
    /**
     * Keyed by getCacheKey; an empty key is never stored, because initPageCaches returns before
     * storing when either id is empty.
     */
    private HashMap<String, MusicTypeTabItem> itemMap = new HashMap<>();
    private MusicTypeTabItemCache() {
    }

    public static MusicTypeTabItemCache getInstance() {
        return instance;
    }

    /**
     * Serves as both map key and file name, joining the prefix and the two ids, e.g.
     * ("5","12",true) gives OFFLINE_MUSIC_TYPE_TABS_ITEM_CACHE_512; either id empty gives an empty
     * string.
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
        // Expects tabId, categoryId, pageIndex, isOffline; position 2 is neither checked nor used
        // here, so every page of a tab maps to one file. Returns null when the array holds fewer
        // than four values or a type does not match.
        if (params == null || params.length <= 3 || params[0] == null || !(params[0] instanceof String)
                || params[1] == null || !(params[1] instanceof String)
                || params[3] == null || !(params[3] instanceof Boolean)) {
            return null;
        }
        return getCacheKey((String) params[0], (String) params[1], (Boolean) params[3]);
    }

    public MusicTypeTabItem getMusicTabItem(String tabId, String categoryId, boolean isOffline) {
        if (TextUtils.isEmpty(tabId) || TextUtils.isEmpty(categoryId)) {
            return null;
        }
        // The scan finds the same entry a direct get of the computed key would; null when nothing
        // is cached.
        Set<String> keySet = itemMap.keySet();
        if (keySet.isEmpty()) {
            return null;
        }
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key) || !key.equals(getCacheKey(tabId, categoryId, isOffline))) {
                continue;
            }
            return itemMap.get(key);
        }
        return null;
    }

    public int getPageIndex(String tabId, String categoryId, boolean isOffline) {
        if (instance != null) {
            // Returns the next page number stored by initPageCaches (server index plus one), or 0
            // when no entry exists for the key.
            MusicTypeTabItem musicTypeTabItem = itemMap.get(getCacheKey(tabId, categoryId, isOffline));
            if (musicTypeTabItem != null) {
                return musicTypeTabItem.pageIndex;
            }
        }
        return 0;
    }

    public void initPageCaches(JsonElement jsonElement, String tabId, String categoryId, int pageIndex, boolean isNative, boolean isOffline) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            if (TextUtils.isEmpty(tabId) || TextUtils.isEmpty(categoryId)) {
                return;
            }
            MusicTypeTabItem item;
            try {
                Type type = new TypeToken<MusicTypeTabItem>() {
                }.getType();
                Gson gson = new Gson();
                item = gson.fromJson(jsonElement, type);
            } catch (Exception e) {
                // A parse failure logs and returns before the page-0 reset, so the existing entry
                // and file stay as they were.
                LogUtils.e(e);
                return;
            }
            if (item != null) {
                // Page 0 starts a fresh list: the old entry is dropped so later pages build a new
                // one, and only this page is written to disk, keyed by tabId, categoryId and
                // isOffline.
                if (pageIndex == 0) {
                    if (itemMap.get(getCacheKey(tabId, categoryId, isOffline)) != null) {
                        itemMap.remove(getCacheKey(tabId, categoryId, isOffline));
                    }
                    if (!isNative)
                        saveToCache(jsonElement.toString(), tabId, categoryId, pageIndex, isOffline);
                }
            }
            // If isNullItemList reports true, the page adds nothing to the map, although on page 0
            // the old entry has already been removed.
            if (item != null && !item.isNullItemList()) {
                MusicTypeTabItem cacheItem = itemMap.get(getCacheKey(tabId, categoryId, isOffline));
                if (cacheItem == null) {
                    cacheItem = new MusicTypeTabItem();
                }
                // Reuses the entry built from earlier pages or stores a new one; putting an
                // existing entry again maps the key to the same object.
                itemMap.put(getCacheKey(tabId, categoryId, isOffline), cacheItem);
                if (item.bannerList != null && item.bannerList.size() > 0) {
                    cacheItem.addAllAd(item);
                }
                cacheItem.addAllSinger(item);
                int songListSize = item.itemList.size();
                if (songListSize > 0) {
                    // Stores the server's page index plus one as the next page to fetch, e.g.
                    // server page 2 gives 3; a page with no songs leaves the index unchanged.
                    cacheItem.pageIndex = item.pageIndex + 1;
                    cacheItem.addAllMusic(item);
                }
                // With pageSum known, the list ends once the next index reaches it: pageIndex 3
                // with pageSum 3 gives true. Without pageSum, fewer than 24 songs ends the list,
                // and 24 or more leaves isPageLast as it was.
                if (item.pageSum > 0) {
                    cacheItem.pageSum = item.pageSum;
                    cacheItem.isPageLast = cacheItem.pageIndex >= item.pageSum;
                } else {
                    if (songListSize < MAX_PAGE_SIZE) {
                        cacheItem.isPageLast = true;
                    }
                }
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
        // params[2] must be an Integer here even though getFileName ignores it. isNative true
        // stops initPageCaches from writing the same JSON back, and a page index of 0 rebuilds the
        // entry from the file.
        if (jsonElement != null && params != null && params.length > 3 && params[0] != null && params[0] instanceof String
                && params[1] != null && params[1] instanceof String
                && params[2] != null && params[2] instanceof Integer
                && params[3] != null && params[3] instanceof Boolean) {
            initPageCaches(jsonElement, (String) params[0], (String) params[1], (Integer) params[2], true, (Boolean) params[3]);
        }
    }

    public void removeMusicTabItem(String tabId, String categoryId, boolean isOffline) {
        if (TextUtils.isEmpty(tabId) || TextUtils.isEmpty(categoryId)) {
            return;
        }
        itemMap.remove(getCacheKey(tabId, categoryId, isOffline));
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
