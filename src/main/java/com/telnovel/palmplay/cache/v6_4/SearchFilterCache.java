/*
 * Caches parsed search-filter results per keyword, detail type, filter term and online or offline
 * mode. initCache parses app-type responses into SearchFilterTermModel<AppInfo> and stores them
 * under the key built by getCacheKey. getDataModel rebuilds the same key to read a result back.
 */
package com.telnovel.palmplay.cache.v6_4;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.v6_4.SearchFilterTermModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SearchFilterCache {
    private LruCache<String, SearchFilterTermModel> dataCache;
    private static SearchFilterCache instance;
    private static String onlineKeyPrefix = NetworkActions.ACTION_SEARCH_REAL;
    private static String offlineKeyPrefix = onlineKeyPrefix + "offline";
    private static byte[] lock = new byte[0];

    private SearchFilterCache() {
        // At most 24 entries are held; the least recently used is evicted first.
        dataCache = new LruCache<String, SearchFilterTermModel>(24);
    }

    public static SearchFilterCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SearchFilterCache();
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public String getCacheKey(String keywords, int detailType, String termKey, boolean isOffline) {
        String cacheKey = "";
        // Returns "" unless both termKey and keywords are non-empty. For example, keywords "chat",
        // detailType 1 and termKey "size" online give onlineKeyPrefix + "chat1size".
        if (!TextUtils.isEmpty(termKey) && !TextUtils.isEmpty(keywords)) {
            StringBuilder key = new StringBuilder();
            key.append(!isOffline ? onlineKeyPrefix : offlineKeyPrefix);
            key.append(keywords);
            key.append(detailType);
            key.append(termKey);
            cacheKey = key.toString();
        }
        return cacheKey;
    }

    /**
     * 获取数据Model
     */
    public SearchFilterTermModel<? extends CommonInfo> getDataModel(String keywords, int detailType, String termKey, boolean isOffline) {
        SearchFilterTermModel dataModel = null;
        if (dataCache != null) {
            // Returns null for a key that was never stored or has been evicted; initCache never
            // stores under "", so empty inputs always miss.
            dataModel = dataCache.get(getCacheKey(keywords, detailType, termKey, isOffline));
        }

        return dataModel;
    }

    public void initCache(JsonObject jsonObject, String keywords, int detailType, String termKey, boolean isOffline) {
        if (null == jsonObject || TextUtils.isEmpty(keywords) || TextUtils.isEmpty(termKey)) {
            return;
        }

        SearchFilterTermModel dataModel = null;
        try {
            // Only app detail types are parsed; for any other type dataModel stays null and
            // nothing is cached.
            if (DetailType.isApp(detailType)) {
                Gson gson = new Gson();
                Type showListType = new TypeToken<SearchFilterTermModel<AppInfo>>() {
                }
                        .getType();
                dataModel = gson.fromJson(jsonObject, showListType);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            // A parse failure or non-app type leaves dataModel null, so any existing entry for the
            // key is kept rather than overwritten.
            if (dataModel != null) {
                dataCache.put(getCacheKey(keywords, detailType, termKey, isOffline), dataModel);
            }
        }
    }
}
