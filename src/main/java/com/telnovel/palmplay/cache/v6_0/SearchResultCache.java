/*
 * Holds paged search results in memory, one merged list per keyword and search type, in a
 * five-entry LruCache. initCache parses a JSON page into a TagItemList whose element type is
 * picked from the numeric type. It restarts the entry on page 0 and otherwise appends to it. The
 * getters rebuild the same key with getCacheKey and read the items or paging state. The instance
 * is created lazily by getInstance and discarded by resetInstance.
 */
package com.telnovel.palmplay.cache.v6_0;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.telnovel.palmplay.cache.DetailType;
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
import java.util.List;

/**
 * ***** 线程安全的单例模式-重新检查锁定 ******
 * *********************************************
 * ************* 搜索结果 缓存 ****************
 */
@SuppressWarnings("ALL")
public class SearchResultCache {
    /**
     * Full page size; any page with fewer items marks the results as finished.
     */
    public static final int MAX_PAGE_SIZE = 24;
    private static byte[] lock = new byte[0];
    private static SearchResultCache instance;
    private LruCache<String, TagItemList<? extends CommonInfo>> cache;

    private static String actionKey = NetworkActions.ACTION_KEY_SERACH_ACTIVITY;

    private SearchResultCache() {
        // Capacity counts entries, so at most five keyword and type pairs are kept, and the least
        // recently used one is evicted first.
        cache = new LruCache<String, TagItemList<? extends CommonInfo>>(5);
    }

