package com.telnovel.palmplay.cache.v6_1;

import com.telnovel.palmplay.network.NetworkActions;

/**
 * music singer search list data cache
 */
public class MusicSingerSearchListCache extends MusicSingerListBaseCache {
	/**
	 * Base url for the cache keys. This class keeps its own instance, separate from the
	 * MusicSingerListCache instance held by the base class.
	 */
	private static String singerSearchListAction = NetworkActions.ACTION_MUSIC_SINGER_SEARCH_LIST;

	private static volatile MusicSingerListBaseCache searchInstance;

	public static MusicSingerListBaseCache getInstance() {
		if (searchInstance == null) {
			synchronized (lock) {
				if (searchInstance == null) {
					searchInstance = new MusicSingerSearchListCache();
				}
			}
		}
		return searchInstance;
	}

	@Override
	protected final String getBaseUrl() {
		return singerSearchListAction;
	}
}
