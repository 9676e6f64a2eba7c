/*
 * Reads the tagList array from a response into a list of tag items and attaches it to the item's
 * detail already held in the detail cache. The event carries only the item id.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.cache.DetailCache;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class DetailTagHttpRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String itemId;

    public DetailTagHttpRespHandler(String action, String itemId) {
        super(action);
        this.itemId = itemId;

    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError error) {
    }

    @Override
    public void onSuccessPreProcess(JsonObject response) {
        List<TagItem> tagList ;
        try{
            Gson gson = new Gson();
            if(response != null&&response.has("tagList")){
                // The TypeToken subclass keeps the generic element type, so Gson builds TagItem
                // objects rather than plain maps.
                Type listType = new TypeToken<List<TagItem>>() {}.getType();
                tagList = gson.fromJson(response.get("tagList"), listType);
                AppInfo appInfo = DetailCache.getInstance().getAppDetail(itemId);
                // If the detail is not cached yet, the parsed tags are dropped and not stored
                // anywhere else.
                if(appInfo!=null){
                    appInfo.tagList = tagList;
                }
            }

        } catch (Exception e) {
            LogUtils.e(e);
            // A malformed tagList marks the request failed even though the HTTP call itself
            // succeeded.
            setSuccess(false);
        }

    }

    @Override
    public void putExtraData(EventMainThreadEntity evt) {
        evt.put("itemID", itemId);
    }

}
