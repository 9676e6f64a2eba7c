/*
 * Reports the outcome of uploading client operation records to ClientOperationStatisticCache. A
 * failed request, or a response whose "code" is not 0, calls onCommitFailed, while code 0 calls
 * onCommitSuccessed. enableCallback returns false, unlike the other handlers shown.
 */
package com.telnovel.palmplay.network.v6_3;

import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

/**
 * 声明：客户操作记录数据上报
 */

public class ClientOperationRecordRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    /**
     * Starts at -1, so a response with a missing or malformed "code" counts as a failed commit.
     */
    private int code=-1;
    private String desc;
    public ClientOperationRecordRespHandler(String action) {
        super(action);
    }

    @Override
    public boolean enableCallback() {
        return false;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        ClientOperationStatisticCache.getInstance().onCommitFailed();
    }

    @Override
    public void onSuccessPreProcess(JsonObject jsonObject) {
       // If "desc" is missing after "code" was read, code keeps its parsed value, and the commit
       // outcome still follows it.
       try {
           code = jsonObject.get("code").getAsInt();
           desc = jsonObject.get("desc").getAsString();
       }catch (Exception e){
           LogUtils.e(e);
       }
       if(code == 0){
           ClientOperationStatisticCache.getInstance().onCommitSuccessed();
       }else{
           ClientOperationStatisticCache.getInstance().onCommitFailed();
       }
    }


    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        entity.put("desc", desc);
        entity.put("code", code);
    }
}
