/*
 * Keeps paged lists of content items per tag in memory, with one small LRU cache for each kind of
 * content, so list screens can append pages and resume paging. addItemInfoCache, or initCache
 * which forwards to it, uses Gson to parse one page of JSON into a TagItemList of the matching
 * model type. It then merges that page into the tag's entry, moving the stored page index forward
 * and marking the last page. The typed getters, getPageIndex and isPageLast read the same entry
 * back. Every method first maps the content type to a cache through getCacheByType, and unknown
 * types are ignored or give empty defaults.
 */
package com.telnovel.palmplay.cache;

import android.support.v4.util.LruCache;

import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.palmplay.model.PictureInfo;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.model.VideoInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TagItemPageCache {

	/**
	 * Shared singleton; after resetInstance clears it, the next getInstance starts with four empty
	 * caches.
	 */
	private static TagItemPageCache instance;

	private LruCache<String, TagItemList<? extends CommonInfo>> appCache;
	private LruCache<String, TagItemList<? extends CommonInfo>> musicCache;
	private LruCache<String, TagItemList<? extends CommonInfo>> pictureCache;
	private LruCache<String, TagItemList<? extends CommonInfo>> videoCache;

	/**
	 * Number of items in a full page; a parsed page with fewer items marks the tag's list as
	 * finished.
	 */
	private final static int PAGE_SIZE = 24;

	private TagItemPageCache() {
		// Each cache holds at most five tag entries, and adding a sixth evicts the least recently
		// used tag together with all of its accumulated pages.
		appCache = new LruCache<String, TagItemList<? extends CommonInfo>>(5);
		musicCache = new LruCache<String, TagItemList<? extends CommonInfo>>(5);
		pictureCache = new LruCache<String, TagItemList<? extends CommonInfo>>(5);
		videoCache = new LruCache<String, TagItemList<? extends CommonInfo>>(5);
	}

	public static TagItemPageCache getInstance() {
		if (null == instance) {
			synchronized (TagItemPageCache.class) {
				if (null == instance) {
					instance = new TagItemPageCache();
				}
			}
		}
		return instance;
	}

	// content types 0, 6 and 7 share the app cache; 1 is pictures, 2 music, 3 video
	private LruCache<String, TagItemList<? extends CommonInfo>> getCacheByType(int contentType) {
		// Any other type yields null, which every caller treats as nothing cached.
		LruCache<String, TagItemList<? extends CommonInfo>> cache = null;

		switch (contentType) {
			case 0:
			case 6:
			case 7:
				cache = appCache;
				break;
			case 1:
				cache = pictureCache;
				break;
			case 2:
				cache = musicCache;
				break;
			case 3:
				cache = videoCache;
				break;

			default:
				break;
		}
		return cache;
	}

	public static int getPageSize() {
		return PAGE_SIZE;
	}

	public static void resetInstance() {
		instance = null;
	}

	public void addItemInfoCache(String tagId, JsonObject jsonForPage, int contentType) {
		if (null == tagId || null == jsonForPage) {
			return;
		}

		LruCache<String, TagItemList<? extends CommonInfo>> cache = getCacheByType(contentType);
		if (null == cache) {
			return;
		}

		// Reuses the tag's entry when there is one, so new pages append to earlier ones; otherwise
		// it creates an empty list of the right model type and registers it before merging.
		TagItemList<? extends CommonInfo> tagItemList = cache.get(tagId);
		if (null == tagItemList) {
			switch (contentType) {
				case 0:
				case 6:
				case 7:
					tagItemList = new TagItemList<AppInfo>();
					break;
				case 1:
					tagItemList = new TagItemList<PictureInfo>();
					break;
				case 2:
					tagItemList = new TagItemList<MusicInfo>();
					break;
				case 3:
					tagItemList = new TagItemList<VideoInfo>();
					break;

				default:
					break;
			}
			cache.put(tagId, tagItemList);
		}

		// Gson needs the full generic type to build the right model objects, so this mapping
		// follows the same type split as the cache choice above.
		Type type = null;
		switch (contentType) {
			case 0:
			case 6:
			case 7:
				type = new TypeToken<TagItemList<AppInfo>>() {
				}.getType();
				break;
			case 1:
				type = new TypeToken<TagItemList<PictureInfo>>() {
				}.getType();
				break;
			case 2:
				type = new TypeToken<TagItemList<MusicInfo>>() {
				}.getType();
				break;
			case 3:
				type = new TypeToken<TagItemList<VideoInfo>>() {
				}.getType();
				break;

			default:
				break;
		}

		Gson gson = new Gson();
		TagItemList tagItemListForPage = gson.fromJson(jsonForPage, type);

		if (null != tagItemListForPage) {
			// An empty page leaves the stored items and page index untouched.
			int pageSize = tagItemListForPage.itemList.size();
			if (pageSize > 0) {
				// Stores the next page to request: a parsed page with index 2 and 24 items leaves
				// pageIndex at 3.
				tagItemList.pageIndex = tagItemListForPage.pageIndex+1;
				tagItemList.addAll(tagItemListForPage);
			}
			
			// Any short page, including an empty one, ends paging: 24 items leave the flag as it
			// was, while 10 items set it true. The flag is never cleared here, so a finished tag
			// stays finished until it is evicted or the instance is reset.
			if (pageSize < PAGE_SIZE) {
				tagItemList.isPageLast = true;
			}

		}
	}

	public List<AppInfo> getAppInfoList(String tagId) {
		// App lists are looked up through type 6, which resolves to the same cache as types 0 and
		// 7; the result is the cached entry's own item list, or null if the tag is not cached.
		LruCache<String, TagItemList<? extends CommonInfo>> cache = getCacheByType(6);
		if (null == cache) {
			return null;
		}

		TagItemList<? extends CommonInfo> tagItemList = cache.get(tagId);
		if (null != tagItemList) {
			return (List<AppInfo>) tagItemList.itemList;
		}

		return null;
	}

	public List<MusicInfo> getMusicInfoList(String tagId) {
		LruCache<String, TagItemList<? extends CommonInfo>> cache = getCacheByType(2);
		if (null == cache) {
			return null;
		}

		TagItemList<? extends CommonInfo> tagItemList = cache.get(tagId);
		if (null != tagItemList) {
			return (List<MusicInfo>) tagItemList.itemList;
		}

		return null;
	}

	/**
	 * Returns 0 for an unknown type or an uncached tag, the same value as a fresh start.
	 */
	public int getPageIndex(int contentType, String tagId) {
		LruCache<String, TagItemList<? extends CommonInfo>> cache = getCacheByType(contentType);
		if (null == cache) {
			return 0;
		}
		TagItemList<? extends CommonInfo> tagItemList = cache.get(tagId);
		if (null != tagItemList) {
			return tagItemList.pageIndex;
		}
		return 0;
	}

	public List<PictureInfo> getPictureInfoList(String tagId) {
		LruCache<String, TagItemList<? extends CommonInfo>> cache = getCacheByType(1);
		if (null == cache) {
			return null;
		}

		TagItemList<? extends CommonInfo> tagItemList = cache.get(tagId);
		if (null != tagItemList) {
			return (List<PictureInfo>) tagItemList.itemList;
		}

		return null;
	}

	public List<VideoInfo> getVideoInfoList(String tagId) {
		LruCache<String, TagItemList<? extends CommonInfo>> cache = getCacheByType(3);
		if (null == cache) {
			return null;
		}

		TagItemList<? extends CommonInfo> tagItemList = cache.get(tagId);
		if (null != tagItemList) {
			return (List<VideoInfo>) tagItemList.itemList;
		}

		return null;
	}

	/**
	 * Forwards to addItemInfoCache with the arguments reordered.
	 */
	public void initCache(int contentType, String tagId, JsonObject jsonFilePageCacheList) {
		addItemInfoCache(tagId, jsonFilePageCacheList, contentType);
	}

	/**
	 * False when the type is unknown or the tag has no entry, so callers keep paging.
	 */
	public boolean isPageLast(int contentType, String tagId) {
		LruCache<String, TagItemList<? extends CommonInfo>> cache = getCacheByType(contentType);
		if (null == cache) {
			return false;
		}

		TagItemList<? extends CommonInfo> tagItemList = cache.get(tagId);
		if (null != tagItemList) {
			return tagItemList.isPageLast;
		}

		return false;
	}

}
