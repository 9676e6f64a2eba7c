package com.telnovel.palmplay.download;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        DownloadStatusManager.newInstance(app);
        DownloadManager.newInstance(app);
        Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void engine() throws Exception {
        AppInfo info = new AppInfo();
        info.itemID = "a1"; info.name = "Notes Pad"; info.packageName = "org.standin.notes"; info.size = 24576; info.version = 12;
        FileDownloadInfo item = new FileDownloadInfo(info);
        item.fromPage = "Home";
        DownloadManager.getInstance().addDownloadingInfo(item);
        boolean done = runUntil(5000, () -> DownloadManager.getInstance().getDownloadedInfo("a1") != null);
        System.out.println("downloading " + DownloadManager.getInstance().getDownloadingInfo("a1"));
        System.out.println("downloaded " + DownloadManager.getInstance().getDownloadedInfo("a1"));
        System.out.println("received " + server.received("/6.4/pre_download/"));
        System.out.println("received " + server.received("/6.3/finish_download/"));
        System.out.println("file " + FilePathManager.getDownloadedFilePath(item) + " " + new File(FilePathManager.getDownloadedFilePath(item)).length());
        assertTrue(done);
    }
}
