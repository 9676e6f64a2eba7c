/*
 * Relays the result of a third-party banner ad request. The success and failure hooks notify an
 * optional queue listener, and the parsed model is kept in a field. putExtraData then attaches
 * that model, the server URL and the offline flag to the outgoing event.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.main.adapter.BannerThirdADReqQueueMgr;
import com.telnovel.palmplay.model.v6_3.BannerThirdAdModel;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;

public class BannerThirdAdRespHandler extends BaseParsedEventBusHttpListener<BannerThirdAdModel> {
    private BannerThirdAdModel model;
    private String serverUrl;
    private boolean isOffline = false;
    private BannerThirdADReqQueueMgr.IBannerRequestListener requestListener;

    public BannerThirdAdRespHandler(String action, String serverUrl, boolean isOffline, BannerThirdADReqQueueMgr.IBannerRequestListener requestListener) {
        super(action);
        this.serverUrl = serverUrl;
        this.isOffline = isOffline;
        this.requestListener = requestListener;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        // A null listener is allowed, and the check simply skips the notification.
        if(requestListener != null){
            requestListener.onRequestFailure();
        }
    }

    @Override
    public void onSuccessPreProcess(BannerThirdAdModel t) {
        // Kept so putExtraData can attach it; if the success hook never ran, the event carries a
        // null model.
        this.model = t;
        if(requestListener != null){
            requestListener.onRequestSuccess();
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity event) {
        event.put("serverUrl", serverUrl);
        event.put("isOffline", isOffline);
        event.put(BannerThirdAdModel.class.getSimpleName(), model);
    }
}
