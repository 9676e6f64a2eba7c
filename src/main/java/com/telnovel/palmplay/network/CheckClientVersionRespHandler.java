/*
 * Decides whether a newer client version exists. The success hook parses the JSON with the online
 * or the offline parser, chosen by the constructor flag. It sets code to 0 only when the parsed
 * version code exceeds the running one. putExtraData adds code and the offline flag to the event
 * and records the request state for its action.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.configs.HttpRequestState;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class CheckClientVersionRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {

    private int code = -1;
    private boolean isOffline = false;
    private ClientVersion clientVersion;

    public CheckClientVersionRespHandler(String action, boolean isOffline) {
        super(action);
        this.isOffline = isOffline;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void putExtraData(EventMainThreadEntity event) {
        event.put("code", code);
        event.put("isOffline", isOffline);
        // Reads event.isSuccess at the time of the call and records success or failure for this
        // action.
        HttpRequestTracerManager.setHttpRequestState(event.getAction(), event.isSuccess ? HttpRequestState.requestSuccess : HttpRequestState.requestFailure);
    }

    @Override
    public void onFailurePreProcess(ANError anError) {

    }

    @Override
    public void onSuccessPreProcess(JsonObject t) {
        try {
            if (!isOffline) {
                //online
                clientVersion = PalmPlayVersionManager.parseToOnlineClientVersion(t);
            } else {
                //offline
                clientVersion = PalmPlayVersionManager.parseToOfflineClientVersion(t);
            }

            // Example: a server versionCode of 120 against an installed 118 gives code 0, while
            // 118 against 118 leaves code at -1.
            if (clientVersion != null && clientVersion.versionCode > PalmPlayVersionManager.getInstance().getCurClientVersionCode()) {
                code = 0;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
