package com.telnovel.palmplay.setting;

import android.app.Activity;
import android.content.Intent;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.service.NotificationManageService;
import com.telnovel.palmplay.setting.fragment.IndividualCenterSettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openSettings(String fragment) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndividualCenterManagerActivity.class);
        intent.putExtra(IndividualCenterManagerActivity.class.getSimpleName(), fragment);
        return AppTestSupport.start(intent);
    }

    /** J55: switching "delete APK after install" off is stored; the notification switch asks the toolbar service. */
    @Test
    public void settingsSwitchesAreStoredAndReachTheNotificationService() throws Exception {
        Activity activity = openSettings(IndividualCenterSettingsFragment.class.getSimpleName());
        AppTestSupport.runFor(200);

        activity.findViewById(R.id.tv_install_switch).performClick();
        assertFalse(SPManager.getInstance().getBoolean("apkfile.install.detele", true));

        activity.findViewById(R.id.tv_notification_bar_open_switch).performClick();
        assertFalse(SPManager.getInstance().getBoolean("notification_bar_switch", true));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(NotificationManageService.class.getName(), service.getComponent().getClassName());
        assertEquals("action.canel.notification", service.getAction());
    }
}
