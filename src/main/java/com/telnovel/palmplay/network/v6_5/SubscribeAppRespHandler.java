/*
 * Receives a parsed SubscribeAppResult and copies its code and desc into the event. It adds the
 * list position, subscribe id and current page that the caller supplied to the constructor.
 */
package com.telnovel.palmplay.network.v6_5;

import com.telnovel.palmplay.model.v6_5.SubscribeAppResult;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;

public class SubscribeAppRespHandler extends BaseParsedEventBusHttpListener<SubscribeAppResult> {
    /**
     * Defaults to "-1" so the event still carries a code when no result was stored, for example
     * after a failed request or a null response; desc stays null in that case.
     */
    private String code = "-1";
    private SubscribeAppResult result;
    private String desc;
    private int position;
    private String subscribeId;
    private String currentPage;

    public SubscribeAppRespHandler(String url, int position, String subscribeId, String currentPage) {
        super(url);
        this.position = position;
        this.subscribeId = subscribeId;
        this.currentPage = currentPage;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onSuccessPreProcess(SubscribeAppResult response) {
        this.result = response;
        if (result != null) {
            this.code = result.code;
            desc = result.desc;
        }
    }

    @Override
    public void onFailurePreProcess(ANError anError) {

    }

    @Override
    public void putExtraData(EventMainThreadEntity messageEvent) {

        messageEvent.put("code", code);
        messageEvent.put("desc", desc);
        messageEvent.put("position", position);
        messageEvent.put("subscribeID", subscribeId);
        messageEvent.put("currentPage", currentPage);
    }

}
