package com.telnovel.palmplay.keeplive;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.service.PalmplaySysService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J72: the local and remote keep-alive services, the job that restarts them, and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveJobTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void localServiceBindsTheRemoteOneAndKeepsTheSystemServiceRunning() throws Exception {
        ServiceController<PalmplayLocalService> local = Robolectric.buildService(PalmplayLocalService.class).create().startCommand(0, 1);
        AppTestSupport.runFor(200);

        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(startedServices().contains(PalmplaySysService.class.getName()));
        local.destroy();
    }

    @Test
    public void jobIsScheduledEveryMinuteAndRestartsBothServices() {
        ServiceController<JobHandlerService> controller = Robolectric.buildService(JobHandlerService.class).create().startCommand(0, 1);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(8);
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());

        startedServices();
        controller.get().onStartJob(null);
        List<String> started = startedServices();
        assertTrue(started.contains(PalmplayLocalService.class.getName()));
        assertTrue(started.contains(PalmplayRemoteService.class.getName()));
    }

    @Test
    public void bootFromApi26OnStartsNothing() {
        startedServices();
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
