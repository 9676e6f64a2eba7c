package com.telnovel.palmplay.thirdlauncher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.v6_3.MainScreen;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J93: an APK handed out by a partner carries, in its zip comment, the share channel it came from and the page to
 * open; the main screen reads it once per version.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkCommentJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = MainScreen.allowedPhone();
        AtyManager.getAtyManager().clear();
        HttpRequestTracerManager.getInstance().removeAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File apkWithComment(String comment) throws Exception {
        File apk = new File(app.getFilesDir(), "partner.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.setComment(comment);
        }
        return apk;
    }

    /** The main screen, then the app as updated to a new version (the comment is read once per version). */
    private Activity mainScreenAfterAnUpdate() throws Exception {
        Activity main = start(new Intent(app, MainActivity.class));
        runFor(200);
        shadowOf(main).clearNextStartedActivities();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 120;
        return main;
    }

    @Test
    public void commentOpensItsWebPageAndAsksForItsAppWithTheShareChannel() throws Exception {
        File apk = apkWithComment("channel=partner7\nplatform=2\nitemID=a4\n"
                + "jumpPage={\"type\":\"URL\",\"typeValue\":\"http%3A%2F%2F127.0.0.1%2Fpromo%3Fid%3D4\",\"title\":\"F\"}");
        Activity main = mainScreenAfterAnUpdate();

        ThirdEnterUtil.checkDownloadedPackage(apk.getPath());
        assertTrue(runUntil(3000, () -> !server.received("/6.4/pre_download/").isEmpty()));

        Map<String, String> asked = server.received("/6.4/pre_download/").get(0);
        assertEquals("a4", asked.get("itemID"));
        assertEquals("partner7", asked.get("shareChannel"));
        assertEquals("2", asked.get("platform"));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/promo?id=4", page.getStringExtra("WebSite"));
        assertTrue(page.getBooleanExtra("KEY_HIDE_TITLE", false));

        ThirdEnterUtil.checkDownloadedPackage(apk.getPath());
        runFor(300);
        assertEquals(1, server.received("/6.4/pre_download/").size());
    }

    @Test
    public void commentWithoutAnAppReportsTheChannelAtStartupAndAnIncompleteOneIsIgnored() throws Exception {
        File apk = apkWithComment("channel=partner7\nplatform=2");
        Activity main = mainScreenAfterAnUpdate();
        int startups = server.received("/6.3/startup/").size();

        ThirdEnterUtil.checkDownloadedPackage(apk.getPath());
        assertTrue(runUntil(3000, () -> server.received("/6.3/startup/").size() > startups));
        Map<String, String> sent = server.received("/6.3/startup/").get(startups);
        assertEquals("partner7", sent.get("shareChannel"));
        assertEquals("2", sent.get("platform"));

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 121;
        ThirdEnterUtil.checkDownloadedPackage(apkWithComment("channel=partner7\nitemID=a4").getPath());
        runFor(300);
        assertTrue(server.received("/6.4/pre_download/").isEmpty());
        assertEquals(startups + 1, server.received("/6.3/startup/").size());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
