package com.dalralia.plug.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalralia.plug.common.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import app.plugin.PluginPaths;
import standin.PluginUpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J89: update check against the stand-in server, download with the daily cap, install of what came. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginUpdateTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private PluginUpdateServer server;
    private Activity activity;
    private final PluginEvents events = new PluginEvents();

    @Before
    public void setUp() throws Exception {
        PluginEvents.runUntil(() -> true); // a load left by an earlier test ends first
        System.setProperty("palmplay.plugin.data.dir", tmp.getRoot().getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
        PluginManager.disabled = false;
        PluginManager.installCallback = null;
        PluginManager.installListener = null;
        System.clearProperty("palmplay.plugin.update.url");
        System.clearProperty("palmplay.plugin.data.dir");
    }

    private void check(int serverVersion) throws Exception {
        server = new PluginUpdateServer(serverVersion, PluginUpdateServer.unsignedPackage(serverVersion)).start();
        System.setProperty("palmplay.plugin.update.url", server.checkUrl());
        PluginManager.disablePlugin();
        PluginManager.installPluginWithListener(activity, events, events);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("com.zhangyue.iReaderPlugSdk", Context.MODE_PRIVATE);
    }

    @Test
    public void newerVersionIsDownloadedAndTheUnsignedPackageRefused() throws Exception {
        check(10001);
        PluginEvents.runUntil(() -> events.events.stream().anyMatch(e -> e.startsWith("installError")));

        assertTrue(events.events.toString(), events.events.containsAll(java.util.Arrays.asList(
                "checkStart", "downloadStart", "downloaded", "installError 206 meta file parsing error")));
        assertTrue(events.events.stream().anyMatch(e -> e.startsWith("progress ")));
        assertEquals(1, prefs().getInt("KEY_PLUGIN_DOWNLOAD_TIMES", 0));
        assertFalse(PluginManager.isPluginInstalled());
        assertFalse(new File(PluginPaths.getPluginPackagePath("plugin_ireader", false)).exists());
    }

    @Test
    public void sameVersionMeansNoUpdate() throws Exception {
        check(10000);
        PluginEvents.runUntil(() -> events.events.contains("noUpdate"));

        assertFalse(events.events.toString(), events.events.contains("downloadStart"));
        assertEquals(0, prefs().getInt("KEY_PLUGIN_DOWNLOAD_TIMES", 0));
    }

    @Test
    public void anUnreachableUpdateServerIsReportedAndTheCheckRunsAgainLater() throws Exception {
        server = new PluginUpdateServer(10001, PluginUpdateServer.unsignedPackage(10001)).start();
        System.setProperty("palmplay.plugin.update.url", server.checkUrl());
        server.stop();
        PluginManager.disablePlugin();
        PluginManager.installPluginWithListener(activity, events, events);
        PluginEvents.runUntil(() -> events.events.stream().anyMatch(e -> e.startsWith("message")));
        assertTrue(events.events.toString(), events.events.contains("message JSON parsing failed"));

        check(10000);
        PluginEvents.runUntil(() -> events.events.contains("noUpdate"));
    }

    @Test
    public void noDownloadOnceTheDailyCapIsReached() throws Exception {
        prefs().edit().putInt("KEY_CUR_DATE", DateUtils.getCurrentDate())
                .putInt("KEY_PLUGIN_DOWNLOAD_TIMES", PluginManager.maxDownloadTimes).commit();
        check(10001);
        PluginEvents.runUntil(() -> events.events.stream().anyMatch(e -> e.startsWith("message")));

        assertTrue(events.events.toString(), events.events.contains(
                "message The number of downloads on the day of the plugin exceeded the limit"));
        assertFalse(events.events.contains("downloadStart"));
    }
}
