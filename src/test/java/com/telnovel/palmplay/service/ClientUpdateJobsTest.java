package com.telnovel.palmplay.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.alonefuction.NewVersionTipActivity;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.download.DownloadTestSupport.assertInstallerOpenedFor;
import static com.telnovel.palmplay.download.DownloadTestSupport.installerPresent;
import static com.telnovel.palmplay.download.DownloadTestSupport.installerStarted;
import static com.telnovel.palmplay.download.DownloadTestSupport.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: the store updates itself: version check, the update dialog, UpdateService fetching and checking the new APK. */
@RunWith(RobolectricTestRunner.class)
public class ClientUpdateJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        PageTestSupport.freshStorage();
        installerPresent(app);
        PalmPlayVersionManager.getInstance().setIsUpdating(false);
        ClientVersion known = PalmPlayVersionManager.getInstance().getNewClientVersionInfo();
        NetworkClient.checkClientVersionHttpRequest("test.check.client.version", false);
        assertTrue(runUntil(3000, () -> PalmPlayVersionManager.getInstance().getNewClientVersionInfo() != known));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user taps "update now"; the service the dialog starts is created as the system would. */
    private void updateFromTheDialog() throws Exception {
        Activity tip = AppTestSupport.start(NewVersionTipActivity.getIntoIntent(app, false, null));
        tip.findViewById(R.id.tv_ok).performClick();
        assertTrue(tip.isFinishing());
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && !start.hasExtra(UpdateService.KEY_FLAG));
        assertNotNull(start);
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndOfferedForInstall() throws Exception {
        ClientVersion offered = PalmPlayVersionManager.getInstance().getNewClientVersionInfo();
        assertEquals(100, offered.versionCode);
        updateFromTheDialog();

        File apk = new File(FilePathManager.myselfNewVersionFilePath());
        SharedPreferences share = app.getSharedPreferences("telnovel.palmplay.share", Context.MODE_PRIVATE);
        // the download thread opens the installer, then stores the version it offered
        assertTrue(runUntil(5000, () -> apk.exists() && installerStarted(app) && share.getInt("new_version_code", 0) == 100));
        assertEquals(offered.md5, md5(apk));
        assertInstallerOpenedFor(app, apk);

        Activity again = AppTestSupport.start(NewVersionTipActivity.getIntoIntent(app, false, null));
        assertEquals(app.getString(R.string.text_install), ((TextView) again.findViewById(R.id.tv_ok)).getText().toString());
    }

    /** Once the update is downloaded and reported done, the installer is opened once, not twice. */
    @Test
    public void downloadedUpdateOpensTheInstallerOnce() throws Exception {
        updateFromTheDialog();
        assertTrue(runUntil(5000, () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> Constant.ACTION_UPDATE_SUCCESS.equals(sent.getAction()))));
        runFor(500);
        int installs = 0;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if ("application/vnd.android.package-archive".equals(next.getType())) {
                installs++;
            }
        }
        assertEquals(1, installs);
    }

    @Test
    public void downloadThatFailsItsMd5IsThrownAway() throws Exception {
        PalmPlayVersionManager.getInstance().getNewClientVersionInfo().md5 = "00000000000000000000000000000000";
        updateFromTheDialog();

        runFor(1500);
        assertFalse(new File(FilePathManager.myselfNewVersionFilePath()).exists());
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            assertFalse("no installer was opened", Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }
}
