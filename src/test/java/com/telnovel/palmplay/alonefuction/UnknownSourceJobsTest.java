package com.telnovel.palmplay.alonefuction;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.download.DownloadTestSupport.downloaded;
import static com.telnovel.palmplay.download.DownloadTestSupport.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: a download on a phone that refuses apps from unknown sources asks the user to allow them first. */
@RunWith(RobolectricTestRunner.class)
public class UnknownSourceJobsTest {

    private StoreServer server;
    private Application app;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        service = DownloadTestSupport.startEngine(app);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
    }

    @After
    public void tearDown() throws Exception {
        runFor(300);
        service.destroy();
        server.stop();
    }

    @Test
    public void downloadWaitsUntilUnknownSourcesAreAllowedInTheSettings() throws Exception {
        Activity detail = openDetail(app, "a3", "Torch Light");
        detail.findViewById(R.id.btn_download).performClick();
        Intent prompt = shadowOf(detail).getNextStartedActivity();
        assertEquals(UnknownSourceDialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertNull(DownloadManager.getInstance().getDownloadingInfo("a3"));

        ActivityController<UnknownSourceDialogActivity> dialog = Robolectric.buildActivity(UnknownSourceDialogActivity.class, prompt).setup();
        dialog.get().findViewById(R.id.btn_ok).performClick();
        Intent settings = shadowOf(dialog.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.getAction());
        runFor(200);
        assertEquals(OpenUnknownSourceTipsActivity.class.getName(),
                shadowOf(dialog.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull("not allowed yet", DownloadManager.getInstance().getDownloadingInfo("a3"));

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        dialog.pause().resume(); // back from the settings
        assertTrue(dialog.get().isFinishing());
        assertTrue(downloaded("a3"));
    }
}
