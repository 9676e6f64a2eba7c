package com.telnovel.palmplay.cache;

/**
 * A cache kept in a local file: the server's answer is saved as it came (saveToCache) and read back
 * into memory (loadFromCache); the params pick the file (getFileName), e.g. a page or an id.
 */
public interface LocalCache {

	String getFileName(Object... params);

	void loadFromCache(Object... params);

	void saveToCache(String content, Object... params);
}
