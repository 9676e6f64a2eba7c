/*
 * Caches paged singer lists in an LruCache, keyed by the subclass's base url plus tab name and
 * child. initCache merges each page into the stored entry and leaves pageIndex one past the page
 * just parsed. getPageIndex returns that value as the next page to request. A request for page 0
 * first drops the old entry. Subclasses supply only getBaseUrl and their own getInstance.
 */
package com.telnovel.palmplay.cache.v6_1;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.telnovel.palmplay.model.v6_1.MusicSingerListInfo;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * music singer list data cache (Base), keyed by base url, tab name and child
 */
public abstract class MusicSingerListBaseCache {
	/**
	 * A page with fewer singers than this is treated as the last one.
	 */
	public static final int MAX_PAGE_SIZE = 24;

	/**
	 * instance holds the MusicSingerListCache singleton, which resetInstance clears;
	 * MusicSingerSearchListCache keeps its own. The lock is shared by both subclasses.
	 */
	protected static MusicSingerListBaseCache instance;
	protected static byte[] lock = new byte[0];

	/**
	 * cache up to 8 singer lists
	 */
	private LruCache<String, MusicSingerListInfo> cache = new LruCache<String, MusicSingerListInfo>(8);

	protected MusicSingerListBaseCache() {

	}

	protected abstract String getBaseUrl();

	public void clear() {
		cache.evictAll();
	}

	public void clearAndRelease() {
		clear();
		resetInstance();
	}

	public List<BannerModel> getAdInfoList(String tabName, String child) {
		MusicSingerListInfo typeTabItem = getMusicSingerListInfo(tabName, child);
		return typeTabItem != null ? typeTabItem.adList : null;
	}

	/**
	 * An empty tab or child adds nothing, so a key can be the base url alone. An empty base url
	 * throws instead of producing such a key.
	 */
	public String getCacheKey(String tabName, String child) {
		if (TextUtils.isEmpty(getBaseUrl())) {
			throw new NullPointerException("base url is null");
		}

		return getBaseUrl() + (TextUtils.isEmpty(tabName) ? "" : tabName) + (TextUtils.isEmpty(child) ? "" : child);
	}

	public MusicSingerListInfo getMusicSingerListInfo(String tabName, String child) {
		return cache.get(getCacheKey(tabName, child));
	}

	public int getPageIndex(String tabName, String child) {
		int pageIndex = 0;
		if (cache != null) {
			MusicSingerListInfo itemTotal = cache.get(getCacheKey(tabName, child));
			if (itemTotal != null) {
				pageIndex = itemTotal.pageIndex;
			}
		}
		return pageIndex;
	}

	public void initCache(JsonElement jsonElement, String tabName, String child, int pageIndex) {
		if (jsonElement != null && jsonElement.isJsonObject()) {
			MusicSingerListInfo musicSingerListInfo;
			try {
				JsonObject jsonObject = (JsonObject) jsonElement;
				Type type = new TypeToken<MusicSingerListInfo>() {
				}.getType();
				musicSingerListInfo = new Gson().fromJson(jsonObject, type);
			} catch (Exception e) {
				LogUtils.e(e);
				// The finally block runs before this return, so a failed page 0 parse still
				// removes the old list.
				return;
			} finally {
				// the first page drops the old cached list
				if (pageIndex == 0 && cache.get(getCacheKey(tabName, child)) != null) {
					cache.remove(getCacheKey(tabName, child));
				}
			}

			if (musicSingerListInfo != null) {
				// The parsed pageIndex plus one, so server page 2 is stored as 3, the next page to
				// ask for.
				musicSingerListInfo.pageIndex++;
				musicSingerListInfo.isPageLast = musicSingerListInfo.sizeOfSingerList() < MAX_PAGE_SIZE;

				// After a page 0 request this finds nothing, and the new object is stored as is.
				// Later pages copy their counters into the cached entry and append their singers.
				MusicSingerListInfo cacheInfo = cache.get(getCacheKey(tabName, child));
				if (cacheInfo == null) {
					cache.put(getCacheKey(tabName, child), musicSingerListInfo);
				} else {
					cacheInfo.pageIndex = musicSingerListInfo.pageIndex;
					cacheInfo.pageSum = musicSingerListInfo.pageSum;
					cacheInfo.isPageLast = musicSingerListInfo.isPageLast;

					if (cacheInfo.isNullSingerList()) {
						cacheInfo.singerList = musicSingerListInfo.singerList;
					} else {
						if (musicSingerListInfo.sizeOfSingerList() > 0) {
							cacheInfo.singerList.addAll(musicSingerListInfo.singerList);
						}
					}

					//TODO Do we need to cache the hot key List?
					if (pageIndex == 0 && TextUtils.isEmpty(tabName) && TextUtils.isEmpty(child)) {
						cacheInfo.hotKeyList = musicSingerListInfo.hotKeyList;
					}
				}
			}
		}
	}

	public void resetInstance() {
		instance = null;
	}
}
