/*
 * Feeds a tag page list response, a JSON array, into SearchTagItemCache for the tab type and
 * detail type given at construction, always as online data. Errors while caching are logged
 * without marking the response failed, and network failures are ignored. The entity is tagged with
 * the same tab and detail types.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_4.SearchTagItemCache;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonArray;

public class TagPageListRespHandler extends BaseParsedEventBusHttpListener<JsonArray> {

    private String tabType;
    private int detailType;

    public TagPageListRespHandler(String Action, String tabType, int detailType) {
        super(Action);
        this.tabType = tabType;
        this.detailType = detailType;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {

    }

    @Override
    public void onSuccessPreProcess(JsonArray jsonObject) {
        try {
            SearchTagItemCache.getInstance().initCache(jsonObject, tabType, detailType, false);
        } catch (Exception e) {
            LogUtils.e(e);

        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        entity.put(TabType.class.getSimpleName(), tabType);
        entity.put(DetailType.class.getSimpleName(), detailType);
        // Always false, matching the false this handler always passes to initCache.
        entity.put("isOffline", false);
    }

}
