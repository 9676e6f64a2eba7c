package com.telnovel.palmplay.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.alonefuction.NewVersionTipActivity;
import com.telnovel.palmplay.cache.v6_3.RecommendInstallCache;
import com.telnovel.palmplay.download.DownloadHandler;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.main.v6_3.MainScreen;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.PageTestSupport.started;
import static com.telnovel.palmplay.main.v6_3.MainScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J16: the must-have pop-up the start-up queue opens once the recommended installs have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class MustHaveJobTest {

    private StoreServer server;
    private Application app;
    private ServiceController<DownloadService> downloads;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = MainScreen.allowedPhone();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        downloads = DownloadTestSupport.startEngine(app);
    }

    @After
    public void tearDown() {
        downloads.destroy();
        server.stop();
    }

    /**
     * From the launcher, the main screen's start-up queue opens the must-have pop-up (this build's version is above
     * 50), once the installed apps are known: the queue waits for the download service to list them.
     */
    @Test
    public void theAppsStartOpensMustHaveOnceTheInstalledAppsAreListed() throws Exception {
        HttpRequestTracerManager.getInstance().removeAll(); // a fresh process
        // the download service, which lists the installed apps, does not take messages yet
        DownloadHandler.getInstance().setDownloadHandleMessage(null);
        SPManager.getInstance().putBoolean("preferences_key_privacy_policy", true);
        Activity splash = AppTestSupport.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        assertTrue(runUntil(10000, () -> (next[0] = started(splash, MainActivity.class)) != null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().windowFocusChanged(true);
        assertTrue(runUntil(10000, () -> !server.received("/6.3/recommend_install/").isEmpty()));
        AppTestSupport.runFor(500);
        assertNull(started(main.get(), NewVersionTipActivity.class));

        DownloadHandler.getInstance().setDownloadHandleMessage(DownloadService.getDownloadHandleMessage());
        main.pause().resume();
        assertTrue(runUntil(10000, () -> started(main.get(), MustHaveActivity.class) != null));
    }

    /** Shows two rows of recommended apps; installing the two the user ticks downloads exactly those. */
    @Test
    public void mustHaveInstallsTheTickedApps() throws Exception {
        NetworkClient.recommendInstall(NetworkActions.ACTION_RECOMMEND_INSTALL);
        assertTrue(runUntil(5000, () -> !server.received("/6.3/recommend_install/").isEmpty()
                && RecommendInstallCache.getInstance().getData() != null));

        MustHaveActivity mustHave = (MustHaveActivity) AppTestSupport.start(new Intent(app, MustHaveActivity.class));
        RecyclerView grid = mustHave.findViewById(R.id.recyclerView);
        TextView install = mustHave.findViewById(R.id.tv_one_click_install);
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals("Must-have apps", ((TextView) mustHave.findViewById(R.id.tv_title_desc)).getText().toString());
        assertTrue(SPManager.getInstance().getBoolean("sp.key.must_have.recommend_install", false));
        assertFalse(install.isEnabled());

        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        assertTrue(install.isEnabled());
        assertEquals(mustHave.getString(R.string.one_click_install_count).replace("{$targetName}", "2"), install.getText().toString());
        assertTrue(texts(grid.getChildAt(0)).contains("Chat Now") && texts(grid.getChildAt(2)).contains("Clip Player"));
        install.performClick();
        assertTrue(mustHave.isFinishing());
        assertTrue(runUntil(5000, () -> server.received("/6.4/pre_download/").size() == 2));

        Set<String> downloaded = new HashSet<>();
        for (Map<String, String> p : server.received("/6.4/pre_download/")) {
            downloaded.add(p.get("itemID"));
        }
        assertEquals(new HashSet<>(Arrays.asList("a4", "a7")), downloaded);
    }
}
