package com.telnovel.palmplay.main.v6_3;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests of the main screen and the detail pages share: a phone whose user has allowed
 * the app's permissions, the main screen as the launcher leaves it, and the texts a screen shows.
 */
public final class MainScreen {

    private MainScreen() {
    }

    /**
     * The permissions the app asks for, granted, and the app's own set-up after that grant. The reader plugin
     * is not installed, so its service cannot be bound.
     */
    public static Application allowedPhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.dalralia.plug.action.PLUGIN_SERVICE");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PalmplayApplication.getPalmplayApplicationInstance().appInit();
        return app;
    }

    /** The main screen, started as the splash starts it. */
    public static MainActivity open() throws Exception {
        return (MainActivity) AppTestSupport.start(new Intent(allowedPhone(), MainActivity.class));
    }

    /** The view of the bottom tab whose label is tabName, or null before the tab was opened. */
    public static View tab(MainActivity main, int tabName) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(main.getString(tabName));
        return fragment == null ? null : fragment.getView();
    }

    /** Every text shown under a view (visible views only), in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
