/*
 * Feeds a search-page rank response into SearchTagCache_v6_4 for the tab type, detail type, page
 * index and offline flag given at construction. It tags the outgoing entity with the tab type,
 * detail type and page index. Network failures are ignored here. Errors while caching are logged
 * without calling setSuccess(false), so the response still counts as successful.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_4.SearchTagCache_v6_4;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class SearchPageRankRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {

    private String tabType;
    private int detailType;
    private int pageIndex;
    private boolean offline;

    public SearchPageRankRespHandler(String Action, String tabType, int detailType, int pageIndex, boolean offline) {
        super(Action);
        this.tabType = tabType;
        this.detailType = detailType;
        this.pageIndex = pageIndex;
        this.offline = offline;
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
            // The final false is passed on every call from this handler, whatever the offline flag
            // is.
            SearchTagCache_v6_4.getInstance().initPageCaches(jsonObject, tabType, detailType, pageIndex, offline, false);
        } catch (Exception e) {
            LogUtils.e(e);

        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        // TabType.class.getSimpleName() is "TabType", and the next key is likewise "DetailType",
        // so a reader looks them up by those plain class names.
        entity.put(TabType.class.getSimpleName(), tabType);
        entity.put(DetailType.class.getSimpleName(), detailType);
        entity.put("pageIndex", pageIndex);
    }
}
