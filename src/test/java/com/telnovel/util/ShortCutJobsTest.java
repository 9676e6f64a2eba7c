package com.telnovel.util;

import android.app.Application;
import android.content.Intent;

import com.telnovel.palmplay.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J11: the first start puts the app's shortcut on the home screen; later versions remove the old share shortcut once. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The launcher requests sent so far, as "INSTALL name" / "UNINSTALL name". */
    private List<String> launcherRequests() {
        List<String> requests = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            String kind = intent.getAction().substring("com.android.launcher.action.".length()).replace("_SHORTCUT", "");
            requests.add(kind + " " + intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        }
        return requests;
    }

    @Test
    public void firstStartReplacesOldShortcutsWithOneThatOpensTheStartScreen() {
        ShortCutUtil.createShortCut();

        assertEquals("[UNINSTALL PalmPlay, UNINSTALL Free share, UNINSTALL Palmplay, INSTALL Palmplay]",
                launcherRequests().toString());
        Intent install = shadowOf(app).getBroadcastIntents().get(3);
        Intent opens = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(0, opens.getIntExtra("shareEntry", -1));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opens.getFlags());
    }

    @Test
    public void laterStartsAddNothingAndANewVersionRemovesTheShareShortcutOnce() {
        ShortCutUtil.createShortCut();
        shadowOf(app).clearBroadcastIntents();
        ShortCutUtil.createShortCut();
        assertEquals("[]", launcherRequests().toString());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 120;
        ShortCutUtil.createShortCut();
        ShortCutUtil.createShortCut();
        assertEquals("[UNINSTALL Free share]", launcherRequests().toString());
    }
}
