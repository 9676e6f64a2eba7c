package com.telnovel.palmplay.receivers;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.telnovel.palmplay.setting.FeedbackActivity;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J74: the receivers every screen registers: Home key, the app's locale change, and shared storage. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverJobsTest {

    private Application app;
    private final List<EventMainThreadEntity> events = new ArrayList<EventMainThreadEntity>();

    public void onEventMainThread(EventMainThreadEntity entity) {
        if (IAction.ACTION_PALMPLAY_LOCALE_CHANGE_APP_FOREGROUND.equals(entity.getAction())) {
            events.add(entity);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        PhoneDeviceInfo.setBackgrounder(true);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeKeyDefersTheLocaleRestartAndSharedStorageClosesTheScreen() {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class)).setup();
        assertFalse(PhoneDeviceInfo.isBackgrounder());

        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(PhoneDeviceInfo.isBackgrounder());
        controller.pause().stop();

        // in the background the language restart waits for the screen to come back
        broadcast(new Intent(IAction.ACTION_PALMPLAY_LOCALE_CHANGE));
        assertTrue(events.isEmpty());
        controller.restart().start().resume();
        assertEquals(1, events.size());
        assertFalse(PhoneDeviceInfo.isBackgrounder());

        // in the foreground it is asked for at once
        broadcast(new Intent(IAction.ACTION_PALMPLAY_LOCALE_CHANGE));
        assertEquals(2, events.size());

        broadcast(new Intent(Intent.ACTION_MEDIA_SHARED, Uri.parse("file:///sdcard")));
        assertTrue(controller.get().isFinishing());
    }
}
