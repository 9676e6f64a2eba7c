package com.telnovel.palmplay.manage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovel.palmplay.AppTestSupport;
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

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.download.DownloadTestSupport.app;
import static com.telnovel.palmplay.download.DownloadTestSupport.downloaded;
import static com.telnovel.palmplay.download.DownloadTestSupport.item;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerScreenJobsTest {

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

    static void dump(View v, String indent) {
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    void show(Intent intent) {
        try {
            Activity screen = AppTestSupport.start(intent);
            runFor(1500);
            dump(screen.getWindow().getDecorView(), "");
        } catch (Throwable t) {
            System.out.println("FAILED " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void explore() throws Exception {
        String src = app.getApplicationInfo().sourceDir;
        System.out.println("DBG sourceDir " + src + " " + app.getApplicationInfo().publicSourceDir + " " + app.getPackageCodePath());
        if (src != null) {
            System.out.println("DBG exists " + new java.io.File(src).exists() + " " + new java.io.File(src).length());
            android.content.pm.PackageInfo pi = app.getPackageManager().getPackageArchiveInfo(src, 0);
            System.out.println("DBG archive " + (pi == null ? null : pi.packageName + " " + pi.versionCode));
        }
        System.out.println("DBG " + System.getProperty("java.class.path").replace(":", "\n").lines().filter(l -> l.contains(".ap_") || l.contains("apk")).collect(java.util.stream.Collectors.toList()));
    }
}
