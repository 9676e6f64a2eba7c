package com.telnovel.palmplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.hzay.market.R;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.PermissionsReqActivity;
import com.telnovel.palmplay.manager.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.allowPermissions;
import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 process start, J2 launcher start through privacy notice, permissions and splash, J5 the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        runFor(300);
        return activity;
    }

    /** The next activity the given one started, past the permission request it started for a result. */
    private static Intent nextScreen(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && !PermissionsReqActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void launcherGoesThroughPrivacyAndPermissionsToTheMainScreenWithTheServersList() throws Exception {
        // J1: the manifest's application is the app's own, and it is the instance every part reaches
        assertSame(RuntimeEnvironment.getApplication(), PalmplayApplication.getAppInstance());

        Activity splash = launch();
        assertTrue(splash instanceof StartActivity);
        assertNotNull(((StartActivity) splash).getSupportFragmentManager()
                .findFragmentByTag(PrivacyPolicyFragment.class.getSimpleName()));
        splash.findViewById(R.id.btn_privacy_policy_agree).performClick();
        runFor(300);
        assertTrue(SPManager.getInstance().getBoolean("preferences_key_privacy_policy", false));

        ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PermissionsReqActivity.class.getName(), ask.intent.getComponent().getClassName());
        Activity permissions = start(ask.intent);
        allowPermissions(permissions);
        assertTrue(permissions.isFinishing());
        shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_OK, null);

        Intent[] next = new Intent[1];
        assertTrue(runUntil(10000, () -> (next[0] = nextScreen(splash)) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // J5: the main screen's home tab fills its list from the server's featured page
        Activity main = start(next[0]);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.xrecyclerview);
        assertTrue(runUntil(10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1));
        assertEquals("HOME", server.received("/6.3/featured/").get(0).get("category"));
        assertFalse(server.received("/6.3/startup/").isEmpty());
    }

    /** J2b: the splash of the next start shows the web ad the startup answer named, with its skip button. */
    @Test
    public void splashShowsTheWebAdOfTheLastStartupAnswer() throws Exception {
        SPManager.getInstance().putBoolean("preferences_key_privacy_policy", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        launch();
        assertTrue(runUntil(15000, () -> String.valueOf(StartUpTabsCache.getInstance().getShowWebViewAd()).startsWith(server.getBaseUrl())));

        StartActivity splash = (StartActivity) launch();
        Field field = StartActivity.class.getDeclaredField("cpmAdsView");
        field.setAccessible(true);
        WebView ad = (WebView) field.get(splash);
        String loaded = shadowOf(ad).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.getBaseUrl() + "/cpm/start?"));
        shadowOf(ad).getWebChromeClient().onProgressChanged(ad, 100);
        assertSame(splash.findViewById(R.id.admob_container), ad.getParent());
        assertTrue(splash.findViewById(R.id.btn_admob_skip).isShown());
    }

    @Test
    public void disagreeingClosesTheAppAndAnAcceptedNoticeIsNotShownAgain() throws Exception {
        Activity first = launch();
        first.findViewById(R.id.btn_privacy_policy_disagree).performClick();
        assertTrue(first.isFinishing());
        assertFalse(SPManager.getInstance().getBoolean("preferences_key_privacy_policy", false));

        SPManager.getInstance().putBoolean("preferences_key_privacy_policy", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        StartActivity again = (StartActivity) launch();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(PrivacyPolicyFragment.class.getSimpleName()));
        // permissions already granted: no request, straight on to the main screen
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertTrue(runUntil(10000, () -> nextScreen(again) != null));
    }

    /** J2c: pressing Home on the privacy notice and coming back shows the notice again, not the main screen. */
    @Test
    public void homeAndBackOnThePrivacyNoticeKeepsTheNotice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        StartActivity splash = controller.get();
        runFor(300);
        controller.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        runFor(100);
        controller.stop().restart().start().resume();
        runFor(2000);

        assertNull(nextScreen(splash));
        assertFalse(splash.isFinishing());
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(PrivacyPolicyFragment.class.getSimpleName()));
        assertFalse(SPManager.getInstance().getBoolean("preferences_key_privacy_policy", false));
    }
}
