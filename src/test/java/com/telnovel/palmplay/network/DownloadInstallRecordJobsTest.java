package com.telnovel.palmplay.network;

import android.app.Application;
import android.os.Looper;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.download.DownloadTestSupport.app;
import static com.telnovel.palmplay.download.DownloadTestSupport.downloaded;
import static com.telnovel.palmplay.download.DownloadTestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: what the store is told when a download finishes or is given up. */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstallRecordJobsTest {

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

    private Map<String, String> record(String downloadID) {
        for (Map<String, String> r : server.received("/6.3/finish_download/")) {
            if (downloadID.equals(r.get("downloadID"))) {
                return r;
            }
        }
        return null;
    }

    /** Runs the main thread one task at a time until the condition holds. */
    private static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void finishedAndCancelledDownloadsAreReported() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        manager.addDownloadingInfo(item(app("g3", "Road Racer", "org.standin.racer", 45056, 11)));
        assertTrue(downloaded("g3"));
        String finishedID = manager.getDownloadedInfo("g3").downloadID;

        manager.addDownloadingInfo(item(app("g4", "Kart Rush", "org.standin.kart", 22528, 2)));
        // pause g4 once the pre-download answer gave it a downloadID, before its file is fetched
        stepUntil(() -> manager.getDownloadingInfo("g4").downloadID != null);
        manager.pauseDownload("g4");
        String cancelledID = manager.getDownloadingInfo("g4").downloadID;
        manager.cancelDownload("g4");

        assertTrue(runUntil(3000, () -> record(finishedID) != null && record(cancelledID) != null));
        Map<String, String> finished = record(finishedID);
        assertEquals("F", finished.get("isSetup"));
        assertEquals("1", finished.get("status"));
        assertEquals("0", finished.get("continueDownCount"));
        assertEquals("Online", finished.get("productSource"));
        Map<String, String> cancelled = record(cancelledID);
        assertEquals("2", cancelled.get("status"));
        assertEquals("paused once", "1", cancelled.get("continueDownCount"));
    }

    @Test
    public void reportThatCannotReachTheServerIsKeptAsAnOperationRecord() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        manager.addDownloadingInfo(item(app("a4", "Chat Now", "org.standin.chat", 40960, 41)));
        stepUntil(() -> manager.getDownloadedInfo("a4") != null); // its report is queued, not yet sent
        String unsentID = manager.getDownloadedInfo("a4").downloadID;
        int port = server.getPort();
        server.stop();
        runFor(500);
        server = new StoreServer(port);
        server.start();

        ClientOperationStatisticCache.getInstance().commitDataStatistic();
        assertTrue(runUntil(3000, () -> !server.received("/6.3/upload_client_record/").isEmpty()));
        String data = server.received("/6.3/upload_client_record/").get(0).get("data");
        assertTrue(data, data.contains("onlineFinish") && data.contains(unsentID));
        assertNull(record(unsentID));
    }
}
