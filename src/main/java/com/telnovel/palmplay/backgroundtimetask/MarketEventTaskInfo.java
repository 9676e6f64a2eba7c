/*
 * Runs a periodic background request for market event info, and serves a cached copy instead while
 * it is under eight hours old. runTask either posts run() through the BackgroundTaskManager
 * handler or posts the cached text on EventBus as a success event. The finished flag and the
 * failure counters gate repeated requests, and other code changes them only through the public
 * setters.
 */
package com.telnovel.palmplay.backgroundtimetask;

import android.text.TextUtils;

import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;

import de.greenrobot.event.EventBus;

public class MarketEventTaskInfo extends BaseBackgroundTaskInfo implements Runnable {

    /**
     * Counts calls to setFailedTimeMillis and is reset only by clearFailedTimeMillis; once it
     * reaches 3, requests are throttled.
     */
    private int failureCount; // 请求失败的次数
    private long failedTimeMillis; // 上次请求失败的时间
    /**
     * Starts true so the first tick can request; it is set false once run() is posted, and later
     * ticks do nothing until setFinished(true) is called.
     */
    private boolean finished = true;

    public MarketEventTaskInfo(boolean isWorking, long startTime, long taskPeriodTime) {
        super(BackgroundTaskType.MarketEvent, isWorking, startTime, taskPeriodTime);
    }

    public void clearFailedTimeMillis() {
        failedTimeMillis = 0;
        failureCount = 0;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        NetworkClient.marketEventInfoRequest(NetworkActions.ACTION_MARKET_EVENT_INFO, this);
    }

    @Override
    public void runTask() {
        if (finished && !PhoneDeviceInfo.isBackgrounder()) {
            // 是否在8小时内已经获取过信息（且没有过期）
            String str = FilePathManager.getFileDirCacheData("" + "market_event_info".hashCode());
            // Holds the number parsed from the cache text before the first Separator; it is
            // compared with the current time as the moment of the last fetch.
            long expiredTimeMs = 0;
            if (!TextUtils.isEmpty(str)) {
                expiredTimeMs = Long.valueOf(str.substring(0, str.indexOf(MarketEventTaskInfo.Separator)));
            }
            // Elapsed hours use integer division, so 7.9 hours gives 7 and the cache is used,
            // while 8.0 hours gives 8 and a new request is made; an empty cache always requests.
            if (TextUtils.isEmpty(str) || (System.currentTimeMillis() - expiredTimeMs)/(60*60*1000) >= 8) {
                // Without a handler there is nothing to post to, so no request is made on this
                // tick.
                boolean checkExist = BackgroundTaskManager.getInstance().getHandler() == null ? false : true;
                if (checkExist) {
                    // 请求失败3次后，每隔30分钟请求一次
                    if (failureCount >= 3 && System.currentTimeMillis() - failedTimeMillis < 1000*60*30) {
                        checkExist = false;
                    }
                }
                // For example, with failureCount 3 and the last failure 10 minutes ago, nothing is
                // posted; 30 minutes after that failure, the request goes out again.
                if (checkExist) {
                    BackgroundTaskManager.getInstance().postRunnable(this);
                    setFinished(false);
                }
            } else {
                // Everything after the first Separator is the cached payload sent to listeners.
                str = str.substring(str.indexOf(MarketEventTaskInfo.Separator) +1, str.length());
                EventMainThreadEntity eventEntity = new EventMainThreadEntity();
                eventEntity.setAction(NetworkActions.ACTION_MARKET_EVENT_INFO_CACHE);
                eventEntity.put("result", str);
                eventEntity.isSuccess = true;
                EventBus.getDefault().post(eventEntity);
            }
        }
    }

    public void setFailedTimeMillis(long failedTimeMillis) {
        this.failedTimeMillis = failedTimeMillis;
        failureCount ++;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public static final String Separator = "@";
}
