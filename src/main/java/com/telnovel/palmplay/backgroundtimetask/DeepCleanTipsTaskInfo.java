/*
 * Timed task that asks the service to start a storage scan by sending message 5 to the manager's
 * handler, while the "clear_tips_switch" preference is true (default true).
 */
package com.telnovel.palmplay.backgroundtimetask;

import android.os.Handler;

import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.util.log.LogUtils;

/**
 * 深度清理任务类
 */
public class DeepCleanTipsTaskInfo extends BaseBackgroundTaskInfo {
    public DeepCleanTipsTaskInfo(boolean isAutoLoop, long firstCheckTime, long checkInterval) {
        super(BackgroundTaskType.DeepClean, isAutoLoop, firstCheckTime, checkInterval);
    }

    @Override
    public void runTask() {
        LogUtils.e("DeepCleanTipsTaskInfo", "---------------------------runTask");

        boolean isFirstClean = SPManager.getInstance().getBoolean("clear_tips_switch", true);
        if (isFirstClean) {
            Handler mHandler = BackgroundTaskManager.getInstance().getHandler();
            // If no service has installed a handler, this run is skipped; lastRunTime is already
            // stamped, so the next attempt waits a full loop interval.
            if (null != mHandler) {
                // 通知服务开始扫描内存
                mHandler.sendEmptyMessage(5);
            }
        }
    }
}
