/*
 * Feeds a recommendation-list JSON response into DownloadRecommendCache's page caches and adds the
 * item id and a request state to the resulting event. A throw while building the caches is caught
 * and turned into setSuccess(false). putExtraData then maps the event's isSuccess flag to
 * requestSuccess or requestFailure for the event's action.
 */
package com.telnovel.palmplay.network.v6_4;

import com.telnovel.palmplay.cache.v6_4.DownloadRecommendCache;
import com.telnovel.palmplay.configs.HttpRequestState;
import com.telnovel.palmplay.configs.HttpRequestTracer;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class DownloadRecommendListRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {

    private String itemId;

    public DownloadRecommendListRespHandler(String url, String itemId) {
        super(url);
        this.itemId = itemId;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onSuccessPreProcess(JsonObject response) {
        try {
            // Any exception from cache building is swallowed, and the success flag is the only
            // sign of it that remains.
            DownloadRecommendCache.getInstance().initPageCaches(response);
        } catch (Exception e) {
            setSuccess(false);
        }
    }

    @Override
    public void onFailurePreProcess(ANError anError) {

    }

    @Override
    public void putExtraData(EventMainThreadEntity messageEvent) {
        HttpRequestTracer httpRequestTracer = HttpRequestTracerManager.getInstance().get(messageEvent.getAction());
        // No tracer may be registered for this action, so the request count is bumped only when
        // the lookup finds one.
        if (httpRequestTracer != null) {
            httpRequestTracer.addRequestCount();
        }
        messageEvent.put("itemID", itemId);
        HttpRequestTracerManager.setHttpRequestState(messageEvent.getAction(), messageEvent.isSuccess ? HttpRequestState.requestSuccess : HttpRequestState.requestFailure);
    }
}
