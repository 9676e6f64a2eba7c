/*
 * Caches the paged app lists of category screens in one LRU cache of at most five entries. Each
 * entry's key is built in getCacheKey from the list action, the dedup values, a key, the category
 * ID and an optional tag ID. initCache merges each parsed page into its entry and restarts the
 * entry when page 0 arrives. The getters read items, ads, banner URL, name, info, page index and
 * the last-page flag from that entry. clearPageIndexExceptOne trims a cached list back to its
 * first page, so paging can resume from page 1.
 */
package com.telnovel.palmplay.cache.v6_0;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CategoryListCache {

    private static String categoryListAction = NetworkActions.ACTION_CATEGORY_LIST;

    private LruCache<String, TagItemList<? extends CommonInfo>> cache;

    private static CategoryListCache instance;
    private static byte[] lock = new byte[0];

    /**
     * Items in a full page; also the number of items kept when a list is trimmed back to its first
     * page.
     */
    public static final int MAX_PAGE_SIZE = 24;

    private CategoryListCache() {

        // At most five category lists stay in memory; the least recently used one is evicted
        // first.
        cache = new LruCache<String, TagItemList<? extends CommonInfo>>(5);
    }

    public static CategoryListCache getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new CategoryListCache();
                }
            }

        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }


    /**
     * 清除列表页缓存保留首页
     */
    public boolean clearPageIndexExceptOne(String values, String key, AppSubCategoryInfo model, boolean isOffline) {
        boolean result = false;

        // Every cache key needs the category ID, so nothing is trimmed without one.
        if (null == cache || TextUtils.isEmpty(values) || TextUtils.isEmpty(key) || null == model || TextUtils.isEmpty(model.categoryID)) {
            return result;
        }
        
        // 列表页默认
        result = clearPageIndexExceptOne(values, key, model.categoryID, "", isOffline);
        
        //列表页Tag
        if (null != model.tagList && model.tagList.size() > 0) {
			// The untagged list is trimmed first, then the list of each tag in the model; each
			// call overwrites result.
			for (TagItem tagItem : model.tagList) {
				if (null != tagItem) {
					result = clearPageIndexExceptOne(values, key, model.categoryID, tagItem.tagID, isOffline);
				}
			}
		}
        
        // Once the inputs pass the check, the method returns true whether or not any list was
        // longer than one page.
        result = true;
        
        return result;
    }

    /**
     * 清除缓存保留首页
     *
     * @param values     排重要用到的值
     * @param key        key
     * @param categoryId 分类ID
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public boolean clearPageIndexExceptOne(String values, String key, String categoryId, String tagId, boolean isOffline) {
        boolean result = false;
        if (null != cache) {
            String cacheKey = getCacheKey(values, key, categoryId, tagId, isOffline);
            TagItemList<? extends CommonInfo> tagItemList = cache.get(cacheKey);
            // Only lists longer than one page are trimmed; a list of 24 items or fewer is left as
            // it is, and false is returned.
            if (null != tagItemList && null != tagItemList.itemList && tagItemList.itemList.size() > MAX_PAGE_SIZE) {
                // Copies the first 24 items, casting each one to AppInfo, then clears the list and
                // hands the copy to addAll, so a list of 60 items keeps its first 24.
                TagItemList<AppInfo> tagList = new TagItemList<AppInfo>();
                for (int i = 0; i < MAX_PAGE_SIZE; i++) {
                    AppInfo appInfo = (AppInfo) tagItemList.itemList.get(i);
                    tagList.itemList.add(appInfo);
                }

                tagItemList.itemList.clear();
                tagItemList.addAll(tagList);

                // start 清除分页
                int pageSize = tagItemList.itemList.size();

                // With only the first page kept, pageIndex 1 makes the next request fetch page 1;
                // an empty list goes back to 0.
                tagItemList.pageIndex = 0;
                if (pageSize > 0) {
                    tagItemList.pageIndex = 1;
                }

                // The flag is recomputed rather than kept, so a list that had reached its end is
                // marked as having more pages again once 24 items remain.
                tagItemList.isPageLast = pageSize < MAX_PAGE_SIZE;
                // end 清除分页

                result = true;
            }
        }
        return result;
    }

    /**
     * 获取Ad缓存
     *
     * @param values     排重要用到的值
     * @param key        key
     * @param categoryId 分类ID
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public List<BannerModel> getAdInfoList(String values, String key, String categoryId, String tagId, boolean isOffline) {
        if (null != cache) {
            String cacheKey = getCacheKey(values, key, categoryId, tagId, isOffline);

            TagItemList<? extends CommonInfo> tagItemList = cache.get(cacheKey);
            // Returns the ad list parsed with the pages, or null when the entry or its ads are
            // missing.
            if (null != tagItemList && null != tagItemList.adList) {
                return tagItemList.adList;
            }
        }

        return null;
    }

    /**
     * 获取app缓存
     *
     * @param values     排重要用到的值
     * @param key        key
     * @param categoryId 分类ID
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public List<AppInfo> getAppInfoList(String values, String key, String categoryId, String tagId, boolean isOffline) {
        if (null != cache) {
            String cacheKey = getCacheKey(values, key, categoryId, tagId, isOffline);

            TagItemList<? extends CommonInfo> tagItemList = cache.get(cacheKey);
            if (null != tagItemList && null != tagItemList.itemList) {
                // Returns the entry's own item list, so later pages or trimming change what the
                // caller holds.
                return (List<AppInfo>) tagItemList.itemList;
            }
        }

        return null;
    }


    /**
     * 获取Banner缓存
     *
     * @param values     排重要用到的值
     * @param key        key
     * @param categoryId 分类ID
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public String getBannerUrl(String values, String key, String categoryId, String tagId, boolean isOffline) {
        if (null != cache) {
            String cacheKey = getCacheKey(values, key, categoryId, tagId, isOffline);

            TagItemList<? extends CommonInfo> tagItemList = cache.get(cacheKey);
            // Like info and name below, the banner URL is returned only when the entry's item list
            // exists.
            if (null != tagItemList && null != tagItemList.itemList) {
                return tagItemList.bannerUrl;
            }
        }

        return null;
    }


    /**
     * 获取列表页Key
     *
     * @param values     排重要用到的值
     * @param key        key
     * @param categoryId 分类ID
     * @param tagId 二级页tagId       为空时走一级页缓存
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public String getCacheKey(String values, String key, String categoryId, String tagId, boolean isOffline) {
        // Empty when values, key or categoryId is empty. isOffline does not enter the key, so
        // online and offline lists with the same other arguments share one entry. For example,
        // values "v", key "k", categoryId "12" and an empty tagId give the action followed by
        // "vk12".
        String cacheKey = "";
        if (!TextUtils.isEmpty(values) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(categoryId)) {
            cacheKey = categoryListAction + values + key + categoryId + ((TextUtils.isEmpty(tagId)) ? "" : tagId);
        }
        return cacheKey;
    }

    /**
     * 获取Info
     *
     * @param values     排重要用到的值
     * @param key        key
     * @param categoryId 分类ID
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public String getInfo(String values, String key, String categoryId, String tagId, boolean isOffline) {
        if (null != cache) {
            String cacheKey = getCacheKey(values, key, categoryId, tagId, isOffline);

            TagItemList<? extends CommonInfo> tagItemList = cache.get(cacheKey);
            if (null != tagItemList && null != tagItemList.itemList) {
                return tagItemList.info;
            }
        }

        return null;
    }


    /**
     * 获取Name
     *
     * @param values     排重要用到的值
     * @param key        key
     * @param categoryId 分类ID
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public String getName(String values, String key, String categoryId, String tagId, boolean isOffline) {
        if (null != cache) {
            String cacheKey = getCacheKey(values, key, categoryId, tagId, isOffline);

            TagItemList<? extends CommonInfo> tagItemList = cache.get(cacheKey);
            if (null != tagItemList && null != tagItemList.itemList) {
                return tagItemList.name;
            }
        }

        return null;
    }

    /**
     * 获取pageIndex
     *
     * @param values     排重要用到的值
     * @param key        key
     * @param categoryId 分类ID
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public int getPageIndex(String values, String key, String categoryId, String tagId, boolean isOffline) {
        int pageIndex = 0;
        if (null != cache) {
            String cacheKey = getCacheKey(values, key, categoryId, tagId, isOffline);

            TagItemList<? extends CommonInfo> tagItemList = cache.get(cacheKey);
            if (null != tagItemList) {
                // 0 when nothing is cached, the same value as a list that has not been paged yet.
                pageIndex = tagItemList.pageIndex;
            }
        }
        return pageIndex;
    }

    /**
     * 分类列表页 初始化缓存
     */
    public void initCache(final JsonElement jsonFilePageCacheList, String values, String key, String categoryId, String tagId, int page, boolean isOffline) {
        // Without a JSON object, or without any one of values, key and categoryId, nothing is
        // cached.
        if (null == jsonFilePageCacheList || !jsonFilePageCacheList.isJsonObject() || TextUtils.isEmpty(values) || TextUtils.isEmpty(key) || TextUtils.isEmpty(categoryId)) {
            return;
        }

        Type type = null;
        TagItemList tagItemListForPage;

        try {
            JsonObject jsonForPage = jsonFilePageCacheList.getAsJsonObject();
            type = new TypeToken<TagItemList<AppInfo>>() {
            }.getType();
            Gson gson = new Gson();
            tagItemListForPage = gson.fromJson(jsonForPage, type);
        } catch (Exception e) {
            // A parse error is logged and treated like an empty result, so only the page-0 removal
            // below takes effect.
            LogUtils.e(e);
            tagItemListForPage = null;
        } finally {
            // Runs even when parsing fails: a request for page 0 always discards the old entry, so
            // a refresh starts a new list instead of appending to stale pages.
            if (page == 0 && cache.get(getCacheKey(values, key, categoryId, tagId, isOffline)) != null) {
                cache.remove(getCacheKey(values, key, categoryId, tagId, isOffline));
            }
        }

        if (null != tagItemListForPage && null != tagItemListForPage.itemList) {
            // Later pages reuse the existing entry so they append to it; put runs even for an
            // existing entry, which also marks it most recently used.
            TagItemList<? extends CommonInfo> tagItemList = (TagItemList<? extends CommonInfo>) cache.get(getCacheKey(values, key, categoryId, tagId, isOffline));
            if (null == tagItemList) {
                tagItemList = new TagItemList<AppInfo>();
            }
            cache.put(getCacheKey(values, key, categoryId, tagId, isOffline), tagItemList);

            int pageSize = tagItemListForPage.itemList.size();
            if (pageSize > 0) {
                // Stores the next page to ask for: page 0 with 24 items leaves pageIndex at 1 and
                // isPageLast unchanged, while a page of 10 items sets isPageLast true for good.
                tagItemList.pageIndex = tagItemListForPage.pageIndex + 1;
                tagItemList.addAll(tagItemListForPage);
            }

            if (pageSize < MAX_PAGE_SIZE) {
                tagItemList.isPageLast = true;
            }
            // Banner URL, name and info are replaced only by non-null values, so a page without
            // them keeps what earlier pages supplied.
            if (null != tagItemListForPage.bannerUrl) {
                tagItemList.bannerUrl = tagItemListForPage.bannerUrl;
            }
            if (null != tagItemListForPage.name) {
                tagItemList.name = tagItemListForPage.name;
            }
            if (null != tagItemListForPage.info) {
                tagItemList.info = tagItemListForPage.info;
            }
        }
    }


    /**
     * 返回当前缓存的列表是否已到最后一页
     *
     * @param values     排重要用到的值
     * @param key        key
     * @param categoryId 分类ID
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public boolean isPageLast(String values, String key, String categoryId, String tagId, boolean isOffline) {
        // False when nothing is cached, so callers keep requesting pages.
        boolean isPageLast = false;
        if (null != cache) {
            String cacheKey = getCacheKey(values, key, categoryId, tagId, isOffline);

            TagItemList<? extends CommonInfo> tagItemList = cache.get(cacheKey);
            if (null != tagItemList) {
                isPageLast = tagItemList.isPageLast;
            }
        }

        return isPageLast;
    }


}
