package com.telnovel.palmplay.service;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.SuspendedNotification.ReplyTypeNotificationView;
import com.telnovel.palmplay.cache.SystemMessageCache;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.clean.CleanMemoryActivity;
import com.telnovel.palmplay.clean.FloatingBallManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.thirdlauncher.ThirdLauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // a fresh process: the overlay manager has not looked up its window manager yet
        Field windowManager = FloatingBallManager.class.getDeclaredField("windowManager");
        windowManager.setAccessible(true);
        windowManager.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J73: the start-up service loads the installed apps and takes the phone's language. */
    @Test
    public void initServiceLoadsInstalledAppsAndThePhoneLanguage() throws Exception {
        InstalledAppManager.getInstance().release();
        SPManager.getInstance().setAppLocalLanguage("fr");

        ServiceController<InitService> controller = Robolectric.buildService(InitService.class,
                new Intent(app, InitService.class)).create().startCommand(0, 1);
        assertTrue(AppTestSupport.runUntil(5000, () -> !InstalledAppManager.getInstance().isNotInitialized()));

        assertEquals("en", SPManager.getInstance().getAppLocalLanguage());
        controller.destroy();
    }

    /** J69: the toolbar notification is shown as an ongoing foreground notification; its buttons open the tools. */
    @Test
    public void toolbarNotificationShowsAndItsButtonsOpenTheTools() throws Exception {
        SPManager.getInstance().putBoolean("notification_bar_switch", true);
        ServiceController<NotificationManageService> controller = Robolectric.buildService(NotificationManageService.class).create();
        NotificationManageService service = controller.get();
        ShadowService shadow = shadowOf(service);

        service.onStartCommand(new Intent(NotificationManageService.ACTION_NOTIFICATION_SHOW), 0, 1);
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals(22, shadow.getLastForegroundNotificationId());
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);

        service.onStartCommand(new Intent("action_start_clean_memory_activity"), 0, 2);
        assertEquals(CleanMemoryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        service.onStartCommand(new Intent("action_click_home"), 0, 3);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(ThirdLauncherActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("HomeFeatured", home.getData().getQueryParameter("entryType"));

        service.onStartCommand(new Intent(NotificationManageService.ACTION_NOTIFICATION_HIDE), 0, 4);
        assertTrue(shadow.isForegroundStopped());
        controller.destroy();
    }

    /** J69b: the operate entry of the startup answer shows as the notification's fourth button and opens its page. */
    @Test
    public void toolbarNotificationShowsTheOperateButtonOfTheStartupAnswer() throws Exception {
        SPManager.getInstance().putBoolean("notification_bar_switch", true);
        NetworkClient.startUpHttpRequest(app, NetworkActions.ACTION_STARTUP, "");
        assertTrue(AppTestSupport.runUntil(5000, () -> StartUpTabsCache.getInstance().getNoticeBarOperate() != null));
        ServiceController<NotificationManageService> controller = Robolectric.buildService(NotificationManageService.class).create();
        NotificationManageService service = controller.get();

        service.onStartCommand(new Intent(NotificationManageService.ACTION_NOTIFICATION_SHOW), 0, 1);
        View shown = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals("Top Apps", ((TextView) shown.findViewById(R.id.tv_operate_name)).getText().toString());
        shown.findViewById(R.id.container_free_share).performClick();
        Intent tapped = shadowOf(app).getNextStartedService();
        while (!NotificationManageService.class.getName().equals(tapped.getComponent().getClassName())) {
            tapped = shadowOf(app).getNextStartedService();
        }
        service.onStartCommand(tapped, 0, 2);
        Intent page = shadowOf(app).getNextStartedActivity();
        while (!WebViewActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/rank/r_app_top", page.getStringExtra(WebViewActivity.KEY_WEB_SITE));
        controller.destroy();
    }

    /** J69: with the notification switch off, the service shows nothing. */
    @Test
    public void toolbarNotificationStaysHiddenWhenSwitchedOff() throws Exception {
        SPManager.getInstance().putBoolean("notification_bar_switch", false);
        ServiceController<NotificationManageService> controller = Robolectric.buildService(NotificationManageService.class).create();
        controller.get().onStartCommand(new Intent(NotificationManageService.ACTION_NOTIFICATION_SHOW), 0, 1);
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
        controller.destroy();
        SPManager.getInstance().putBoolean("notification_bar_switch", true);
    }

    /** J70: new messages are posted as notifications; tapping one opens what it points at and marks it read. */
    @Test
    public void messageNotificationsArePostedAndOpenTheirTarget() throws Exception {
        freshMessageCache();
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<PalmplaySysService> controller = Robolectric.buildService(PalmplaySysService.class).create();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        SystemMessageCache.getInstance().sendCheckMessageRequest(NetworkActions.ACTION_SYS_MESSAGE);
        assertTrue(AppTestSupport.runUntil(8000, () -> shadowOf(manager).size() == 3));
        Notification item = shadowOf(manager).getNotification(1238801 + 1);
        assertNotNull(shadowOf(manager).getNotification(1238801 + 3));

        item.contentIntent.send();
        AppTestSupport.runFor(100);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g1", opened.getStringExtra("ItemID"));
        assertTrue(SystemMessageCache.getInstance().getSystemMsg().msgList.stream().anyMatch(m -> "1".equals(m.msgID) && m.isRead()));
        controller.destroy();
    }

    /** J68: a reply to the user's feedback shows a heads-up banner over other apps; tapping it closes banner and notification. */
    @Test
    public void feedbackReplyShowsAHeadsUpBanner() throws Exception {
        freshMessageCache();
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<PalmplaySysService> controller = Robolectric.buildService(PalmplaySysService.class).create();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NetworkClient.feedbackHttpRequest(NetworkActions.ACTION_FEEDBACK, "Too many ads", "COMMON_FB", null);
        assertTrue(AppTestSupport.runUntil(5000, () -> !server.received(UrlConfig.FEEDBACK).isEmpty()));

        SystemMessageCache.getInstance().sendCheckMessageRequest(NetworkActions.ACTION_SYS_MESSAGE);
        assertTrue(AppTestSupport.runUntil(8000, () -> !overlays(ReplyTypeNotificationView.class).isEmpty()));
        View banner = overlays(ReplyTypeNotificationView.class).get(0);
        assertEquals("Too many ads", ((TextView) banner.findViewById(R.id.notification_sub_title)).getText().toString());
        assertNotNull(shadowOf(manager).getNotification(4));

        banner.findViewById(R.id.rl_notification_bg).performClick();
        assertTrue(overlays(ReplyTypeNotificationView.class).isEmpty());
        assertNull(shadowOf(manager).getNotification(4));
        controller.destroy();
    }

    private static List<View> overlays(Class<?> type) {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> found = new ArrayList<View>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (type.isInstance(view)) {
                found.add(view);
            }
        }
        return found;
    }

    /** A fresh process: no messages kept yet and no request made. */
    private static void freshMessageCache() throws Exception {
        Field instance = SystemMessageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
