package com.telnovel.palmplay.backgroundtimetask;

import com.telnovel.palmplay.cache.InstalledAppsUpdateCache;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.setting.utils.AppBatchUploadRunnable;
import com.telnovel.util.log.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Background task that checks installed apps for updates. runTask decides whether the check is
 * due, and run is what gets posted to BackgroundTaskManager to send the request.
 */
public class InstalledUpdateCheckTaskInfo extends BaseBackgroundTaskInfo implements Runnable {

    private Queue<AppBatchUploadRunnable> taskQueue = new LinkedList<AppBatchUploadRunnable>();

    public InstalledUpdateCheckTaskInfo(boolean isWorking, long startTime, long taskPeriodTime) {
        super(BackgroundTaskType.InstalledUpdateCheck, isWorking, startTime, taskPeriodTime);
    }

    @Override
    public void run() {
        InstalledAppsUpdateCache.getInstance().sendCheckAppsUpdateRequest(NetworkActions.ACTION_SYS_APP_UPDATE);
    }

    @Override
    public void runTask() {
        LogUtils.e("InstalledUpdateCheckTaskInfo","---------------------------runTask");
        // A one-off task always posts itself; a looping one only when the cache that run() fills
        // reports that an update check is needed, so other ticks do no network work.
        if (!isLoop || InstalledAppsUpdateCache.getInstance().isNeedRequestUpdate()) {
            //run checkupdate proces
            BackgroundTaskManager.getInstance().postRunnable(this);
        }

    }

}
