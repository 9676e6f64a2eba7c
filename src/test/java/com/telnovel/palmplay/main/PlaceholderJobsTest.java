package com.telnovel.palmplay.main;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.main.v6_3.MainScreen;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.util.NetStateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: a restart of the main screen (after a network route or language change) passes through the placeholder screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = MainScreen.allowedPhone();
        AtyManager.getAtyManager().clear();
        HttpRequestTracerManager.getInstance().removeAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void restartLeavesTheMainScreenForThePlaceholderWhichBringsItBack() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        runFor(300);
        shadowOf(main.get()).clearNextStartedActivities();

        NetStateReceiver.sendBroadcastRestart(false);
        runFor(100);
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PlaceholderActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();

        ActivityController<PlaceholderActivity> placeholder = Robolectric.buildActivity(PlaceholderActivity.class, restart).setup();
        assertTrue(placeholder.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        runFor(300);
        assertNull(shadowOf(placeholder.get()).getNextStartedActivity());
        runFor(200);
        Intent back = shadowOf(placeholder.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(FromPageType.Notify.getTypeName(), false));
        assertFalse(placeholder.get().isFinishing());
        runFor(400);
        assertTrue(placeholder.get().isFinishing());
    }
}
