/*
 * Reads an integer code and a string desc from a JSON response and hands both to the event for the
 * action; failures are only logged.
 */
package com.telnovel.palmplay.network;

import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class CommonCommitRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String responseDesc;
    /**
     * Remains -1 if the request failed or code could not be read as an int.
     */
    private int responseCode = -1;

    public CommonCommitRespHandler(String action) {
        super(action);
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError error) {
        LogUtils.e(error);
    }

    @Override
    public void onSuccessPreProcess(JsonObject response) {
        try {
            this.responseCode = response.get("code").getAsInt();
            // desc is read after code, so a response with a valid code but no desc still reports
            // that code.
            this.responseDesc = response.get("desc").getAsString();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity evt) {
        evt.put("desc", responseDesc);
        evt.put("code", responseCode);
    }

}
