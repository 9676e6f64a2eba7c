package com.telnovel.palmplay.manage;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.setting.IndividualCenterManagerActivity;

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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.PageTestSupport.shows;
import static com.telnovel.palmplay.download.DownloadTestSupport.assertInstallerOpenedFor;
import static com.telnovel.palmplay.download.DownloadTestSupport.installerPresent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J38: APK files lying in the download folder, rated against what is installed, installed or cleaned away. */
@RunWith(RobolectricTestRunner.class)
public class ApkFilesJobsTest {

    private StoreServer server;
    private Application app;
    private ServiceController<DownloadService> service;
    private File apk;
    private ActivityController<IndividualCenterManagerActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        service = DownloadTestSupport.startEngine(app);
        installerPresent(app);
        // a real APK on the phone's storage: a copy of this store's own package
        apk = new File(FilePathManager.getDownloadedDirPath(), "store-copy.apk");
        Files.copy(new File(app.getApplicationInfo().sourceDir).toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void tearDown() throws Exception {
        apk.delete();
        if (screen != null) {
            screen.pause().stop().destroy(); // its list no longer follows the downloads
        }
        service.destroy();
        server.stop();
    }

    /** The drawer's "APK files" entry. */
    private ListView openApkFiles() throws Exception {
        Intent intent = new Intent(app, IndividualCenterManagerActivity.class)
                .putExtra(IndividualCenterManagerActivity.class.getSimpleName(), ManageApkFilesFragment.class.getSimpleName());
        screen = Robolectric.buildActivity(IndividualCenterManagerActivity.class, intent).setup();
        ListView list = screen.get().findViewById(R.id.listview);
        assertTrue(runUntil(3000, () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1));
        return list;
    }

    @Test
    public void apkOfAnAppNotInstalledIsOfferedForInstallAndCleanedAway() throws Exception {
        InstalledAppManager.getInstance().release(); // nothing known installed
        ListView list = openApkFiles();
        TextView state = list.getChildAt(0).findViewById(R.id.tv_installed);
        assertEquals(app.getString(R.string.text_not_installed), state.getText().toString());

        list.getChildAt(0).findViewById(R.id.tv_install_operation).performClick();
        assertInstallerOpenedFor(app, apk);

        screen.get().findViewById(R.id.tv_select_all).performClick();
        screen.get().findViewById(R.id.tv_clean).performClick();
        assertFalse(apk.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue("the empty list shows its panel", shows(list.getRootView(), app.getString(R.string.text_go_home)));
    }

    @Test
    public void apkOfTheInstalledVersionIsMarkedInstalledWithoutInstallButton() throws Exception {
        InstalledAppManager.getInstance().initializePackageInfo(); // this store itself is installed
        ListView list = openApkFiles();
        TextView state = list.getChildAt(0).findViewById(R.id.tv_installed);
        assertEquals(app.getString(R.string.text_installed), state.getText().toString());
        assertFalse(list.getChildAt(0).findViewById(R.id.tv_install_operation).isShown());
        assertFalse("a full list hides the empty panel", shows(list.getRootView(), app.getString(R.string.text_go_home)));
    }
}
