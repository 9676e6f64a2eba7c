package com.telnovel.palmplay.cache.v6_1;

import com.telnovel.palmplay.network.NetworkActions;

/**
 * music singer list data cache
 */
public class MusicSingerListCache extends MusicSingerListBaseCache {
	/**
	 * Base url for the cache keys. The instance is kept in the base class; MusicSingerSearchListCache
	 * keeps its own.
	 */
	private static String singerListAction = NetworkActions.ACTION_MUSIC_SINGER_LIST;

	public static MusicSingerListBaseCache getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new MusicSingerListCache();
				}
			}
		}
		return instance;
	}

	@Override
	protected final String getBaseUrl() {
		return singerListAction;
	}
}
