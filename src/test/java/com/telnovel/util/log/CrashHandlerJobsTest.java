package com.telnovel.util.log;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.hzay.market.R;
import com.telnovel.palmplay.StartActivity;
import com.telnovel.palmplay.manage.ManageShareActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.util.PhoneDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J97: a crash is written to a report file and the user is asked whether to restart the app. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtyManager.getAtyManager().clear();
        ShadowProcess.clearKilledProcesses();
        PhoneDeviceInfo.setBackgrounder(false);
        // on a phone the system has its own handler behind the app's
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        CrashHandler.getInstance().init();
    }

    @After
    public void tearDown() {
        PhoneDeviceInfo.setBackgrounder(false);
    }

    private static void crashOnAThread() throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        worker.start();
        worker.join();
    }

    @Test
    public void crashIsReportedToAFileAndTheUserCanRestartTheApp() throws Exception {
        Activity screen = Robolectric.buildActivity(ManageShareActivity.class).setup().get();
        assertSame(screen, AtyManager.getAtyManager().getCurrentActivity());
        crashOnAThread();

        File[] reports = new File(Environment.getExternalStorageDirectory(), "Palmstore/crash").listFiles();
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("Package: " + app.getPackageName()));
        assertTrue(report.contains("IllegalStateException: boom in worker"));

        assertTrue(runUntil(10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.popup_cancel) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.popup_cancel).hasOnClickListeners()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.popup_cancel).performClick();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void crashInTheBackgroundEndsTheAppWithoutAsking() throws Exception {
        Robolectric.buildActivity(ManageShareActivity.class).setup();
        PhoneDeviceInfo.setBackgrounder(true);
        crashOnAThread();

        assertTrue(runUntil(2000, () -> ShadowProcess.wasKilled(android.os.Process.myPid())));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
