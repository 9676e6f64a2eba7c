/*
 * Handles one page of singer results, and the action string decides which cache receives the data.
 * Both caches share the MusicSingerListBaseCache type, so a single initCache call serves either
 * one. hotKey, term and pageIndex are stored at construction and used both for caching and in the
 * event entity.
 */
package com.telnovel.palmplay.network.v6_1;

import com.telnovel.palmplay.cache.v6_1.MusicSingerListBaseCache;
import com.telnovel.palmplay.cache.v6_1.MusicSingerListCache;
import com.telnovel.palmplay.cache.v6_1.MusicSingerSearchListCache;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

/**
 * Stores one page of singer list results, passing hotKey, term and pageIndex: search results in
 * MusicSingerSearchListCache, list results in MusicSingerListCache.
 */
public class MusicSingerListRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String hotKey;
    private String term;
    private int pageIndex;

    public MusicSingerListRespHandler(String action, String hotKey, String term, int pageIndex) {
        super(action);
        this.hotKey = hotKey;
        this.term = term;
        this.pageIndex = pageIndex;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
    }

    @Override
    public void onSuccessPreProcess(JsonObject jsonObject) {
        try {
            // This is a prefix match: any action that begins with ACTION_MUSIC_SINGER_SEARCH_LIST
            // goes to the search cache, even when a suffix follows that constant. Every other
            // action goes to the plain list cache.
            MusicSingerListBaseCache cache = action.startsWith(NetworkActions.ACTION_MUSIC_SINGER_SEARCH_LIST)
                    ? MusicSingerSearchListCache.getInstance() : MusicSingerListCache.getInstance();
            cache.initCache(jsonObject, hotKey, term, pageIndex);
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }


    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        // The same three values passed to initCache go into the entity, so the event can be
        // matched to the query that produced it.
        entity.put("hotKey", hotKey);
        entity.put("term", term);
        entity.put("pageIndex", pageIndex);
    }
}
