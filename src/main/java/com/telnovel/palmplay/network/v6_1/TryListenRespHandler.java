/*
 * Fetches the listening download address for a music item. Gson maps the whole response object
 * into a TryListenInfo, which is stored in the TryListenUrlCache singleton under a key built from
 * itemID, isHK and detailType. Those same three values are attached to the event entity. Unlike
 * the other handlers here, errors are printed with printStackTrace rather than LogUtils.
 */
package com.telnovel.palmplay.network.v6_1;

import com.telnovel.palmplay.cache.v6_1.TryListenUrlCache;
import com.telnovel.palmplay.model.v6_1.TryListenInfo;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 获取音乐试听的 下载地址
 */
public class TryListenRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String itemID;
    private boolean isHK;
    private int detailType;


    public TryListenRespHandler(String action, String itemID, boolean isHK, int detailType) {
        super(action);
        this.itemID = itemID;
        this.isHK = isHK;
        this.detailType = detailType;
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
        // A null body is skipped. Parse or cache errors are logged and flagged by
        // calling setSuccess(false).
        try {
            if(jsonObject !=null){
                Gson gson =new Gson();
                TryListenInfo tryListenInfo =gson.fromJson(jsonObject, TryListenInfo.class);
                // The entry is keyed by getCacheKey over itemID, isHK, detailType and a fixed
                // false. The parsed TryListenInfo is stored without any further check on its
                // fields.
                TryListenUrlCache.getInstance().put(TryListenUrlCache.getCacheKey(itemID,isHK,detailType,false),tryListenInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setSuccess(false);
        }
    }


    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        entity.put("itemID", itemID);
        entity.put("isHK", isHK);
        entity.put("detailType", detailType);
    }
}
