/*
 * Feeds a real-time search response into SearchFilterCache under the search key, tab type, detail
 * type and offline flag fixed at construction. Errors thrown while caching are logged but do not
 * mark the response failed, and network failures are ignored here. putExtraData copies the same
 * four values onto the entity, so its receiver gets the query along with the result.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_4.SearchFilterCache;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class SearchRealRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {

    private String searchKey;
    private String tabType;
    private int detailType;
    private boolean isOffline;

    public SearchRealRespHandler(String Action, String searchKey, String tabType, int detailType, boolean isOffline) {
        super(Action);
        this.searchKey = searchKey;
        this.tabType = tabType;
        this.detailType = detailType;
        this.isOffline = isOffline;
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
            SearchFilterCache.getInstance().initCache(jsonObject, tabType, detailType, searchKey, isOffline);
        } catch (Exception e) {
            LogUtils.e(e);

        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        // The key is spelled "curSearchkey" with a lowercase k, and readers must use exactly this
        // string.
        entity.put("curSearchkey", searchKey);
        entity.put("isOffline", isOffline);
        entity.put(TabType.class.getSimpleName(), tabType);
        entity.put(DetailType.class.getSimpleName(), detailType);
    }
}
