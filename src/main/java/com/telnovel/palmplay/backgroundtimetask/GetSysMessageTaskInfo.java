/*
 * Task that triggers a system message check. runTask runs on the Timer thread and posts this
 * object to the manager's handler, so run sends the request on the handler's thread.
 */
package com.telnovel.palmplay.backgroundtimetask;

import com.telnovel.palmplay.cache.SystemMessageCache;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.log.LogUtils;

/**
 * 检查系统消息的后台任务
 */

public class GetSysMessageTaskInfo extends BaseBackgroundTaskInfo implements Runnable {

    public GetSysMessageTaskInfo(boolean isLoop, long firstInterval, long loopInterval) {
        super(BackgroundTaskType.GetSysMessage, isLoop, firstInterval, loopInterval);
    }

    @Override
    public void run() {
        SystemMessageCache.getInstance().sendCheckMessageRequest(NetworkActions.ACTION_SYS_MESSAGE);
    }

    @Override
    public void runTask() {
        LogUtils.e("GetSysMessageTaskInfo", "---------------------------runTask");
        // Looping instances post only when SystemMessageCache reports that a request is needed;
        // one-shot instances always post.
        if (isLoop) {
            if (SystemMessageCache.getInstance().isNeedRequestMessage()) {
                BackgroundTaskManager.getInstance().postRunnable(this);
            }
        } else {
            BackgroundTaskManager.getInstance().postRunnable(this);
        }
    }

}
