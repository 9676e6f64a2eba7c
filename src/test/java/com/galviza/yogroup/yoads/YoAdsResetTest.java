package com.galviza.yogroup.yoads;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galviza.yogroup.yoads.auto.J;
import com.galviza.yogroup.yoads.auto.SegmentDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J86: the reset broadcast. J registers its receiver once per process, as the app's Application
 * does at start, so this test runs in a sandbox of its own (its own instrumented package list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.galviza.yogroup.yoads.auto")
public class YoAdsResetTest {

    @Test
    public void j86_resetBroadcastToThisAppReinitializesTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        YoAds.initSDK(app, "test-channel");
        J.x().xw(app);
        YoAds.destroy();
        assertNull(YoAds.getYoAdsChannel());

        Intent reset = new Intent(SegmentDecoder.decode(new int[]{1, 2, 3, 4}));
        app.sendBroadcast(new Intent(reset).setPackage("other.app").putExtra(app.getPackageName(), true));
        app.sendBroadcast(new Intent(reset).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(YoAds.getYoAdsChannel());

        app.sendBroadcast(reset.setPackage(app.getPackageName()).putExtra(app.getPackageName(), true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("test-channel", YoAds.getYoAdsChannel());
        J.x().x(app);
        YoAds.destroy();
    }
}
