package com.telnovel.palmplay.manage;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.backgroundtimetask.InstalledUpdateCheckTaskInfo;
import com.telnovel.palmplay.cache.InstalledAppsUpdateCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.keeptojosn.AppsUpdateList;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.download.DownloadTestSupport.app;
import static com.telnovel.palmplay.download.DownloadTestSupport.downloaded;
import static com.telnovel.palmplay.download.DownloadTestSupport.item;
import static com.telnovel.palmplay.download.DownloadTestSupport.md5;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35 and J37: the download manager's tabs, and starting or pausing all running downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerScreenJobsTest {

    private StoreServer server;
    private Application app;
    private ServiceController<DownloadService> service;
    private ActivityController<ManageDownloadActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        service = DownloadTestSupport.startEngine(app);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
    }

    @After
    public void tearDown() throws Exception {
        runFor(300);
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        service.destroy();
        server.stop();
    }

    private ManageDownloadActivity open() throws Exception {
        screen = Robolectric.buildActivity(ManageDownloadActivity.class, ManageDownloadActivity.getIntoIntent(app, false, null)).setup();
        runFor(500);
        return screen.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowRunningFinishedAndUpdatableAppsAndUpdateAllFetchesTheUpdate() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.standin.notes";
        notes.versionCode = 10; // the store has 12
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(app.getPackageManager()).installPackage(notes);
        InstalledAppManager.getInstance().initializePackageInfo();
        AppsUpdateList before = InstalledAppsUpdateCache.getInstance().getUpdateItemList();
        new InstalledUpdateCheckTaskInfo(true, 0, 0).run();
        assertTrue(runUntil(3000, () -> InstalledAppsUpdateCache.getInstance().getUpdateItemList() != before));
        DownloadManager.getInstance().addDownloadingInfo(item(app("a4", "Chat Now", "org.standin.chat", 40960, 41)));
        assertTrue(downloaded("a4"));
        DownloadManager.getInstance().addDownloadingInfo(item(app("a2", "Pocket Calc", "org.standin.calc", 16384, 30)));
        DownloadManager.getInstance().pauseDownload("a2");

        View root = open().getWindow().getDecorView();
        assertEquals(app.getString(R.string.text_downloading) + "(1)", text(root, R.id.tv_downloading_task));
        RecyclerView running = root.findViewById(R.id.manage_downloading_recycler_view);
        assertEquals("Pocket Calc", text(running.getChildAt(0), R.id.tv_name));
        RecyclerView finished = root.findViewById(R.id.downloaded_recyclerview);
        assertEquals("Chat Now", text(finished.getChildAt(0), R.id.tv_name));
        assertEquals(app.getString(R.string.text_install), text(finished.getChildAt(0), R.id.id_stateview));
        assertEquals(app.getString(R.string.text_update) + "(1)", text(root, R.id.tv_update_task_title));
        Set<String> categories = new HashSet<>();
        for (Map<String, String> request : server.received("/6.4/download_recommend/")) {
            categories.add(request.get("category"));
        }
        assertEquals(new HashSet<>(asList("DOWNLOAD", "UPDATE", "LOCAL_FILE")), categories);

        root.findViewById(R.id.btn_update_all).performClick();
        assertTrue(downloaded("a1"));
        FileDownloadInfo update = DownloadManager.getInstance().getDownloadedInfo("a1");
        assertEquals("T", update.extraInfo.isUpdate);
        assertEquals(update.md5, md5(new File(FilePathManager.getDownloadedFilePath(update))));
        assertNull("a paused download is left alone", DownloadManager.getInstance().getDownloadedInfo("a2"));
    }

    /** A download that completes while the screen is open moves to the finished list at once. */
    @Test
    public void aDownloadCompletingWhileOpenShowsUnderDownloaded() throws Exception {
        View root = open().getWindow().getDecorView();
        RecyclerView finished = root.findViewById(R.id.downloaded_recyclerview);
        DownloadManager.getInstance().addDownloadingInfo(item(app("a4", "Chat Now", "org.standin.chat", 40960, 41)));
        assertTrue(downloaded("a4"));
        assertTrue(runUntil(3000, () -> finished.getChildCount() == 1));
        assertEquals("Chat Now", text(finished.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void startAllResumesPausedDownloadsAndPauseAllStopsWaitingOnes() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        for (String[] a : new String[][]{{"a2", "Pocket Calc", "org.standin.calc"}, {"a3", "Torch Light", "org.standin.torch"}}) {
            manager.addDownloadingInfo(item(app(a[0], a[1], a[2], 8192, 1)));
            manager.pauseDownload(a[0]);
        }
        View root = open().getWindow().getDecorView();
        TextView all = root.findViewById(R.id.tv_downloading_all);
        assertEquals(app.getString(R.string.start_all), all.getText().toString());
        all.performClick();
        assertTrue(downloaded("a2"));
        assertTrue(downloaded("a3"));

        FileDownloadInfo a5 = item(app("a5", "Photo Share", "org.standin.photos", 32768, 8));
        FileDownloadInfo a6 = item(app("a6", "Radio Wave", "org.standin.radio", 20480, 15));
        manager.addDownloadingInfo(a5);
        manager.addDownloadingInfo(a6);
        assertEquals(app.getString(R.string.pause_all), all.getText().toString());
        all.performClick();
        runFor(1500);
        assertEquals(FileDownloadInfo.STATUS_PAUSE, a5.downloadStatus);
        assertEquals(FileDownloadInfo.STATUS_PAUSE, a6.downloadStatus);
        assertNull(manager.getDownloadedInfo("a5"));
        assertNull(manager.getDownloadedInfo("a6"));
    }
}
