/*
 * Holds recently fetched ranking pages in memory, keyed by first- and second-level tag, and merges
 * successive pages into one growing list per key. initCache parses a JSON page into a typed
 * TagItemList chosen by its itemType field. It clears the key's entry when page 0 arrives, then
 * appends items and updates the paging and header fields. The typed getters and field getters read
 * the same entry by rebuilding the key with getCacheKey, so callers must pass the tag and subTag
 * used when storing. The LruCache keeps five keys and evicts the least recently used one.
 */
package com.telnovel.palmplay.cache.v6_0;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_1.BookItme;
import com.telnovel.palmplay.model.v6_1.MusicSinger;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * ***** 线程安全的单例模式-重新检查锁定 ******
 * *********************************************
 * ************** 排行 缓存 *******************
 */
public class RankCache {
    /**
     * Full page size; when a response has no pageSum, a page with fewer items than this marks the
     * list as finished.
     */
    public static final int MAX_PAGE_SIZE = 24;
    /**
     * Empty array used only as the monitor for instance creation in getInstance.
     */
    private static byte[] lock = new byte[0];
    private static volatile RankCache instance;

    /**
     * Prefix placed before tag and subTag in every cache key.
     */
    private static String actionKey = NetworkActions.ACTION_RANK;

    private LruCache<String, TagItemList<? extends CommonInfo>> cache;

    private RankCache() {
        // Capacity counts entries, because sizeOf of LruCache is not overridden: at most five tag
        // combinations are kept, and the least recently used one is dropped when a sixth is put.
        cache = new LruCache<String, TagItemList<? extends CommonInfo>>(5);
    }

