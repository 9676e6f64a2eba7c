package com.telnovel.palmplay.network;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J61: the silent account login the drawer and the comment screens send. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private StoreServer server;
    private final List<EventMainThreadEntity> events = new ArrayList<EventMainThreadEntity>();

    public void onEventMainThread(EventMainThreadEntity entity) {
        if (NetworkActions.ACTION_BACKGROUND_LOGIN.equals(entity.getAction())) {
            events.add(entity);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        PhoneDeviceInfo.logout();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
        PhoneDeviceInfo.logout();
    }

    @Test
    public void backgroundLoginStoresTheSessionWithAZeroBalance() throws Exception {
        PhoneDeviceInfo.setBalance(40);
        NetworkClient.loginHttpRequest(NetworkActions.ACTION_BACKGROUND_LOGIN, 7L, false);
        assertTrue(AppTestSupport.runUntil(5000, () -> !events.isEmpty()));

        assertTrue(events.get(0).isSuccess);
        assertEquals(7L, events.get(0).getLong("timeStamp", 0L));
        assertTrue(PhoneDeviceInfo.isLogin());
        assertEquals(0, PhoneDeviceInfo.getBalance());
        assertEquals(1, server.received(UrlConfig.LOGIN).size());

        // the next request carries the session the login handed out
        String session = PhoneDeviceInfo.getSessionID();
        NetworkClient.loginHttpRequest(NetworkActions.ACTION_BACKGROUND_LOGIN, 8L, false);
        assertTrue(AppTestSupport.runUntil(5000, () -> events.size() == 2));
        assertEquals(session, server.received(UrlConfig.LOGIN).get(1).get("sessionID"));
    }

    @Test
    public void aFailedLoginLeavesTheUserLoggedOut() throws Exception {
        server.stop();
        NetworkClient.loginHttpRequest(NetworkActions.ACTION_BACKGROUND_LOGIN, 9L, false);
        assertTrue(AppTestSupport.runUntil(5000, () -> !events.isEmpty()));

        assertFalse(events.get(0).isSuccess);
        assertFalse(PhoneDeviceInfo.isLogin());
    }
}
