/*
 * Stores a string response unchanged and puts it into the event under "result", calling
 * setSuccess(false) when the request fails.
 */
package com.telnovel.palmplay.network.v6_6;

import com.telnovel.palmplay.network.BaseStringEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;

public class CleanCacheRecommendHandler extends BaseStringEventBusHttpListener {
    /**
     * Remains null until onSuccessPreProcess runs, so after a failure the event carries null under
     * "result".
     */
    private String result;

    public CleanCacheRecommendHandler(String url) {
        super(url);
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onSuccessPreProcess(String response) {
        try {
            result = response;
        } catch (Exception e) {
            setSuccess(false);
        }
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        setSuccess(false);
    }

    @Override
    public void putExtraData(EventMainThreadEntity messageEvent) {
        messageEvent.put("result", result);

    }
}
