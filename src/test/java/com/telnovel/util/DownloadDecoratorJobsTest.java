package com.telnovel.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Button;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.clean.DiskSpaceNotEnoughTipsActivity;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.download.DownloadTestSupport.downloaded;
import static com.telnovel.palmplay.download.DownloadTestSupport.md5;
import static com.telnovel.palmplay.download.DownloadTestSupport.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the user starts a download from an app's detail page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDecoratorJobsTest {

    private StoreServer server;
    private Application app;
    private ServiceController<DownloadService> service;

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
        service.destroy();
        server.stop();
    }

    @Test
    public void downloadButtonOnTheDetailPageFetchesTheApp() throws Exception {
        Activity detail = openDetail(app, "a1", "Notes Pad");
        Button button = detail.findViewById(R.id.btn_download);
        button.performClick();

        assertTrue(downloaded("a1"));
        FileDownloadInfo done = DownloadManager.getInstance().getDownloadedInfo("a1");
        assertEquals(done.md5, md5(new File(FilePathManager.getDownloadedFilePath(done))));
        assertTrue(runUntil(1000, () -> app.getString(R.string.text_install).contentEquals(button.getText())));
    }

    @Test
    public void withTooLittleSpaceOnlyTheDiskSpaceTipsOpen() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 2, 2);
        Activity detail = openDetail(app, "a2", "Pocket Calc");
        detail.findViewById(R.id.btn_download).performClick();
        runFor(500);

        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(DiskSpaceNotEnoughTipsActivity.class.getName(), started.getComponent().getClassName());
        assertNull(DownloadManager.getInstance().getDownloadingInfo("a2"));
        assertTrue(server.received("/6.4/pre_download/").isEmpty());
    }
}
