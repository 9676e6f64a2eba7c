package com.telnovel.palmplay.manage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.InstalledAppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J36: the list of the user's installed apps, from which an app is uninstalled. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppsJobsTest {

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
        service.destroy();
        server.stop();
    }

    private void installed(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((InstalledAppInfo) list.getAdapter().getItem(i)).appName);
        }
        return names;
    }

    @Test
    public void userAppsAreListedAndUninstalledFromTheList() throws Exception {
        installed("org.standin.weather", "Weather Today", false);
        installed("org.standin.chat", "Chat Now", false);
        installed("org.standin.dialer", "Dialer", true);
        InstalledAppManager.getInstance().initializePackageInfo();

        Activity screen = AppTestSupport.start(ManageDownloadedActivity.getIntoIntent(app, false, null));
        ListView list = screen.findViewById(R.id.manage_install_list_view);
        runFor(300);
        assertEquals(asList("Chat Now", "Weather Today"), names(list));
        assertEquals("Chat Now", ((TextView) list.getChildAt(0).findViewById(R.id.item_for_applist_title)).getText().toString());

        list.getChildAt(0).findViewById(R.id.manage_menu).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:org.standin.chat"), uninstall.getData());

        shadowOf(app.getPackageManager()).removePackage("org.standin.chat");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.standin.chat")));
        runFor(300);
        assertEquals(asList("Weather Today"), names(list));
    }
}
