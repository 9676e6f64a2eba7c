/*
 * Handles the recommended-install response by passing the whole JSON to
 * RecommendInstallCache.initPageCaches. An exception there is swallowed without logging and only
 * flags failure. Instead of adding data to the event, putExtraData records request tracing for the
 * action.
 */
package com.telnovel.palmplay.network.v6_3;

import com.telnovel.palmplay.cache.v6_3.RecommendInstallCache;
import com.telnovel.palmplay.configs.HttpRequestState;
import com.telnovel.palmplay.configs.HttpRequestTracer;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class RecommendInstallResHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    public RecommendInstallResHandler(String action) {
        super(action);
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
        try{
            RecommendInstallCache.getInstance().initPageCaches(jsonObject);


        }catch (Exception e){
            setSuccess(false);
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        // The tracer is looked up by entity.getAction(). When one exists, its request count goes
        // up by one. The request state is then set from entity.isSuccess whether or not a tracer
        // was found.
        HttpRequestTracer httpRequestTracer = HttpRequestTracerManager.getInstance().get(entity.getAction());
        if (httpRequestTracer != null) {
            httpRequestTracer.addRequestCount();
        }
        HttpRequestTracerManager.setHttpRequestState(entity.getAction(), entity.isSuccess ? HttpRequestState.requestSuccess : HttpRequestState.requestFailure);
    }
}
