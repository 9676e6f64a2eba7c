/*
 * Loads one page of a category list for a given tab, category and tag. On success the JSON goes
 * into CategoryListCache under those keys, and the same keys plus the page index are added to the
 * outgoing event. A failed request leaves the cache untouched.
 */
package com.telnovel.palmplay.network.v6_0;

import com.telnovel.palmplay.cache.v6_0.CategoryListCache;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class CategoryListRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String categoryID,tagID,tabType,tabID;
    private int pageIndex;
    public CategoryListRespHandler(String action, String tabType, String tabID, String categoryID, String tagID,int pageIndex) {
        super(action);
        this.tabType = tabType;
        this.tabID = tabID;
        this.categoryID = categoryID;
        this.tagID = tagID;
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
    public void onSuccessPreProcess(final JsonObject o) {
        try {
            // The final false is passed as given. If the cache throws, the error is logged and the
            // response is marked failed.
            CategoryListCache.getInstance().initCache(o, tabType, tabID, categoryID, tagID, pageIndex, false);
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity){
        entity.put("tabType",tabType);
        entity.put("tabID",tabID);
        entity.put("categoryID",categoryID);
        entity.put("tagID",tagID);
        entity.put("pageIndex",pageIndex);
    }
}
