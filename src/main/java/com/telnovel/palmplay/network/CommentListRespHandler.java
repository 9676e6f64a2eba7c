/*
 * Keeps the raw body of a string response as the description and passes it, with the item id given
 * at construction, to the event for the action. A failed request leaves the description at its
 * empty default and changes nothing else.
 */
package com.telnovel.palmplay.network;

import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;

public class CommentListRespHandler extends BaseStringEventBusHttpListener {
    private String description = "";
    private String itemId = "";

    public CommentListRespHandler(String action, String itemId) {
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
    public void onSuccessPreProcess(String response) {
      description = response;
    }

    @Override
    public void putExtraData(EventMainThreadEntity evt) {
        evt.put("desc", description);
        evt.put("itemID", itemId);
    }
}
