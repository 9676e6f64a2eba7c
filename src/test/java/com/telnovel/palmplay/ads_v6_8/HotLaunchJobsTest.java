package com.telnovel.palmplay.ads_v6_8;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.main.PlaceholderActivity;
import com.telnovel.util.ActivityLifecycleUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: coming back to the app after five minutes or more in the background shows the hot-launch ad page. */
@RunWith(RobolectricTestRunner.class)
public class HotLaunchJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // screens of earlier tests that were never stopped do not count as visible in this one
        ActivityLifecycleUtil.visibleActivityCount = 0;
    }

    /** Sets how long ago the app went to the background. */
    private static void backgroundedMillisAgo(long millis) throws Exception {
        Field field = ActivityLifecycleUtil.class.getDeclaredField("invisibleTimeLine");
        field.setAccessible(true);
        field.setLong(null, System.currentTimeMillis() - millis);
    }

    private ActivityController<PlaceholderActivity> leaveApp(Intent intent) {
        ActivityController<PlaceholderActivity> screen = Robolectric.buildActivity(PlaceholderActivity.class,
                intent.putExtra(PlaceholderActivity.KEY_BACK_TO_MAIN, false)).create().start();
        shadowOf(screen.get()).getNextStartedActivity();
        screen.stop();
        return screen;
    }

    @Test
    public void returningAfterFiveMinutesShowsTheAdPageWhichLeavesWhenNoAdIsSetUp() throws Exception {
        ActivityController<PlaceholderActivity> screen = leaveApp(new Intent(app, PlaceholderActivity.class));
        backgroundedMillisAgo(5 * 60 * 1000);
        screen.start();

        Intent shown = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(HotLaunchAdActivity.class.getName(), shown.getComponent().getClassName());
        Activity ad = Robolectric.buildActivity(HotLaunchAdActivity.class, shown).setup().get();
        assertFalse(ad.isFinishing());
        runFor(600);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void noAdForAShortAbsenceOrAnEntryFromANotification() throws Exception {
        ActivityController<PlaceholderActivity> screen = leaveApp(new Intent(app, PlaceholderActivity.class));
        backgroundedMillisAgo(4 * 60 * 1000);
        screen.start();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        ActivityController<PlaceholderActivity> notified = leaveApp(new Intent(app, PlaceholderActivity.class)
                .putExtra(FromPageType.Notify.getTypeName(), true));
        ActivityLifecycleUtil.visibleActivityCount = 0;
        backgroundedMillisAgo(10 * 60 * 1000);
        notified.start();
        assertNull(shadowOf(notified.get()).getNextStartedActivity());
    }
}
