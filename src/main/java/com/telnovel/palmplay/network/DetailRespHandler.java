/*
 * Handles a detail response that is either an error envelope or the detail itself. A top-level
 * code field marks an envelope, whose code and desc are passed on; a response without one is
 * handed to the detail cache to parse. Parse errors mark the request as failed, and the event
 * carries the item id, code and desc.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.cache.DetailCache;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class DetailRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String itemId;
    /**
     * Defaults to 0, so the event from a response without code reports 0.
     */
    private int responseCode = 0;
    private String description;

    public DetailRespHandler(String action, String itemId) {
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
        boolean hasCode = false;
        try {
            if (response != null) {
                Gson gson = new Gson();
                hasCode = response.has("code");
                if (hasCode) {
                    this.responseCode = gson.fromJson(response.get("code"), Integer.class);

                }
                if (response.has("desc")) {
                    this.description = gson.fromJson(response.get("desc"), String.class);
                }
            }

            // Also runs when response is null, because hasCode then stays false; what happens with
            // null is left to initCache.
            if (!hasCode) {
                DetailCache.getInstance().initCache(response);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }

    }

    @Override
    public void putExtraData(EventMainThreadEntity evt) {
        evt.put("itemID", itemId);
        evt.put("code", responseCode);
        evt.put("desc", description);
    }
}
