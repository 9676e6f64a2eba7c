/*
 * Handles one page of a ranking list, identified by categoryID, rankID and pageIndex. A response
 * that carries a "code" field is treated as a status reply: the code is read and nothing is
 * cached. Otherwise the JSON goes to SoftHotNewRankCache.initCache. The code, both IDs and
 * isOffline=false are attached to the event entity.
 */
package com.telnovel.palmplay.network.v6_3;

import com.telnovel.palmplay.cache.v6_3.SoftHotNewRankCache;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class SoftHotNewRankRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    /**
     * Stays 0 when the response has no "code", so a normal list page reports code 0 in the event.
     */
    private int code =0;
    private String rankID;
    private String categoryID;
    private int pageIndex;
    public SoftHotNewRankRespHandler(String action,String categoryID,String rankID,int pageIndex) {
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
    public void onSuccessPreProcess(JsonObject jsonObject) {
        try{
            Gson gson =new Gson();
            boolean hasCode = jsonObject.has("code");
            if(hasCode){
                // Gson converts the element to Integer; a non-numeric or null code throws, and the
                // response is flagged as failed.
                code =gson.fromJson(jsonObject.get("code"),Integer.class).intValue();
            }

            if(!hasCode){
                SoftHotNewRankCache.getInstance().initCache(jsonObject, categoryID, rankID, pageIndex,false);
            }
        }catch (Exception e){
            LogUtils.e(e);
            setSuccess(false);
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        entity.put("code", code);
        entity.put("categoryID", categoryID);
        entity.put("rankID", rankID);
        entity.put("isOffline", false);
    }
}
