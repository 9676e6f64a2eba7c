package com.dalralia.plug.sdk.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dalralia.plug.common.DeepLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J91: the plugin host screen hands the account of request 500 back to its caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginHostScreenTest {

    /** The plugin's deep links (home, book detail, web page) open this screen. */
    @Test
    public void pluginDeepLinksOpenThePluginHostScreen() {
        Application app = RuntimeEnvironment.getApplication();
        for (Uri link : new Uri[]{DeepLinks.getHomeUri(), DeepLinks.getBookDetailUri(7), DeepLinks.getOpenUrlUri("x")}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, link).setPackage(app.getPackageName());
            assertEquals(ZYActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
    }

    @Test
    public void accountOfRequest500IsRelayedOnlyWhenGiven() {
        ZYActivity activity = Robolectric.buildActivity(ZYActivity.class).setup().get();
        activity.onActivityResult(500, Activity.RESULT_OK, new Intent()
                .putExtra("uid", "u1").putExtra("token", "t1").putExtra("platform", "palmplay"));

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("u1", shadow.getResultIntent().getStringExtra("uid"));
        assertEquals("t1", shadow.getResultIntent().getStringExtra("token"));
        assertEquals("palmplay", shadow.getResultIntent().getStringExtra("platform"));

        ZYActivity cancelled = Robolectric.buildActivity(ZYActivity.class).setup().get();
        cancelled.onActivityResult(500, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
