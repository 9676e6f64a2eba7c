/*
 * Deserializes a string response with Gson into a TagItemList of AppInfo and attaches it to the
 * event under TagItemList's simple name.
 */
package com.telnovel.palmplay.network.v6_7;

import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.network.BaseStringEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class TagAppListRespHandler extends BaseStringEventBusHttpListener {
    private TagItemList<AppInfo> tagItemList;

    public TagAppListRespHandler(String url) {
        super(url);
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onSuccessPreProcess(String response) {
        try {
            // The anonymous TypeToken subclass keeps the AppInfo type argument at runtime, so Gson
            // builds AppInfo elements and not generic maps. A parse failure is logged and flagged
            // with setSuccess(false), which leaves tagItemList null.
            tagItemList = new Gson().fromJson(response, new TypeToken<TagItemList<AppInfo>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }

    @Override
    public void onFailurePreProcess(ANError anError) {

    }

    @Override
    public void putExtraData(EventMainThreadEntity messageEvent) {
        messageEvent.put(TagItemList.class.getSimpleName(), tagItemList);
    }
}
