package com.telnovel.palmplay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.telnovel.palmplay.configs.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (see README): Robolectric plays the device and the user. It starts the server
 * stand-in, sends the manifest's launcher intent, agrees to the privacy notice, grants the permissions the app
 * asks for, lets the splash run to the main screen, and saves a PNG of each screen it reaches under
 * target/screens. Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shot;

    @Test
    public void start() throws Exception {
        StoreServer server = new StoreServer(0);
        server.start();
        try {
            run(server);
        } finally {
            server.stop();
        }
    }

    static Activity launch(StoreServer server) throws Exception {
        System.setProperty("palmplay.server", server.getBaseUrl());
        UrlConfig.setWebServiceType(UrlConfig.WebServiceType.RELEASE);
        // the device's storage: 4 GB with 1 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    /** Starts the activity an intent names, as the system would. */
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Lets the main thread run for a while, so answers that arrive on other threads are handled. */
    static void runFor(long millis) throws InterruptedException {
        for (long spent = 0; spent < millis; spent += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Answers the app's permission requests as a user who allows them, until the activity is done. */
    static void allowPermissions(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 10 && !activity.isFinishing(); i++) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request == null || request == answered) {
                runFor(200);
                continue;
            }
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            answered = request;
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            runFor(200);
        }
    }

    private void run(StoreServer server) throws Exception {
        Activity start = launch(server);
        runFor(500);
        save(start, "start");
        start.findViewById(com.hzay.market.R.id.btn_privacy_policy_agree).performClick();
        runFor(500);

        ShadowActivity.IntentForResult forResult = shadowOf(start).getNextStartedActivityForResult();
        if (forResult != null) {
            Activity permissions = start(forResult.intent);
            save(permissions, "permissions");
            allowPermissions(permissions);
            shadowOf(start).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        }
        runFor(500);
        save(start, "splash");

        Intent main = null;
        for (int i = 0; i < 100 && main == null; i++) {
            runFor(100);
            main = shadowOf(start).getNextStartedActivity();
        }
        if (main == null) {
            throw new AssertionError("the splash did not go on to another screen");
        }
        Activity mainActivity = start(main);
        runFor(4000);
        save(mainActivity, "main");
    }

    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
