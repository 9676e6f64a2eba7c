package com.telnovel.palmplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.manager.FilePathManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the user do for the app under Robolectric: the server stand-in on this machine with the
 * app pointed at it, the phone's storage and services, starting the activity an intent names, letting the main thread run
 * while answers arrive from other threads, and allowing the permissions the app asks for.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The stand-in's own catalog, for a test to change and serve with startServer(catalog). */
    public static JsonObject catalog() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/catalog.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts the server stand-in as startServer() does, serving the catalog given instead of its own. */
    public static StoreServer startServer(JsonObject catalog) throws Exception {
        File file = File.createTempFile("catalog", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("palmplay.catalog", file.getPath());
        try {
            return startServer();
        } finally {
            System.clearProperty("palmplay.catalog");
        }
    }

    /** Starts the server stand-in on a free port, points the app at it, and gives the phone 1 GB free storage. */
    public static StoreServer startServer() throws Exception {
        StoreServer server = new StoreServer(0);
        server.start();
        System.setProperty("palmplay.server", server.getBaseUrl());
        UrlConfig.setWebServiceType(UrlConfig.WebServiceType.RELEASE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        // the reader plugin and its service are not installed on this phone, so binding to it fails
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.dalralia.plug.action.PLUGIN_SERVICE");
        // each test is a new start of the app with new folders, while FilePathManager keeps the first ones it was
        // given for as long as the JVM runs
        for (String folder : new String[]{"cachedBaseCacheDir", "cachedBaseFilesDir", "downloadingTempDirPath",
                "palmplayLocalDir", "downloadedDirPath"}) {
            Field field = FilePathManager.class.getDeclaredField(folder);
            field.setAccessible(true);
            field.set(null, null);
        }
        // the earlier start's background tasks end with it: one still waiting for that start's main thread (an
        // image load) would hold up the app's serial AsyncTask queue for good
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("AsyncTask #")) {
                thread.interrupt();
            }
        }
        // and FileProvider keeps the roots of the first test that shared a file
        Field providerRoots = FileProvider.class.getDeclaredField("sCache");
        providerRoots.setAccessible(true);
        ((java.util.Map<?, ?>) providerRoots.get(null)).clear();
        return server;
    }

    /** Starts the activity an intent names, as the system would, and brings it to the front. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main thread run for a while, so that answers arriving on other threads are handled. */
    public static void runFor(long millis) throws InterruptedException {
        for (long spent = 0; spent < millis; spent += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main thread until the condition holds or the time is up; true when it held. The main thread's clock
     * moves on by at most millis; answers from other threads are waited for at least millis of real time, so that a
     * loaded machine has as long as the clock gives.
     */
    public static boolean runUntil(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        for (long spent = 0; spent < millis; spent += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            runFor(100);
        }
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Answers the activity's permission requests as a user who allows them, until it finishes. */
    public static void allowPermissions(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 10 && !activity.isFinishing(); i++) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request == null || request == answered) {
                runFor(200);
                continue;
            }
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            answered = request;
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            runFor(200);
        }
    }
}
