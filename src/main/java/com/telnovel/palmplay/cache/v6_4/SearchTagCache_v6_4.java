/*
 * Accumulates paged search-rank results per action, detail type and online or offline mode, and
 * can persist and reload the first page as a JSON file. initPageCaches picks the item class from
 * the detail type, resets the key's state on page 0, and merges each parsed page into the cached
 * TagItemList. It also indexes every item by lower-cased name in a parallel filter map under the
 * same key. Page 0 responses from the network are written to a file named by the same key.
 * loadFromCache replays that file through initPageCaches with isLocalCache set, so it is not
 * written back.
 */
package com.telnovel.palmplay.cache.v6_4;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.model.v6_1.BookItme;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SearchTagCache_v6_4 implements LocalCache {
    /**
     * A page with fewer items than this marks the cached list as finished.
     */
    public static final int MAX_PAGE_SIZE = 24;
    /**
     * 包含所有映射关系的数据集
     */
    private HashMap<String, TagItemList<? extends CommonInfo>> tagItemListCache;
    /**
     * 包含部分映射关系的数据集，用以过滤重复数据
     */
    private HashMap<String, HashMap<String, Object>> subMapFilterCache;
    private static String onlineKeyPrefix = NetworkActions.ACTION_SEARCH_PAGE_RANK;
    private static String offlineKeyPrefix = onlineKeyPrefix + ".offline";

    private static SearchTagCache_v6_4 instance;
    private static byte[] lock = new byte[0];

    private SearchTagCache_v6_4() {
        // Accumulated pages per cache key; entries are removed only by a page-0 request or
        // releaseAndClear.
        tagItemListCache = new HashMap<String, TagItemList<? extends CommonInfo>>();
        // Per cache key, maps each item's lower-cased name to the item, so callers can detect
        // duplicates across pages.
        subMapFilterCache = new HashMap<String, HashMap<String, Object>>();
    }

    public static SearchTagCache_v6_4 getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SearchTagCache_v6_4();
                }
            }
        }
        return instance;
    }

    public void clearMapFilter() {
        if (subMapFilterCache != null) {
            subMapFilterCache.clear();
        }
    }

    public String getCacheKey(String acTion, int detailType, boolean isOffline) {

        String cacheKey = "";

        if (!TextUtils.isEmpty(acTion)) {

            StringBuilder key = new StringBuilder();

            key.append(!isOffline ? onlineKeyPrefix : offlineKeyPrefix);
            key.append(acTion);
            key.append(detailType);
            cacheKey = key.toString();
        }
        return cacheKey;
    }

    @Override
    public String getFileName(Object... objects) {
        // Expects (action String, detailType Integer, page index, isOffline Boolean). Index 2 is
        // not used here, so every page of a key maps to the same file name; null is returned when
        // the arguments do not fit.
        String fileName = null;
        if (objects != null && objects.length > 3) {
            Object object1 = objects[0];
            Object object2 = objects[1];
            Object object4 = objects[3];
            if (object1 != null && object1 instanceof String && object2 != null && object2 instanceof Integer && object4 != null && object4 instanceof Boolean) {
                fileName = getCacheKey((String) object1, (Integer) object2, (Boolean) object4);
            }
        }

        return fileName;
    }

    public int getPageIndex(String acTion, int detailType, boolean isOffline) {
        if (tagItemListCache != null) {
            TagItemList<?> mapInfo = tagItemListCache.get(getCacheKey(acTion, detailType, isOffline));
            // One past the last page received, i.e. the next page to request; 0 when nothing is
            // cached.
            if (mapInfo != null) {
                return mapInfo.pageIndex;
            }
        }
        return 0;
    }

    public HashMap<String, Object> getSubMapFilter(String acTion, int detailType, boolean isOffline) {
        // Null until a page with a non-null item list has been cached for the key.
        return subMapFilterCache.get(getCacheKey(acTion, detailType, isOffline));
    }

    public <T extends CommonInfo> TagItemList<T> getTagItemList(String acTion, int detailType, boolean isOffline) {
        if (tagItemListCache != null) {
            try {
                // The cast is unchecked; T must match the item class initPageCaches chose for
                // detailType (AppInfo, VideoItem, MusicSong or BookItme).
                return (TagItemList<T>) tagItemListCache.get(getCacheKey(acTion, detailType, isOffline));
            } catch (Exception ex) {
                LogUtils.e(ex);
            }
        }
        return null;
    }

    public void initPageCaches(JsonElement jsonElement, String acTion, int detailType, int pageIndex, boolean isOffline, boolean isLocalCache) {
        if (null == jsonElement || !jsonElement.isJsonObject() || TextUtils.isEmpty(acTion)) {
            return;
        }

        TagItemList<? extends CommonInfo> tagItemList = null;
        try {
            JsonObject jsonArrayObject = (JsonObject) jsonElement;

            // App types parse as AppInfo, 3 as VideoItem, 2 as MusicSong and 11 as BookItme; any
            // other type leaves tagItemList null.
            if (DetailType.isApp(detailType)) {
                Gson gson = new Gson();
                Type showListType = new TypeToken<TagItemList<AppInfo>>() {
                }
                        .getType();
                tagItemList = gson.fromJson(jsonArrayObject, showListType);
            } else if (detailType == 3) {
                Gson gson = new Gson();
                Type showListType = new TypeToken<TagItemList<VideoItem>>() {
                }
                        .getType();
                tagItemList = gson.fromJson(jsonArrayObject, showListType);
            } else if (detailType == 2) {
                Gson gson = new Gson();
                Type showListType = new TypeToken<TagItemList<MusicSong>>() {
                }
                        .getType();
                tagItemList = gson.fromJson(jsonArrayObject, showListType);
            } else if (detailType == 11) {
                Gson gson = new Gson();
                Type showListType = new TypeToken<TagItemList<BookItme>>() {
                }
                        .getType();
                tagItemList = gson.fromJson(jsonArrayObject, showListType);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            // Runs even after a parse failure or an unknown detail type, so page 0 always clears
            // both maps for the key before anything new is stored.
            String cacheKey = getCacheKey(acTion, detailType, isOffline);
            if (pageIndex == 0) {
                tagItemListCache.remove(cacheKey);
                subMapFilterCache.remove(cacheKey);
            }
            if (tagItemList != null && tagItemList.itemList != null) {
                // Only a fresh page 0 from the network is persisted; pages replayed from the file
                // pass isLocalCache true and are not saved again.
                if (pageIndex == 0 && !isLocalCache) {
                    saveToCache(jsonElement.toString(), acTion, detailType, pageIndex, isOffline);
                }
                HashMap<String, Object> tempMapData = subMapFilterCache.get(cacheKey);
                if (tempMapData == null) {
                    tempMapData = new HashMap<String, Object>();
                    subMapFilterCache.put(cacheKey, tempMapData);
                }
                // Names that differ only in case share one filter entry, and the later item
                // replaces the earlier.
                int size = tagItemList.itemList.size();
                int i = 0;
                for (i = 0; i < size; i++) {
                    CommonInfo commonInfo = tagItemList.itemList.get(i);
                    if (commonInfo != null && !TextUtils.isEmpty(commonInfo.name)) {
                        tempMapData.put(commonInfo.name.toLowerCase(), commonInfo);
                    }
                }

                TagItemList tempTagItemList = tagItemListCache.get(cacheKey);
                // On page 0 the parsed list itself becomes the cached entry. addAll runs only when
                // the cached entry is another list, so no page is added twice.
                if (tempTagItemList == null || pageIndex == 0) {
                    tempTagItemList = tagItemList;
                    tagItemListCache.put(cacheKey, tagItemList);
                }
                // Example: a parsed page with pageIndex 1 sets the cached pageIndex to 2. An empty
                // page changes neither the index nor the list.
                if (size > 0) {
                    tempTagItemList.pageIndex = tagItemList.pageIndex + 1;
                    if (tempTagItemList != tagItemList) {
                        tempTagItemList.addAll(tagItemList);
                    }
                }
                // Only ever set to true here; a full page of 24 or more leaves the flag as the
                // cached entry already had it.
                if (size < SearchTagCache_v6_4.MAX_PAGE_SIZE) {
                    tempTagItemList.isPageLast = true;
                }
            }
        }
    }

    /**
     * 本次请求已经是最后一页
     */
    public boolean isPageLast(String actionName, int detailType, boolean isOffline) {
        if (tagItemListCache != null) {
            TagItemList<?> mapInfo = tagItemListCache.get(getCacheKey(actionName, detailType, isOffline));
            if (mapInfo != null) {
                return mapInfo.isPageLast;
            }
        }
        return false;
    }

    @Override
    public void loadFromCache(Object... objects) {
        // Nothing happens when the arguments do not form a file name or the file yields no JSON.
        String fileName = getFileName(objects);
        if (!TextUtils.isEmpty(fileName)) {
            JsonElement jsonElement = FilePathManager.fileToJson(fileName);
            if (jsonElement != null) {
                if (objects != null && objects.length > 3) {
                    Object object1 = objects[0];
                    Object object2 = objects[1];
                    Object object3 = objects[2];
                    Object object4 = objects[3];
                    if (object1 != null && object1 instanceof String && object2 != null && object2 instanceof Integer && object4 != null && object4 instanceof Boolean) {
                        // objects[2] supplies the page index; the true flag stops initPageCaches
                        // from saving the data it just read.
                        initPageCaches(jsonElement, (String) object1, (Integer) object2, (Integer) object3, (Boolean) object4, true);
                    }
                }
            }
        }
    }

    public void releaseAndClear() {
        // The next getInstance call creates an empty instance.
        tagItemListCache.clear();
        clearMapFilter();
        instance = null;
    }

    @Override
    public void saveToCache(String data, Object... objects) {
        // Writes the raw JSON text under the key-based file name, so loadFromCache with the same
        // arguments reads it back.
        String fileName = getFileName(objects);
        if (fileName != null) {
            FilePathManager.jsonToFile(data, fileName);
        }
    }

}