    public static SearchResultCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new SearchResultCache();
            }
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new one with an empty cache; a caller
     * still holding the old instance keeps the old cache.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * 获取唯一的keyName
     * @param key 关键字
     * @param type 搜索类型
     * @return
     */
    public String getCacheKey(String key, int type) {
        StringBuffer sb = new StringBuffer();
        // Null and empty keywords both become "". Example: keyword "maps" with type 3 gives
        // actionKey followed by "maps__3", the "__" separating the keyword from the type.
        key = TextUtils.isEmpty(key) ? "" : key;
        return sb.append(actionKey).append(key).append("__").append(type).toString();
    }

    /**
     * 获取AppInfo的list
     * @param key 关键字
     * @param type 搜索类型
     * @return
     */
    public List<AppInfo> getAppInfoList(String key, int type) {
        TagItemList<AppInfo> tagItemList;
        if (cache != null) {
            // Unchecked cast; correct only for a key whose type made initCache parse AppInfo
            // elements, which is where DetailType.isApp is true.
            tagItemList = (TagItemList<AppInfo>) cache.get(getCacheKey(key, type));

            if (tagItemList != null && tagItemList.itemList != null) {
                return tagItemList.itemList;
            }
        }
        return null;
    }

    /**
     * 获取vidoe的list
     * @param key 关键字
     * @param type 搜索类型
     * @return
     */
    public List<VideoItem> getVideoInfoList(String key, int type) {
        TagItemList<VideoItem> tagItemList;
        if (cache != null) {
            // Correct only for type 3, which initCache parses as VideoItem.
            tagItemList = (TagItemList<VideoItem>) cache.get(getCacheKey(key, type));

            if (tagItemList != null && tagItemList.itemList != null) {
                return tagItemList.itemList;
            }
        }
        return null;
    }

    /**
     * 获取MusicSong的list
     * @param key 关键字
     * @param type 搜索类型
     * @return
     */
    public List<MusicSong> getMusicInfoList(String key, int type) {
        TagItemList<MusicSong> tagItemList;
        if (cache != null) {
            // Correct only for type 2, parsed as MusicSong.
            tagItemList = (TagItemList<MusicSong>) cache.get(getCacheKey(key, type));

            if (tagItemList != null && tagItemList.itemList != null) {
                return tagItemList.itemList;
            }
        }
        return null;
    }

    /**
     * 获取BookItme的list
     * @param key 关键字
     * @param type 搜索类型
     * @return
     */
    public List<BookItme> getEBookInfoList(String key, int type) {
        TagItemList<BookItme> tagItemList;
        if (cache != null) {
            // Correct only for type 11, parsed as BookItme.
            tagItemList = (TagItemList<BookItme>) cache.get(getCacheKey(key, type));

            if (tagItemList != null && tagItemList.itemList != null) {
                return tagItemList.itemList;
            }
        }
        return null;
    }

    /**
     * 获取当前的List<?>
     * @param key 关键字
     * @param type 搜索类型
     * @return
     */
    public List<?> getInfoList(String key, int type) {
        // Untyped access for callers that do not know the element type; the cached list itself is
        // returned.
        TagItemList<? extends CommonInfo> tagItemList;
        if (cache != null) {
            tagItemList = cache.get(getCacheKey(key, type));

            if (tagItemList != null && tagItemList.itemList != null) {
                return tagItemList.itemList;
            }
        }
        return null;
    }

    /**
     * 获取当前的pageIndex
     * @param key 关键字
     * @param type 搜索类型
     * @return
     */
    public int getPageIndex(String key, int type) {
        // Next page to request, one past the last page received; 0 when the key is not cached.
        if (cache != null) {
            TagItemList<? extends CommonInfo> tagItemList = cache.get(getCacheKey(key, type));
            if (tagItemList != null) {
                return tagItemList.pageIndex;
            }
        }
        return 0;
    }

    /**
     * 获取当前的isPageLast
     * @param key 关键字
     * @param type 搜索类型
     * @return
     */
    public boolean isPageLast(String key, int type) {
        // False for a missing key, so uncached results look as if more pages remain.
        if (cache != null) {
            TagItemList<? extends CommonInfo> tagItemList = cache.get(getCacheKey(key, type));
            if (tagItemList != null) {
                return tagItemList.isPageLast;
            }
        }
        return false;
    }

    /**
     *  将jsonElement转成TagItemList加入缓存
     * @param jsonElement
     * @param key
     * @param pageIndex
     * @param type
     */
    public void initCache(JsonElement jsonElement, String key, int pageIndex, int type) {
        // Requires a JSON object and a non-empty keyword; otherwise the cache is left untouched,
        // even for page 0.
        if (jsonElement!=null && jsonElement.isJsonObject() && !TextUtils.isEmpty(key)) {
            TagItemList<? extends CommonInfo> itemList = null;
            try {
                JsonObject jsonObject = (JsonObject)jsonElement;
                Gson gson = new Gson();
                Type type1;
                // isApp is checked first, so it wins over the numeric checks for any type it
                // accepts; a type matching none of the branches leaves itemList null and stores
                // nothing.
                if (DetailType.isApp(type)) {
                    type1 = new TypeToken<TagItemList<AppInfo>>() {}.getType();
                    itemList = gson.fromJson(jsonObject, type1);
                } else if (type == 3) {
                    type1 = new TypeToken<TagItemList<VideoItem>>() {}.getType();
                    itemList = gson.fromJson(jsonObject, type1);
                } else if (type == 2) {
                    type1 = new TypeToken<TagItemList<MusicSong>>() {}.getType();
                    itemList = gson.fromJson(jsonObject, type1);
                } else if (type == 11) {
                    type1 = new TypeToken<TagItemList<BookItme>>() {}.getType();
                    itemList = gson.fromJson(jsonObject, type1);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                // Page 0 clears the previous results for this keyword and type before anything is
                // added, even when parsing failed.
                if (pageIndex == 0) {
                    if (cache.get(getCacheKey(key, type)) != null)
                        cache.remove(getCacheKey(key, type));
                }
                if (itemList != null && itemList.itemList!=null) {
                    TagItemList<? extends CommonInfo> item = cache.get(getCacheKey(key, type));
                    if (item == null) {
                        if (DetailType.isApp(type)) {
                            item = new TagItemList<AppInfo>();
                        } else if (type == 3) {
                            item = new TagItemList<VideoItem>();
                        } else if (type == 2) {
                            item = new TagItemList<MusicSong>();
                        } else if (type == 11) {
                            item = new TagItemList<BookItme>();
                        }
                    }
                    // Stored before being filled; the cache holds this same object, so the updates
                    // below reach later reads.
                    cache.put(getCacheKey(key, type), item);

                    int cunSize = itemList.itemList.size();
                    if (cunSize > 0) {
                        // Example: page 1 with 24 items sets pageIndex to 2 and appends the items.
                        item.pageIndex = itemList.pageIndex + 1;
                        item.addAll(itemList);
                    }

                    // Only page size decides the end here: 5 items mark the last page, and an
                    // empty page counts as last too, while 24 items leave the flag as it was.
                    if (cunSize < MAX_PAGE_SIZE) {
                        item.isPageLast = true;
                    }
                }
            }
        }
    }
}
