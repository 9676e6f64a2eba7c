package com.telnovel.palmplay.main.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.alonefuction.NewVersionTipActivity;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.MustHaveActivity;
import com.telnovel.palmplay.main.v6_3.MainScreen;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the main screen's start-up pop-ups come one at a time, in priority order. */
@RunWith(RobolectricTestRunner.class)
public class MainPopJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = MainScreen.allowedPhone();
        AtyManager.getAtyManager().clear();
        HttpRequestTracerManager.getInstance().removeAll();
        InstalledAppManager.getInstance().release();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The main screen as the user sees it: started, in front and focused. */
    private Activity openMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().windowFocusChanged(true).get();
    }

    /** The next screen the activity opened that is of the given type, skipping others. */
    private static Intent opened(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionFromTheServerIsOfferedOnTheMainScreen() throws Exception {
        SPManager.getInstance().putBoolean("sp.key.must_have.recommend_install", true);
        Activity main = openMain();

        assertTrue(runUntil(3000, () -> opened(main, NewVersionTipActivity.class) != null));
        assertEquals(1, server.received("/6.3/sys/check_client_version/").size());
    }

    @Test
    public void mustHaveAppsComeFirstAndTheVersionOfferWaitsForThem() throws Exception {
        ServiceController<DownloadService> downloads = DownloadTestSupport.startEngine(app);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 60;
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        Activity main = openMain();

        assertTrue(runUntil(3000, () -> opened(main, MustHaveActivity.class) != null));
        runFor(300);
        assertNull(opened(main, NewVersionTipActivity.class));

        MainPopUtil.notifyCompleted(MainPopType.RecommendInstall);
        assertTrue(runUntil(1000, () -> opened(main, NewVersionTipActivity.class) != null));
        downloads.destroy();
    }
}
