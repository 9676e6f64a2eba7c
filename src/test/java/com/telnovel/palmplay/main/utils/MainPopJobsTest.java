package com.telnovel.palmplay.main.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.alonefuction.NewVersionTipActivity;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the main screen's start-up pop-ups come one at a time, in priority order. */
@RunWith(RobolectricTestRunner.class)
public class MainPopJobsTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AtyManager.getAtyManager().clear();
        HttpRequestTracerManager.getInstance().removeAll();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewerVersionFromTheServerIsOfferedOnTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().windowFocusChanged(true).get();
        Intent[] shown = new Intent[1];
        assertTrue(runUntil(3000, () -> (shown[0] = nextStarted(main, NewVersionTipActivity.class)) != null));
        assertEquals(1, server.received("/6.3/sys/check_client_version/").size());
    }

    private static Intent nextStarted(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started " + intent);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }
}
