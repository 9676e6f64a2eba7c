/*
 * Handles one page of data for a video tab. On success the VideoTypeTabItemCache singleton builds
 * page caches from tabType, tabID and pageIndex. On failure, whatever the page, that tab is
 * reloaded from the cache.
 */
package com.telnovel.palmplay.network.v6_1;

import com.telnovel.palmplay.cache.v6_1.VideoTypeTabItemCache;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

/**
 * 声明：视频 提供给 tab 页面各分类数据的  接口
 */
public class VideoTypeTabItemRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String tabType;
    private String tabID;
    private int pageIndex;

    public VideoTypeTabItemRespHandler(String tabType, String tabID, int pageIndex,String action) {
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
        // Unlike the book and music tab handlers, this has no page 0 check and passes no
        // pageIndex, so every failed request triggers a cache reload of the whole tab.
        VideoTypeTabItemCache.getInstance().loadFromCache(tabType,tabID, false);
    }

    @Override
    public void onSuccessPreProcess(JsonObject jsonObject) {
        try {
            VideoTypeTabItemCache.getInstance().initPageCaches(jsonObject, tabType, tabID, pageIndex,false,false);
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }


    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        // pageIndex is not included in the entity, and isOffline is fixed at false.
        entity.put("tabType", tabType);
        entity.put("tabID", tabID);
        entity.put("isOffline", false);
    }
}
