/*
 * Stores a successful search response in the search result cache under the keyword, page index and
 * page size given at construction. The event tells listeners which keyword and page it belongs to.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.cache.v6_0.SearchResultCache;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class KeySearchRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String keyword;
    private int pageIndex;
    private int pageSize;

    public KeySearchRespHandler(String action, String keyword, int pageIndex, int pageSize) {
        super(action);
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    /**
     * A failed request leaves the search cache untouched.
     */
    @Override
    public void onFailurePreProcess(ANError error) {
    }

    @Override
    public void onSuccessPreProcess(JsonObject response) {
        try {
            // Results are stored per keyword and page; errors are logged and, like other
            // handlers here, call setSuccess(false).
            SearchResultCache.getInstance().initCache(response, keyword, pageIndex, pageSize);
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity evt) {
        // Only keyword and page index reach the event; page size is used only for the cache.
        evt.put("curSearchkey", keyword);
        evt.put("pageIndex", pageIndex);
    }
}
