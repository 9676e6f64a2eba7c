/*
 * Fills the tab page caches from a successful response and falls back to loading them from the
 * local cache when the request fails. The event's outcome is recorded with the request tracer
 * under the event's action.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.cache.FunTabsCache;
import com.telnovel.palmplay.configs.HttpRequestState;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class FunTypeTabRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
	public FunTypeTabRespHandler(String action) {
		super(action);
	}

	@Override
	public boolean enableCallback() {
		return true;
	}

	@Override
	public void onFailurePreProcess(ANError error) {
		FunTabsCache.getInstance().loadFromCache();
	}

	@Override
	public void onSuccessPreProcess(JsonObject response) {
		try{
			FunTabsCache.getInstance().initPageCaches(response, true);
		}catch (Exception e){
			LogUtils.e(e);
			// A parse error is logged and turns the request into a failure; unlike a network
			// failure, no cached tabs are loaded here.
			setSuccess(false);
		}

	}

	@Override
	public void putExtraData(EventMainThreadEntity evt) {
		HttpRequestTracerManager.setHttpRequestState(evt.getAction(), evt.isSuccess ? HttpRequestState.requestSuccess : HttpRequestState.requestFailure);

	}
}
