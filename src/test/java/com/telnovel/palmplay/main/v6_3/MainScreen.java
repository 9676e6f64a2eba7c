package com.telnovel.palmplay.main.v6_3;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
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

    private static final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /** The main screen, started as the splash starts it. */
    public static MainActivity open() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(allowedPhone(), MainActivity.class)).setup();
        opened.add(main);
        return main.get();
    }

    /** Closes the main screens open() started, as leaving the app does (their pages stop listening for events). */
    public static void closeAll() {
        for (ActivityController<MainActivity> main : opened) {
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** The view of the bottom tab whose label is tabName, or null before the tab was opened. */
    public static View tab(MainActivity main, int tabName) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(main.getString(tabName));
        return fragment == null ? null : fragment.getView();
    }

    /** Every text the list shows while the user scrolls it from top to bottom. */
    public static List<String> scrolledTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            out.addAll(texts(list));
        }
        return out;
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
