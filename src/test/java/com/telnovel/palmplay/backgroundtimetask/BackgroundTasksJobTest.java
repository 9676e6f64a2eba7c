package com.telnovel.palmplay.backgroundtimetask;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.offline.cache.OfflineInstalledAppsUpdateCache;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J71: the timed background tasks, run by BackgroudTaskEventService once their time is due. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksJobTest {

    private StoreServer server;
    private ServiceController<BackgroudTaskEventService> service;
    private final List<EventMainThreadEntity> cached = new ArrayList<EventMainThreadEntity>();

    public void onEventMainThread(EventMainThreadEntity entity) {
        if (NetworkActions.ACTION_MARKET_EVENT_INFO_CACHE.equals(entity.getAction())) {
            cached.add(entity);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        service = Robolectric.buildService(BackgroudTaskEventService.class).create();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        service.destroy();
        server.stop();
        PhoneDeviceInfo.setBackgrounder(true);
    }

    @Test
    public void dueTasksAskForMessagesAndMarketEventsAndKeepTheEvents() throws Exception {
        new GetSysMessageTaskInfo(false, 0, BackgroundTaskManager.FORVER_NO_TIMEOUT).checkTimeOut();
        assertTrue(AppTestSupport.runUntil(5000, () -> server.received(UrlConfig.SYSMSG).size() == 1));

        // market events are asked for only while the app is in the foreground
        MarketEventTaskInfo market = new MarketEventTaskInfo(true, 0, 0);
        PhoneDeviceInfo.setBackgrounder(true);
        market.checkTimeOut();
        AppTestSupport.runFor(200);
        assertEquals(0, server.received(UrlConfig.MARKET_EVENT_INFO).size());
        PhoneDeviceInfo.setBackgrounder(false);
        market.checkTimeOut();
        assertTrue(AppTestSupport.runUntil(5000, () -> !server.received(UrlConfig.MARKET_EVENT_INFO).isEmpty() && market.isFinished()));
        assertEquals(1, server.received(UrlConfig.MARKET_EVENT_INFO).size());
        assertNotNull(FilePathManager.getFileDirCacheData("" + BackgroudTaskEventService.MARKET_EVENT_INFO.hashCode()));

        // within 8 hours the kept answer is handed out again instead of asking the server
        market.checkTimeOut();
        AppTestSupport.runFor(200);
        assertEquals(1, server.received(UrlConfig.MARKET_EVENT_INFO).size());
        assertEquals(1, cached.size());
        assertTrue(cached.get(0).getString("result").contains("{"));
    }

    @Test
    public void installedAppsAreCheckedAtStartEvenAfterAnOfflineCheckThenEveryFourHours() throws Exception {
        OfflineInstalledAppsUpdateCache.getInstance().sendCheckAppsUpdateRequest("", false, null, false, 0, 0, 0, 0);
        new InstalledUpdateCheckTaskInfo(false, 0, BackgroundTaskManager.FORVER_NO_TIMEOUT).checkTimeOut();
        assertTrue(AppTestSupport.runUntil(5000, () -> server.received(UrlConfig.CHECK_VERSION).size() == 1));

        new InstalledUpdateCheckTaskInfo(true, 0, 0).checkTimeOut();
        AppTestSupport.runFor(300);
        assertEquals(1, server.received(UrlConfig.CHECK_VERSION).size());
    }

    @Test
    public void marketEventsWaitHalfAnHourAfterThreeFailures() throws Exception {
        server.stop();
        PhoneDeviceInfo.setBackgrounder(false);
        MarketEventTaskInfo market = new MarketEventTaskInfo(true, 0, 0);
        for (int i = 0; i < 3; i++) {
            market.checkTimeOut();
            assertFalse(market.isFinished());
            assertTrue(AppTestSupport.runUntil(5000, market::isFinished));
        }
        server = AppTestSupport.startServer();
        market.checkTimeOut();
        AppTestSupport.runFor(300);
        assertEquals(0, server.received(UrlConfig.MARKET_EVENT_INFO).size());
    }
}
