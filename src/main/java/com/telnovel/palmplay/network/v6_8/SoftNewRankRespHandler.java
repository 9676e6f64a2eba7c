/*
 * Receives a parsed SoftNewRankData and puts it into the event under "mData" along with a "code"
 * entry. Nothing in this class assigns code after its declaration, so the code it sends is always
 * 0.
 */
package com.telnovel.palmplay.network.v6_8;

import com.telnovel.palmplay.model.v6_8.SoftNewRankData;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;

public class SoftNewRankRespHandler extends BaseParsedEventBusHttpListener<SoftNewRankData> {

    private SoftNewRankData rankData;
    private int code = 0;
    private String mRequestParam;

    public SoftNewRankRespHandler(String url, String param) {
        super(url);
        mRequestParam = param;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onSuccessPreProcess(SoftNewRankData response) {
        try {
            Gson gson = new Gson();
            // The response object is stored as delivered, with no copy or validation, and rankData
            // stays null until a successful response arrives.
            this.rankData = response;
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
        messageEvent.put("code", code);
        messageEvent.put("mData", rankData);
    }
}
