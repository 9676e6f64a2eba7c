package com.telnovel.palmplay.main;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.alonefuction.NewVersionTipActivity;
import com.telnovel.palmplay.main.v6_3.MainScreen;
import com.telnovel.palmplay.manage.ManageMusicActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.setting.IndividualCenterManagerActivity;
import com.telnovel.palmplay.setting.SystemMessagesActivity;
import com.telnovel.util.PhoneDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the side drawer of the main screen: signs the user in, shows the version, and opens the managers. */
@RunWith(RobolectricTestRunner.class)
public class MainLeftMenuJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = MainScreen.allowedPhone();
        AtyManager.getAtyManager().clear();
        HttpRequestTracerManager.getInstance().removeAll();
        PhoneDeviceInfo.logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The main screen with its drawer opened from the profile icon of the home tab, as the user opens it. */
    private MainActivity openDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        runFor(500);
        main.findViewById(R.id.iv_profile).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View panel = main.findViewById(R.id.navigation_view);
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(panel); i++) {
            // the screen's frames move the sliding drawer
            main.getWindow().getDecorView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(drawer.isDrawerOpen(panel));
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void drawerSignsInShowsTheNewVersionAndOpensTheManagers() throws Exception {
        MainActivity main = openDrawer();

        assertTrue(runUntil(3000, () -> PhoneDeviceInfo.isLogin()));
        assertEquals(1, server.received("/6.3/login/").size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_small_bubble).getVisibility());

        main.findViewById(R.id.drawer_music_item).performClick();
        assertEquals(ManageMusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.layout_drawer_version).performClick();
        assertEquals(NewVersionTipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionRowAsksTheServerWhenNoNewVersionIsKnown() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 100;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "6.8.1";
        MainActivity main = openDrawer();
        assertEquals("V6.8.1", ((TextView) main.findViewById(R.id.tv_version_info)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.iv_small_bubble).getVisibility());
        int checks = server.received("/6.3/sys/check_client_version/").size();

        main.findViewById(R.id.layout_drawer_version).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(runUntil(3000, () -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(checks + 1, server.received("/6.3/sys/check_client_version/").size());
        assertEquals(main.getString(R.string.tips_no_need_upgrade), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /** A tap on the words the drawer shows opens what they name: "Message" the messages, "Settings" the settings. */
    @Test
    public void drawerRowsOpenWhatTheirWordsSay() throws Exception {
        MainActivity main = openDrawer();
        View drawer = main.findViewById(R.id.navigation_view);

        PageTestSupport.tap(drawer, main.getString(R.string.message));
        assertNotNull(PageTestSupport.started(main, SystemMessagesActivity.class));
        PageTestSupport.tap(drawer, main.getString(R.string.settings));
        assertNotNull(PageTestSupport.started(main, IndividualCenterManagerActivity.class));
    }
}
