/*
 * Handles one page of a video list, identified by tabType, tabID, categoryID, subCategoryID and
 * pageIndex. On success the response JSON and all five values go to the VideoListCache singleton's
 * initCache. An exception there is logged, and the response is flagged as failed through
 * setSuccess(false). A failed request gets no handling, and each identifying value is copied into
 * the event entity.
 */
package com.telnovel.palmplay.network.v6_1;

import com.telnovel.palmplay.cache.v6_1.VideoListCache;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class VideoListRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String tabType;
    private String tabID;
    private String categoryID;
    private String subCategoryID;
    private int pageIndex;

    public VideoListRespHandler(String action, String tabType, String tabID, String categoryID, String subCategoryID, int pageIndex) {
        super(action);
        this.tabType = tabType;
        this.tabID = tabID;
        this.categoryID = categoryID;
        this.subCategoryID = subCategoryID;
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
    public void onSuccessPreProcess(JsonObject jsonObject) {
        try {
            VideoListCache.getInstance().initCache(jsonObject, tabType, tabID, categoryID, subCategoryID, pageIndex, false);
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }


    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        // All five values go into the entity, matching the arguments given to initCache, so a
        // receiver can tell exactly which list page the event is about.
        entity.put("tabType", tabType);
        entity.put("tabID", tabID);
        entity.put("categoryID", categoryID);
        entity.put("subCategoryID", subCategoryID);
        entity.put("pageIndex", pageIndex);
    }
}
