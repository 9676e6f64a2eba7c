package com.telnovel.palmplay.cache.v6_1;

import com.telnovel.palmplay.network.NetworkActions;

/**
 * music singer search list data cache
 */
public class MusicSingerSearchListCache extends MusicSingerListBaseCache {
	/**
	 * Base url for the cache keys. The instance is shared with MusicSingerListCache through the
	 * base class.
	 */
	private static String singerSearchListAction = NetworkActions.ACTION_MUSIC_SINGER_SEARCH_LIST;

	public static MusicSingerListBaseCache getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new MusicSingerSearchListCache();
				}
			}
		}
		return instance;
	}

	@Override
	protected final String getBaseUrl() {
		return singerSearchListAction;
	}
}
