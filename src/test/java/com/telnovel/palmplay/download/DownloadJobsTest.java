package com.telnovel.palmplay.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.alonefuction.PayToActivateActivity;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.VideoInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.EncryptionProgramVer6_4_3;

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
import static com.telnovel.palmplay.download.DownloadTestSupport.md5;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download engine (DownloadManager, DownloadService, DownloadHandler, DownloadStatusManager, the
 * Palmplay.db tables) fetching real files from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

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
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    @Test
    public void appIsFetchedCheckedAndKeptInTheDownloadedListAndDatabase() throws Exception {
        DownloadManager.getInstance().addDownloadingInfo(item(app("a1", "Notes Pad", "org.standin.notes", 24576, 12)));

        assertTrue(downloaded("a1"));
        FileDownloadInfo done = DownloadManager.getInstance().getDownloadedInfo("a1");
        assertNull(DownloadManager.getInstance().getDownloadingInfo("a1"));
        assertEquals(FileDownloadInfo.STATUS_DOWNLOADED, done.downloadStatus);
        assertEquals("the pre-download answer gave the url and downloadID", "d1_a1", done.downloadID);
        File file = new File(FilePathManager.getDownloadedFilePath(done));
        assertEquals(24576, file.length());
        assertEquals(done.md5, md5(file));
        assertFalse(new File(FilePathManager.getDownloadingTempFilePath(done)).exists());

        // a new run of the engine reads the same state back from Palmplay.db
        DownloadManager.newInstance(app);
        FileDownloadInfo stored = DownloadManager.getInstance().getDownloadedInfo("a1");
        assertNotNull(stored);
        assertEquals(done.md5, stored.md5);
        assertEquals(FileDownloadInfo.STATUS_DOWNLOADED, DownloadStatusManager.getInstance().getObserverStatus(stored, 0));

        // an app updated from database version 6 keeps its downloaded list
        SQLiteDatabase db = app.openOrCreateDatabase("Palmplay.db", Context.MODE_PRIVATE, null);
        db.setVersion(6);
        db.close();
        DownloadManager.newInstance(app);
        assertNotNull(DownloadManager.getInstance().getDownloadedInfo("a1"));
    }

    @Test
    public void corruptMissingOrRefusedItemIsRetriedOnceThenPausedAndTheQueueGoesOn() throws Exception {
        FileDownloadInfo corrupt = item(app("a3", "Torch Light", "org.standin.torch", 8192, 5));
        corrupt.downloadUrl = server.getBaseUrl() + "/file/a3.apk";
        corrupt.md5 = "00000000000000000000000000000000";
        FileDownloadInfo missing = item(app("zz", "Gone", "org.standin.gone", 4096, 1));
        missing.downloadUrl = server.getBaseUrl() + "/file/zz.apk";
        FileDownloadInfo refused = item(app("x9", "Withdrawn", "org.standin.withdrawn", 4096, 1)); // pre-download answers a code
        for (FileDownloadInfo info : new FileDownloadInfo[]{corrupt, missing, refused}) {
            DownloadManager.getInstance().addDownloadingInfo(info);
        }
        DownloadManager.getInstance().addDownloadingInfo(item(app("a8", "Weather Today", "org.standin.weather", 12288, 9)));

        assertTrue(runUntil(8000, () -> DownloadManager.getInstance().getDownloadedInfo("a8") != null));
        for (FileDownloadInfo info : new FileDownloadInfo[]{corrupt, missing, refused}) {
            assertEquals(info.itemID, FileDownloadInfo.STATUS_PAUSE, info.downloadStatus);
            assertEquals(FileDownloadInfo.MAX_FAILURE_TIMES, info.retryTimes);
            assertNull(DownloadManager.getInstance().getDownloadedInfo(info.itemID));
            assertFalse(new File(FilePathManager.getDownloadingTempFilePath(info)).exists());
        }
    }

    @Test
    public void pausedItemWaitsUntilResumedAndCancelledItemIsDropped() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        manager.addDownloadingInfo(item(app("a2", "Pocket Calc", "org.standin.calc", 16384, 30)));
        shadowOf(Looper.getMainLooper()).idle(); // a2 is current, its pre-download request is on its way
        manager.pauseDownload("a2");
        manager.addDownloadingInfo(item(app("a8", "Weather Today", "org.standin.weather", 12288, 9)));
        manager.cancelDownload("a8");

        runFor(1500);
        assertNull(manager.getDownloadedInfo("a2"));
        assertEquals(FileDownloadInfo.STATUS_PAUSE, manager.getDownloadingInfo("a2").downloadStatus);
        assertNull(manager.getDownloadingInfo("a8"));
        assertNull(manager.getDownloadedInfo("a8"));

        DownloadUtil.resumeDownload(app, "a2");
        assertTrue(downloaded("a2"));
        DownloadManager.newInstance(app);
        assertNull("the cancelled row is gone from the database", DownloadManager.getInstance().getDownloadingInfo("a8"));
    }

    @Test
    public void paidItemIsKeptUnactivatedAndOpeningItAsksToPay() throws Exception {
        VideoInfo video = new VideoInfo();
        video.itemID = "v1";
        video.name = "Fast Lane";
        video.size = 20480;
        video.setPrice(5);
        FileDownloadInfo paid = new FileDownloadInfo(video);
        paid.fromPage = "Home";
        DownloadManager.getInstance().addDownloadingInfo(paid);

        assertTrue(downloaded("v1"));
        FileDownloadInfo done = DownloadManager.getInstance().getDownloadedInfo("v1");
        assertFalse(done.isActived);
        assertTrue(done.isNeedActive());
        assertEquals(FileDownloadInfo.STATUS_ACTIVE, DownloadStatusManager.getInstance().getObserverStatus(done, 0));
        assertTrue("kept encrypted with its price", EncryptionProgramVer6_4_3.isEncryption(new File(FilePathManager.getDownloadedFilePath(done)), 3));

        DownloadDecorator.clickDownloadedInfo(app, done, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PayToActivateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v1", started.getStringExtra("itemID"));
    }

    @Test
    public void bindingDownloadRunsInTheBackgroundAndOffersTheInstall() throws Exception {
        installerPresent(app);
        FileDownloadInfo binding = item(app("g2", "Word Hunt", "org.standin.words", 14336, 3));
        assertTrue(DownloadManager.getInstance().addBindingDownloadBackGround(binding));

        assertTrue(downloaded("g2"));
        FileDownloadInfo done = DownloadManager.getInstance().getDownloadedInfo("g2");
        assertTrue(done.isActived);
        File file = new File(FilePathManager.getDownloadedFilePath(done));
        assertEquals(14336, file.length());
        assertInstallerOpenedFor(app, file);
        assertFalse("already downloaded", DownloadManager.getInstance().addBindingDownloadBackGround(
                item(app("g2", "Word Hunt", "org.standin.words", 14336, 3))));
    }
}
