package com.telnovel.palmplay.main.utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J6 rule: one pop-up at a time, highest priority first, each type once. */
public class MainPopQueueTest {

    private final List<MainPopType> started = new ArrayList<>();
    private final MainPopListener recorder = new MainPopListener() {
        @Override
        public void start(MainPopType popType) {
            started.add(popType);
        }

        @Override
        public void completed(MainPopType popType) {
        }
    };

    @Test
    public void showsOneAtATimeByPriorityAndNeverTheSameTypeTwice() {
        MainPopUtil queue = new MainPopUtil();
        queue.offer(new MainPopEntity(MainPopType.NotForceUpdate, recorder));
        queue.offer(new MainPopEntity(MainPopType.ForceUpdate, recorder));
        queue.offer(new MainPopEntity(MainPopType.OldVersionUninstallTips, recorder));
        queue.offer(new MainPopEntity(MainPopType.RecommendInstall, recorder));
        queue.offer(new MainPopEntity(MainPopType.ForceUpdate, recorder));

        queue.start();
        queue.start();
        assertEquals("[OldVersionUninstallTips]", started.toString());

        queue.completed(MainPopType.OldVersionUninstallTips);
        queue.offer(new MainPopEntity(MainPopType.OldVersionUninstallTips, recorder));
        queue.start();
        queue.completed(MainPopType.ForceUpdate);
        queue.start();
        queue.completed(MainPopType.RecommendInstall);
        queue.start();
        queue.completed(MainPopType.NotForceUpdate);
        queue.start();
        assertEquals("[OldVersionUninstallTips, ForceUpdate, RecommendInstall, NotForceUpdate]", started.toString());

        queue.destory();
        queue.offer(new MainPopEntity(MainPopType.ForceUpdate, recorder));
        queue.start();
        assertEquals(4, started.size());
    }
}
