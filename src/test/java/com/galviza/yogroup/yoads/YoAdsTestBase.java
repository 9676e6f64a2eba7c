package com.galviza.yogroup.yoads;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.galviza.yogroup.yoads.core.YoAdListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.YoAdServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad server stand-in on a free 127.0.0.1 port, the SDK pointed at it, and a recording listener. */
@Config(application = Application.class)
abstract class YoAdsTestBase {
    static final String CHANNEL = "test-channel";

    YoAdServer server;
    Application app;
    Activity activity;
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = YoAdServer.start(0);
        System.setProperty("yoads.server", server.url());
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        YoAds.destroy();
        server.stop();
        System.clearProperty("yoads.server");
    }

    /** Runs the main looper until cond holds (the SDK's requests answer on other threads). */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 1500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cond.getAsBoolean());
    }

    /** The requests the server got on path. */
    List<Uri> requests(String path) {
        return server.requests().stream().filter(u -> u.getPath().equals(path))
                .map(u -> Uri.parse(u.toString())).collect(Collectors.toList());
    }

    List<String> reports() {
        return requests("/ad/report").stream()
                .map(u -> u.getQueryParameter("event") + ":" + u.getQueryParameter("type"))
                .collect(Collectors.toList());
    }

    final YoAdListener listener = new YoAdListener() {
        @Override public void onAdLoadSuccess(int adFrom) { events.add("loaded:" + adFrom); }
        @Override public void onAdOpened(int adFrom) { events.add("opened:" + adFrom); }
        @Override public void onAdClick(int adFrom) { events.add("click:" + adFrom); }
        @Override public void onAdLoadFailed(int adFrom, int errCode) { events.add("failed:" + adFrom + ":" + errCode); }
        @Override public void onAdClose(int adFrom) { events.add("close:" + adFrom); }
    };
}
