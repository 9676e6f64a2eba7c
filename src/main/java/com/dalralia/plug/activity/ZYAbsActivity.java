package com.dalralia.plug.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.plug.api.PluginManager;
import com.dalralia.plug.sdk.activity.ShortcutNameProvider;

/**
 * Base of the host screens that the reader plugin opens. onPluginReady runs once the screen is
 * created and the plugin is installed.
 */
public abstract class ZYAbsActivity extends Activity {

    protected abstract ShortcutNameProvider getShortcutProvider();

    protected void onPluginReady() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PluginManager.isPluginInstalled()) {
            onPluginReady();
        }
    }
}
