/*
 * Keeps the last parsed app, video and e-book details in three LRU caches keyed by item ID.
 * initCache reads the type from "detailType", or "itemType" when that is absent, maps it with
 * DetailType.getType and hands the "detail" object to putDetail. putDetail parses by type, stores
 * the object and registers it with DownloadStatusManager, so lookups return that same registered
 * instance.
 */
package com.telnovel.palmplay.cache;

import android.support.v4.util.LruCache;

import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.EBookInfo;
import com.telnovel.palmplay.model.VideoInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DetailCache {
    private static DetailCache instance = null;
    private LruCache<String, AppInfo> appDetails;
    private LruCache<String, VideoInfo> videoDetails;
    private LruCache<String, EBookInfo> ebookDetails;

    /**
     * With LruCache's default entry size of one, each cache holds at most ten details before
     * evicting the least recently used.
     */
    private int cacheSize = 10;

    private DetailCache() {
        appDetails = new LruCache<>(cacheSize);
        videoDetails = new LruCache<>(cacheSize);
        ebookDetails = new LruCache<>(cacheSize);
    }

    public static DetailCache getInstance() {
        if (instance == null) {
            synchronized (DetailCache.class) {
                if (instance == null) {
                    instance = new DetailCache();
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance then creates new, empty caches.
     */
    public static void resetInstance() {
        instance = null;
    }

    public void putDetail(JsonObject jsonObject, int detailType) {
        if (jsonObject != null) {
            Gson gson = new Gson();
            switch (detailType) {
                // Types 0, 6 and 7 all parse as AppInfo; types not listed are ignored.
                case 0:
                case 6:
                case 7:
                    AppInfo app = gson.fromJson(jsonObject, AppInfo.class);
                    if (app != null) {
                        // A detail with the same itemID replaces the earlier one.
                        appDetails.put(app.itemID, app);
                        DownloadStatusManager.getInstance().registerInfoInstance(app);
                    }
                    break;
                case 3:
                    VideoInfo video = gson.fromJson(jsonObject, VideoInfo.class);
                    if (video != null) {
                        videoDetails.put(video.itemID, video);
                        DownloadStatusManager.getInstance().registerInfoInstance(video);
                    }
                    break;
                case 11:
                    EBookInfo book = gson.fromJson(jsonObject, EBookInfo.class);
                    if (book != null) {
                        ebookDetails.put(book.itemID, book);
                        DownloadStatusManager.getInstance().registerInfoInstance(book);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void initCache(JsonObject jsonObject) {
        if (jsonObject != null) {
            Gson gson = new Gson();
            // Gson turns a JSON number into its string form, so a numeric type still reaches
            // DetailType.getType.
            String categoryId = gson.fromJson(jsonObject.get("detailType"), String.class);
            if(categoryId==null) {
                categoryId = gson.fromJson(jsonObject.get("itemType"), String.class);
            }

            int detailType = DetailType.getType(categoryId);
            // A "detail" value that is neither a JSON object nor null throws ClassCastException; an
            // absent or null one is ignored by putDetail.
            JsonElement detailElement = jsonObject.get("detail");
            JsonObject detail = detailElement != null && !detailElement.isJsonNull() ? (JsonObject) detailElement : null;
            putDetail(detail, detailType);
        }
    }

    public AppInfo getAppDetail(String itemId) {
        // A null ID gives null without touching the cache, because LruCache rejects null keys.
        return itemId != null ? appDetails.get(itemId) : null;
    }

    public VideoInfo getVideoDetail(String itemId) {
        return itemId != null ? videoDetails.get(itemId) : null;
    }

    public EBookInfo getEBookDetail(String itemId) {
        return itemId != null ? ebookDetails.get(itemId) : null;
    }

}