    public static RankCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new RankCache();
            }
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new one with an empty cache; a caller
     * still holding the old instance keeps using the old cache.
     */
    public static void resetInstance() {
        instance = null;
    }


    /**
     * 获取唯一的keyName
     * @param tag 一级标签名字
     * @param subTag 二级标签名字
     * @param isFree 是否包含Free标签
     * @return
     */
    public String getCacheKey(String tag, String subTag, boolean isFree) {

        String str = "";
        // Null or empty tags become empty strings, so null and "" map to the same key, and isFree
        // is not part of the key. Example: tag "top" with subTag "new" gives actionKey followed by
        // "topnew".
        tag = TextUtils.isEmpty(tag) ? "" : tag;
        subTag = TextUtils.isEmpty(subTag) ? "" : subTag;
        str = actionKey + tag + subTag;

        return str;
    }



    /**
     * 获取vidoe的list
     * @param tag 一级标签名字
     * @param subTag 二级标签名字
     * @param isFree 是否包含Free标签
     * @return
     */
    public List<VideoItem> getVideoInfoList(String tag, String subTag, boolean isFree) {
        TagItemList<VideoItem> tagItemList;
        if (cache != null) {
            // The cast is unchecked: the entry holds whatever element type initCache chose from
            // itemType, so this getter fits only keys stored as VIDEO, and a mismatch surfaces as
            // ClassCastException when elements are read.
            tagItemList = (TagItemList<VideoItem>) cache.get(getCacheKey(tag, subTag, isFree));

            if (tagItemList != null && tagItemList.itemList != null) {
                return tagItemList.itemList;
            }
        }
        return null;
    }
    /**
     * 获取AppInfo的list
     * @param tag 一级标签名字
     * @param subTag 二级标签名字
     * @param isFree 是否包含Free标签
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<AppInfo> getAppInfoList(String tag, String subTag, boolean isFree) {
        TagItemList<AppInfo> tagItemList;
        if (cache != null) {
            // Same unchecked cast as the video getter; meaningful only for keys stored with
            // itemType SOFT.
            tagItemList = (TagItemList<AppInfo>) cache.get(getCacheKey(tag, subTag, isFree));

            if (tagItemList != null && tagItemList.itemList != null) {
                return tagItemList.itemList;
            }
        }
        return null;
    }

    /**
     * 获取book的list
     * @param tag 一级标签名字
     * @param subTag 二级标签名字
     * @param isFree 是否包含Free标签
     * @return
     */
    public List<BookItme> getBookInfoList(String tag, String subTag, boolean isFree) {

        TagItemList<BookItme> tagItemList;
        if (cache != null) {
            // Valid only for keys stored as EBOOK.
            tagItemList = (TagItemList<BookItme>) cache.get(getCacheKey(tag, subTag, isFree));

            if (tagItemList != null && tagItemList.itemList != null) {
                return tagItemList.itemList;
            }
        }
        return null;
    }

    /**
     * 获取MusicSong的list
     * @param tag 一级标签名字
     * @param subTag 二级标签名字
     * @param isFree 是否包含Free标签
     * @return
     */
    public List<MusicSong> getMusicInfoList(String tag, String subTag, boolean isFree) {
        TagItemList<MusicSong> tagItemList;
        if (cache != null) {
            // Valid only for keys stored as MUSIC.
            tagItemList = (TagItemList<MusicSong>) cache.get(getCacheKey(tag, subTag, isFree));

            if (tagItemList != null && tagItemList.itemList != null) {
                return tagItemList.itemList;
            }
        }
        return null;
    }

    /**
     * 获取MusicSinger的list
     * @param tag 一级标签名字
     * @param subTag 二级标签名字
     * @param isFree 是否包含Free标签
     * @return
     */
    public List<MusicSinger> getSingerInfoList(String tag, String subTag, boolean isFree) {
        TagItemList<MusicSinger> tagItemList;
        if (cache != null) {
            // Valid only for keys stored as SINGER.
            tagItemList = (TagItemList<MusicSinger>) cache.get(getCacheKey(tag, subTag, isFree));

            if (tagItemList != null && tagItemList.itemList != null) {
                return tagItemList.itemList;
            }
        }
        return null;
    }


    /**
     * 获取当前的pageIndex
     * @param tag 一级标签名字
     * @param subTag 二级标签名字
     * @param isFree 是否包含Free标签
     * @return
     */
    public int getPageIndex(String tag, String subTag, boolean isFree) {
        // Returns the next page to request, because initCache stores the last received page's
        // index plus one; 0 means nothing is cached, so a fresh load starts at page 0.
        if (cache != null) {
            TagItemList<? extends CommonInfo> tagItemList = cache.get(getCacheKey(tag, subTag, isFree));
            if (tagItemList != null) {
                return tagItemList.pageIndex;
            }
        }
        return 0;
    }


    /**
     * 获取当前的isPageLast
     * @param tag 一级标签名字
     * @param subTag 二级标签名字
     * @param isFree 是否包含Free标签
     * @return
     */
    public boolean isPageLast(String tag, String subTag, boolean isFree) {
        // False for a missing key, so an uncached list looks as if it still has pages to load.
        if (cache != null) {
            TagItemList<? extends CommonInfo> tagItemList = cache.get(getCacheKey(tag, subTag, isFree));
            if (tagItemList != null) {
                return tagItemList.isPageLast;
            }
        }
        return false;
    }

    public String getBannerUrl(String tag, String subTag, boolean isFree){
        if (cache != null) {
            TagItemList<? extends CommonInfo> tagItemList = cache.get(getCacheKey(tag, subTag, isFree));
            if (tagItemList != null) {
                return tagItemList.bannerUrl;
            }
        }
        return null;
    }

    /**
     * Banner的List
     * @param tag 一级标签名字
     * @param subTag 二级标签名字
     * @param isFree 是否包含Free标签
     * @return List<BannerModel>
     */
    public List<BannerModel> getAdInfoList(String tag, String subTag, boolean isFree) {
        TagItemList<? extends CommonInfo> tagItemList;
        if (cache != null) {
            tagItemList = cache.get(getCacheKey(tag, subTag, isFree));

            // Returns null both for a missing key and for an entry without an ad list.
            if (tagItemList != null && tagItemList.adList != null) {
                return tagItemList.adList;
            }
        }
        return null;
    }

    public String getName(String tag, String subTag, boolean isFree) {
        if (cache != null) {
            TagItemList<? extends CommonInfo> tagItemList = cache.get(getCacheKey(tag, subTag, isFree));
            if (tagItemList != null) {
                return tagItemList.name;
            }
        }
        return null;
    }

    public String getInfo(String tag, String subTag, boolean isFree){
        if (cache != null) {
            TagItemList<? extends CommonInfo> tagItemList = cache.get(getCacheKey(tag, subTag, isFree));
            if (tagItemList != null) {
                return tagItemList.info;
            }
        }
        return null;
    }

    /**
     * Returns the whole entry, giving access to items and paging fields in one lookup instead of
     * several getters.
     */
    public TagItemList<?> getItemList(String tag, String subTag, boolean isFree){
        if(cache != null){
            TagItemList<? extends CommonInfo> tagItemList = cache.get(getCacheKey(tag, subTag, isFree));
            if(tagItemList != null){
                return tagItemList;
            }
        }
        return null;
    }

    /**
     *  将jsonElement转成TagItemList加入缓存
     * @param jsonElement
     * @param tag
     * @param subTag
     * @param pageIndex
     * @param isFree
     */
    public void initCache(JsonElement jsonElement, String tag,
                          String subTag, int pageIndex, boolean isFree) {
        // Nothing is cached without a JSON object and a non-empty subTag; an empty tag is allowed.
        if (jsonElement!=null && jsonElement.isJsonObject() && !TextUtils.isEmpty(subTag)) {
            JsonObject jsonObject = (JsonObject) jsonElement;

            Gson gson = new Gson();
            TagItemList<? extends CommonInfo> itemList = null;
            // itemType selects the element type for Gson, and TypeToken keeps the generic argument
            // that a plain class literal would lose. A null itemType makes the equals calls throw,
            // and the catch absorbs that, so no items are stored.
            String itemType = gson.fromJson(jsonObject.get("itemType"),String.class);
            try {
                // 类型转换
                if (itemType.equals(TabType.SOFT.toString())) {
                    Type type = new TypeToken<TagItemList<AppInfo>>() {}.getType();
                    itemList = gson.fromJson(jsonObject, type);
                } else if (itemType.equals(TabType.VIDEO.toString())) {
                    Type type = new TypeToken<TagItemList<VideoItem>>() {}.getType();
                    itemList = gson.fromJson(jsonObject, type);
                } else if (itemType.equals(TabType.MUSIC.toString())) {
                    Type type = new TypeToken<TagItemList<MusicSong>>() {}.getType();
                    itemList = gson.fromJson(jsonObject, type);
                } else if (itemType.equals(TabType.EBOOK.toString())) {
                    Type type = new TypeToken<TagItemList<BookItme>>() {}.getType();
                    itemList = gson.fromJson(jsonObject, type);
                } else if (itemType.equals(TabType.SINGER.toString())) {
                    Type type = new TypeToken<TagItemList<MusicSinger>>() {}.getType();
                    itemList = gson.fromJson(jsonObject, type);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Page 0 starts the list over: the old entry is removed even when parsing failed,
                // so a failed first page leaves the key empty.
                if (pageIndex == 0) {
                    if (cache.get(getCacheKey(tag, subTag, isFree)) != null)
                        cache.remove(getCacheKey(tag, subTag, isFree));
                }
                if (itemList != null && itemList.itemList!=null) {
                    TagItemList<? extends CommonInfo> item = cache.get(getCacheKey(tag, subTag, isFree));
                    // Without a prior entry, an empty list of the same element type is created to
                    // merge into.
                    if (item == null) {
                        if (itemType.equals(TabType.SOFT.toString())) {
                            item = new TagItemList<AppInfo>();
                        } else if (itemType.equals(TabType.VIDEO.toString())) {
                            item = new TagItemList<VideoItem>();
                        } else if (itemType.equals(TabType.MUSIC.toString())) {
                            item = new TagItemList<MusicSong>();
                        } else if (itemType.equals(TabType.EBOOK.toString())) {
                            item = new TagItemList<BookItme>();
                        } else if (itemType.equals(TabType.SINGER.toString())) {
                            item = new TagItemList<MusicSinger>();
                        }
                    }
                    // The entry is put before it is filled. The cache keeps the same reference, so
                    // the changes below are visible to later gets, and the put also marks the key
                    // as most recently used.
                    cache.put(getCacheKey(tag, subTag, isFree), item);

                    int cunSize = itemList.itemList.size();
                    if (cunSize > 0) {
                        // Example: a response with pageIndex 2 and 24 items sets the entry's
                        // pageIndex to 3 and appends the items; an empty page leaves both
                        // unchanged.
                        item.pageIndex = itemList.pageIndex + 1;
                        item.addAll(itemList);
                    }

                    // With pageSum 3 the list ends once pageIndex reaches 3, that is after page 2
                    // arrives. Without pageSum, 10 items close it, while a full page of 24 leaves
                    // isPageLast as it was.
                    if (itemList.pageSum > 0) {
                        item.isPageLast = item.pageIndex >= itemList.pageSum;
                    } else if (cunSize < MAX_PAGE_SIZE) {
                        item.isPageLast = true;
                    }
                    // Header fields are overwritten only by non-null values, so later pages that
                    // omit them keep the earlier values.
                    if(itemList.bannerUrl!=null){
                        item.bannerUrl = itemList.bannerUrl;
                    }
                    if(itemList.name!=null){
                        item.name = itemList.name;
                    }
                    if(itemList.info!=null){
                        item.info = itemList.info;
                    }
                }
            }
        }
    }

}
