package com.telnovel.palmplay.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.hzay.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.telnovel.palmplay.AppTestSupport.allowPermissions;
import static com.telnovel.palmplay.AppTestSupport.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the permission screen asks for each permission the app needs, and lets the app start once all are given. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsReqJobsTest {

    private static final String[] NEEDED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void asksEachPermissionInTurnAndFinishesWhenAllAreGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(PermissionsReqActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        allowPermissions(activity);

        assertTrue(activity.isFinishing());
        for (String permission : NEEDED) {
            assertEquals(permission, PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(permission));
        }
    }

    @Test
    public void refusedForGoodLeadsToSettingsAndQuitsWhenStillRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(PermissionsReqActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        String asked = shadow.getLastRequestedPermission().requestedPermissions[0];
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked, false);

        activity.onRequestPermissionsResult(90, new String[]{asked}, new int[]{PackageManager.PERMISSION_DENIED});
        runFor(100);
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(PermissionsReqActivity.SYS_SETTING_DETAILS_REQUEST_CODE, settings.requestCode);

        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedOnceOrBackPressedEndsTheScreen() throws Exception {
        Activity refused = Robolectric.buildActivity(PermissionsReqActivity.class).setup().get();
        String asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions[0];
        shadowOf(refused.getPackageManager()).setShouldShowRequestPermissionRationale(asked, true);
        refused.onRequestPermissionsResult(90, new String[]{asked}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        Activity backed = Robolectric.buildActivity(PermissionsReqActivity.class).setup().get();
        backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(backed.isFinishing());
    }
}
