package com.telnovel.palmplay.setting;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.main.v6_3.MainScreen;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.cache.SystemMessageCache;
import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.manage.ManageShareActivity;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.network.AsyncHttpRequestUtils;
import com.telnovel.palmplay.service.NotificationManageService;
import com.telnovel.palmplay.setting.fragment.DesktopWindowSettingsFragment;
import com.telnovel.palmplay.setting.fragment.IndividualCenterLanguageFragment;
import com.telnovel.palmplay.setting.fragment.IndividualCenterSettingsFragment;
import com.telnovel.util.NetStateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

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

    private Activity openManager(Class<?> fragment) throws Exception {
        Intent intent = new Intent(app, IndividualCenterManagerActivity.class);
        intent.putExtra(IndividualCenterManagerActivity.class.getSimpleName(), fragment.getSimpleName());
        Activity activity = AppTestSupport.start(intent);
        AppTestSupport.runFor(200);
        return activity;
    }

    private Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    /** What the screen started for the request code (its low 16 bits; a fragment's index sits above them). */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if ((next.requestCode & 0xffff) == requestCode) {
                return next;
            }
        }
        throw new AssertionError("nothing started for request " + requestCode);
    }

    private Intent lastStartedService() {
        Intent last = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            last = next;
        }
        return last;
    }

    /** J55: the settings switches are stored, the notification switch reaches the toolbar service, the policy row opens the web page. */
    @Test
    public void settingsSwitchesAreStoredAndRowsOpenTheirPages() throws Exception {
        SPManager.getInstance().putBoolean("apkfile.install.detele", true);
        SPManager.getInstance().putBoolean("notification_bar_switch", true);
        Activity activity = openManager(IndividualCenterSettingsFragment.class);

        activity.findViewById(R.id.tv_install_switch).performClick();
        assertFalse(SPManager.getInstance().getBoolean("apkfile.install.detele", true));

        activity.findViewById(R.id.tv_notification_bar_open_switch).performClick();
        assertFalse(SPManager.getInstance().getBoolean("notification_bar_switch", true));
        Intent service = lastStartedService();
        assertEquals(NotificationManageService.class.getName(), service.getComponent().getClassName());
        assertEquals(NotificationManageService.ACTION_NOTIFICATION_HIDE, service.getAction());

        activity.findViewById(R.id.layout_policy).performClick();
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebViewActivity.KEY_WEB_SITE).endsWith("policy.html"));

        activity.findViewById(R.id.layout_desktop_suspended_window).performClick();
        Intent floating = nextStarted(activity);
        assertEquals(DesktopWindowSettingsFragment.class.getSimpleName(),
                floating.getStringExtra(IndividualCenterManagerActivity.class.getSimpleName()));
        SPManager.getInstance().putBoolean("notification_bar_switch", true);
        SPManager.getInstance().putBoolean("apkfile.install.detele", true);
    }

    /** J55: each settings row opens its page when its words are tapped. */
    @Test
    public void settingsRowsOpenTheirPagesWhenTheirWordsAreTapped() throws Exception {
        Activity activity = openManager(IndividualCenterSettingsFragment.class);
        View root = activity.getWindow().getDecorView();

        PageTestSupport.tap(root, activity.getString(R.string.title_floating_ball_setting));
        assertEquals(DesktopWindowSettingsFragment.class.getSimpleName(),
                nextStarted(activity).getStringExtra(IndividualCenterManagerActivity.class.getSimpleName()));
        PageTestSupport.tap(root, activity.getString(R.string.settings_invite_friends));
        assertEquals(ManageShareActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        PageTestSupport.tap(root, activity.getString(R.string.settings_privacy_policy));
        assertTrue(nextStarted(activity).getStringExtra(WebViewActivity.KEY_WEB_SITE).endsWith("policy.html"));
        PageTestSupport.tap(root, activity.getString(R.string.settings_terms));
        assertTrue(nextStarted(activity).getStringExtra(WebViewActivity.KEY_WEB_SITE).endsWith("license.html"));
    }

    /** J55/J56: a row the code hides takes its switch along: easy install on a phone with the install service, home-only while the ball is off. */
    @Test
    public void hiddenRowsHideTheirSwitches() throws Exception {
        Field checked = ApkInstallUtils.class.getDeclaredField("serviceChecked");
        Field available = ApkInstallUtils.class.getDeclaredField("serviceAvailable");
        checked.setAccessible(true);
        available.setAccessible(true);
        checked.setBoolean(null, true);
        available.setBoolean(null, true);
        try {
            Activity settings = openManager(IndividualCenterSettingsFragment.class);
            assertFalse(settings.findViewById(R.id.switch_accessibility).isShown());
            assertFalse(PageTestSupport.shows(settings.getWindow().getDecorView(), settings.getString(R.string.settings_easy_install)));
        } finally {
            checked.setBoolean(null, false);
            available.setBoolean(null, false);
        }

        ShadowSettings.setCanDrawOverlays(false);
        Activity ball = openManager(DesktopWindowSettingsFragment.class);
        assertFalse(ball.findViewById(R.id.tv_only_desktop_switch).isShown());
        assertFalse(PageTestSupport.shows(ball.getWindow().getDecorView(), ball.getString(R.string.floating_ball_only_home)));
    }

    /** J55: six taps on the Wi-Fi row within ten seconds flip the URL-parameter encoding once; an unknown page closes the screen. */
    @Test
    public void hiddenEncodingToggleAndUnknownPage() throws Exception {
        SPManager.getInstance().putBoolean("preferences_key_url_para_encode_switch", true);
        Activity activity = openManager(IndividualCenterSettingsFragment.class);
        View wifiRow = activity.findViewById(R.id.iv_wifi_only);
        for (int i = 0; i < 5; i++) {
            wifiRow.performClick();
        }
        assertTrue(SPManager.getInstance().getBoolean("preferences_key_url_para_encode_switch", true));
        wifiRow.performClick();
        assertFalse(SPManager.getInstance().getBoolean("preferences_key_url_para_encode_switch", true));
        wifiRow.performClick();
        assertFalse(SPManager.getInstance().getBoolean("preferences_key_url_para_encode_switch", true));
        SPManager.getInstance().putBoolean("preferences_key_url_para_encode_switch", true);
        AsyncHttpRequestUtils.setNetParamsEncode(true);

        assertTrue(openManager(Object.class).isFinishing());
    }

    /** J56: turning the floating ball on asks for the overlay permission, and once it is given the ball is shown; turning it off is remembered. */
    @Test
    public void floatingBallSwitchAsksForOverlayPermissionThenShowsTheBall() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        SPManager.getInstance().putBoolean("user_turn_off_desktop_ball", false);
        SPManager.getInstance().putBoolean("floating_ball_show_only_home", false);
        Activity activity = openManager(DesktopWindowSettingsFragment.class);
        View ballSwitch = activity.findViewById(R.id.tv_suspended_ball_switch);
        assertFalse(SPManager.getInstance().getBoolean("desktop_ball_switch", true));

        ballSwitch.performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.popup_ok).performClick();
        assertEquals(DrawOverlayPermissionGuideActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        ShadowActivity.IntentForResult settings = startedForResult(activity, DesktopWindowSettingsFragment.REQUEST_CODE_DRAW_OVERLAY_SETTING);

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).callOnActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        assertTrue(SPManager.getInstance().getBoolean("desktop_ball_switch", false));
        assertEquals(NotificationManageService.ACTION_FLOAT_BALL_SHOW, lastStartedService().getAction());

        ballSwitch.performClick();
        assertFalse(SPManager.getInstance().getBoolean("desktop_ball_switch", true));
        assertTrue(SPManager.getInstance().getBoolean("user_turn_off_desktop_ball", false));
        assertEquals(NotificationManageService.ACTION_FLOAT_BALL_HIDE, lastStartedService().getAction());
        SPManager.getInstance().putBoolean("user_turn_off_desktop_ball", false);
    }

    /** J56: cancelling the permission tips leaves the ball off. */
    @Test
    public void cancellingTheOverlayTipsLeavesTheBallOff() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        Activity activity = openManager(DesktopWindowSettingsFragment.class);
        TextView ballSwitch = (TextView) activity.findViewById(R.id.tv_suspended_ball_switch);
        ballSwitch.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_cancel).performClick();

        assertFalse(((android.widget.Checkable) ballSwitch).isChecked());
        assertFalse(SPManager.getInstance().getBoolean("desktop_ball_switch", true));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** J57: picking another language stores and applies it, asks the app to restart, and the next start shows it. */
    @Test
    public void pickingALanguageStoresItAndRestartsTheApp() throws Exception {
        SPManager.getInstance().setAppLocalLanguage("en");
        Intent intent = new Intent(app, IndividualCenterLanguageActivity.class);
        intent.putExtra(IndividualCenterLanguageActivity.class.getSimpleName(), IndividualCenterLanguageFragment.class.getSimpleName());
        Activity activity = AppTestSupport.start(intent);
        ListView list = (ListView) activity.findViewById(R.id.lv_language);

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("fr", SPManager.getInstance().getAppLocalLanguage());
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals(NetStateReceiver.NETWORK_CHANGED_RESTART_ACTION, shadowOf(app).getBroadcastIntents().get(0).getAction());

        // the next start of the process: it comes up in the phone's language, then the app's start applies the choice
        RuntimeEnvironment.setQualifiers("en-rUS");
        ((PalmplayApplication) app).onCreate();
        Activity again = AppTestSupport.start(intent);
        ListView rows = (ListView) again.findViewById(R.id.lv_language);
        assertEquals("Langue", ((TextView) again.findViewById(R.id.layout_title_content)).getText().toString());
        assertTrue(rows.getChildAt(1).findViewById(R.id.img_arrow).isSelected());
        assertFalse(rows.getChildAt(0).findViewById(R.id.img_arrow).isSelected());
        SPManager.getInstance().setAppLocalLanguage("en");
    }

    /** J58: the message list fetches the messages, shows them unread, and a tap opens the item and marks it read. */
    @Test
    public void systemMessagesAreFetchedListedAndOpened() throws Exception {
        freshMessageCache();
        Intent intent = new Intent(app, SystemMessagesActivity.class);
        Activity activity = AppTestSupport.start(intent);
        assertTrue(AppTestSupport.runUntil(5000, () -> !server.received(UrlConfig.SYSMSG).isEmpty()));
        AppTestSupport.runFor(300);

        ListView list = (ListView) activity.findViewById(R.id.swipelistview);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertTrue(((TextView) activity.findViewById(R.id.tv_messages_count)).getText().toString().contains("3"));

        // the newest message comes first: a link, opened in the in-app web page
        tap(list, list.getHeaderViewsCount());
        Intent link = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra(WebViewActivity.KEY_WEB_SITE).endsWith("/static/wifi.html"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_messages_count)).getText().toString().contains("2"));
    }

    /** J58b: tapping a rank message opens the rank's page, which lists the rank's apps. */
    @Test
    public void rankMessageOpensTheRankPage() throws Exception {
        freshMessageCache();
        Activity activity = AppTestSupport.start(new Intent(app, SystemMessagesActivity.class));
        assertTrue(AppTestSupport.runUntil(5000, () -> !server.received(UrlConfig.SYSMSG).isEmpty()));
        AppTestSupport.runFor(300);

        ListView list = (ListView) activity.findViewById(R.id.swipelistview);
        tap(list, list.getHeaderViewsCount() + 1);
        View rank = AppTestSupport.start(PageTestSupport.started(activity, HomeTypeMoreActivity.class)).getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(5000, () -> PageTestSupport.listed(rank, "Clip Player")));
        assertEquals("r_app_top", server.received("/6.3/rank/").get(0).get("rankID"));
    }

    /** J59: feedback is sent with its contact type, the screen closes and the kept draft is cleared. */
    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        Activity activity = AppTestSupport.start(new Intent(app, FeedbackActivity.class));
        ((EditText) activity.findViewById(R.id.editText1)).setText("  Downloads stop at 99%  ");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("[Feedback, " + activity.getString(R.string.sending_please_wait) + "]",
                MainScreen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());

        assertTrue(AppTestSupport.runUntil(5000, activity::isFinishing));
        Map<String, String> sent = server.received(UrlConfig.FEEDBACK).get(0);
        assertEquals("Downloads stop at 99%", sent.get("content"));
        assertEquals("COMMON_FB", sent.get("contactType"));
        assertEquals("", PalmplayApplication.getPalmplayApplicationInstance().getFeedbackContent());
        assertEquals(activity.getString(R.string.thanks_for_your_feedback), ShadowToast.getTextOfLatestToast());
    }

    /** J59: blank feedback is refused on the phone; a failed send keeps the screen and the text. */
    @Test
    public void blankOrUnsentFeedbackKeepsTheScreen() throws Exception {
        Activity activity = AppTestSupport.start(new Intent(app, FeedbackActivity.class));
        EditText content = (EditText) activity.findViewById(R.id.editText1);
        content.setText("   ");
        activity.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.runFor(200);
        assertTrue(server.received(UrlConfig.FEEDBACK).isEmpty());
        assertFalse(activity.isFinishing());

        server.stop();
        content.setText("Crash on start");
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppTestSupport.runUntil(5000, () -> activity.getString(R.string.tips_network_error).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
        assertEquals("Crash on start", content.getText().toString());
    }

    /** A fresh process: no messages kept yet and no request made. */
    static void freshMessageCache() throws Exception {
        Field instance = SystemMessageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Taps a list row the way a finger does: down and up on the same spot. */
    static void tap(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
