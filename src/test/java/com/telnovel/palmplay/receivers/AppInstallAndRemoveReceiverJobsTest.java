package com.telnovel.palmplay.receivers;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Map;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.download.DownloadTestSupport.app;
import static com.telnovel.palmplay.download.DownloadTestSupport.downloaded;
import static com.telnovel.palmplay.download.DownloadTestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33: the package broadcasts the download service listens to after the user installs or removes an app. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallAndRemoveReceiverJobsTest {

    private StoreServer server;
    private Application app;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        service = DownloadTestSupport.startEngine(app);
    }

    @After
    public void tearDown() throws Exception {
        runFor(300);
        service.destroy();
        server.stop();
    }

    @Test
    public void installedDownloadIsReportedAndItsApkDeletedThenRemovalIsSeen() throws Exception {
        DownloadManager.getInstance().addDownloadingInfo(item(app("a7", "Clip Player", "org.standin.player", 28672, 22)));
        assertTrue(downloaded("a7"));
        FileDownloadInfo done = DownloadManager.getInstance().getDownloadedInfo("a7");
        File apk = new File(FilePathManager.getDownloadedFilePath(done));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.standin.player";
        installed.versionCode = 22;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.standin.player")));

        assertTrue(runUntil(3000, () -> !server.received("/6.3/setup/").isEmpty()));
        Map<String, String> record = server.received("/6.3/setup/").get(0);
        assertEquals(done.downloadID, record.get("downloadID"));
        assertEquals("T", record.get("isSetup"));
        assertTrue(InstalledAppManager.getInstance().isInstalled("org.standin.player"));
        assertEquals(FileDownloadInfo.STATUS_APP_INSTALLED, DownloadStatusManager.getInstance().getObserverStatus(done, 0));
        assertNull("the installed APK leaves the downloaded list", DownloadManager.getInstance().getDownloadedInfo("a7"));
        assertFalse(apk.exists());

        shadowOf(app.getPackageManager()).removePackage("org.standin.player");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.standin.player")));
        runFor(200);
        assertFalse(InstalledAppManager.getInstance().isInstalled("org.standin.player"));
        assertEquals(FileDownloadInfo.STATUS_NONE, DownloadStatusManager.getInstance().getObserverStatus(done, 0));
    }
}
