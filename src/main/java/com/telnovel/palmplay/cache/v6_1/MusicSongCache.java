/*
 * Caches paged song lists per tab in a five-entry LruCache behind a lazily built singleton.
 * initCache parses one page and drops the old entry when page 0 is requested. It then either
 * stores the page or copies its counters into the cached entry and appends its items. getPageIndex
 * then returns one past the last server page parsed. needSearch is accepted throughout but never
 * changes the key, so searched and plain lists of a tab share one entry.
 */
package com.telnovel.palmplay.cache.v6_1;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.telnovel.palmplay.model.v6_1.MusicTypeTabItem;
import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * music songs list data cache, keyed by tab name
 */
public class MusicSongCache {
	/**
	 * A page with fewer items than this is marked as the last.
	 */
	public static final int MAX_PAGE_SIZE = 20;

	protected static MusicSongCache instance;
	protected static byte[] lock = new byte[0];
	private static String songsListAction = NetworkActions.ACTION_MUSIC_SONGS_LIST;

	protected MusicSongCache() {

	}

	/**
	 * cache up to 5 song lists
	 */
	private LruCache<String, MusicTypeTabItem> cache = new LruCache<String, MusicTypeTabItem>(5);

	public static MusicSongCache getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new MusicSongCache();
				}
			}
		}
		return instance;
	}

	public void clear() {
		cache.evictAll();
	}

	public void clearAndRelease() {
		clear();
		resetInstance();
	}

	public List<BannerModel> getAdInfoList(String tabName, boolean needSearch) {
		MusicTypeTabItem typeTabItem = getMusicTypeTabItem(tabName, needSearch);
		return typeTabItem != null ? typeTabItem.bannerList : null;
	}

	/**
	 * The key is the songs action followed by the tab name, so tab pop gives the action plus pop.
	 * An empty tab gives the action alone.
	 */
	public String getCacheKey(String tabName, boolean needSearch) {
		return songsListAction + (TextUtils.isEmpty(tabName) ? "" : tabName);
	}

	public MusicTypeTabItem getMusicTypeTabItem(String tabName, boolean needSearch) {
		return cache.get(getCacheKey(tabName, needSearch));
	}

	public int getPageIndex(String tabName, boolean needSearch) {
		int pageIndex = 0;
		if (cache != null) {
			MusicTypeTabItem itemTotal = cache.get(getCacheKey(tabName, needSearch));
			if (itemTotal != null) {
				pageIndex = itemTotal.pageIndex;
			}
		}
		return pageIndex;
	}

	public void initCache(JsonElement jsonElement, String tabName, int pageIndex, boolean needSearch) {
		// Data for an empty tab name is ignored here, although getCacheKey accepts one.
		if (jsonElement != null && jsonElement.isJsonObject() && !TextUtils.isEmpty(tabName)) {
			MusicTypeTabItem musicTypeTabItem;
			try {
				Type type = new TypeToken<MusicTypeTabItem>() {
				}.getType();
				musicTypeTabItem = new Gson().fromJson(jsonElement, type);
			} catch (Exception e) {
				LogUtils.e(e);
				// The finally block runs before this return, so a failed page 0 parse still clears
				// the old entry.
				return;
			} finally {
				// the first page drops the old cached list
				if (pageIndex == 0 && cache.get(getCacheKey(tabName, needSearch)) != null) {
					cache.remove(getCacheKey(tabName, needSearch));
				}
			}

			if (musicTypeTabItem != null) {
				// The stored pageIndex becomes the next page to request.
				musicTypeTabItem.pageIndex++;
				musicTypeTabItem.isPageLast = musicTypeTabItem.sizeOfItemList() < MAX_PAGE_SIZE;

				MusicTypeTabItem cacheInfo = cache.get(getCacheKey(tabName, needSearch));
				if (cacheInfo == null) {
					cache.put(getCacheKey(tabName, needSearch), musicTypeTabItem);
				} else {
					if (musicTypeTabItem.pageIndex == 0) {
						cacheInfo.singerList = musicTypeTabItem.singerList;
					}

					// Total, paging counters and the last-page flag come from the newest page.
					// Items are appended, unless isNullItemList holds for the cached entry, in
					// which case the list is replaced.
					cacheInfo.total = musicTypeTabItem.total;
					cacheInfo.pageIndex = musicTypeTabItem.pageIndex;
					cacheInfo.pageSum = musicTypeTabItem.pageSum;
					cacheInfo.isPageLast = musicTypeTabItem.isPageLast;

					if (cacheInfo.isNullItemList()) {
						cacheInfo.itemList = musicTypeTabItem.itemList;
					} else {
						if (musicTypeTabItem.sizeOfItemList() > 0) {
							cacheInfo.itemList.addAll(musicTypeTabItem.itemList);
						}
					}
				}
			}
		}
	}

	/**
	 * Clears only the static reference. clearAndRelease empties the cache first, so anyone still
	 * holding the old object sees it empty.
	 */
	public void resetInstance() {
		instance = null;
	}
}
