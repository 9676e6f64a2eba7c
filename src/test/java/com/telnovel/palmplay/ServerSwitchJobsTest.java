package com.telnovel.palmplay;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.manager.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J99: a PalmstoreIpConfig.txt on the phone's storage switches the app between the test and the release servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerSwitchJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SPManager.getInstance().putBoolean("preferences_key_privacy_policy", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        UrlConfig.setWebServiceType(UrlConfig.WebServiceType.RELEASE);
        server.stop();
    }

    /** Starts the app from the launcher with the config file holding the given line (none when null). */
    private void startWithConfig(String line) throws Exception {
        File config = new File(Environment.getExternalStorageDirectory(), "PalmstoreIpConfig.txt");
        if (line == null) {
            config.delete();
        } else {
            Files.write(config.toPath(), line.getBytes(StandardCharsets.UTF_8));
        }
        int startups = server.received("/6.3/startup/").size();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        // the splash goes on (and asks for the startup answer) at once, or after the web ad the last answer named
        assertTrue(runUntil(10000, () -> server.received("/6.3/startup/").size() > startups));
    }

    @Test
    public void configFileChoosesTheServerTypeAtStartAndItsAbsenceKeepsTheLastChoice() throws Exception {
        startWithConfig("debugState=0");
        assertTrue(UrlConfig.isTestWebServiceType());

        startWithConfig(null);
        assertTrue(UrlConfig.isTestWebServiceType());

        startWithConfig("debugState=1");
        assertFalse(UrlConfig.isTestWebServiceType());
    }
}
