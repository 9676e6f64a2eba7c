package com.telnovel.install;

import android.app.Application;
import android.content.Intent;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.setting.OpenAccessibilityActivity;
import com.telnovel.util.DownloadDecorator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.download.DownloadTestSupport.app;
import static com.telnovel.palmplay.download.DownloadTestSupport.assertInstallerOpenedFor;
import static com.telnovel.palmplay.download.DownloadTestSupport.downloaded;
import static com.telnovel.palmplay.download.DownloadTestSupport.installerPresent;
import static com.telnovel.palmplay.download.DownloadTestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: a downloaded APK goes to the system installer (no silent-install service on this phone). */
@RunWith(RobolectricTestRunner.class)
public class InstallJobsTest {

    private StoreServer server;
    private Application app;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        service = DownloadTestSupport.startEngine(app);
        installerPresent(app);
    }

    @After
    public void tearDown() throws Exception {
        runFor(300);
        service.destroy();
        server.stop();
    }

    @Test
    public void finishedAppDownloadOpensTheInstaller() throws Exception {
        DownloadManager.getInstance().addDownloadingInfo(item(app("a6", "Radio Wave", "org.standin.radio", 20480, 15)));

        assertTrue(downloaded("a6"));
        File apk = new File(FilePathManager.getDownloadedFilePath(DownloadManager.getInstance().getDownloadedInfo("a6")));
        assertInstallerOpenedFor(app, apk);
    }

    @Test
    public void installFromTheDownloadedListOffersAutoInstallOnceThenInstalls() throws Exception {
        DownloadManager.getInstance().addDownloadingInfo(item(app("a5", "Photo Share", "org.standin.photos", 32768, 8)));
        assertTrue(downloaded("a5"));
        FileDownloadInfo done = DownloadManager.getInstance().getDownloadedInfo("a5");
        File apk = new File(FilePathManager.getDownloadedFilePath(done));
        shadowOf(app).clearNextStartedActivities();

        DownloadDecorator.clickDownloadedInfo(app, done, null);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenAccessibilityActivity.class.getName(), guide.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        DownloadDecorator.clickDownloadedInfo(app, done, null);
        assertInstallerOpenedFor(app, apk);
    }
}
