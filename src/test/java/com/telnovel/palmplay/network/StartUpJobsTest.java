package com.telnovel.palmplay.network;

import android.content.Context;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.v6_0.StartUpTabItem;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J4: the startup request fills the startup cache (tabs, login, version) and keeps it for the next start. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {

    private StoreServer server;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    @Test
    public void startupFillsTabsAndLoginAndSavesThemForTheNextStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NetworkClient.startUpHttpRequest(app, NetworkActions.ACTION_STARTUP, "");
        assertTrue(runUntil(3000, () -> events.got(NetworkActions.ACTION_STARTUP) != null));

        assertTrue(events.got(NetworkActions.ACTION_STARTUP).isSuccess);
        List<String> tabs = new ArrayList<>();
        for (StartUpTabItem tab : StartUpTabsCache.getInstance().getStartUpTabs()) {
            tabs.add(tab.name);
        }
        assertEquals("[Home, Games, Apps, Video, Fun]", tabs.toString());
        Map<String, String> sent = server.received("/6.3/startup/").get(0);
        assertTrue(PhoneDeviceInfo.isLogin());
        assertEquals("u" + Math.abs(String.valueOf(sent.get("imei")).hashCode()), PhoneDeviceInfo.getUid());
        assertEquals(PalmPlayVersionManager.getInstance().getCurClientVersionCode(),
                SPManager.getInstance().getInt("oldClientVersionCode", -1));
        assertTrue(new File(app.getFilesDir(), "Main_TABS_CACHE").length() > 0);
        // the answer's splash image ad is fetched and kept under its id
        assertTrue(runUntil(5000, () -> !server.received("/img/start_ad1.png").isEmpty()));
        File kept = new File(app.getCacheDir(), "ACache");
        assertTrue(runUntil(5000, () -> kept.list() != null && kept.list().length > 0));
    }

    @Test
    public void serverDownKeepsTheSavedTabsAndAnOldVersionIsReported() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SPManager.getInstance().putInt("oldClientVersionCode", 7);
        SPManager.getInstance().putString("oldclient_update_from", "notification");
        NetworkClient.startUpHttpRequest(app, NetworkActions.ACTION_STARTUP, "");
        assertTrue(runUntil(3000, () -> events.got(NetworkActions.ACTION_STARTUP) != null));
        Map<String, String> sent = server.received("/6.3/startup/").get(0);
        assertEquals("7", sent.get("oldClientVersionCode"));
        assertEquals("notification", sent.get("updateLocation"));

        events.list.clear();
        StartUpTabsCache.getInstance().release();
        server.stop();
        NetworkClient.startUpHttpRequest(app, NetworkActions.ACTION_STARTUP, "");
        assertTrue(runUntil(3000, () -> events.got(NetworkActions.ACTION_STARTUP) != null));

        assertFalse(events.got(NetworkActions.ACTION_STARTUP).isSuccess);
        assertFalse(StartUpRespHandler.requestSuccess);
        assertEquals(5, StartUpTabsCache.getInstance().getStartUpTabs().size());
    }

    /** Collects the app's EventBus events. */
    public static class Events {
        final List<EventMainThreadEntity> list = new CopyOnWriteArrayList<>();

        public void onEventMainThread(EventMainThreadEntity entity) {
            list.add(entity);
        }

        EventMainThreadEntity got(String action) {
            for (EventMainThreadEntity entity : list) {
                if (action.equals(entity.getAction())) {
                    return entity;
                }
            }
            return null;
        }
    }
}
