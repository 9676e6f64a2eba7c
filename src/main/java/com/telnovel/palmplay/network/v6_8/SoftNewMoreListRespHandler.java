/*
 * Turns an already parsed JsonObject response back into text and deserializes it with Gson into a
 * TagItemList of AppInfo. putExtraData attaches that list under "mData", which stays null until a
 * successful response has been processed.
 */
package com.telnovel.palmplay.network.v6_8;

import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class SoftNewMoreListRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private TagItemList<AppInfo> tagItemList;

    public SoftNewMoreListRespHandler(String url, String itemID, String moreParam, int pageIndex) {
        super(url);
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onSuccessPreProcess(JsonObject response) {
        LogUtils.e("new more list", response.toString());
        // Converting through toString lets this step use the string-based fromJson with a
        // TypeToken, which keeps the AppInfo type argument at runtime.
        tagItemList = new Gson().fromJson(response.toString(), new TypeToken<TagItemList<AppInfo>>() {
        }.getType());
    }

    @Override
    public void onFailurePreProcess(ANError anError) {

    }

    @Override
    public void putExtraData(EventMainThreadEntity messageEvent) {
        messageEvent.put("mData", tagItemList);
    }
}
