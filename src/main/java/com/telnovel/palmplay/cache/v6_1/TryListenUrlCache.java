/*
 * Remembers trial-listening info already fetched for each keyword in a shared LRU cache, so
 * replaying the same track after the same error can reuse it instead of requesting it again.
 */
package com.telnovel.palmplay.cache.v6_1;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.telnovel.palmplay.model.v6_1.TryListenInfo;
import com.telnovel.util.CommonUtils;

/**
 * 同一首音乐在同一异常重新播放不需要请求，
 * 设计此缓存用来缓存已经请求过的试听地址，
 *
 */
public class TryListenUrlCache {
    private static TryListenUrlCache inStance;
    private static byte[] instanceLock = new byte[0];
    private LruCache<String, TryListenInfo> urlCache;

    private TryListenUrlCache() {
        // Holds at most 64 entries and evicts the least recently used one first.
        urlCache = new LruCache<>(64);
    }

    public static String getCacheKey(String keyWord, boolean isHigh, int fileType, boolean isTemp) {
        if (TextUtils.isEmpty(keyWord)) {
            return null;
        }
        // Only fileType 3 gets the pixel type for isHigh appended, so high and low quality are
        // cached apart; other types use the keyword alone.
        return fileType == 3 ? keyWord + CommonUtils.getVideoPixelType(isHigh) : keyWord;
    }

    public static TryListenUrlCache getInstance() {
        if (inStance == null) {
            synchronized (instanceLock) {
                if (inStance == null) {
                    inStance = new TryListenUrlCache();
                }
            }
        }
        return inStance;
    }

    public void clear() {
        urlCache.evictAll();
    }

    public TryListenInfo get(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            return urlCache.get(keyword);
        }
        return null;
    }

    public boolean put(String keyword, TryListenInfo url) {
        if (!TextUtils.isEmpty(keyword)) {
            // LruCache rejects a null value with a NullPointerException.
            urlCache.put(keyword, url);
            return true;
        }
        return false;
    }

    public void releaseAndClear() {
        clear();
        // Dropping the instance makes the next getInstance build a fresh, empty cache.
        inStance = null;
    }
}
