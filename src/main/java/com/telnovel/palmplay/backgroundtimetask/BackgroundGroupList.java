/*
 * A group of background tasks that share one TimerTask heartbeat; on every tick, onTimeout asks
 * each task whether its own first or loop interval has passed. The builder collects tasks and an
 * interval, stamps that interval on each task and adds them. startSchedule then puts the heartbeat
 * on a shared Timer, and destoryGroup cancels it. A group holds at most one task per
 * BackgroundTaskType.
 */
package com.telnovel.palmplay.backgroundtimetask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//每个后台任务组
public class BackgroundGroupList {

    private List<BaseBackgroundTaskInfo> tasks = new ArrayList<BaseBackgroundTaskInfo>();
    private TimerTask scheduleTask;
    private long intervalTime;

    /**
     * 设置当前的后台任务组的执行时间，这个启动时间为第一次启动时间，下次再重新计时启动
     *
     * @param interval
     */
    public BackgroundGroupList(long interval) {
        super();
        this.intervalTime = interval;
        // One TimerTask is made per group, and java.util.Timer refuses to schedule the same
        // TimerTask twice, so startSchedule can succeed only once per group.
        scheduleTask = new TimerTask() {

            @Override
            public void run() {
                onTimeout();
            }
        };
    }

    /**
     * Replaces any existing task of the same type, so adding GetSysMessage twice keeps only the
     * second one.
     */
    public synchronized void addTask(BaseBackgroundTaskInfo taskInfo) {
        for (Iterator<BaseBackgroundTaskInfo> it = tasks.iterator(); it.hasNext(); ) {
            if (it.next().mBackgroundTaskType.equals(taskInfo.mBackgroundTaskType)) {
                it.remove();
            }
        }
        tasks.add(taskInfo);
    }

    public void removeByType(BackgroundTaskType taskType) {
    }

    public void removeTask(BaseBackgroundTaskInfo taskInfo) {
        tasks.remove(taskInfo);
    }

    public BackgroundGroupList startSchedule(Timer timer) {
        // Timer.schedule rejects a period of zero, so an unset interval falls back to one hour.
        if (0 == intervalTime) {
            intervalTime = BackgroundTaskManager.TIMEMILLIS_ONE_HOUR;
        }
        // Fixed-delay scheduling: the first tick comes one interval after this call, and each
        // later tick one interval after the previous run.
        timer.schedule(scheduleTask, intervalTime, intervalTime);
        return this;
    }

    public void destoryGroup() {
        scheduleTask.cancel();
    }

    public void onTimeout() {
        // Runs on the Timer's thread; tasks that must reach the main thread go through
        // BackgroundTaskManager.postRunnable.
        for (BaseBackgroundTaskInfo mBaseBackgroundTaskInfo : tasks) {
            mBaseBackgroundTaskInfo.checkTimeOut();
        }
    }

    public long getmIntervalTime() {
        return intervalTime;
    }

    public void setmIntervalTime(long mIntervalTime) {
        this.intervalTime = mIntervalTime;
    }

    public static class BackgroundGroupListBuilder {
        private List<BaseBackgroundTaskInfo> tasks = new ArrayList<BaseBackgroundTaskInfo>();
        private long intervalTime;

        public BackgroundGroupListBuilder addTaskInfo(BaseBackgroundTaskInfo taskInfo) {
            tasks.add(taskInfo);
            return this;
        }

        public BackgroundGroupListBuilder setIntervalTime(long intervalTime) {
            this.intervalTime = intervalTime;
            return this;
        }

        public BackgroundGroupList builder() {
            BackgroundGroupList list = new BackgroundGroupList(intervalTime);
            for (BaseBackgroundTaskInfo info : tasks) {
                // Each task is told its group's heartbeat; if setIntervalTime was never called
                // this is 0.
                info.setGroupTimeInterval(intervalTime);
                list.addTask(info);
            }
            return list;
        }

    }

}
