/*
 * Loads the items of one category-type tab into CategoryTypeTabItemCache. When the request fails
 * it falls back to loading that tab from the cache, and the event carries the tab keys with
 * isOffline set to false.
 */
package com.telnovel.palmplay.network.v6_0;

import com.telnovel.palmplay.cache.v6_0.CategoryTypeTabItemCache;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class CategoryTypeTabItemRespHandler extends  BaseParsedEventBusHttpListener<JsonObject> {
    private String tabType,tabID;
    public CategoryTypeTabItemRespHandler(String action, String tabType, String tabID) {
        super(action);
        this.tabType = tabType;
        this.tabID = tabID;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        CategoryTypeTabItemCache.getInstance().loadFromCache(tabType,tabID,false);
    }

    @Override
    public void onSuccessPreProcess(JsonObject o) {
        try {
            // A parsing exception is logged and turns the response into a failure; in that case
            // there is no cache fallback.
            CategoryTypeTabItemCache.getInstance().initPageCaches(o, tabType,  tabID, false, false);
        }catch (Exception e){
            LogUtils.e(e);
            setSuccess(false);
        }
    }
    @Override
    public void putExtraData(EventMainThreadEntity entity){
        entity.put("tabType",tabType);
        entity.put("tabID",tabID);
        entity.put("isOffline",false);
    }
}
