package com.telnovel.palmplay.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.util.log.LogUtils;

import java.util.List;

/**
 * Auto install: while the app runs and the user has switched it on in the settings, this
 * accessibility service presses the system installer's install, next and done buttons.
 */
public class AutoInstallService extends AccessibilityService {

    private static final String TAG = "AutoInstallService";

    /**
     * True while the app's main screens are alive; clicks happen only then.
     */
    public static boolean AppIsAlive = false;

    /**
     * True while the system has this service connected; install reports send AUTO then.
     */
    public static boolean AutoInstallServiceAlive = false;

    private static final String[] BUTTON_IDS = {"ok_button", "done_button"};
    private static final String[] BUTTON_TEXTS = {"Install", "Next", "Done"};

    /**
     * Reads the system accessibility settings: on when accessibility is enabled and this service
     * is in the enabled list.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        if (context == null) {
            return false;
        }
        try {
            int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (enabled != 1) {
                return false;
            }
            String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(services)) {
                return false;
            }
            ComponentName component = new ComponentName(context, AutoInstallService.class);
            String self = component.flattenToString();
            String shortSelf = component.flattenToShortString();
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(services);
            while (splitter.hasNext()) {
                String service = splitter.next();
                if (service.equalsIgnoreCase(self) || service.equalsIgnoreCase(shortSelf)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return false;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AutoInstallServiceAlive = true;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getPackageName() == null
                || !event.getPackageName().toString().contains("packageinstaller")) {
            return;
        }
        if (!AppIsAlive || !SPManager.getInstance().getBoolean("preference_key_accessibility_switch", false)) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        String installerPackage = event.getPackageName().toString();
        for (String id : BUTTON_IDS) {
            if (clickFirst(root.findAccessibilityNodeInfosByViewId(installerPackage + ":id/" + id), false)) {
                return;
            }
        }
        for (String text : BUTTON_TEXTS) {
            if (clickFirst(root.findAccessibilityNodeInfosByText(text), true)) {
                return;
            }
        }
    }

    /**
     * Clicks the first enabled, clickable button among the nodes. A text search finds parts of
     * words too, so there the whole text must be a button text ("Install", not "Uninstall").
     */
    private static boolean clickFirst(List<AccessibilityNodeInfo> nodes, boolean matchText) {
        if (nodes == null) {
            return false;
        }
        for (AccessibilityNodeInfo node : nodes) {
            if (node == null || !node.isEnabled() || !node.isClickable()) {
                continue;
            }
            CharSequence className = node.getClassName();
            if (className == null || !className.toString().endsWith("Button")) {
                continue;
            }
            if (matchText && (node.getText() == null || !isButtonText(node.getText().toString()))) {
                continue;
            }
            return node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
        return false;
    }

    private static boolean isButtonText(String text) {
        for (String buttonText : BUTTON_TEXTS) {
            if (buttonText.equalsIgnoreCase(text.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        AutoInstallServiceAlive = false;
        super.onDestroy();
    }
}
