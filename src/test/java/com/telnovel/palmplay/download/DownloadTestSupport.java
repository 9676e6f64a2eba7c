package com.telnovel.palmplay.download;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.FileProvider;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.ads_v6_8.HotLaunchAdActivity;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone does for the download tests: mounted storage, the download service the app starts (Robolectric
 * only records the start), a package installer, and reading back what was stored.
 */
public final class DownloadTestSupport {

    private DownloadTestSupport() {
    }

    /**
     * The phone's storage as a fresh start finds it (see PageTestSupport.freshStorage), then the download
     * service, which Robolectric only records as started. Destroy it in @After.
     */
    public static ServiceController<DownloadService> startEngine(Application app) throws ReflectiveOperationException {
        PageTestSupport.freshStorage();
        return Robolectric.buildService(DownloadService.class).create();
    }

    /** A system package installer that opens APKs, as a phone has. */
    public static void installerPresent(Application app) throws Exception {
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    /** Whether an activity other than the hot-launch ad (of a test's first screen) was started since. */
    public static boolean installerStarted(Application app) {
        Intent next = shadowOf(app).peekNextStartedActivity();
        while (next != null && next.getComponent() != null
                && HotLaunchAdActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(app).getNextStartedActivity();
            next = shadowOf(app).peekNextStartedActivity();
        }
        return next != null;
    }

    /** The installer was the next activity started (passing over the hot-launch ad), for this APK. */
    public static void assertInstallerOpenedFor(Application app, File apk) {
        installerStarted(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the installer was opened", started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals(FileProvider.getUriForFile(app, "com.hzay.market.fileprovider", apk), started.getData());
    }

    /** An app of the stand-in's catalog as the lists and detail pages hold it. */
    public static AppInfo app(String itemID, String name, String packageName, long size, int version) {
        AppInfo info = new AppInfo();
        info.itemID = itemID;
        info.name = name;
        info.packageName = packageName;
        info.size = size;
        info.version = version;
        return info;
    }

    public static FileDownloadInfo item(AppInfo info) {
        FileDownloadInfo item = new FileDownloadInfo(info);
        item.fromPage = "Home";
        return item;
    }

    /** Opens an app's detail page as the lists do and lets it load from the stand-in. */
    public static Activity openDetail(Application app, String itemID, String name) throws Exception {
        Intent intent = AppDetailActivity.getDetailIntent(app);
        AppDetailActivity.putAppDetailFragmentParams(intent, name, itemID, "", "Home", "Home");
        Activity detail = AppTestSupport.start(intent);
        runFor(1000);
        return detail;
    }

    public static boolean downloaded(String itemID) throws InterruptedException {
        return runUntil(5000, () -> DownloadManager.getInstance().getDownloadedInfo(itemID) != null);
    }

    public static String md5(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
