/*
 * Caches per-query lists of search tags, keyed by query, detail type and online or offline mode.
 * initCache turns a JSON array of strings into TagItem objects whose tagID and name are both the
 * string. getData reads a list back by the same key. saveToCache and loadFromCache persist and
 * restore the raw array in a file named by that key; nothing in this class calls saveToCache
 * itself.
 */
package com.telnovel.palmplay.cache.v6_4;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.cache.TagHintPageCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.palmplay.network.NetworkActions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchTagItemCache implements LocalCache {

    /**
     * Maps each cache key to its tag list; initCache refills an existing list in place instead of
     * replacing it.
     */
    private HashMap<String, List<TagItem>> tagItemsCache;
    private static final String tagPageCacheKeyPrefix = NetworkActions.ACTION_SEARCH_PAGE_TAG + "_TagPageCache";
    private static final String offlineKeyPrefix = tagPageCacheKeyPrefix + "_offline";

    private static SearchTagItemCache instance;

    private SearchTagItemCache() {
        tagItemsCache = new HashMap<String, List<TagItem>>();
    }

    public static SearchTagItemCache getInstance() {
        if (instance == null) {
            // The lock is the TagHintPageCache class object, not an object owned by this class.
            synchronized (TagHintPageCache.class) {
                if (instance == null) {
                    instance = new SearchTagItemCache();
                }
            }
        }
        return instance;
    }

    public String getCacheKey(String query, int detailTyp, boolean isOffline) {

        String cacheKey = "";

        if (!TextUtils.isEmpty(query)) {

            StringBuilder key = new StringBuilder();

            key.append(!isOffline ? tagPageCacheKeyPrefix : offlineKeyPrefix);
            // For example, query "game" with detailType 1 online gives tagPageCacheKeyPrefix +
            // "_game_1"; an empty query gives "".
            key.append("_").append(query).append("_").append(detailTyp);
            cacheKey = key.toString();
        }
        return cacheKey;
    }

    public List<TagItem> getData(String query, int detailTyp, boolean isOffline) {
        // Returns null when no tags were cached for the key; an empty query never matches, because
        // initCache refuses empty keys.
        List<TagItem> tagItems = tagItemsCache.get(getCacheKey(query, detailTyp, isOffline));

        return tagItems;
    }

    @Override
    public String getFileName(Object... objects) {
        String fileName = null;
        // Expects (query String, detailType Integer, isOffline Boolean); any other shape gives
        // null.
        if (objects != null && objects.length > 2) {
            Object object1 = objects[0];
            Object object2 = objects[1];
            Object object3 = objects[2];
            if (object1 != null && object1 instanceof String && object2 != null && object2 instanceof Integer && object3 != null && object3 instanceof Boolean) {
                fileName = getCacheKey((String) object1, (Integer) object2, (Boolean) object3);
            }
        }

        return fileName;
    }

    public void initCache(JsonArray jsonArray, String key, int detailType, boolean isOffline) {
        if (null == jsonArray || TextUtils.isEmpty(key)) {
            return;
        }

        Gson gson = new Gson();
        Type listType = new TypeToken<List<String>>() {
        }
                .getType();
        List<String> initTagItems = gson.fromJson(jsonArray, listType);

        // An empty array leaves any list already cached for the key unchanged rather than emptying
        // it.
        if (initTagItems != null && initTagItems.size() > 0) {
            String cacheKey = getCacheKey(key, detailType, isOffline);
            List<TagItem> tagItems = tagItemsCache.get(cacheKey);
            if (tagItems == null) {
                tagItems = new ArrayList<TagItem>();
                tagItemsCache.put(cacheKey, tagItems);
            } else {
                // Clearing the existing list, rather than storing a new one, means lists already
                // returned by getData see the new tags.
                tagItems.clear();
            }

            for (String tag : initTagItems) {
                TagItem tagItem = new TagItem();
                tagItem.tagID = tag;
                tagItem.name = tagItem.tagID;
                tagItems.add(tagItem);
            }
        }
    }

    @Override
    public void loadFromCache(Object... objects) {
        if (objects != null && objects.length > 2) {
            Object object1 = objects[0];
            Object object2 = objects[1];
            Object object3 = objects[2];
            if (object1 != null && object1 instanceof String && object2 != null && object2 instanceof Integer && object3 != null && object3 instanceof Boolean) {
                String fileName = getFileName(objects);
                if (fileName != null) {
                    // The file is expected to hold a JSON array, as written by saveToCache.
                    JsonArray jsonArray = (JsonArray) FilePathManager.fileToJson(fileName);
                    if (jsonArray != null) {
                        initCache(jsonArray, (String) object1, (Integer) object2, (Boolean) object3);
                    }
                }
            }
        }
    }

    public void releaseAndClear() {
        // The next getInstance call creates an empty instance.
        tagItemsCache.clear();
        instance = null;
    }

    @Override
    public void saveToCache(String data, Object... objects) {
        // Writes the given text under the key-based file name; arguments that do not form a name
        // are ignored.
        String fileName = getFileName(objects);
        if (fileName != null) {
            FilePathManager.jsonToFile(data, fileName);
        }
    }

}
