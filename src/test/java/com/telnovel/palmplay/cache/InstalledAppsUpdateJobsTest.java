package com.telnovel.palmplay.cache;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.backgroundtimetask.InstalledUpdateCheckTaskInfo;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.AppsUpdateList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: the installed apps are checked against the store's versions. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppsUpdateJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void installed(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void olderInstalledAppsAreListedForUpdate() throws Exception {
        installed("org.standin.notes", 10); // the store has 12
        installed("org.standin.calc", 30);  // the store has 30
        InstalledAppManager.getInstance().initializePackageInfo();

        AppsUpdateList before = InstalledAppsUpdateCache.getInstance().getUpdateItemList();
        new InstalledUpdateCheckTaskInfo(true, 0, 0).run();
        assertTrue(runUntil(3000, () -> !server.received("/6.3/sys/check_version/").isEmpty()));
        Map<String, String> sent = server.received("/6.3/sys/check_version/").get(0);
        assertEquals("2", sent.get("secretType"));
        boolean notesSent = false;
        for (JsonElement e : JsonParser.parseString(sent.get("itemList")).getAsJsonArray()) {
            notesSent |= "org.standin.notes".equals(e.getAsJsonObject().get("packageName").getAsString())
                    && e.getAsJsonObject().get("version").getAsInt() == 10;
        }
        assertTrue(notesSent);
        assertFalse("checked at most every 4 hours", InstalledAppsUpdateCache.getInstance().isNeedRequestUpdate());

        assertTrue(runUntil(3000, () -> InstalledAppsUpdateCache.getInstance().getUpdateItemList() != before));
        assertEquals(1, updates().size());
        assertTrue(updates().contains("org.standin.notes"));
        assertFalse(updates().contains("org.standin.calc"));
        ClientVersion.UpdateItem notes = InstalledAppsUpdateCache.getInstance().getUpdateItemList().updateList.get(0);
        assertEquals(12, notes.version);
        assertEquals(32, notes.md5.length());
    }

    private static List<String> updates() {
        List<String> names = new ArrayList<>();
        if (InstalledAppsUpdateCache.getInstance().getUpdateItemList().updateList != null) {
            for (ClientVersion.UpdateItem item : InstalledAppsUpdateCache.getInstance().getUpdateItemList().updateList) {
                names.add(item.packageName);
            }
        }
        return names;
    }
}
