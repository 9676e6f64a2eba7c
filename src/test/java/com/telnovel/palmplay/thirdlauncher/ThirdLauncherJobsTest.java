package com.telnovel.palmplay.thirdlauncher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.PalmPlayVideoPlayActivity;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.manager.AtyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.allowPermissions;
import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J92: links from outside the app (palmplay://, market://, a shared video) open the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLauncherJobsTest {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        AtyManager.getAtyManager().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(ThirdLauncherActivity.class, intent).setup().get();
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** The app's screens the activity started, by class name, leaving out the hot-launch ad a first start shows. */
    private static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && !intent.getComponent().getClassName().endsWith("HotLaunchAdActivity")) {
                intents.add(intent);
            }
        }
        return intents;
    }

    private static String names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent intent : intents) {
            names.add(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        Collections.sort(names);
        return names.toString();
    }

    private static Intent find(List<Intent> intents, Class<?> type) {
        for (Intent intent : intents) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not opened");
    }

    @Test
    public void appDetailLinkOpensTheDetailAboveTheMainScreen() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity link = open(view("palmplay://thirdlauncher.com/?entryType=AppDetail&itemID=a4&name=Chat%20Now&shareChannel=1&platform=1"));

        List<Intent> opened = started(link);
        assertEquals("[AppDetailActivity, MainActivity]", names(opened));
        Intent detail = find(opened, AppDetailActivity.class);
        assertEquals("a4", detail.getStringExtra("ItemID"));
        assertEquals("Chat Now", detail.getStringExtra("title"));
        runFor(100);
        assertTrue(link.isFinishing());
    }

    @Test
    public void marketLinkAsksForTheAppByPackageAndOpensDownloads() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity link = open(view("market://details?id=org.standin.chat&shareChannel=3&platform=1"));

        assertEquals("[MainActivity, ManageDownloadActivity]", names(started(link)));
        assertTrue(runUntil(3000, () -> !server.received("/6.4/pre_download/").isEmpty()));
        Map<String, String> asked = server.received("/6.4/pre_download/").get(0);
        assertEquals("org.standin.chat", asked.get("packageName"));
        assertEquals("3", asked.get("shareChannel"));
    }

    /** A download link from another app reaches this screen through the manifest, downloads the app and opens Downloads. */
    @Test
    public void downloadLinkFromOutsideStartsTheDownload() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ServiceController<DownloadService> engine = DownloadTestSupport.startEngine(app);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        Intent link = view("palmplay://download?itemID=a7&name=Clip%20Player&packageName=org.standin.player&size=28672&version=22&price=0");
        assertEquals(ThirdLauncherActivity.class.getName(),
                app.getPackageManager().resolveActivity(link.setPackage(app.getPackageName()), 0).activityInfo.name);

        assertEquals("[MainActivity, ManageDownloadActivity]", names(started(open(link))));
        assertTrue(runUntil(3000, () -> !server.received("/6.4/pre_download/").isEmpty()));
        assertEquals("a7", server.received("/6.4/pre_download/").get(0).get("itemID"));
        engine.destroy();
    }

    /** A download link for an app that leaves out its version still downloads the app and opens Downloads. */
    @Test
    public void downloadLinkWithoutAVersionStillStartsTheDownload() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ServiceController<DownloadService> engine = DownloadTestSupport.startEngine(app);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        Activity link = open(view("palmplay://download?itemID=a4&name=Chat%20Now&detailType=SOFT&packageName=org.standin.chat&size=40960&price=0"));

        assertEquals("[MainActivity, ManageDownloadActivity]", names(started(link)));
        assertTrue(runUntil(3000, () -> !server.received("/6.4/pre_download/").isEmpty()));
        assertEquals("a4", server.received("/6.4/pre_download/").get(0).get("itemID"));
        engine.destroy();
    }

    @Test
    public void linkWaitsForPermissionsAndAnUnknownEntryOpensNothing() throws Exception {
        Activity gated = open(view("palmplay://thirdlauncher.com/?entryType=Settings"));
        assertEquals("[]", names(started(gated)));
        allowPermissions(gated);
        assertEquals("[IndividualCenterManagerActivity, MainActivity]", names(started(gated)));

        Activity unknown = open(view("palmplay://thirdlauncher.com/?entryType=NoSuchPage&itemID=a4"));
        runFor(100);
        assertEquals("[]", names(started(unknown)));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void clientWebLinkOpensOnlyPagesOfTheStoreServer() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity other = open(view("palmplay://thirdlauncher.com/?entryType=ClientWeb&url=" + Uri.encode("https://news.example/today")));
        assertEquals("[]", names(started(other)));

        Activity store = open(view("palmplay://thirdlauncher.com/?entryType=ClientWeb&url=" + Uri.encode(server.getBaseUrl() + "/static/wifi.html")));
        Intent page = find(started(store), WebViewActivity.class);
        assertEquals(server.getBaseUrl() + "/static/wifi.html", page.getStringExtra(WebViewActivity.KEY_WEB_SITE));
    }

    @Test
    public void sharedVideoFileOpensThePlayerAsAFreeLocalFile() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        File video = new File(app.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[2048]);
        Activity link = open(new Intent("android.intent.action.palmplay.videoplayer", Uri.fromFile(video)));

        List<Intent> opened = started(link);
        assertEquals("[MainActivity, ManageVideoActivity, PalmPlayVideoPlayActivity]", names(opened));
        Intent player = find(opened, PalmPlayVideoPlayActivity.class);
        assertEquals(video.getPath(), player.getStringExtra("VideoUrl"));
        assertTrue(player.getBooleanExtra("isLocal", false));
        assertEquals(1, player.getIntExtra("video.try.see.type.key", 0));
        assertFalse(player.hasExtra("key_coin"));
    }
}
