/*
 * Handles the video tab response. Success fills VideoTabsCache from the JSON and failure reloads
 * the tabs from the local cache; either way, putExtraData records the request's final state in
 * HttpRequestTracerManager under the event's action.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.cache.VideoTabsCache;
import com.telnovel.palmplay.configs.HttpRequestState;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class VideoTabRespHandler extends  BaseParsedEventBusHttpListener<JsonObject> {
    public VideoTabRespHandler(String action) {
        super(action);
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        VideoTabsCache.getInstance().loadFromCache();
    }

    @Override
    public void onSuccessPreProcess(JsonObject o) {
        // Any parsing exception is logged, and setSuccess(false) marks the response as failed even
        // though the request itself succeeded.
        try {
            VideoTabsCache.getInstance().initPageCaches(o, true);
        }catch (Exception e){
            LogUtils.e("VideoTabRespHandler",e);
            setSuccess(false);
        }
    }
    @Override
    public void putExtraData(EventMainThreadEntity entity){
        HttpRequestTracerManager.setHttpRequestState(entity.getAction(), entity.isSuccess ? HttpRequestState.requestSuccess : HttpRequestState.requestFailure);
    }
}
