/*
 * Handles the response for one page of a book tab's category data, identified by tabType, tabID
 * and pageIndex. On success the JSON goes to the BookTypeTabItemCache singleton, which builds the
 * page caches. On failure only the first page falls back to that cache's loadFromCache. The same
 * three values are copied into the event entity so a receiver can tell which page the result
 * belongs to.
 */
package com.telnovel.palmplay.network.v6_1;

import com.telnovel.palmplay.cache.v6_1.BookTypeTabItemCache;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

/**
 * 声明：书籍 提供给 tab 页面各分类数据的  接口
 */
public class BookTypeTabItemRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String tabType;
    private String tabID;
    private int pageIndex;

    public BookTypeTabItemRespHandler(String tabType,String tabID,int pageIndex,String action) {
        super(action);
        this.tabType = tabType;
        this.tabID = tabID;
        this.pageIndex = pageIndex;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        // Only page 0 reloads from the cache on failure; a failure on any later page makes no
        // cache call.
        if(pageIndex == 0){
            BookTypeTabItemCache.getInstance().loadFromCache(tabType,tabID,pageIndex,false);
        }
    }

    @Override
    public void onSuccessPreProcess(JsonObject jsonObject) {
        try {
            BookTypeTabItemCache.getInstance().initPageCaches(jsonObject,tabType,tabID,pageIndex,false,false);
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }


    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        entity.put("tabType", tabType);
        entity.put("tabID", tabID);
        entity.put("pageIndex", pageIndex);
    }
}
