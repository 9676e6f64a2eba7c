/*
 * Loads one page of a ranking for a category and rank ID into RankCache. If the response carries a
 * code field, only that code is kept, and it is passed on with the event alongside the two IDs.
 */
package com.telnovel.palmplay.network.v6_0;

import com.telnovel.palmplay.cache.v6_0.RankCache;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class RankRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String categoryID,rankID;
    /**
     * Stays 0 when the response has no code field.
     */
    private int code = 0;
    private int pageIndex;
    public RankRespHandler(String action, String categoryID, String rankID, int pageIndex) {
        super(action);
        this.rankID = rankID;
        this.categoryID = categoryID;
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
    public void onSuccessPreProcess(JsonObject o) {
        try {
            // Example: {"code":5} sets code to 5 and skips the cache. A body without code fills
            // the cache for pageIndex, and the event carries code 0.
            boolean hasCode = o.has("code");
            if (hasCode) {
                code = new Gson().fromJson(o.get("code"),  Integer.class);
            }
            if(!hasCode) {
                RankCache.getInstance().initCache(o, categoryID, rankID, pageIndex, false);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity){
        entity.put("code",code);
        entity.put("categoryID",categoryID);
        entity.put("rankID",rankID);
    }
}
