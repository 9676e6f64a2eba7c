package com.telnovel.palmplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.StoreServer;
import standin.YoAdServer;

import static com.telnovel.palmplay.AppTestSupport.allowPermissions;
import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.start;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (see README): Robolectric plays the device and the user. It starts the server
 * stand-ins (store and ads), sends the manifest's launcher intent, agrees to the privacy notice, grants the permissions the app
 * asks for, lets the splash run to the main screen, and saves a PNG of each screen it reaches under
 * target/screens. Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shot;

    @Test
    public void startsToMainScreen() throws Exception {
        StoreServer server = AppTestSupport.startServer();
        YoAdServer adServer = YoAdServer.start(0);
        System.setProperty("yoads.server", adServer.url());
        try {
            run();
        } finally {
            adServer.stop();
            server.stop();
        }
    }

    private void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a phone has an ANDROID_ID, which every request to the ad server carries
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Activity start = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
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
        // drawn twice: a first draw starts Glide's fade from placeholder to image, which a phone's next frames finish
        root.draw(new Canvas(bitmap));
        runFor(500);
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
