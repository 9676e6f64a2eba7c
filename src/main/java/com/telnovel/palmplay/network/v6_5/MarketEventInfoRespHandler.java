/*
 * Fetches market event info as a raw string and keeps a MarketEventTaskInfo's retry bookkeeping in
 * step. Success clears the task's failure timestamp and failure records the current time.
 * putExtraData marks the task finished and attaches the raw response under KEY.
 */
package com.telnovel.palmplay.network.v6_5;

import com.telnovel.palmplay.backgroundtimetask.MarketEventTaskInfo;
import com.telnovel.palmplay.network.BaseStringEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;

public class MarketEventInfoRespHandler extends BaseStringEventBusHttpListener {
    public static final String KEY = "result";
    private MarketEventTaskInfo taskInfo;
    /**
     * Stays null unless onSuccessPreProcess ran, so after a failure putExtraData puts null under
     * KEY.
     */
    private String resultData;

    public MarketEventInfoRespHandler(String action, MarketEventTaskInfo taskInfo) {
        super(action);
        this.taskInfo = taskInfo;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onSuccessPreProcess(String response) {
        resultData = response;
        // taskInfo may be null, and every hook checks it before touching the task.
        if (taskInfo != null) {
            taskInfo.clearFailedTimeMillis();
        }
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        if (taskInfo != null) {
            taskInfo.setFailedTimeMillis(System.currentTimeMillis());
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity messageEvent) {
        if (taskInfo != null) {
            taskInfo.setFinished(true);
        }
        messageEvent.put(KEY, resultData);
    }
}
