package com.telnovel.palmplay.clean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.SuspendedNotification.FloatingGuideView;
import com.telnovel.palmplay.backgroundtimetask.BackgroudTaskEventService;
import com.telnovel.palmplay.backgroundtimetask.DeepCleanTipsTaskInfo;
import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.customview.FloatingBall;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.service.CleanNativeMemoryService;
import com.telnovel.palmplay.service.NotificationManageService;
import com.telnovel.palmplay.setting.IndividualCenterManagerActivity;
import com.telnovel.palmplay.setting.fragment.DesktopWindowSettingsFragment;
import com.telnovel.palmplay.setting.fragment.IndividualCenterSettingsFragment;
import com.telnovel.util.ProcessAndMemoryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanJobsTest {

    private StoreServer server;
    private Application app;
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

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
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        FloatingBallManager.removeFloatingBall(app);
        FloatingBallManager.removeFloatingPermissionGuide(app);
        server.stop();
    }

    /** The system's part of binding: the deep-clean service, created and handed to whoever binds it. */
    private CleanNativeMemoryService bindableCleanService() {
        ServiceController<CleanNativeMemoryService> controller = Robolectric.buildService(CleanNativeMemoryService.class).create();
        services.add(controller);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CleanNativeMemoryService.class),
                new ComponentName(app, CleanNativeMemoryService.class), controller.get().onBind(null));
        return controller.get();
    }

    private void setMemory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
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

    private static File leftover(String path, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        File file = new File(dir, "data.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * What the display does for each frame it draws: runs every view animation in the window on to
     * the current time (Robolectric draws no frames for these translucent windows).
     */
    private static boolean framesUntil(Activity activity, long millis, BooleanSupplier condition) throws InterruptedException {
        for (long spent = 0; spent < millis && !condition.getAsBoolean(); spent += 100) {
            AppTestSupport.runFor(100);
            advanceAnimations(activity.getWindow().getDecorView());
        }
        return condition.getAsBoolean();
    }

    private static void advanceAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null && !animation.hasEnded()) {
            animation.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                advanceAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** J62: the boost screen frees memory and shows the freed share, then closes itself. */
    @Test
    public void boostShowsTheFreedShareAndCloses() throws Exception {
        setMemory(4096L << 20, 1024L << 20);
        Activity activity = AppTestSupport.start(new Intent(app, CleanMemoryActivity.class));
        setMemory(4096L << 20, 2048L << 20);

        assertTrue(framesUntil(activity, 5000, () -> activity.findViewById(R.id.ll_accelerate_result).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) activity.findViewById(R.id.tv_accelerate_result)).getText().toString().contains("33"));
        assertEquals(33, NotificationManageService.lastCleanPercent);
        assertTrue(framesUntil(activity, 6000, activity::isFinishing));
    }

    /** J62: a boost that frees little reports 5 %, and one within a minute after that reports the best state. */
    @Test
    public void smallBoostsReportFivePercentThenTheBestState() throws Exception {
        setMemory(4096L << 20, 1024L << 20);
        NotificationManageService.lastCleanTime = 0;
        Activity first = AppTestSupport.start(new Intent(app, CleanMemoryActivity.class));
        assertTrue(framesUntil(first, 5000, () -> first.findViewById(R.id.ll_accelerate_result).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.speed_up_for_you).replace("{$targetName}", "5"),
                ((TextView) first.findViewById(R.id.tv_accelerate_result)).getText().toString());

        Activity second = AppTestSupport.start(new Intent(app, CleanMemoryActivity.class));
        assertTrue(framesUntil(second, 5000, () -> second.findViewById(R.id.ll_accelerate_result).getVisibility() == View.VISIBLE));
        assertEquals(second.getString(R.string.is_bset_status), ((TextView) second.findViewById(R.id.tv_accelerate_result)).getText().toString());
    }

    /** J63: the deep clean scans with the server's path list, shows what it found, and deletes the chosen leftovers. */
    @Test
    public void deepCleanFindsAndDeletesLeftoversOfRemovedApps() throws Exception {
        NetworkClient.getCleanCachePaths(app, new PageParamInfo("None", "Main"));
        File paths = new File(app.getCacheDir(), CleanNativeMemoryService.CACHE_PATHS_FILE_NAME);
        assertTrue(AppTestSupport.runUntil(5000, paths::exists));
        File chat = leftover("ChatNow", 4096);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.standin.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats cache = new PackageStats(notes.packageName);
        cache.cacheSize = 1536;
        shadowOf(app.getPackageManager()).addPackage(notes, cache);
        InstalledAppManager.getInstance().initializePackageInfo();
        SPManager.getInstance().putLong(CleanNativeMemoryActivity.LAST_CLEAN_TIME, 0);
        bindableCleanService();

        FragmentActivity activity = (FragmentActivity) AppTestSupport.start(new Intent(app, CleanNativeMemoryActivity.class));
        assertTrue(AppTestSupport.runUntil(10000, () -> activity.getSupportFragmentManager()
                .findFragmentByTag(CleanCacheScanCompleteFragment.class.getSimpleName()) != null));
        AppTestSupport.runFor(200);
        // the rows found, all ticked: the leftover and the system caches as one row; the size to free is theirs
        ListView rows = (ListView) activity.findViewById(R.id.lv_scan_result);
        TextView toFree = (TextView) activity.findViewById(R.id.tv_waiting_clean_size);
        assertEquals(2, rows.getChildCount());
        assertEquals(app.getString(R.string.text_system_cache), ((TextView) rows.getChildAt(1).findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals("5.5KB", toFree.getText().toString());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("4.0KB", toFree.getText().toString());
        rows.performItemClick(rows.getChildAt(1), 1, 1);

        activity.findViewById(R.id.btn_one_key_clean).performClick();
        assertTrue(AppTestSupport.runUntil(5000, () -> !chat.exists()));
        AppTestSupport.runFor(300);
        assertTrue(SPManager.getInstance().getLong(CleanNativeMemoryActivity.LAST_CLEAN_TIME, 0) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_cleaning).getVisibility());

        // after the rocket, the finished screen lists the server's recommendations
        RecyclerView recommended = (RecyclerView) activity.findViewById(R.id.recommend_recyle);
        assertTrue(AppTestSupport.runUntil(8000, () -> recommended.getAdapter() != null && recommended.getAdapter().getItemCount() == 4));
        assertEquals(1, server.received(UrlConfig.GET_CLEAN_CACHE_RECOMMEND).size());
        SPManager.getInstance().putLong(CleanNativeMemoryActivity.LAST_CLEAN_TIME, 0);
    }

    /** J63: a size that rounds up to the next whole unit carries into it on the clean screens ("2.0MB", not "2.1MB"). */
    @Test
    public void sizesThatRoundUpCarryIntoTheWholeNumber() {
        assertEquals("2.0MB", ProcessAndMemoryUtil.formatSizeKbMbGb(2050000, 1));
    }

    /** J63: within two minutes of a clean the screen shows the perfect state instead of scanning again. */
    @Test
    public void aRecentCleanShowsThePerfectState() throws Exception {
        SPManager.getInstance().putLong(CleanNativeMemoryActivity.LAST_CLEAN_TIME, System.currentTimeMillis() - 60000);
        FragmentActivity activity = (FragmentActivity) AppTestSupport.start(new Intent(app, CleanNativeMemoryActivity.class));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CleanPerfectStateFragment.class.getSimpleName()));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        SPManager.getInstance().putLong(CleanNativeMemoryActivity.LAST_CLEAN_TIME, 0);
    }

    /** J64: the half-hourly storage check opens the clean tip when 5 % or less is free; its button opens the deep clean. */
    @Test
    public void lowStorageOpensTheCleanTip() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 20, 20);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 20, 20);
        SPManager.getInstance().putBoolean("clear_tips_switch", true);
        ServiceController<BackgroudTaskEventService> events = Robolectric.buildService(BackgroudTaskEventService.class).create();
        services.add(events);

        new DeepCleanTipsTaskInfo(true, 0, 0).checkTimeOut();
        AppTestSupport.runFor(100);
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(CleanNativeMemoryService.class.getName(), scan.getComponent().getClassName());
        ServiceController<CleanNativeMemoryService> scanner = Robolectric.buildService(CleanNativeMemoryService.class, scan).create().startCommand(0, 1);
        services.add(scanner);

        Intent[] tip = new Intent[1];
        assertTrue(AppTestSupport.runUntil(5000, () -> (tip[0] = nextStarted()) != null));
        assertEquals(CleanTipsActivity.class.getName(), tip[0].getComponent().getClassName());
        Activity tips = AppTestSupport.start(tip[0]);
        tips.findViewById(R.id.clean_up).performClick();
        assertEquals(CleanNativeMemoryActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
    }

    /** J64: with enough free storage, or with the reminder switched off, no tip opens. */
    @Test
    public void noTipWithEnoughStorageOrWithTheReminderOff() throws Exception {
        SPManager.getInstance().putBoolean("clear_tips_switch", true);
        ServiceController<BackgroudTaskEventService> events = Robolectric.buildService(BackgroudTaskEventService.class).create();
        services.add(events);
        new DeepCleanTipsTaskInfo(true, 0, 0).checkTimeOut();
        AppTestSupport.runFor(100);
        services.add(Robolectric.buildService(CleanNativeMemoryService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1));
        AppTestSupport.runFor(1500);
        assertNull(nextStarted());

        SPManager.getInstance().putBoolean("clear_tips_switch", false);
        new DeepCleanTipsTaskInfo(true, 0, 0).checkTimeOut();
        AppTestSupport.runFor(100);
        assertNull(shadowOf(app).getNextStartedService());
        SPManager.getInstance().putBoolean("clear_tips_switch", true);
    }

    /** J65: the quick panel shows the cleanable size, and its settings button opens the floating-ball settings. */
    @Test
    public void quickPanelShowsCleanableSizeAndOpensSettings() throws Exception {
        leftover("PhotoShare", 8192);
        NetworkClient.getCleanCachePaths(app, new PageParamInfo("None", "Main"));
        assertTrue(AppTestSupport.runUntil(5000, () -> new File(app.getCacheDir(), CleanNativeMemoryService.CACHE_PATHS_FILE_NAME).exists()));
        bindableCleanService();

        Activity panel = AppTestSupport.start(new Intent(app, FloatingBallActivity.class));
        TextView cleanSize = (TextView) panel.findViewById(R.id.btn_clean);
        assertTrue(AppTestSupport.runUntil(5000, () -> panel.findViewById(R.id.tv_clean_tips).getVisibility() == View.VISIBLE));
        assertTrue(cleanSize.getText().toString().endsWith("KB"));

        panel.findViewById(R.id.btn_setting).performClick();
        assertTrue(panel.isFinishing());
        Intent settings = shadowOf(panel).getNextStartedActivity();
        assertEquals(IndividualCenterManagerActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(DesktopWindowSettingsFragment.class.getSimpleName(),
                settings.getStringExtra(IndividualCenterManagerActivity.class.getSimpleName()));
    }

    /** J65b: the quick panel shows the recommendation the startup answer brought, a rank's apps under its name. */
    @Test
    public void quickPanelShowsTheStartupRecommendation() throws Exception {
        NetworkClient.startUpHttpRequest(app, NetworkActions.ACTION_STARTUP, "");
        assertTrue(AppTestSupport.runUntil(5000, () -> StartUpTabsCache.getInstance().getSuspendRecommend() != null));
        bindableCleanService();

        Activity panel = AppTestSupport.start(new Intent(app, FloatingBallActivity.class));
        View root = panel.getWindow().getDecorView();
        assertTrue(PageTestSupport.shows(root, "Top Games"));
        assertTrue(AppTestSupport.runUntil(3000, () -> PageTestSupport.listed(root, "Block Drop")));
    }

    /** J66: the toolbar service puts the floating ball on screen once overlays are allowed; a tap opens the quick panel. */
    @Test
    public void floatingBallShowsAndATapOpensThePanel() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SPManager.getInstance().putBoolean("floating_ball_show_only_home", false);
        FloatingBallManager.floatingBallActivityVisible = false;
        ServiceController<NotificationManageService> service = Robolectric.buildService(NotificationManageService.class).create();
        services.add(service);

        service.get().onStartCommand(new Intent(NotificationManageService.ACTION_FLOAT_BALL_SHOW), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FloatingBallManager.isFloatingBallShowing());
        View ball = overlays(FloatingBall.class).get(0);

        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(FloatingBallActivity.class.getName(), nextStarted().getComponent().getClassName());

        service.get().onStartCommand(new Intent(NotificationManageService.ACTION_FLOAT_BALL_HIDE), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatingBallManager.isFloatingBallShowing());
        assertTrue(overlays(FloatingBall.class).isEmpty());
    }

    /** J67: turning on auto-install opens the accessibility settings with a guide drawn over them, removed on return. */
    @Test
    public void accessibilityGuideIsDrawnOverTheSettingsAndRemovedOnReturn() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(app, IndividualCenterManagerActivity.class);
        intent.putExtra(IndividualCenterManagerActivity.class.getSimpleName(), IndividualCenterSettingsFragment.class.getSimpleName());
        Activity settings = AppTestSupport.start(intent);
        settings.findViewById(R.id.switch_accessibility).performClick();

        Intent accessibility = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.getAction());
        List<View> guides = overlays(FloatingGuideView.class);
        assertEquals(1, guides.size());
        assertEquals(app.getString(R.string.find_accessibility_switch), ((TextView) guides.get(0).findViewById(R.id.tv_content)).getText().toString());

        shadowOf(settings).receiveResult(accessibility, Activity.RESULT_CANCELED, null);
        assertTrue(overlays(FloatingGuideView.class).isEmpty());
    }
}
