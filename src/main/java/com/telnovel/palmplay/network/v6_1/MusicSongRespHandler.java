/*
 * Handles one page of songs for a singer. The response JSON goes to the MusicSongCache singleton
 * under singerID and pageIndex, and the same two values are attached to the event entity. A failed
 * request gets no processing here. A cache error is logged and turns the result into a failure
 * through setSuccess(false).
 */
package com.telnovel.palmplay.network.v6_1;

import com.telnovel.palmplay.cache.v6_1.MusicSongCache;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class MusicSongRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String singerID;
    private int pageIndex;

    public MusicSongRespHandler(String action, String singerID, int pageIndex) {
        super(action);
        this.singerID = singerID;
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
        try {
            MusicSongCache.getInstance().initCache(jsonObject, singerID, pageIndex, false);
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }


    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        // Both values go into the entity so the page can be matched to the singer and page index
        // that were requested.
        entity.put("singerID", singerID);
        entity.put("pageIndex", pageIndex);
    }
}
