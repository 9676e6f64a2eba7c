/*
 * Wraps one batch of app update-check items with its retry settings as a Runnable. The constructor
 * stores the batch, getDelayMillis turns the retry settings into a wait time, and run passes
 * everything to the shared offline installed-apps cache instance, which sends the check request.
 */
package com.telnovel.palmplay.setting.utils;

import com.telnovel.palmplay.model.keeptojosn.CheckRequestItem;
import com.telnovel.palmplay.offline.cache.OfflineInstalledAppsUpdateCache;

import java.util.List;

/**
 * 批量检查更新Runnable
 */

public class AppBatchUploadRunnable implements Runnable{

    private String requestSource;
    private List<CheckRequestItem> checkItems;
    private boolean forceCheck;
    private int batchIndex;
    private long retryIntervalMillis;// Retry interval (ms)
    private int retryCount;
    private long timeoutMillis;

    public AppBatchUploadRunnable(String requestSource, List<CheckRequestItem> checkItems,
                                  boolean forceCheck, int batchCount, int retryCount, long retryInterval,
                                  long timeoutMillis) {
        this.requestSource = requestSource;
        this.checkItems = checkItems;
        this.forceCheck = forceCheck;
        // The constructor's batchCount argument is stored as batchIndex and passed on as the batch
        // number in run.
        this.batchIndex = batchCount;
        this.retryCount = retryCount;
        this.retryIntervalMillis = retryInterval;
        this.timeoutMillis = timeoutMillis;
    }

    // Calculate delay time
    public long getDelayMillis() {
        // The delay grows linearly with the retry count. For example, retryCount 3 and an interval
        // of 2000 give 6000 ms, and a count of 0 gives no delay; the int is widened to long before
        // multiplying.
        return retryCount * retryIntervalMillis;
    }

    @Override
    public void run() {
        OfflineInstalledAppsUpdateCache.getInstance().sendCheckAppsUpdateRequest(requestSource, forceCheck,
                checkItems,true,batchIndex,retryCount,retryIntervalMillis, timeoutMillis);
    }
}
