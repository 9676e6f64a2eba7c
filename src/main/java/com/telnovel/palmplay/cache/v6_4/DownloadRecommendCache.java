/*
 * Holds one process-wide list of recommended rank items, parsed from the "itemList" array of a
 * JSON object. initPageCaches replaces the list and release drops both the list and the singleton,
 * so the next getInstance builds a fresh cache.
 */
package com.telnovel.palmplay.cache.v6_4;

import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class DownloadRecommendCache {
    private List<RankDataListItem> data;

    private static DownloadRecommendCache instance;
    private static byte[] lock = new byte[0];


    private DownloadRecommendCache() {
    }

    public static DownloadRecommendCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadRecommendCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy; it is null before the first successful parse or after
     * release.
     */
    public List<RankDataListItem> getData() {
        return data;
    }

    public synchronized void initPageCaches(JsonObject jsonObjectExtra) {
        // 清除旧的缓存数据
        if (data != null) {
            data.clear();
            data = null;
        }
        try {
            if (null != jsonObjectExtra && jsonObjectExtra.has("itemList")) {
                JsonArray itemListArray = jsonObjectExtra.getAsJsonArray("itemList");
                if (itemListArray != null) {
                    Type showListType = new TypeToken<List<RankDataListItem>>() {
                    }.getType();
                    data = new Gson().fromJson(itemListArray, showListType);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public synchronized void release() {
        if (data != null) {
            data.clear();
            data = null;
        }
        // The next getInstance call creates a new instance.
        instance = null;
    }
}
