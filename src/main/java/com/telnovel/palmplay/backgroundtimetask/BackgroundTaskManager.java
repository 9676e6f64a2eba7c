/*
 * Lazily created singleton that holds one Timer and a map of task groups keyed by heartbeat
 * interval. Its constructor builds and starts two groups, a 30-second heartbeat with four tasks
 * and a 30-minute heartbeat with two, so the first getInstance call starts both schedules. The
 * handler installed by BackgroudTaskEventService is how tasks reach the main thread; while none is
 * set, postRunnable drops the runnable.
 */
package com.telnovel.palmplay.backgroundtimetask;

import android.os.Handler;

import java.util.HashMap;
import java.util.Timer;

/**
 * 后台任务处理类
 * BackgroundTaskManager 作为任务调度的入口,用来接收不同的任务
 * 每个任务组按其心跳间隔由定时器调度
 */
public class BackgroundTaskManager {
    private static BackgroundTaskManager instance;
    /**
     * Keyed by interval, so two groups with the same heartbeat cannot both be kept.
     */
    private HashMap<Long, BackgroundGroupList> groups;
    private Timer timer;
    private Handler handler;
    /**
     * Passed as loopInterval for tasks that do not loop, for which isTimeOut never reads it.
     */
    public static final long FORVER_NO_TIMEOUT = Long.MAX_VALUE;
    public static final long HALF_TIMEMILLIS_ONE_MINUTE = 30 * 1000;//30 sec 半分钟
    public static final long TIMEMILLIS_ONE_MINUTE = 60 * 1000;//1 min
    public static final long HALF_TIMEMILLIS_ONE_HOUR = 30 * 60 * 1000;//半小时 30 min
    public static final long TIMEMILLIS_ONE_HOUR = 60 * 60 * 1000;//1 hour

    /**
     * 判定任务的类型，可以通过是否循环调用，及第一次执行的时间，第二次执行的时间
     */
    private BackgroundTaskManager() {
        groups = new HashMap<Long, BackgroundGroupList>();
        timer = new Timer();
        // In the 30-second group, the system message check runs once after 30 s and the installed
        // update check once after 90 s. The deep clean check repeats every 30 minutes and the
        // market event every minute. A task fires on the first tick at or after its due time.
        BackgroundGroupList halfHourVar = new BackgroundGroupList.BackgroundGroupListBuilder()
                .setIntervalTime(HALF_TIMEMILLIS_ONE_MINUTE)//半分钟心跳
                .addTaskInfo(new GetSysMessageTaskInfo(false, HALF_TIMEMILLIS_ONE_MINUTE, FORVER_NO_TIMEOUT))
                .addTaskInfo(new InstalledUpdateCheckTaskInfo(false, TIMEMILLIS_ONE_MINUTE + HALF_TIMEMILLIS_ONE_MINUTE, FORVER_NO_TIMEOUT))
                .addTaskInfo(new DeepCleanTipsTaskInfo(true, HALF_TIMEMILLIS_ONE_HOUR, HALF_TIMEMILLIS_ONE_HOUR))
                .addTaskInfo(new MarketEventTaskInfo(true, TIMEMILLIS_ONE_MINUTE, TIMEMILLIS_ONE_MINUTE))
                .builder();
        putBackgroundTaskGroup(halfHourVar);

        // In the half-hour group, the looping message check is first due after 1 h and then every
        // 5 h, and the update check after 3 h and then every 4 h. These groups are checked only
        // every 30 minutes, so a 1 h task runs on roughly the second tick.
        BackgroundGroupList oneHourVar = new BackgroundGroupList.BackgroundGroupListBuilder()
                .setIntervalTime(HALF_TIMEMILLIS_ONE_HOUR)//半小时心跳
                .addTaskInfo(new GetSysMessageTaskInfo(true, TIMEMILLIS_ONE_HOUR, TIMEMILLIS_ONE_HOUR * 5))
                .addTaskInfo(new InstalledUpdateCheckTaskInfo(true, TIMEMILLIS_ONE_HOUR * 3, TIMEMILLIS_ONE_HOUR * 4))
                .builder();
        putBackgroundTaskGroup(oneHourVar);
    }

    public static BackgroundTaskManager getInstance() {
        if (null == instance) {
            // Checks again inside the lock so two threads racing on first use still build one
            // instance.
            synchronized (BackgroundTaskManager.class) {
                if (null == instance) {
                    instance = new BackgroundTaskManager();
                }
            }
        }
        return instance;
    }

    public void addBackgroundTaskInfo() {

    }

    public void putBackgroundTaskGroup(BackgroundGroupList newGroup) {
        // An existing group with the same interval has its TimerTask cancelled before the new
        // group is scheduled and stored in its place.
        BackgroundGroupList oldGroup = groups.get(newGroup.getmIntervalTime());
        if (null != oldGroup) {
            oldGroup.destoryGroup();
        }
        newGroup.startSchedule(timer);
        groups.put(newGroup.getmIntervalTime(), newGroup);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void postRunnable(Runnable runnable) {
        if (null != handler) {
            // Runs on the handler's looper; the service creates ScanHandler in onCreate, which
            // runs on the main thread.
            handler.post(runnable);//在主线程里执行
        }
    }


}
