/*
 * Base for timed background tasks: it records its creation time and decides from firstInterval,
 * loopInterval and isLoop whether it is due. The owning group calls checkTimeOut on each
 * heartbeat. That call stamps lastRunTime and calls the subclass's runTask when isTimeOut is true.
 */
package com.telnovel.palmplay.backgroundtimetask;

import com.telnovel.util.log.LogUtils;

/**
 * 所有的后台配置类的超类，每个配置类需要传入BackgroundTaskType.DeepClean, boolean isLoop, long firstInterval, long loopInterval参数
 * isLoop表示此配置是否为循环的
 * firstInterval表示如果不是循环的配置将会执行多久以后，到达这个时间后通知任务启动
 * 如果不是循环的话，到达初次启动任务后不会再次被调用，如果是循环的则firstInterval后，又每隔loopInterval再次调用
 * 子类只需要实现抽象的runTask方法并在runTask方法中设置当前任务如何被执行发送Handler.obtainMessage(消息名称)或使用通用的runable的runTask方法运行的情况
 */
public abstract class BaseBackgroundTaskInfo {

    public static final int NORMAL_PRIORITY = 100;
    private long groupTimeInterval;

    public final long firstRunTime;//创建时间，作为首次执行的计时起点
    public long lastRunTime;//上次运行时间 = 调用runTask这个时间会相应改变
    public long lastSuccessTime;//上次成功运行时间
    public int priority;//优先级
    public boolean isLoop;//是否不停循环的执行
    public long firstInterval;//第一次执行时间
    public long loopInterval;// 每次循环的执行时间
    public BackgroundTaskType mBackgroundTaskType;//任务类型

    public BaseBackgroundTaskInfo(BackgroundTaskType backgroundTaskType, int priority, boolean isLoop, long firstInterval, long loopInterval) {
        super();
        firstRunTime = System.currentTimeMillis();
        this.mBackgroundTaskType = backgroundTaskType;
        this.priority = priority;
        this.isLoop = isLoop;
        this.firstInterval = firstInterval;
        this.loopInterval = loopInterval;
    }

    /**
     * Unlike the constructor above, this one does not set priority, which stays 0.
     */
    public BaseBackgroundTaskInfo(BackgroundTaskType backgroundTaskType, boolean isLoop, long firstInterval, long loopInterval) {
        super();
        firstRunTime = System.currentTimeMillis();
        this.mBackgroundTaskType = backgroundTaskType;
        this.isLoop = isLoop;
        this.firstInterval = firstInterval;
        this.loopInterval = loopInterval;
    }

    public abstract void runTask();

    public void checkTimeOut() {
        LogUtils.e("BaseBackgroundTaskInfo", "checkTimeOut");
        if (isTimeOut()) {
            LogUtils.e("BaseBackgroundTaskInfo", "isTimeOut");
            // Stamped before runTask, so the next loop interval counts from the start of this run
            // even if runTask throws.
            lastRunTime = System.currentTimeMillis();
            runTask();
        }
    }

    public boolean isTimeOut() {
        long now = System.currentTimeMillis();
        // A lastRunTime of 0 means the task has never run, so it is due at creation plus
        // firstInterval. With a 90 s first interval on a 30 s heartbeat, it runs on the first tick
        // at least 90 s after creation. After that, a non-looping task is never due again, and a
        // looping one is due when loopInterval has passed since its last run.
        if (0 == lastRunTime) {
            return firstRunTime + firstInterval <= now;
        } else {
            return isLoop && (lastRunTime + loopInterval <= now);
        }
    }

    public long getGroupTimeInterval() {
        return groupTimeInterval;
    }

    public void setGroupTimeInterval(long groupTimeInterval) {
        this.groupTimeInterval = groupTimeInterval;
    }
}
