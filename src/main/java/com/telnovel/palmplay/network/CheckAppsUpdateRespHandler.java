/*
 * Handles a check-for-app-updates response. A non-null update list is saved to the installed-apps
 * update cache and sets code to 0. putExtraData puts that code and the batch settings from the
 * constructor into the event. The batch values pass through unchanged, so each event carries its
 * own batch position.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.cache.InstalledAppsUpdateCache;
import com.telnovel.palmplay.model.keeptojosn.AppsUpdateList;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.reflect.TypeToken;

public class CheckAppsUpdateRespHandler extends BaseParsedEventBusHttpListener<AppsUpdateList> {

    /**
     * Stays -1 on failure or on a null list; 0 means a list arrived.
     */
    private int code = -1;
    private boolean isBatch = false;
    private int batchSum = 1;
    private int currentBatch = 1;
    private long batchSpaceTimeMillis = 0;
    private long batchFlag = 0L;
    private AppsUpdateList appsUpdateList;

    public CheckAppsUpdateRespHandler(String action, boolean isBatch, int batchSum, int currentBatch, long batchSpaceTimeMillis, long batchFlag) {
        super(action);
        this.isBatch = isBatch;
        this.batchSum = batchSum;
        this.currentBatch = currentBatch;
        this.batchSpaceTimeMillis = batchSpaceTimeMillis;
        this.batchFlag = batchFlag;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        LogUtils.e(anError.toString());
    }

    @Override
    public void onSuccessPreProcess(AppsUpdateList appsUpdateList) {
        try {

            this.appsUpdateList = appsUpdateList;
            if (this.appsUpdateList != null) {
                // Set before the cache write, so code is still 0 if saving then throws.
                code = 0;
                //加缓存
                InstalledAppsUpdateCache.getInstance().saveToCacheFile(this.appsUpdateList);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public Class getTargetClass() {
        return AppsUpdateList.class;
    }

    @Override
    public TypeToken getTypeToken() {
        //json字符串可以解析成列表，或者 其他对象，指向不同的json类型
        return new TypeToken<AppsUpdateList>() {
        };
    }

    @Override
    public void putExtraData(EventMainThreadEntity event) {
        event.put("code", code);
        event.put("isBatch", isBatch);
        event.put("batchSum", batchSum);
        event.put("currentBatch", currentBatch);
        event.put("batchSpaceTimeMillis", batchSpaceTimeMillis);
        event.put("batchFlag", batchFlag);
    }
}
